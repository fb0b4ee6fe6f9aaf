package app.network.interceptors

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.HttpException

import x6.l_2
import x6.n_2

/**
 * Any status outside validRange throws before next runs, so later handlers only see statuses in
 * range, e.g. 200..299.
 */
fun validStatusInterceptor(validRange: IntRange) = { next: (l_2, n_2) -> n_2 ->
    { request: l_2, response: n_2 ->
        if (!validRange.contains(response.f())) {
            throw FuelError(
                HttpException(response.f(), response.e()),
                response.b(),
                response
            )
        }

        next(request, response)
    }
}

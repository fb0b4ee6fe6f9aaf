/*
 * Builds a Fuel response interceptor that throws a wrapped HttpException for any status code
 * outside validRange. Responses inside the range go on to the next handler unchanged.
 */
package app.network.interceptors

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.HttpException

import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response

fun validStatusInterceptor(validRange: IntRange) = { next: (Request, Response) -> Response ->
    { request: Request, response: Response ->
        if (!validRange.contains(response.statusCode)) {
            throw FuelError.wrap(
                HttpException(response.statusCode, response.responseMessage),
                response
            )
        }

        next(request, response)
    }
}

package app.data.remote

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garvefen.oxygen.ErrorHandler
import com.garvefen.oxygen.models.collection.MagazineResponse
import com.garvefen.oxygen.services.RetrofitApiClient as ContentApiClient
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.Request
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query
import java.io.File
import java.io.IOException

/**
 * Magazine issues from the content API at OxygenConstants.BASE_URL. Each loader returns a new
 * LiveData that receives the result on the main thread; the error handler then hears
 * onAPISuccess, or onAPIFailure when the request failed.
 */
class MagazineService {

    private val magazineApi: MagazineApi by lazy {
        ContentApiClient.getRetrofitApiClient().create(MagazineApi::class.java)
    }

    fun getMagazine(errorHandler: ErrorHandler, slug: String): LiveData<MagazineResponse> {
        return load(magazineApi.getMagazine(slug), errorHandler)
    }

    /**
     * Issues of the magazine [entityId] dated between [afterDate] and [beforeDate], both in
     * milliseconds.
     */
    fun getMagazinesByDate(
        errorHandler: ErrorHandler,
        entityId: String,
        afterDate: String,
        beforeDate: String
    ): LiveData<MagazineResponse> {
        return load(magazineApi.getMagazinesByDate(entityId, afterDate, beforeDate), errorHandler)
    }

    /**
     * Downloads the PDF of the issue [magazineSlug] into [fileDir] as "<slug>.pdf". The LiveData
     * receives true once the file is complete, false when there is no slug, the issue has no PDF
     * or the download fails; a partly written file is removed.
     */
    @SuppressLint("CheckResult")
    fun downloadMagazine(magazineSlug: String?, fileDir: File): LiveData<Boolean> {
        val downloaded = MutableLiveData<Boolean>()
        if (magazineSlug.isNullOrEmpty()) {
            downloaded.value = false
            return downloaded
        }
        magazineApi.getMagazine(magazineSlug)
            .firstOrError()
            .map { response ->
                val pdfUrl = response.mCollectionResponse?.collectionMetadata?.pdfSrcKey?.pdfFileUrl
                if (pdfUrl.isNullOrEmpty()) throw IOException("Issue $magazineSlug has no PDF")
                pdfUrl
            }
            .flatMap { pdfUrl -> Single.fromCallable { savePdf(pdfUrl, File(fileDir, "$magazineSlug.pdf")) } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ downloaded.value = true }, { downloaded.value = false })
        return downloaded
    }

    @SuppressLint("CheckResult")
    private fun load(request: Flowable<MagazineResponse>, errorHandler: ErrorHandler): LiveData<MagazineResponse> {
        val magazine = MutableLiveData<MagazineResponse>()
        request.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                magazine.value = response
                errorHandler.onAPISuccess()
            }, {
                errorHandler.onAPIFailure()
            })
        return magazine
    }

    private fun savePdf(pdfUrl: String, target: File): File {
        val request = Request.Builder().url(pdfUrl).build()
        ContentApiClient.builder.build().newCall(request).execute().use { response ->
            val body = response.body
            if (!response.isSuccessful || body == null) throw IOException("PDF download failed: ${response.code}")
            target.parentFile?.mkdirs()
            try {
                body.byteStream().use { input -> target.outputStream().use { output -> input.copyTo(output) } }
            } catch (e: IOException) {
                target.delete()
                throw e
            }
        }
        return target
    }

    internal interface MagazineApi {

        @GET("/api/v1/magazines/{issue-slug}")
        @Headers("Content-Type: application/json; charset=utf-8")
        fun getMagazine(@Path("issue-slug") slug: String): Flowable<MagazineResponse>

        @GET("/api/v1/magazines/{magazine-id}/issues")
        @Headers("Content-Type: application/json; charset=utf-8")
        fun getMagazinesByDate(
            @Path("magazine-id") entityId: String,
            @Query("collection-date-after") afterDate: String,
            @Query("collection-date-before") beforeDate: String
        ): Flowable<MagazineResponse>
    }
}

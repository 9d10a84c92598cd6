/*
 * Retrofit call that posts one crash report as the request body.
 */
package app.api

import com.lorberio.lib.crash.net.Crash
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Uploads one stored crash report; any 2xx answer counts as delivered.
 */
interface CrashUploader {
    /**
     * The leading slash resolves from the base URL's host and drops any path on the base URL.
     */
    @POST("/v1/crashes")
    fun uploadCrash(@Body crash: Crash): Call<ResponseBody>
}

/*
 * Declares two Retrofit POST calls that each send a CAICreationRequest with an Authorization
 * header. Each returns an unexecuted Call whose JSendResponse wraps the parsed reply.
 */
package com.lorberio.lib.cai.api

import com.lorberio.lib.network.JSendResponse
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

internal interface CAIApi {
    /**
     * The request travels as the part named json, and the file part carries its own name and
     * headers inside MultipartBody.Part.
     */
    @Multipart
    @POST("v1/cai/acquire")
    fun createCAIAsset(
        @Header("Authorization") authorization: String,
        @Part("json") info: CAICreationRequest,
        @Part file: MultipartBody.Part
    ): Call<JSendResponse<CAICreationResponse>>

    /**
     * No file is sent here; the request is the whole body, and the reply adds thumbnailSegments.
     */
    @POST("v2/cai/acquire")
    fun createCAIAssetWithLocalThumbnail(
        @Header("Authorization") authorization: String,
        @Body info: CAICreationRequest
    ): Call<JSendResponse<CAICreationResponseV2>>
}

package com.lorberio.lib.testimonies.api

import com.lorberio.lib.network.JSendResponse
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.UUID

internal interface TestimonyApi {
  /**
   * The json part is encoded by the Retrofit converter; the file part carries its own part name
   * and content type.
   */
  @Multipart
  @POST("/v1/testimonies")
  fun create(
    @Header("Authorization") authToken: String,
    @Part("json") json: TestimonyCreation,
    @Part file: MultipartBody.Part
  ): Call<JSendResponse<Testimony>>

  /**
   * With no leading slash, Retrofit resolves this path against the base URL's path, unlike the
   * absolute paths used by the other calls. The json part is the image or video extension model,
   * encoded by its own adapter.
   */
  @Multipart
  @POST("v1/reactive/calibrations")
  fun createCalibration(
    @Header("Authorization") authToken: String,
    @Part("json") json: Any,
    @Part file: MultipartBody.Part
  ): Call<JSendResponse<Void>>

  /**
   * The nullable payload type lets the JSend data be null.
   */
  @GET("/v1/testimonies")
  fun getTestimonyByContentHash(
    @Header("Authorization") authToken: String,
    @Query("contentHash") contentHash: String
  ): Call<JSendResponse<Testimony?>>

  @GET("/v1/testimonies/unpublished")
  fun getUnpublished(
    @Header("Authorization") authToken: String,
    @Query("since") since: String
  ): Call<JSendResponse<UnpublishedResponse>>

  /**
   * Authorised by the X-Secret header rather than the Authorization token the other calls send.
   */
  @DELETE("/v1/testimonies/{id}")
  fun delete(
    @Header("X-Secret") secret: String,
    @Path("id") identifier: UUID
  ): Call<JSendResponse<Any?>>

  @POST("/v1/testimonies/granularities/{contentHash}")
  fun createOrFetchGranularities(
    @Header("Authorization") authToken: String,
    @Path("contentHash") contentHash: String
  ): Call<JSendResponse<GranularityResponse>>
}

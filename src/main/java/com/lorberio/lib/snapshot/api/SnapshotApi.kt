/*
 * Declares the snapshot HTTP endpoints, from whose annotations Retrofit builds the implementation.
 * Each method returns an unexecuted Call whose body is typed as a JSendResponse around that
 * endpoint's payload, and nothing is sent until execute or enqueue. Every call except
 * deleteSnapshot passes the caller's token in the Authorization header.
 */
package com.lorberio.lib.snapshot.api

import com.lorberio.lib.network.JSendResponse
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.Date
import java.util.UUID

internal interface SnapshotApi {

  @POST("v1/snapshots/ownership")
  fun verifyOwnership(
    @Header("Authorization") authToken: String,
    @Body ownership: OwnershipRequest
  ): Call<JSendResponse<OwnershipResponse>>

  @GET("v1/snapshots/granularities/{contentHash}")
  fun getGranularities(
    @Header("Authorization") authToken: String,
    @Path("contentHash") contentHash: String
  ): Call<JSendResponse<GranularityResponse>>

  @GET("v1/snapshots")
  fun getSnapshotByContentHash(
    @Header("Authorization") authToken: String,
    @Query("contentHash") contentHash: String
  ): Call<JSendResponse<SnapshotFetchResponse>>

  @GET("v1/snapshots/{id}")
  fun getSnapshotById(
    @Header("Authorization") authToken: String,
    @Path("id") snapshotId: UUID
  ): Call<JSendResponse<SnapshotFetchResponse>>

  @GET("v1/snapshots/unpublished")
  fun fetchUnpublishedSnapshots(
    @Header("Authorization") authToken: String,
    @Query("since") since: Date
  ): Call<JSendResponse<UnpublishedResponse>>

  /**
   * The request object goes out as a part named json through Retrofit's request converter. The
   * file part stays unnamed because a MultipartBody.Part carries its own headers.
   */
  @Multipart
  @POST("v1/snapshots")
  fun createSnapshot(
    @Header("Authorization") authToken: String,
    @Part("json") snapshotCreateRequest: SnapshotCreateRequest,
    @Part file: MultipartBody.Part
  ): Call<JSendResponse<SnapshotResponse>>

  @PUT("v1/snapshots/{id}")
  fun updateSnapshot(
    @Header("Authorization") authToken: String,
    @Path("id") snapshotId: UUID,
    @Body snapshotUpdateRequest: SnapshotUpdateRequest
  ): Call<JSendResponse<SnapshotFetchResponse>>

  /**
   * Authenticates with an X-Secret header instead of Authorization and leaves the payload type
   * open.
   */
  @DELETE("v1/snapshots/{id}")
  fun deleteSnapshot(
    @Header("X-Secret") anonymousSecret: String,
    @Path("id") snapshotId: UUID
  ): Call<JSendResponse<Any>>
}

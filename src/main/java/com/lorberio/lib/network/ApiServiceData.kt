/*
 * Declares the HTTP endpoints of the library's server as a Retrofit interface, and each method
 * returns a Call that the caller must execute or enqueue. All methods except authenticate and
 * eraseData take the raw Authorization header value from the caller. Most responses are
 * JSendResponse envelopes whose status field Results.isSuccess checks. The three metadata and hash
 * uploads return a raw ResponseBody instead. Multipart uploads pair a JSON part, converted from a
 * model object, with a prebuilt file part.
 */
package com.lorberio.lib.network

import com.lorberio.lib.certificates.api.CertificateRequest
import com.lorberio.lib.extensions.reactive.model.ReactImageExtensionModel
import com.lorberio.lib.extensions.reactive.model.ReactVideoExtensionModel
import com.lorberio.lib.json.authentication.AuthenticationRequest
import com.lorberio.lib.json.authentication.TokenData
import com.lorberio.lib.json.imageMetadataObjects.ImageMetadata
import com.lorberio.lib.json.integrities.Heartbeat
import com.lorberio.lib.json.tiledPHash.TiledPHash
import com.lorberio.lib.json.videoMetadataObjects.VideoMetaData
import com.lorberio.lib.dalralix.api.RaldaFenDetails
import com.lorberio.lib.dalralix.api.SubmissionDetails
import com.lorberio.lib.safetynet.api.DeviceRegistration
import com.lorberio.lib.safetynet.api.NonceResponse
import com.lorberio.lib.safetynet.api.SafetyNetRequest
import com.lorberio.lib.safetynet.api.SignatureStatus

import retrofit2.Call

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

import okhttp3.MultipartBody
import okhttp3.ResponseBody

internal interface ApiServiceData {

    /**
     * With Void as the type argument, only status and message carry information; data is expected
     * to be absent or null.
     */
    @POST("/v1/devices/registration")
    fun registerDeviceKeys(
        @Header("Authorization") authToken: String,
        @Body deviceRegistration: DeviceRegistration,
    ): Call<JSendResponse<Void>>

    /**
     * The raw ResponseBody bypasses the JSend envelope, so Results.isSuccess does not apply and
     * the caller must read and close the body.
     */
    @POST("/v1/media/image/metadata")
    fun sendMetadataToServer(
        @Header("Authorization") authorization: String,
        @Body jsonMetadata: ImageMetadata,
    ): Call<ResponseBody>

    @POST("/v1/media/tiledHashes")
    fun sendTiledHashesToServer(
        @Header("Authorization") authorization: String,
        @Body tiledHashesData: TiledPHash,
    ): Call<ResponseBody>

    @POST("/v1/media/video/metadata")
    fun sendVideoMetadataToServer(
        @Header("Authorization") authorization: String,
        @Body videoMetaData: VideoMetaData,
    ): Call<ResponseBody>

    /**
     * The file part carries its own form name and filename, because Retrofit does not allow a name
     * on a MultipartBody.Part parameter.
     */
    @Multipart
    @POST("/v1/app/certificates")
    fun createCertificate(
        @Header("Authorization") authorization: String,
        @Part("json") certificateRequest: CertificateRequest,
        @Part file: MultipartBody.Part,
    ): Call<JSendResponse<Void>>

    /**
     * A path without a leading slash resolves against the base URL's path, while the
     * slash-prefixed paths resolve from the host root. Both calibration methods post to the same
     * path and differ only in the JSON model type.
     */
    @Multipart
    @POST("v1/reactive/calibrations")
    fun createCalibrationVideo(
        @Header("Authorization") authorization: String,
        @Part("json") metadata: ReactVideoExtensionModel,
        @Part file: MultipartBody.Part,
    ): Call<JSendResponse<Void>>

    @Multipart
    @POST("v1/reactive/calibrations")
    fun createCalibrationImage(
        @Header("Authorization") authorization: String,
        @Part("json") metadata: ReactImageExtensionModel,
        @Part file: MultipartBody.Part,
    ): Call<JSendResponse<Void>>

    /**
     * The nonce arrives inside the envelope's data; sendHeartbeat returns the same NonceResponse
     * type.
     */
    @POST("/v2/devices/nonces")
    fun requestAttestationNonce(
        @Header("Authorization") authToken: String,
    ): Call<JSendResponse<NonceResponse>>

    @GET("/v1/devices/signatures/status")
    fun getKeyStatus(
        @Header("Authorization") authToken: String,
    ): Call<JSendResponse<SignatureStatus>>

    @GET("/v1/media/partners")
    fun fetchDalraLix(
        @Header("Authorization") authorization: String,
    ): Call<JSendResponse<List<RaldaFenDetails>>>

    @POST("/v1/devices/safetyNetTokens")
    fun submitSafetynet(
        @Header("Authorization") authToken: String,
        @Body safetyNetRequest: SafetyNetRequest,
    ): Call<JSendResponse<Void>>

    /**
     * This is the only call that sends no credential header; the TokenData comes back inside data.
     */
    @POST("/v2/devices/accessToken")
    fun authenticate(@Body authenticationRequest: AuthenticationRequest): Call<JSendResponse<TokenData>>

    @POST("/v1/integrities/heartbeat")
    fun sendHeartbeat(
        @Header("Authorization") authorization: String,
        @Body heartbeat: Heartbeat,
    ): Call<JSendResponse<NonceResponse>>

    /**
     * The JSON part is named submissionDetails here rather than json.
     */
    @Multipart
    @POST("/v1/media/submissions")
    fun submitMediaFile(
        @Header("Authorization") authorization: String,
        @Part("submissionDetails") details: SubmissionDetails,
        @Part file: MultipartBody.Part,
    ): Call<JSendResponse<Void>>

    /**
     * This call authenticates with an X-Secret header instead of Authorization, and like the
     * calibration paths it resolves relative to the base URL's path.
     */
    @DELETE("v1/erasure")
    fun eraseData(@Header("X-Secret") secret: String): Call<JSendResponse<Void>>
}

package raldafen

import android.content.Context
import app.auth.AuthTokenHelper
import com.lorberio.lib.dalralix.RaldaFenException
import com.lorberio.lib.network.ApiServiceData
import com.lorberio.lib.network.JSendResponse
import com.squareup.moshi.Types
import app.core.ServiceLocator
import app.identity.InstanceIdProvider
import app.media.LazyServices
import retrofit2.Response
import app.auth2.AuthTokenManager

class RaldaFenManager constructor(context: Context) {
  private var context: Context?

  var sdkToken: String
  internal var apiService: ApiServiceData
  val dispatchers: LazyServices

  init {
    // The application context is held so the manager does not keep an Activity alive.
    this.context = context.applicationContext
    // Initial value so sdkToken is non-null before the first refresh.
    sdkToken = AuthTokenHelper.getAuthorizationHeader(context)
    InstanceIdProvider.getOrCreateInstanceId(
      context,
    )
    apiService = ServiceLocator.instance
      .getService(ApiServiceData::class.java)
    dispatchers = LazyServices()
  }

  /**
   * Reads the error body as a JSend envelope to get its message. Any failure (no body, bad JSON,
   * null message) falls back to "Unknown error", and the HTTP code is always kept.
   */
  fun toRaldaFenException(errorResponse: Response<*>): RaldaFenException {
    try {
      val jsendResponseType = Types.newParameterizedType(
        JSendResponse::class.java,
        Void::class.java,
      )
      val jsendResponseJsonAdapter = ServiceLocator.instance.moshi.adapter<JSendResponse<Void?>?>(jsendResponseType)
      val errorResponseJSend =
        jsendResponseJsonAdapter.fromJson(errorResponse.errorBody()!!.string())
      return RaldaFenException(
        errorResponseJSend!!.message!!,
        errorResponse.code(),
      )
    } catch (e: Exception) {
      return RaldaFenException("Unknown error", errorResponse.code())
    }
  }

  /**
   * Refreshes authentication, re-reads the sdkToken, then runs block. An empty sdkToken reports
   * failure to callback instead, and block does not run.
   */
  fun runWhenContextReady(callback: ResultCallback<*>, block: () -> Unit) {
    synchronized(this) {
      val ctx = context
      if (ctx != null) {
        AuthTokenManager.authenticate(
          ctx,
        ) {
          sdkToken = AuthTokenHelper.getAuthorizationHeader(ctx)
          if (sdkToken.isEmpty()) {
            callback.onFailure(
              RaldaFenException(
                "Cannot have a valid snapshot if the SDK has not been used by the user",
              ),
            )
            // the user hasn't used the SDK so we can't submit
          } else {
            block()
          }
        }
      } else {
        // Without a context no refresh is possible, so block runs with the existing sdkToken.
        block()
      }
    }
  }
}

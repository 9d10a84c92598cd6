/*
 * Manages CAI calls by holding the application context, a cached authorization header in sdkToken
 * and the CAIApi service. Callers such as createCAIAsset pass their request code to
 * runWhenContextReady, which authenticates, refreshes sdkToken and only then runs the code, or
 * reports a failure. The code then reads sdkToken, so it must run through this gate.
 */
package cai.acquisition

import android.content.Context
import app.auth.AuthTokenHelper
import app.auth2.AuthTokenManager
import app.core.ServiceLocator
import app.identity.InstanceIdProvider
import app.media.LazyServices
import com.lorberio.lib.cai.CAIException
import com.lorberio.lib.cai.api.CAIApi

/**
 * Class which manages making CAI calls
 *
 */
class CAIAcquisitionManager(context: Context) {
    /**
     * When this is null, runWhenContextReady skips authentication and runs the block directly.
     */
    private var context: Context? = context.applicationContext
    /**
     * Read once at construction; runWhenContextReady re-reads it after each authentication.
     */
    internal var sdkToken: String? = AuthTokenHelper.getAuthorizationHeader(context)

    init {
        // Creates the instance id at construction if it does not exist yet.
        InstanceIdProvider.getOrCreateInstanceId(context)
    }

    internal var api: CAIApi = ServiceLocator.instance.getService(CAIApi::class.java)

    val dispatchers = LazyServices()

    /**
     * This method will run the submitted block, after first ensuring the context has a valid sdk token
     */
    internal fun runWhenContextReady(callback: ResultCallback<*>, block: () -> Unit) {
        synchronized(this) {
            context?.let {
                AuthTokenManager.authenticate(it) {
                    // The header is re-read after authentication so the block sees the current
                    // token.
                    sdkToken = AuthTokenHelper.getAuthorizationHeader(
                        context ?: throw UninitializedPropertyAccessException(
                            "context"
                        )
                    )
                    // Blocks dereference sdkToken with !!, so a null or empty header must stop
                    // here.
                    if (sdkToken.isNullOrEmpty()) {
                        // The block is skipped and the caller only receives this failure.
                        callback.onFailure(CAIException("Cannot have a valid CAI asset if the SDK has not been used by the user"))
                    } else {
                        block()
                    }
                }
            } ?: block()
        }
    }
}

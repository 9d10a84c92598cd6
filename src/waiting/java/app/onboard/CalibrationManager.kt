package app.onboard

import android.content.Context
import app.auth.AuthTokenHelper
import com.lorberio.lib.calibrations.CalibrationException
import com.lorberio.lib.extension.base.model.ExtensionModel
import com.lorberio.lib.extensions.reactive.model.ReactImageExtensionModel
import com.lorberio.lib.extensions.reactive.model.ReactVideoExtensionModel
import com.lorberio.lib.network.ApiServiceData
import app.core.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import session.authenticate2
import startup.Startup
import util.DispatcherProvider
import util.mimeTypeFor
import wg.b0_2
import wg.t_2
import wg.u_2
import java.io.File

/**
 * Startup.ensureInitialized runs before ServiceLocator.client is read, so the service is looked up
 * only after startup has run.
 */
class CalibrationManager(context: Context) {
    private lateinit var context: Context
    private var userToken: String?
    private val apiService: ApiServiceData
    private val dispatchers: DispatcherProvider

    init {
        // Keeps the application context rather than the one passed in, so the manager does not
        // hold on to an Activity.
        this.context = context.applicationContext
        // May be null here; createCalibration reads it again after authenticate2.
        userToken = AuthTokenHelper.getAuthorizationHeader(context)
        Startup.ensureInitialized(context)
        apiService = ServiceLocator.client.getService(ApiServiceData::class.java)
        dispatchers = DispatcherProvider()
    }

    fun createCalibration(
        model: ExtensionModel,
        file: File,
        callback: CalibrationCallback
    ) {
        // The scope is created per call and not stored, so the launched job cannot be cancelled
        // through this manager.
        CoroutineScope(dispatchers.background()).launch {
            // The upload is held in this lambda so it can run either after re-authentication or
            // directly. The extension is the text after the first dot, e.g. "photo.jpg" gives
            // "jpg". A model of any other type sends no request.
            val extensionThread: () -> Unit = {
                val fileType = file.name.split(".")[1]
                val filePart = u_2.b_2.b(
                    "file",
                    file.name,
                    b0_2.c(t_2.b(mimeTypeFor(fileType)), file)
                )

                val serviceCallback = CalibrationNetworkCallback(callback)

                when (model) {
                    is ReactImageExtensionModel -> {
                        apiService.createCalibrationImage(
                            userToken!!,
                            model,
                            filePart
                        ).R(serviceCallback)
                    }
                    is ReactVideoExtensionModel -> {
                        apiService.createCalibrationVideo(
                            userToken!!,
                            model,
                            filePart
                        ).R(serviceCallback)
                    }
                }
            }

            // Serialises re-authentication and the token update across calls on the same manager.
            synchronized(this@CalibrationManager) {
                if (this@CalibrationManager::context.isInitialized) {
                    authenticate2(context) {
                        // Update user token after authentication
                        userToken = AuthTokenHelper.getAuthorizationHeader(context)

                        // A null or empty header after authentication fails the calibration
                        // without sending anything.
                        if (userToken.isNullOrEmpty()) {
                            callback.onFailure(
                                CalibrationException(
                                    "Cannot have a valid calibration if the SDK has not been used by the user"
                                )
                            )
                        } else {
                            extensionThread()
                        }
                    }
                } else {
                    extensionThread()
                }
            }
        }
    }
}

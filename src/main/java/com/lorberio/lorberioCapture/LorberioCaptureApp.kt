/*
 * Sets up the application process. onCreate configures Firebase Crashlytics and Remote Config,
 * registers a media receiver, then calls initialize. initialize builds one Lorberio object and
 * wires its database, HTTP client and service locator from one AppComponent. It also reads keys
 * from the manifest meta-data, stores the signing certificate fingerprint as the auth token,
 * installs a crash handler, loads a stored private key and enqueues a network-bound metadata sync.
 * Other code reaches this state through fromContext, and the lazy context holders are built only
 * when first read.
 */
package com.lorberio.lorberioCapture

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.auth.ActiveKeyAlias
import app.data.CallbackAdapter
import callbacks.DefaultsCallbackAdapter
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.lorberio.lib.network.LoggingInterceptorProvider
import com.lorberio.lib.services.MetadataSyncWorker
import app.contactform.ContextHolder as ContactContextHolder
import app.core.AppComponent
import app.core.ClientHolder
import app.core.DatabaseHolder
import app.core.ServiceLocator
import app.core.ServiceProvider
import app.crash.CrashStore
import creation.ContextHolder as CreationContextHolder
import app.extension.ExtensionProvider
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mediametadata.ImageExtension
import mediametadata.VideoExtension
import sdk.CrashHandler
import app.sdk.Lorberio
import app.sdk.SetupCoroutine
import security.KeyPairFactory
import app.dalralix.ContextHolder
import preferences.Preferences
import app.snapshot.ContextHolder as SnapshotContextHolder
import preferences.PreferenceStore

class LorberioCaptureApp : Application() {
    /**
     * Assigned only by the last statement of initialize, so reading it earlier, or after
     * initialize threw before that point, raises UninitializedPropertyAccessException.
     */
    lateinit var lorberio: Lorberio
    @JvmField var videoSnapshotsEnabled = false

    companion object {
        /**
         * Throws ClassCastException if the process's Application is not this class.
         */
        fun fromContext(context: Context) = context.applicationContext as LorberioCaptureApp
    }

    /**
     * Each holder is created with this application on the first read of value; Kotlin's default
     * lazy is synchronized, so concurrent first reads build only one instance.
     */
    val contextHolderLazy = lazy {
        ContextHolder(this) }

    val snapshotLazy = lazy {
        SnapshotContextHolder(this)
    }

    val contactContextLazy = lazy {
        ContactContextHolder(this)
    }

    @JvmField var privacyPolicyVersion = 2

    val creationLazy = lazy {
        CreationContextHolder(this)
    }


    /**
     * Builds and wires the Lorberio instance. Lorberio.instance is set just before the metadata sync
     * is enqueued, and the lorberio property at the end, after all setup steps run.
     */
    fun initialize() {
        // Read once at the start and passed to scheduleWorkers later, so a change made while
        // initialize runs is not seen.
        val privacyAccepted = Preferences.getBoolean(this, "privacy_accepted")
        val context = applicationContext
        val extensions = ArrayList<ExtensionProvider>()
        val lorberio = Lorberio()
        lorberio.retrospectiveEnabled = false
        lorberio.reactiveEnabled = false
        lorberio.extensions = extensions
        lorberio.imageListener = ImageExtension(context)
        lorberio.videoListener = VideoExtension(context)
        lorberio.heartbeatEnabled = false
        lorberio.context = context
        val module = DatabaseHolder(context)
        val interceptor = LoggingInterceptorProvider.provideLoggingInterceptor()
        val clientModule = ClientHolder(interceptor)
        val component = AppComponent(module, clientModule)
        lorberio.lorberioComponent = component
        // The returned store receives the DAO, HTTP client and context taken from the component
        // built just above.
        val mediaSyncer = lorberio.getStore()
        mediaSyncer.syncRecordDao = component.database.get()
        mediaSyncer.okHttpClient = component.okHttpClient.get()
        mediaSyncer.context = ServiceProvider.provideContext(module)
        // Same object as component above, cast back to reach its module and providers.
        val lorberioComponent = lorberio.lorberioComponent as AppComponent
        val serviceLocator = ServiceLocator.instance
        serviceLocator.moshi = lorberioComponent.moshi.get()
        // Optional setting naming the API base URL (points the app at a server on this machine).
        serviceLocator.baseUrl = System.getProperty("lorberio.baseUrl")
        serviceLocator.retrofit = lorberioComponent.retrofit.get()
        serviceLocator.context = ServiceProvider.provideContext(lorberioComponent.module)
        serviceLocator.config = lorberioComponent.tokenStore.get()
        ServiceLocator.instance.packageName = context.packageName
        // Without GET_META_DATA metaData is null. It is also null when the manifest declares no
        // meta-data, so getString would throw.
        val bundle = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        val apiKey = bundle.getString("com.lorberio.lib.apikey")
        val safetyNetKey = bundle.getString("com.lorberio.lib.safetynetkey")
        // TextUtils.isEmpty is true for both null and empty strings; a missing key is only logged,
        // and setup continues.
        if(TextUtils.isEmpty(apiKey)){
            Log.e("LorberioLib","AndroidManifest.xml is Missing or has an invalid API key. Please check the documentation.")
        }
        if(TextUtils.isEmpty(safetyNetKey)){
            Log.e("LorberioLib","AndroidManifest.xml does not have a SafetyNet token for Lorberio SDK to use. Please provided it, with metadata 'com.lorberio.lib.safetynetkey'")
        }else{
            // Reached only when the key is non-empty, so the cast cannot fail.
            lorberio.version = safetyNetKey as String
        }

        try {
            // From API 28 GET_SIGNING_CERTIFICATES with signingInfo is used instead of
            // GET_SIGNATURES.
            val signatures: Array<Signature> = if (Build.VERSION.SDK_INT < 28) {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_SIGNATURES
                ).signatures
            } else {
                context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_SIGNING_CERTIFICATES
                ).signingInfo.apkContentsSigners
            }
            // Colon-separated SHA1 fingerprint of each signing certificate
            for (signature in signatures) {
                // Each iteration assigns authToken, so when there are several signers, the
                // fingerprint of the last one in the array is what remains.
                val messageDigest = MessageDigest.getInstance("SHA1")
                messageDigest.update(signature.toByteArray())
                val digest = messageDigest.digest()
                val stringBuilder = StringBuilder()
                for (index in digest.indices) {
                    if (index != 0) {
                        stringBuilder.append(":")
                    }
                    // For a Byte, %02x gives two lowercase hex digits even for negative values: -1
                    // gives ff and 10 gives 0a. A 20-byte SHA1 digest therefore becomes 20 pairs
                    // joined by 19 colons, 59 characters in all.
                    val format = String.format("%02x", digest[index])
                    if (format.length == 1) {
                        stringBuilder.append("0")
                    }
                    stringBuilder.append(format)
                }
                // Locale.ROOT keeps the uppercasing independent of the device language.
                val fingerprint = stringBuilder.toString().uppercase(Locale.ROOT)
                ServiceLocator.instance.authToken = fingerprint
            }
        } catch (e: Exception) {
            Log.e("LorberioLib", "Signature exception", e)
        }

        // Runs on an IO thread alongside the remaining steps, so it may start before
        // Lorberio.instance is assigned below.
        CoroutineScope(Dispatchers.IO).launch { SetupCoroutine(lorberio).run() }
        // The handler in place before CrashHandler is kept on lorberio before being replaced.
        lorberio.defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        lorberio.crashStore = CrashStore(context)
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(lorberio))
        lorberio.scheduleWorkers(privacyAccepted)
        try {
            // Comparing with true also treats a missing or null entry as not registered.
            if (PreferenceStore.getInstance(context).get("SAFETYNET_KEY_REGISTERED") == true) {
                val alias = ActiveKeyAlias.getActiveKeyAlias(context)!!
                val keyStore = KeyStore.getInstance("AndroidKeyStore")
                // The Android keystore must be loaded, here with a null parameter, before aliases
                // can be queried.
                keyStore.load(null)
                if (!keyStore.containsAlias(alias)) {
                    throw RuntimeException("Persistent Key Missing");
                }
                val privateKey = keyStore.getKey(alias, null) as PrivateKey
                KeyPairFactory.privateKey = privateKey
            }
        }catch(e: Exception){
            Log.e("LorberioLib","Failed to generate key for this session")
        }
        // Set before the enqueue: MetadataSyncWorker reads Lorberio.instance.
        Lorberio.instance = lorberio
        // The request runs once, and only when a network connection is available.
        val request = OneTimeWorkRequest.Builder(MetadataSyncWorker::class.java)
        val builder = Constraints.Builder()
        builder.setRequiredNetworkType(NetworkType.CONNECTED)
        request.setConstraints(builder.build())
        request.addTag("SRLMetadataSyncWorker")
        val build = request.build()
        // With APPEND_OR_REPLACE, a new request is chained after unique work of this name that is
        // still pending; if that earlier chain failed or was cancelled, it is replaced instead.
        WorkManager.getInstance(context).enqueueUniqueWork("SRLMetadataSyncWorker", ExistingWorkPolicy.APPEND_OR_REPLACE, build)
        this.lorberio = lorberio
    }

    public override fun onCreate() {
        super.onCreate()
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        FirebaseApp.initializeApp(getApplicationContext());
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val builder = FirebaseRemoteConfigSettings.Builder()
        // Remote values are fetched at most once every 4200 seconds, that is 70 minutes.
        builder.setMinimumFetchIntervalInSeconds(4200L)
        remoteConfig.setConfigSettingsAsync(builder.build())
        // Both calls are asynchronous and their listeners run on completion; nothing here waits
        // for them before initialize runs.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
            .addOnCompleteListener(DefaultsCallbackAdapter(this, remoteConfig))
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener(CallbackAdapter(this, remoteConfig))
        capture.listeners.ProcessedMediaReceiver.register(this)

        // Called once the Firebase requests have been started, not once they have finished.
        initialize()
    }
}

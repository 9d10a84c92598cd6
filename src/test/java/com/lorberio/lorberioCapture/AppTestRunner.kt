/*
 * Supplies the runner all app tests use. Its one hook, beforeTest, clears leftover statics and
 * turns on content provider installation before Robolectric creates the app. After that it
 * installs the keystore provider and waits for the start's setup.
 */
package com.lorberio.lorberioCapture

import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox

/**
 * Robolectric, but with the manifest's content providers created before the application, as Android
 * does: FirebaseInitProvider (Firebase) and androidx.startup's InitializationProvider (WorkManager);
 * and the AndroidKeyStore stand-in (stubs/) registered, as the platform provides that provider.
 * Each test is a new process on a fresh install: static state that Robolectric keeps between tests of
 * one sandbox (the data singletons, FileProvider's roots, the keystore stand-in's keys, the crash
 * handler an earlier app start installed) is dropped first, and the app start's background setup is
 * waited for.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        // Each class is reached by name through the sandbox's class loader. The statics a test
        // sees live in the classes that loader loads, not in the runner's own copies.
        val loader = sandbox.robolectricClassLoader
        loader.loadClass("com.lorberio.lorberioCapture.DataRestartKt").getMethod("dropDataStores").invoke(null)
        (loader.loadClass("androidx.core.content.FileProvider").getDeclaredField("sCache").apply { isAccessible = true }
            .get(null) as MutableMap<*, *>).clear()
        (loader.loadClass("androidkeystore.AndroidKeyStoreProvider").getDeclaredField("ENTRIES").apply { isAccessible = true }
            .get(null) as MutableMap<*, *>).clear()
        Thread.setDefaultUncaughtExceptionHandler(null)
        val environment = (sandbox as AndroidSandbox).testEnvironment
        // Set by reflection on the method name. It must come before super.beforeTest, which
        // creates the application and, with this flag, its providers.
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
        // Both calls come after super.beforeTest has started the app. The setup being awaited is
        // launched by that start.
        loader.loadClass("androidkeystore.AndroidKeyStoreProvider").getMethod("install").invoke(null)
        loader.loadClass("com.lorberio.lorberioCapture.DataRestartKt").getMethod("awaitStartSetup").invoke(null)
    }
}

/*
 * Checks that an exception left uncaught on a background thread is saved as a file in the crash
 * store's directory, and that the next initialize sends it to BackendStandIn and deletes the file.
 */
package sdk

import backend.BackendStandIn
import com.lorberio.lorberioCapture.AppTestRunner
import com.lorberio.lorberioCapture.LorberioCaptureApp
import com.lorberio.lorberioCapture.installedAndOnline
import com.lorberio.lorberioCapture.restartDataStores
import com.lorberio.lorberioCapture.waitFor
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class CrashHandlerTest {
    private val app get() = RuntimeEnvironment.getApplication() as LorberioCaptureApp
    private val backend = BackendStandIn.start()

    @After fun stop() = backend.stop()

    @Test
    fun uncaughtExceptionIsSavedAndUploadedAtTheNextStart() {
        installedAndOnline(app)
        app.initialize()
        // join returns only after the thread's uncaught-exception handling has run, so the crash
        // file exists before the check.
        Thread { throw IllegalStateException("crashed in the background") }.apply { start(); join() }
        val crashDir = app.lorberio.crashStore!!.crashDir
        assertTrue(crashDir.list()!!.isNotEmpty())
        // The next start's MetadataSyncWorker uploads it and deletes the file.
        app.initialize()
        waitFor("crash upload") { crashDir.list()!!.isEmpty() && backend.crashes.isNotEmpty() }
        assertTrue(backend.crashes.any { it.contains("crashed in the background") && it.contains("\"fatal\":true") })
    }
}

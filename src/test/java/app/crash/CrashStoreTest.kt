/*
 * Tests the SDK's crash store against the backend from BackendStandIn. Saved reports are sent on
 * uploadPending and their files leave the crash folder, and an empty file in that folder does not
 * stop the rest.
 */
package app.crash

import android.os.Looper
import backend.BackendStandIn
import com.lorberio.lib.crash.net.Crash
import com.lorberio.lorberioCapture.AppTestRunner
import com.lorberio.lorberioCapture.LorberioCaptureApp
import com.lorberio.lorberioCapture.waitFor
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class CrashStoreTest {
    private val app get() = RuntimeEnvironment.getApplication() as LorberioCaptureApp
    /**
     * JUnit builds a new instance for each test, so each test gets its own backend, which is
     * stopped afterwards.
     */
    private val backend = BackendStandIn.start()

    @After fun stop() = backend.stop()

    @Test
    fun pendingCrashesAreUploadedOneByOneAndDeleted() {
        val store = app.lorberio!!.crashStore!!
        store.saveCrash(Crash().apply { stacktrace = "java.lang.IllegalStateException: first" })
        // Puts the two saves at different milliseconds.
        Thread.sleep(2)
        store.saveCrash(Crash().apply { stacktrace = "java.lang.IllegalStateException: second"; isFatal = false })
        store.uploadPending()
        val deadline = System.currentTimeMillis() + 10_000
        // Uploading runs asynchronously, so this loop pumps the main looper until the folder is
        // empty or 10 seconds have passed.
        while (store.crashDir.list()!!.isNotEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(0, store.crashDir.list()!!.size)
        assertEquals(2, backend.crashes.size)
        // The non-fatal flag must reach the backend serialised as false.
        assertTrue(backend.crashes.any { it.contains("second") && it.contains("\"fatal\":false") })
    }

    @Test
    fun anEmptyCrashFileDoesNotHoldBackTheOthers() {
        val store = app.lorberio!!.crashStore!!
        store.saveCrash(Crash().apply { stacktrace = "java.lang.IllegalStateException: kept" })
        // A crash file left empty (the app was stopped while writing it).
        File(store.crashDir, "1").createNewFile()
        store.uploadPending()
        // Both files must go: the saved one is sent and the empty one is sent or removed, yet only
        // the saved report reaches the backend.
        waitFor("every crash file sent or removed", 10) { store.crashDir.list()!!.isEmpty() }
        assertTrue(backend.crashes.single().contains("kept"))
    }
}

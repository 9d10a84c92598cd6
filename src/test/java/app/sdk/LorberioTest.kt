package app.sdk

import android.content.ComponentName
import android.content.pm.PackageManager
import androidx.work.WorkManager
import app.reactive.CameraBroadcastReceiver
import com.lorberio.lorberioCapture.AppTestRunner
import com.lorberio.lorberioCapture.LorberioCaptureApp
import com.lorberio.lorberioCapture.installedAndOnline
import com.lorberio.lorberioCapture.restartDataStores
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import preferences.Preferences

@RunWith(AppTestRunner::class)
class LorberioTest {
    private val app get() = RuntimeEnvironment.getApplication() as LorberioCaptureApp


    @Test
    fun withThisAppsFlagsOnlyAttestationAndRekeyAreScheduled() {
        installedAndOnline(app)
        Preferences.putBoolean(app, "privacy_accepted", true)
        app.initialize()
        val work = WorkManager.getInstance(app)
        assertEquals(1, work.getWorkInfosForUniqueWork("srl_safetynet_worker").get().size)
        assertEquals(1, work.getWorkInfosForUniqueWork("rekey_check_work").get().size)
        // Retrospective, reactive, heartbeat and batch work stay off, and so does the camera receiver.
        for (name in listOf("srl_reactive_image_retro", "srl_reactive_video_retro", "srl_reactive_heartbeat",
                "srl_reactive_image_listening", "srl_reactive_video_listening", "srl_reactive_batch_sync")) {
            assertEquals(name, emptyList<Any>(), work.getWorkInfosForUniqueWork(name).get())
        }
        val receiver = ComponentName(app, CameraBroadcastReceiver::class.java)
        assertFalse(app.packageManager.getReceiverInfo(receiver, PackageManager.MATCH_DISABLED_COMPONENTS).enabled)
    }
}

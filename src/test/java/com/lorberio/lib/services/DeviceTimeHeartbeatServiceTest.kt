/*
 * Tests the heartbeat link between the capture preview and DeviceTimeHeartbeatService. Starting
 * sensor polling must start the service, and once it runs, the app must store the nonce of the
 * newest heartbeat the backend received. Stopping sensor polling must stop the same service.
 */
package com.lorberio.lib.services

import app.auth.getHeartbeatNonce
import backend.BackendStandIn
import backend.DeviceRoutes
import com.lorberio.lib.SrlMetadataManager
import com.lorberio.lorberioCapture.AppTestRunner
import com.lorberio.lorberioCapture.LorberioCaptureApp
import com.lorberio.lorberioCapture.installedAndOnline
import com.lorberio.lorberioCapture.restartDataStores
import com.lorberio.lorberioCapture.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class DeviceTimeHeartbeatServiceTest {
    private val app get() = RuntimeEnvironment.getApplication() as LorberioCaptureApp
    private val backend = BackendStandIn.start()

    @After fun stop() = backend.stop()

    @Test
    fun previewStartSendsAHeartbeatWhoseNonceCaptureReads() {
        installedAndOnline(app)
        app.initialize()
        // The capture preview's sensor polling (FULL mode) starts the service and stops it again.
        val manager = SrlMetadataManager(app)
        manager.startSensorPolling()
        // Robolectric only records the start intent, so the service is built from that intent and
        // onStartCommand is run by hand.
        val service = Robolectric.buildService(DeviceTimeHeartbeatService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        waitFor("heartbeat nonce") { getHeartbeatNonce(app) != null }
        // The heartbeats stored for the backend's only device are copied while holding its
        // monitor. The app's nonce must match the last one.
        val beats = synchronized(backend) { DeviceRoutes.heartbeats(backend.devices.values.single()).toList() }
        assertEquals(beats.last()["nonce"], getHeartbeatNonce(app))
        manager.stopSensorPolling()
        // stopSensorPolling must stop this exact service. destroy() then ends the instance this
        // test built.
        assertEquals(DeviceTimeHeartbeatService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
    }
}

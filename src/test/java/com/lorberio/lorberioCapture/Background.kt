/*
 * Gives tests control over time and the device's surroundings. waitFor and idleUntil poll a
 * condition while the main looper runs: the first only runs tasks already due, the second also
 * moves the looper clock on. io runs a block off the test thread. installedAndOnline makes the
 * package look signed, online and fully charged, and gives the test a new WorkManager. A test
 * calls it before the app starts its background work.
 */
package com.lorberio.lorberioCapture

import android.content.Context
import android.content.Intent
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.BatteryManager
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.constraints.trackers.Trackers
import org.robolectric.shadows.ShadowNetworkInfo
import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.concurrent.thread

/** Polls [done] while idling the main looper (where the app's callbacks are posted); fails after [seconds]. */
fun waitFor(what: String, seconds: Int = 30, done: () -> Boolean) {
    // The Long literal keeps seconds * 1000L in Long; the default of 30 gives 30,000 ms.
    val deadline = System.currentTimeMillis() + seconds * 1000L
    while (!done()) {
        // Checked only while done() is false, so a condition met at the deadline still passes.
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
        try {
            // idle() runs every main-looper task already due, without moving its clock on.
            shadowOf(Looper.getMainLooper()).idle()
        } catch (e: IllegalArgumentException) {
            // A WorkManager of an earlier test (Robolectric keeps it) unregistering from that test's app.
            if (e.message?.startsWith("Receiver not registered") != true) throw e
        }
        // The pause gives background threads time to progress between polls.
        Thread.sleep(20)
    }
}

/** Polls [done] while the main looper's clock runs on (delayed callbacks and animations come due); fails after 20 s. */
fun idleUntil(what: String, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    // Each round moves the main looper clock on by 20 ms, so delayed posts fall due. The final
    // assert evaluates done() once more.
    while (!done() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(10)
    }
    assertTrue(what, done())
}

/** Runs [block] on a thread of its own (Room refuses the main, test, thread) and returns its result. */
fun <T> io(block: () -> T): T { var r: T? = null; thread { r = block() }.join(); @Suppress("UNCHECKED_CAST") return r as T }

/**
 * An installed app (signed: the start reads the signing certificate's fingerprint for the access
 * token) whose background work runs as on a device that is online with a full battery (the work's
 * constraints; Robolectric reports no validated network and no battery state), and gives this test's
 * app a fresh WorkManager that knows it runs in the app's default process (Robolectric leaves
 * applicationInfo.processName null) and starts workers on the calling thread. Robolectric keeps
 * WorkManager's singletons from earlier tests, bound to their apps: they are dropped first.
 */
fun installedAndOnline(context: Context) {
    // The signature is set on the package info Robolectric keeps for this package, so the start
    // finds a signing certificate.
    shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).signingInfo =
        SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature("30820122".toByteArray()))) }
    val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // The legacy NetworkInfo and the active network's capabilities are both set, so checks through
    // either API see a connected, validated Wi-Fi network.
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, NetworkCapabilities.Builder()
        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED).build())
    // Sent as sticky, so a later battery receiver gets this intent at once: level 100 of scale
    // 100, status full.
    context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 100)
        .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL))
    // sInstance is read before it is set to null, so the old trackers' listener sets can be
    // emptied first.
    val trackers = Trackers::class.java.getDeclaredField("sInstance").apply { isAccessible = true }
    (trackers.get(null) as Trackers?)?.run {
        // Their later removals would otherwise unregister receivers from an app Robolectric has dropped.
        val listeners = ConstraintTracker::class.java.getDeclaredField("mListeners").apply { isAccessible = true }
        listOf(batteryChargingTracker, batteryNotLowTracker, networkStateTracker, storageNotLowTracker)
            .forEach { (listeners.get(it) as MutableSet<*>).clear() }
    }
    // The trackers, the default instance and the delegate are all set to null.
    // WorkManager.initialize throws while an instance already exists.
    trackers.set(null, null)
    WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
    WorkManagerImpl.setDelegate(null)
    // The executor runs each task on the thread that submits it, so no pool thread is involved.
    WorkManager.initialize(context, Configuration.Builder().setDefaultProcessName(context.packageName).setExecutor { it.run() }.build())
}

package com.lorberio.lorberioCapture.feature.settings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lorberio.lorberioCapture.feature.splash.SplashActivity

/**
 * Restarts the app at the splash screen with the reset flag set
 */
class LorberioResetBroadcastReceiver : BroadcastReceiver() {
	override fun onReceive(context: Context?, intent: Intent?) {
		// With a null context nothing is started.
		if (context != null) {
			// start the splash screen in a fresh task
			val resetIntent = Intent(context, SplashActivity::class.java)
			resetIntent.putExtra("reset", true)
			// NEW_TASK is required when starting an activity from a receiver context. CLEAR_TASK
			// drops the existing task, so Back cannot return to old screens.
			resetIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
					Intent.FLAG_ACTIVITY_CLEAR_TASK
			context.startActivity(resetIntent)
		}
	}
}

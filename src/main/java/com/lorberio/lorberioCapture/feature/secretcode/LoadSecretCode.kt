/*
 * Fetches the installation's instance id, then, on the UI thread, shows it and wires the export
 * button.
 */
package com.lorberio.lorberioCapture.feature.secretcode

import app.identity.InstanceIdProvider
import app.media3.secretCodeExportButtonClickListener

/**
 * Reads the user's unique code (the installation's instance id, the value the erasure call sends as
 * X-Secret) and shows it with its export button. Called on the IO dispatcher.
 */
fun loadSecretCode(activity: SecretCodeActivity) {
    val code = InstanceIdProvider.getOrCreateInstanceId(activity)
    // Views may only be touched on the main thread; the click listener captures the same code that
    // is displayed.
    activity.runOnUiThread {
        activity.binding.code.text = code
        activity.binding.exportButton.setOnClickListener { secretCodeExportButtonClickListener(activity, code, it) }
    }
}

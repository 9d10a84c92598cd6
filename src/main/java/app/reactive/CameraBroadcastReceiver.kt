/*
 * Handles a broadcast that carries a media URI. The pending-URI list on the SDK instance acts as a
 * toggle: the first delivery of a URI adds it and processes it, the next delivery of the same URI
 * removes it and skips it, and a third adds it again. For a URI that is processed, a new
 * ReactiveMediaProcessor starts sensor polling at once, then a coroutine processes the URI and
 * stops polling.
 */
package app.reactive

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import app.sdk.Lorberio
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class CameraBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Stops early only when an instance exists with retrospective mode off. With no instance
        // the check passes, and startPolling below then throws.
        if (Lorberio.instance != null && !Lorberio.instance!!.retrospectiveEnabled) {
            Log.e("LorberioReactive", "Lorberio SDK is not configured for reactive mode")
            return
        }

        "Previous processed uris: ${Lorberio.instance?.pendingUris}".logd()

        val action = intent?.action
        // Used only for logging; a missing URI logs as the text "null".
        val data = intent?.data.toString()

        "Action: $action".logd()
        "Data: $data".logd()

        // A URI already in the list is dropped from it and not processed again
        intent?.data?.let { uri ->
            Lorberio.instance?.pendingUris?.let { pendingUris ->
                if(pendingUris.contains(uri)) {
                    pendingUris.removeAt(pendingUris.indexOf(uri))
                    return
                }
                else {
                    pendingUris.add(uri)
                }
            }
        }

        val mediaProcessor = ReactiveMediaProcessor(context!!)
        mediaProcessor.startPolling()

        // Runs on an IO-dispatched coroutine after onReceive has returned. It waits five seconds,
        // checks eligibility and processes the URI, and sensor polling runs the whole time until
        // it stops after processing.
        CoroutineScope(Dispatchers.IO).launch {
            intent?.data?.let { uri ->
                delay(5000)
                mediaProcessor.processUri(context, uri, isEligibilityChecked = true)
                mediaProcessor.metadataManager.stopSensorPolling()
            }
        }
    }
}

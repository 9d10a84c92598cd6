// Stands in for Firebase Remote Config (com.google.firebase:firebase-config), which is not served
// here. There is no remote service: values are the defaults set from the app's XML resource, and a
// fetch completes successfully without activating anything. Only the members the app calls.
package com.google.firebase.remoteconfig

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor(private val context: Context) {

    private val values = HashMap<String, String>()

    var configSettings: FirebaseRemoteConfigSettings? = null
        private set

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        configSettings = settings
        return Tasks.forResult<Void>(null)
    }

    /** Reads the `<defaultsMap><entry><key/><value/></entry>…` resource into the key→value map. */
    fun setDefaultsAsync(resourceId: Int): Task<Void> {
        return try {
            val defaults = HashMap<String, String>()
            val parser = context.resources.getXml(resourceId)
            try {
                var tag: String? = null
                var key: String? = null
                var value: String? = null
                var event = parser.eventType
                while (event != XmlPullParser.END_DOCUMENT) {
                    when (event) {
                        XmlPullParser.START_TAG -> tag = parser.name
                        XmlPullParser.TEXT -> when (tag) {
                            "key" -> key = parser.text
                            "value" -> value = parser.text
                        }
                        XmlPullParser.END_TAG -> {
                            if (parser.name == "entry") {
                                if (key != null && value != null) defaults[key] = value
                                key = null
                                value = null
                            }
                            tag = null
                        }
                    }
                    event = parser.next()
                }
            } finally {
                parser.close()
            }
            synchronized(values) { values.putAll(defaults) }
            Tasks.forResult<Void>(null)
        } catch (e: Exception) {
            Tasks.forException<Void>(e)
        }
    }

    /** No remote values exist, so nothing is activated: completes successfully with false. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    private fun value(key: String): String? = synchronized(values) { values[key] }

    /** As Remote Config reads booleans: 1/true/t/yes/y/on are true; anything else is false. */
    fun getBoolean(key: String): Boolean =
        value(key)?.trim()?.lowercase() in setOf("1", "true", "t", "yes", "y", "on")

    /** The value as a long, or 0 when absent or not a number. */
    fun getLong(key: String): Long = value(key)?.trim()?.toLongOrNull() ?: 0L

    /** The value, or "" when absent. */
    fun getString(key: String): String = value(key) ?: ""

    companion object {
        private var instance: FirebaseRemoteConfig? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseRemoteConfig =
            instance ?: FirebaseRemoteConfig(FirebaseApp.getInstance().applicationContext)
                .also { instance = it }
    }
}

/*
 * Holds a JSON text template and returns it either raw or re-indented.
 */
package app.metadata

import org.json.JSONObject

/**
 * The JSON written into the uuid box appended to a video. The caller puts the content hash in
 * place of {contentHash} in [template].
 */
class JsonInfo {
    var template: String = "{\"contentHash\":\"{contentHash}\"}"

    /**
     * The filled template, indented when [pretty] is true.
     */
    fun serializeToJson(pretty: Boolean): String {
        // Only the pretty path parses, so a malformed template throws JSONException there and
        // passes through unchecked otherwise.
        return if (pretty) JSONObject(template).toString(2) else template
    }
}

/*
 * Keeps the Context it is constructed with in a read-only property.
 */
package app.contactform

import android.content.Context

class ContextHolder(context: Context) {
    val context: Context = context
}

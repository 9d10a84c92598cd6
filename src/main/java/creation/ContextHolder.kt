/*
 * Holds one Android Context in a plain object with no other behaviour.
 */
package creation

import android.content.Context

class ContextHolder(val context: Context)

/*
 * Builds the process-wide main-thread dispatcher once at load and creates Handlers whose messages
 * can be asynchronous. createHandler picks its route by API level. From API 28 it calls
 * createAsync by reflection. Below that it uses the hidden three-argument constructor, and falls
 * back to a plain Handler if that constructor is missing. When async is false it builds a plain
 * Handler.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

/**
 * Cached Android main dispatcher
 */
private val mainDispatcher: HandlerDispatcherBase? = runCatching {
    // runCatching turns any failure here, such as a reflection error, into a null dispatcher
    // instead of an exception at load.
    HandlerDispatcher(createHandler(Looper.getMainLooper(), true), null, false)
}.getOrNull()

@Volatile
private var choreographer: Choreographer? = null

@Suppress("warnings")
fun createHandler(mainLooper: Looper, async: Boolean): Handler {
    @Suppress("SENSELESS_COMPARISON")
    if(async) {
        if (Build.VERSION.SDK_INT >= 28) {
            val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
            return method.invoke(null, mainLooper) as Handler
        } else {
            try {
                val constructor = Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java, java.lang.Boolean.TYPE)
                return constructor.newInstance(mainLooper, null, true)
            } catch (e: NoSuchMethodException) {
                return Handler(mainLooper)
            }
        }
    } else { return Handler(mainLooper) }
}

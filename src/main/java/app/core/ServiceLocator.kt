/*
 * Keeps shared app-wide settings and creates Retrofit service implementations on demand, caching
 * one object per interface class in services.
 */
package app.core

import android.content.Context
import app.auth2.StringProvider
import com.squareup.moshi.Moshi
import retrofit2.Retrofit

class ServiceLocator {

    lateinit var retrofit: Retrofit

    lateinit var moshi: Moshi

    var context: Context? = null

    var authToken: String? = null

    var config: StringProvider? = null

    var baseUrl: String? = null

    var packageName: String? = null

    val services = HashMap<Class<*>, Any>()

    companion object {

        @JvmField
        var instance = ServiceLocator()

        @JvmField
        val EMPTY: ServiceLocator? = null
    }

    /**
     * Returns the cached object for clazz, or creates it with retrofit and stores it. retrofit
     * must be assigned before the first call, and the lock stops two concurrent first calls from
     * each creating one.
     */
    @Synchronized
    fun <T : Any> getService(clazz: Class<T>): T {
        return services[clazz]?.let {
            return it as T
        } ?: retrofit.create(clazz)!!.also {
            services[clazz] = it
        }
    }
}

/*
 * Supplies a Moshi instance with three extra adapters, which are consulted ahead of the built-in
 * ones.
 */
package app.core

import com.lorberio.lib.network.UUIDAdapter
import com.lorberio.lib.network.VoidAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import java.util.Date
import javax.inject.Provider

/**
 * Builds the Moshi instance of the object graph. The hand-written *JsonAdapter classes are found
 * by Moshi by name; UUIDs, JSendResponse<Void> data and RFC 3339 dates need the adapters added here.
 */
class MoshiProvider(private val module: ClientHolder) : Provider<Moshi> {
    /**
     * Each call builds a fresh instance. The RFC 3339 adapter is bound to Date alone, so other
     * types keep their own handling.
     */
    override fun get(): Moshi {
        return Moshi.Builder()
            .add(UUIDAdapter())
            .add(VoidAdapter())
            .add(Date::class.java, Rfc3339DateJsonAdapter())
            .build()
    }
}

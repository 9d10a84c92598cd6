/*
 * Holds a Context and the SRLDatabase that getInstance returns for it, both set once at
 * construction; a null result throws.
 */
package app.core

import android.annotation.SuppressLint
import android.content.Context
import com.lorberio.lib.database.SRLDatabase

@SuppressLint("SafeDelete")
open class DatabaseHolder(applicationContext: Context) {

    @JvmField
    val context: Context = applicationContext

    @JvmField
    val database: SRLDatabase = SRLDatabase.getInstance(applicationContext)!!
}

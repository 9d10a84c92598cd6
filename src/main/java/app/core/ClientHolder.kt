package app.core

import okhttp3.Interceptor

/**
 * Wraps one optional interceptor; the reference is fixed at construction.
 */
class ClientHolder(@JvmField val client: Interceptor?)

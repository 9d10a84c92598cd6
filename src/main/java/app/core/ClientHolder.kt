package app.core

import network.ApiClient

/**
 * Wraps one ApiClient; the reference is fixed at construction.
 */
class ClientHolder(val client: ApiClient)

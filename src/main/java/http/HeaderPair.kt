package http

/**
 * One request header as stored with a sync record; a name may repeat.
 */
data class HeaderPair(val name: String?, val value: String?)

/*
 * Declares a lookup that returns a string for an integer field number.
 */
package app.auth2

interface StringProvider {
    fun getString(field: Int): String
}

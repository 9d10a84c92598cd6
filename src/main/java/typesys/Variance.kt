/*
 * Lists the variance kinds, each printing as its own text field.
 */
package typesys

enum class Variance(val text: String) {
    IN("in"),
    OUT("out"),
    INV("");

    override fun toString(): String = text
}

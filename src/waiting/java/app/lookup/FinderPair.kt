/*
 * Immutable holder that pairs a DecodingComponents with a second component.
 */
package app.lookup

import app.deserialization.DecodingComponents

class FinderPair(
    val first: DecodingComponents,
    val second: androidx.viewpager2.widget.d_2
)

/*
 * Three levels declared as EXACT, ROAD and REGION, with ordinals 0, 1 and 2.
 */
package com.lorberio.lib.snapshot.api

enum class LocationLevel {
    EXACT,
    ROAD,
    REGION
}

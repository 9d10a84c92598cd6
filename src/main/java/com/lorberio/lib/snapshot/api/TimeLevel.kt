package com.lorberio.lib.snapshot.api

/**
 * Specifies the level of granularity for the time
 */
enum class TimeLevel {
    /**
     * With Moshi's default enum handling these names are the JSON values.
     */
    EXACT,
    DATE,
    YEAR,
}

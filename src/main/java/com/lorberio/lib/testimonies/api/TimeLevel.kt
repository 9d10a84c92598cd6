package com.lorberio.lib.testimonies.api

/**
 * Precision of the timestamp it goes with, from an exact time down to a year.
 */
enum class TimeLevel {
    /**
     * Exact defines an exact time for the event.
     */
    EXACT,

    /**
     * Date defines only a date for the event.
     */
    DATE,

    /**
     * Year defines just a year for the event.
     */
    YEAR,
}

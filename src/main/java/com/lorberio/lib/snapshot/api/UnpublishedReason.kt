/*
 * Enum of the two UnpublishedReason values, VIOLATION and REMOVED_BY_USER.
 */
package com.lorberio.lib.snapshot.api

enum class UnpublishedReason {
    VIOLATION,
    REMOVED_BY_USER,
}

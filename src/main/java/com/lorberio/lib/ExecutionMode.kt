/*
 * Enumerates two modes, FULL and REACTIVE, with no attached members.
 */
package com.lorberio.lib

enum class ExecutionMode {
    FULL,
    REACTIVE
}

/*
 * Named levels that a LocationGranularity carries in its level field.
 */
package com.lorberio.lib.testimonies.api

enum class LocationLevel {
  EXACT,
  ROAD,
  REGION;
}

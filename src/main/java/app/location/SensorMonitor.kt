package app.location

import android.content.Context

/**
 * Cell source of the SensorCollector. It produces no events: no cell, motion, light or pressure
 * readings are collected, so those lists stay empty.
 */
class SensorMonitor(val context: Context)

package com.lorberio.lorberioCapture.feature.persistance.db

import androidx.room.RoomDatabase
import app.media2.ComplianceDao
import app.media2.MediaDao

abstract class AppDatabase : RoomDatabase()
{
   abstract fun mediaDao() : MediaDao
   abstract fun uploadDao() : ComplianceDao
   
   companion object {
      /**
       * Exposed to Java callers as a plain static field. It stays null until something assigns it.
       */
      @JvmField
      var instance : AppDatabase? = null
   }
}

/*
 * A Room database exposing a media DAO and a compliance DAO, each as an abstract method plus a
 * property that calls it. A single process-wide instance is built lazily by getInstance. It checks
 * instance again inside the lock, so callers racing on first use end up with one database.
 */
package com.lorberio.lorberioCapture.feature.persistance.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.db.migrations.AddLocalCaiEligibleMigration
import app.db.migrations.CreateCaiFilesMigration
import app.media2.ComplianceDao
import app.media2.MediaDao

abstract class AppDatabase : RoomDatabase()
{
   abstract fun mediaDao() : MediaDao
   abstract fun uploadDao() : ComplianceDao

   val mediaDao: MediaDao
      get() = mediaDao()

   val uploadDao: ComplianceDao
      get() = uploadDao()
   
   companion object {
      // As a public static field, Java code can read or replace instance directly, without the
      // lock.
      @JvmField
      var instance : AppDatabase? = null

      /**
       * The one compliance.db database, built on first use under the class lock.
       */
      @JvmStatic
      fun getInstance(context: Context): AppDatabase? = instance ?: synchronized(AppDatabase::class) {
         // The application context keeps the singleton from holding on to whatever activity or
         // service called first.
         instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "compliance.db")
            .addMigrations(CreateCaiFilesMigration(), AddLocalCaiEligibleMigration())
            .build()
            .also { instance = it }
      }
   }
}

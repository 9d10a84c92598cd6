/*
 * Runs the gallery screen. onCreate inflates the layout, binds its five required child views into
 * ActivityGalleryBinding, shows OriginalsListFragment and wires the bottom navigation, the camera
 * button and the options menu. The camera button checks the camera and storage permissions and
 * then opens CaptureActivity, asks for the permissions, or opens PermissionsActivity;
 * onRequestPermissionsResult completes the asking path. Each onResume launches an IO coroutine
 * that opens the shared AppDatabase if needed, drops upload records whose media is gone, rehashes
 * changed local files, posts a RefreshRunnable to the UI thread and queues a MetadataSyncWorker
 * that needs a network connection.
 */
package com.lorberio.lorberioCapture.feature.gallery

import android.Manifest
import android.annotation.TargetApi
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.room.Room
import androidx.viewbinding.ViewBindings
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lorberio.lib.services.MetadataSyncWorker
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.LorberioCaptureApp
import com.lorberio.lorberioCapture.feature.capture.CaptureActivity
import com.lorberio.lorberioCapture.feature.consent.PermissionsActivity
import com.lorberio.lorberioCapture.feature.persistance.db.AppDatabase
import com.lorberio.lorberioCapture.feature.settings.SettingsActivity
import com.lorberio.lorberioCapture.databinding.ActivityGalleryBinding
import checksums.Checksums
import dialogs.OverlayDialog
import app.gallery.GalleryNavListener
import app.gallery.OriginalsListFragment
import app.db.migrations.AddLocalCaiEligibleMigration
import app.db.migrations.CreateCaiFilesMigration
import preferences.Preferences
import tasks.RefreshRunnable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream

class GalleryActivity : AppCompatActivity() {
    /**
     * Assigned only in onCreate, after every required view is found; since it is lateinit, reading
     * it before then throws.
     */
    lateinit var binding: ActivityGalleryBinding
    var actionMode: ActionMode? = null

    /**
     * Replaces whatever fragmentContainer holds with a new OriginalsListFragment tagged
     * "originals". The call from onCreate and the call after a granted gallery request each build
     * a fresh instance, and commit schedules the change rather than running it at once.
     */
    fun showOriginalsFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainer, OriginalsListFragment(), "originals")
        transaction.commit()
    }

    fun openCaptureOrPermissions() {
        // Below API 23 permissions are granted at install, so capture opens directly; from API 23
        // on, all three permissions must already be granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        ) {
            startActivity(Intent(this, CaptureActivity::class.java))
        } else {
            // shouldShowRequestPermissionRationale is false on the first request or after "don't
            // ask again", so the system dialog is requested and its answer arrives in
            // onRequestPermissionsResult; when a rationale is due, PermissionsActivity is opened
            // instead.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    REQUEST_CAMERA_PERMS
                )
            } else {
                startActivity(Intent(this, PermissionsActivity::class.java))
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        // The light-status-bar appearance exists only from API 23, so the toolbar colour and dark
        // icons are set together; below API 30 the legacy flag is used, from API 30 the insets
        // controller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.toolbarBackground)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                // Assigning systemUiVisibility replaces any other system UI flags already set on
                // the decor view.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                window.decorView.windowInsetsController?.setSystemBarsAppearance(
                    android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            }
        }
        // Inflated without a parent; setContentView attaches the root below.
        val view = layoutInflater.inflate(R.layout.activity_gallery, null, false)
        // Bind each required view; the id of the first missing one is reported
        var missingId = R.id.bottomNavigation
        val bottomNavigation = ViewBindings.findChildViewById<BottomNavigationView>(view, R.id.bottomNavigation)
        if (bottomNavigation != null) {
            // missingId is advanced before each lookup, so if cameraFab is absent, for example,
            // the exception at the end names R.id.cameraFab.
            missingId = R.id.cameraFab
            val cameraFab = ViewBindings.findChildViewById<FloatingActionButton>(view, R.id.cameraFab)
            if (cameraFab != null) {
                missingId = R.id.fragmentContainer
                val fragmentContainer = ViewBindings.findChildViewById<FrameLayout>(view, R.id.fragmentContainer)
                if (fragmentContainer != null) {
                    missingId = R.id.toolbar
                    val toolbar = ViewBindings.findChildViewById<Toolbar>(view, R.id.toolbar)
                    if (toolbar != null) {
                        missingId = R.id.toolbar_wrapper
                        val toolbarWrapper = ViewBindings.findChildViewById<AppBarLayout>(view, R.id.toolbar_wrapper)
                        if (toolbarWrapper != null) {
                            // A layout root that is not a ConstraintLayout throws
                            // ClassCastException here.
                            val root = view as ConstraintLayout
                            binding = ActivityGalleryBinding(
                                root,
                                bottomNavigation,
                                cameraFab,
                                fragmentContainer,
                                toolbar,
                                toolbarWrapper
                            )
                            setContentView(root)
                            setSupportActionBar(binding.toolbar)

                            // Runs on every creation, including recreation with a saved state, so
                            // a new fragment replaces any restored one.
                            showOriginalsFragment()

                            // The same listener class handles selection and reselection, built
                            // with 0 for the first and 1 for the second.
                            binding.bottomNavigation.setOnNavigationItemSelectedListener(GalleryNavListener(this, 0))
                            binding.bottomNavigation.setOnNavigationItemReselectedListener(GalleryNavListener(this, 1))
                            binding.cameraFab.setOnClickListener { openCaptureOrPermissions() }
                            // Returning here skips the throw, which is reached only when some
                            // lookup returned null.
                            return
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning true lets the inflated gallery menu be shown.
        menuInflater.inflate(R.menu.gallery, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.settings) {
            startActivity(Intent(this, com.lorberio.lorberioCapture.feature.settings.SettingsActivity::class.java))
        }
        // The superclass result is returned even after Settings is opened.
        return super.onOptionsItemSelected(item)
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_GALLERY -> {
                // An empty grantResults, which the system delivers when the request is cancelled,
                // counts as a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showOriginalsFragment()
                }
            }
            REQUEST_CAMERA_PERMS -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(Intent(this, CaptureActivity::class.java))
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A new scope is created on each resume, so the work is not bound to the activity and can
        // outlive a pause; two quick resumes run two passes at once.
        CoroutineScope(Dispatchers.IO).launch {
            val activity = this@GalleryActivity
            // Create the shared database instance on first use
            if (AppDatabase.instance == null) {
                // The ?: inside the lock keeps an instance another thread built in the meantime,
                // so only one database object is stored.
                synchronized(AppDatabase::class) {
                    val builder = Room.databaseBuilder(activity.applicationContext, AppDatabase::class.java, "compliance.db")
                    builder.addMigrations(AddLocalCaiEligibleMigration(), CreateCaiFilesMigration())
                    AppDatabase.instance = AppDatabase.instance ?: builder.build()
                }
            }
            val db = AppDatabase.instance
            // Throws if the database or its uploadDao is null.
            val dao = db?.uploadDao!!
            var records = dao.all
            // Remove missing file references
            for (upload in records) {
                val path = upload.path ?: continue
                val contentUri = Uri.parse(path)
                // Content URIs are checked by querying for the row: a cursor with no rows deletes
                // the record, while a null cursor leaves it. Any other path is a file, so a record
                // for a file that no longer exists is deleted.
                if (contentUri.scheme == "content") {
                    contentResolver.query(contentUri, arrayOf(MediaStore.MediaColumns._ID), null, null, null)
                        ?.use { cursor ->
                            if (cursor.count == 0) {
                                dao.deleteByPath(path)
                            }
                        }
                } else if (!File(path).exists()) {
                    dao.deleteByPath(path)
                }
            }

            //Update App Metadata
            if (AppDatabase.instance == null) {
                synchronized(AppDatabase::class) {
                    val builder = Room.databaseBuilder(activity.applicationContext, AppDatabase::class.java, "compliance.db")
                    builder.addMigrations(AddLocalCaiEligibleMigration(), CreateCaiFilesMigration())
                    AppDatabase.instance = AppDatabase.instance ?: builder.build()
                }
            }
            val db2 = AppDatabase.instance
            val dao2 = db2?.uploadDao!!
            // Re-read after the deletions above, so removed records are not rehashed.
            val records2 = dao2.all
            for (record in records2) {
                val path = record.path ?: continue
                val contentUri = Uri.parse(path)
                // Only local file paths get timestamps and hashes.
                if (contentUri.scheme == "content") {
                    continue
                }
                val file = File(path)
                // File.lastModified returns 0 for a missing file. A stored 1000 against 1500 on
                // disk triggers a rehash, while equal values skip it; a null stored value always
                // triggers one.
                val lastModified = file.lastModified()
                if (record.dateModified == null || lastModified != record.dateModified) {
                    val hash = Checksums.compute(BufferedInputStream(FileInputStream(file)))
                    // The timestamp and hash are stored together, so the next pass compares
                    // against the file state that produced this hash.
                    record.dateModified = lastModified
                    record.contentHash = hash
                    dao2.update(record)
                }
            }
            // Posted only after all database changes above have run.
            runOnUiThread(RefreshRunnable(this@GalleryActivity))
            val app = application as LorberioCaptureApp
            val sv = app.lorberio
            val ctx = sv.context
            // Sync is queued only when the lorberio context is available.
            if (ctx != null) {
                // The worker runs only while a network connection is available.
                val workRequest = OneTimeWorkRequestBuilder<MetadataSyncWorker>()
                    .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .addTag("SRLMetadataSyncWorker")
                    .build()
                // APPEND_OR_REPLACE chains this request after pending work of the same unique
                // name, or starts a new chain if that work failed or was cancelled.
                WorkManager.getInstance(ctx).enqueueUniqueWork("SRLMetadataSyncWorker", ExistingWorkPolicy.APPEND_OR_REPLACE, workRequest)
            }
        }
        // Runs on the main thread right after the coroutine is launched, not after it finishes.
        // From API 31 the overlay dialog is shown unless Preferences.hasBeenRequested reports the
        // key as set.
        if (Build.VERSION.SDK_INT >= 31) {
            if (!Preferences.hasBeenRequested(this, "bluetooth_permission_requested")) {
                val overlayDialog = OverlayDialog(this)
                overlayDialog.show(supportFragmentManager, "OVERLAY")
            }
        }
    }

    companion object {
        /**
         * These request codes tell the gallery and camera permission requests apart in
         * onRequestPermissionsResult.
         */
        const val REQUEST_GALLERY = 0
        private const val REQUEST_CAMERA_PERMS = 3
    }
}

/*
 * Builds the presenter for one snapshot sheet from a content hash, using the Android main-thread
 * and RxJava I/O schedulers, a SnapshotManager and the upload DAO.
 */
package app.snapshot

import android.content.Context
import com.lorberio.lorberioCapture.feature.persistance.db.AppDatabase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import snapshot.SnapshotManager

class ContextHolder(val context: Context) {
    /** The presenter of one snapshot sheet, for the content with [contentHash]. */
    fun snapshotPresenter(contentHash: String) = SnapshotPresenter(AndroidSchedulers.mainThread(), Schedulers.io(),
        contentHash, SnapshotManager(context).also { it.contentHash = contentHash }, AppDatabase.getInstance(context)?.uploadDao())
}

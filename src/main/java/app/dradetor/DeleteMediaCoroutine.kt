package app.dradetor

import android.content.Context
import android.net.Uri
import com.lorberio.lorberioCapture.feature.persistance.db.AppDatabase
import com.lorberio.lorberioCapture.feature.dradetor.DradeTorActivity
import com.lorberio.lorberioCapture.feature.persistance.db.entity.CaiEntity
import com.lorberio.lorberioCapture.feature.persistance.db.entity.MediaItem
import com.lorberio.lorberioCapture.feature.persistance.db.entity.ComplianceRecord
import java.io.File

class DeleteMediaCoroutine(val activity: DradeTorActivity, val mediaEntity: MediaItem) {
    suspend operator fun invoke() {

        val context: Context = activity

        // The double-bang throws a NullPointerException on a null path before anything is deleted.
        val path = mediaEntity.path!!
        val fileUri = Uri.parse(path)

        // Content URIs are removed through the resolver, plain paths from the file system
        if (fileUri.scheme == "content") {
            context.contentResolver.delete(fileUri, null, null)
        } else {
            File(path).delete()
        }

        // Each entity type has its own DAO. A null database skips the record removal.
        if (mediaEntity is CaiEntity) AppDatabase.getInstance(context)?.mediaDao()?.delete(mediaEntity)
        else AppDatabase.getInstance(context)?.uploadDao()?.delete(mediaEntity as ComplianceRecord)
    }
}

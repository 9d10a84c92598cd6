/*
 * Pages through stored media rows with a ViewPager2 and drives CAI creation for the current page.
 * onCreate loads the rows as LiveData, opens at the gallery's item and refreshes per-page state in
 * onPageChanged, which picks the CAI candidate and copies its file to cache on a background
 * thread. A CAI button press goes through handleAction, which looks for a recorded CAI file with
 * the current hash. A submission passes through uploadQueue to CreationController, and onCreatedV2
 * writes the file, records it in caiFiles and shows it. Taps toggle the bars with animations, and
 * dialog dismissals restore them.
 */
package com.lorberio.lorberioCapture.feature.dradetor

import android.content.ContentValues
import android.content.DialogInterface
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.dradetor.CreationExistsAlertCoroutine
import app.dradetor.CreationMissingAlertCoroutine
import app.dradetor.DradeTorAction
import app.dradetor.PhotoDisplayFragment
import app.dradetor.VideoDisplayFragment
import app.gallery.GalleryItem
import app.media.display.OnItemTapListener
import app.media3.copyUriToCache
import cai.acquisition.CAIAcquisitionManager
import cai.acquisition.CaiFileWriter
import com.lorberio.lib.cai.api.CAICreationRequest
import com.lorberio.lib.cai.api.CAICreationResponse
import com.lorberio.lib.cai.api.CAICreationResponseV2
import creation.CreationController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.lorberio.lib.dalralix.api.RaldaFenDetails
import android.view.View
import androidx.core.view.children
import app.onboarding.TutorialDialog
import preferences.Preferences
import androidx.core.os.bundleOf
import app.contactform.ContactFormDialog
import com.lorberio.lorberioCapture.feature.mediapartnerselection.RaldaFenSelectionView
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.databinding.ActivityDradeTorBinding
import com.lorberio.lorberioCapture.feature.persistance.db.AppDatabase
import com.lorberio.lorberioCapture.feature.persistance.db.entity.CaiEntity
import com.lorberio.lorberioCapture.feature.persistance.db.entity.ComplianceRecord
import com.lorberio.lorberioCapture.feature.persistance.db.entity.MediaItem
import orientation.OrientationLock
import request.UploadRequest
import upload.UploadQueue
import java.io.File

/**
 * The viewer: pages through the rows of the opened item's table (originals or CAI files), starting
 * at the item from the gallery's "item" extra, with top and bottom bars that a tap toggles.
 */
class DradeTorActivity : AppCompatActivity(), OnItemTapListener, DialogInterface.OnDismissListener {

    /**
     * Set in onCreate; the page callback, the actions and handleAction all reach views through it.
     */
    lateinit var binding: ActivityDradeTorBinding

    /** The pager's content, in the gallery's order (newest first). */
    @JvmField
    var list: List<MediaItem> = emptyList()

    /**
     * Created on first access only.
     */
    @JvmField
    val orientationLock: Lazy<OrientationLock> = lazy { OrientationLock(this) }

    /** The current row when a CAI file can be created from it, else null. */
    @JvmField
    var caiCandidate: ComplianceRecord? = null

    /** The local copy of the current item, for CAI creation. */
    @JvmField
    var file: File? = null

    /**
     * Every request placed on its relay is handled by the subscription in onCreate, which starts a
     * CAI creation for it.
     */
    @JvmField
    val uploadQueue = UploadQueue<UploadRequest<String>>()

    /**
     * Starts true. Only onItemTap flips it, and onDismiss uses it to bring hidden bars back.
     */
    var controlsVisible = true

    /**
     * True while any of the four bar animations runs, since all four share one listener.
     */
    var isAnimating = false

    lateinit var topExitAnim: Animation
    lateinit var bottomExitAnim: Animation
    lateinit var topEnterAnim: Animation
    lateinit var bottomEnterAnim: Animation

    /**
     * handleAction treats a showing dialog as the missing alert's confirm, and onDestroy dismisses
     * it.
     */
    var alertDialog: AlertDialog? = null

    /** Partner details waiting for the partner overlay to close. */
    var overlayDetails: RaldaFenDetails? = null

    /**
     * The gallery's item, kept only until the first rows load so the pager can open at it.
     */
    private var opened: MediaItem? = null

    /**
     * Released in onDestroy along with the upload subscription.
     */
    private var creationController: CreationController? = null

    /**
     * The upload queue subscription, disposed in onDestroy.
     */
    private var uploads: Disposable? = null

    /** The request in flight: its content hash and local copy. */
    private var creating: UploadRequest<String>? = null

    /**
     * The CAI creation outcome. Only a created file has a view here (the "exists" alert); the
     * retry/cancel/progress notices have no views in the tree.
     */
    private val creationView = object : CreationController.CreationView {
        override fun onCreated(response: CAICreationResponse?) {}
        override fun onRetry() {}
        override fun onCancel() {}
        override fun onStart() {}
        override fun onFinish() {}
        override fun onTimeout() {}
        override fun onLoading() {}
        override fun onCreatedV2(response: CAICreationResponseV2?) {
            // A response with no request in flight is ignored. Clearing creating first means a
            // repeated response for the same request does nothing.
            val request = creating ?: return
            creating = null
            // A null response writes nothing, and the request has already been cleared.
            if (response == null) return
            val activity = this@DradeTorActivity
            CoroutineScope(Dispatchers.IO).launch {
                // The CAI file goes next to the app's files and is recorded in caiFiles.
                val target = File(File(filesDir, "cai"), "${request.id}.jpg")
                CaiFileWriter.write(request.file, response, target)
                // Uses type 1 and the written file's timestamp; lastModified gives 0 when no file
                // exists.
                val entity = CaiEntity(target.path, request.id, 1, target.lastModified())
                val values = ContentValues().apply {
                    put("path", entity.path); put("contentHash", entity.contentHash)
                    put("type", entity.type); put("dateModified", entity.dateModified)
                }
                // CONFLICT_REPLACE replaces a row that clashes on a unique constraint instead of
                // failing. The returned row id, or -1 on error, becomes the entity's id.
                entity.id = AppDatabase.getInstance(activity)!!.openHelper.writableDatabase
                    .insert("caiFiles", SQLiteDatabase.CONFLICT_REPLACE, values)
                // The alert needs the main thread.
                withContext(Dispatchers.Main) { CreationExistsAlertCoroutine(activity, entity)() }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDradeTorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        topExitAnim = AnimationUtils.loadAnimation(this, R.anim.viewer_top_exit)
        bottomExitAnim = AnimationUtils.loadAnimation(this, R.anim.viewer_bottom_exit)
        topEnterAnim = AnimationUtils.loadAnimation(this, R.anim.viewer_top_enter)
        bottomEnterAnim = AnimationUtils.loadAnimation(this, R.anim.viewer_bottom_enter)
        // One listener serves all four animations, so isAnimating covers whichever one is running.
        val animationEnd = object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) { isAnimating = true }
            override fun onAnimationEnd(animation: Animation?) { isAnimating = false }
            override fun onAnimationRepeat(animation: Animation?) {}
        }
        listOf(topExitAnim, bottomExitAnim, topEnterAnim, bottomEnterAnim).forEach { it.setAnimationListener(animationEnd) }

        // Without an item extra, the viewer closes at once, before the adapter or observers are
        // set up.
        opened = (intent.getSerializableExtra("item") as GalleryItem?)?.media
        if (opened == null) {
            finish()
            return
        }

        binding.pager.adapter = PageAdapter()
        binding.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = onPageChanged(position)
        })

        // The index tells DradeTorAction which action a button runs; handleAction uses 3 for the
        // submission.
        binding.closeButton.setOnClickListener(DradeTorAction(this, 0))
        binding.orientationButton.setOnClickListener(DradeTorAction(this, 1))
        binding.deleteButton.setOnClickListener(DradeTorAction(this, 2))
        binding.caiButton.setOnClickListener(DradeTorAction(this, 5))

        // Given the main-thread and IO schedulers. attachView routes creation outcomes to
        // creationView.
        creationController = CreationController(AndroidSchedulers.mainThread(), Schedulers.io(), CAIAcquisitionManager(this)).apply { attachView(creationView) }
        // Each queued request is stored in creating before createAsset runs, so onCreatedV2 can
        // pair the response with its local file. A second request made before the first answers
        // replaces it.
        uploads = uploadQueue.relay.subscribe {
            creating = it
            creationController?.createAsset(CAICreationRequest(it.id, null, it.filename))
        }

        // Both DAOs' rows are used as MediaItem. A CaiEntity opens the mediaDao list and anything
        // else the uploadDao list, and the unchecked cast lets either feed the same observer.
        val db = AppDatabase.getInstance(this)!!
        @Suppress("UNCHECKED_CAST")
        val rows = (if (opened is CaiEntity) db.mediaDao().getAll() else db.uploadDao().observeAll()) as LiveData<List<MediaItem>>
        rows.observe(this) { items ->
            list = items.filter { it.path != null }
            // The adapter is told before the empty check, so no page keeps a removed row.
            binding.pager.adapter!!.notifyDataSetChanged()
            // For example, when the last row is deleted, the viewer closes instead of showing an
            // empty pager.
            if (list.isEmpty()) {
                finish()
                return@observe
            }
            // The first load opens at the gallery's item.
            opened?.let { item ->
                binding.pager.setCurrentItem(list.indexOfFirst { it.id == item.id }.coerceAtLeast(0), false)
                // The tutorial is offered on the first load only.
                showTutorial(item)
            }
            // Cleared after the first load, so later updates keep the current page. On that first
            // load, a gallery item missing from the list gave index -1, which is coerced to page
            // 0.
            opened = null
            // Called directly because no page callback fires when the index stays the same, such
            // as a refresh that keeps page 0.
            onPageChanged(binding.pager.currentItem)
        }
    }

    /**
     * Refreshes the state of the page at position: the CAI candidate and its local copy.
     */
    fun onPageChanged(position: Int) {
        // An index past the end of the list leaves the previous state untouched.
        val current = list.getOrNull(position) ?: return
        // The partner picker gets a handler for this row, replacing the previous page's handler.
        binding.root.findViewById<RaldaFenSelectionView>(R.id.mediaPartnerSelection).selectionListener = RaldaFenSelectionHandler(this, current)
        // Only ComplianceRecord rows marked localCaiEligible can be submitted, and handleAction
        // needs this field non-null.
        caiCandidate = (current as? ComplianceRecord)?.takeIf { it.localCaiEligible }
        // The snapshot sheet opens for rows the server permits snapshots of.
        binding.root.findViewById<android.view.View>(R.id.snapshotButton).setOnClickListener(app.dradetor.OverlayClickListener(
            (current as? ComplianceRecord)?.snapshotPermitted == true, this, current, current.contentHash))
        // Cleared so the previous page's copy is not submitted; the copy thread sets it later.
        file = null
        val hash = current.contentHash
        // The cache copy runs on its own thread. Until it finishes, file is null and handleAction
        // does not submit.
        if (caiCandidate != null && hash != null) {
            Thread { file = copyUriToCache(applicationContext, current.path!!, hash).first }.start()
        }
    }

    /**
     * The contact form of the chosen media partner for the row [id] (file at [path]).
     */
    fun openPartner(id: Long, path: String, details: RaldaFenDetails) {
        // The row id, path and partner details travel as arguments under these keys, and the
        // dialog is shown with the tag CONTACT.
        ContactFormDialog().apply { arguments = bundleOf("id" to id, "path" to path, "raldaFenDetails" to details) }
            .show(supportFragmentManager, "CONTACT")
    }

    override fun onItemTap() {
        // The exit animations play while the bars are shown and the enter ones otherwise; the flag
        // then names the new state.
        if (controlsVisible) {
            binding.topBar.startAnimation(topExitAnim)
            binding.bottomBar.startAnimation(bottomExitAnim)
        } else {
            binding.topBar.startAnimation(topEnterAnim)
            binding.bottomBar.startAnimation(bottomEnterAnim)
        }
        controlsVisible = !controlsVisible
    }

    /**
     * An overlay closed: the bars come back.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        // The partner overlay closed: the partner's contact form follows.
        overlayDetails?.let { details -> list.getOrNull(binding.pager.currentItem)?.let { openPartner(it.id, it.path!!, details) } }
        // Cleared so one overlay leads to at most one contact form.
        overlayDetails = null
        // Hidden bars come back by replaying the tap toggle.
        if (!controlsVisible) onItemTap()
    }

    /**
     * On open, the tutorial of the viewer's controls with the pages not yet shown that apply to the
     * item's kind: partners and snapshot for every item, the CAI file for photos.
     */
    private fun showTutorial(item: MediaItem) {
        // Each tutorial page's preference key. A page is included while its key is unset or false.
        val flags = mapOf(TutorialDialog.Page.MP to "media_partner_tutorial_shown",
            TutorialDialog.Page.CAI to "cai_tutorial_shown", TutorialDialog.Page.SS to "snapshot_tutorial_shown")
        // The CAI page is skipped for videos. With no keys set, a video gets MP and SS and a photo
        // gets all three.
        val pages = flags.filter { (page, key) -> (page != TutorialDialog.Page.CAI || !item.isVideo) && !Preferences.getBoolean(this, key) }.keys
        // A recreated viewer has its dialog back already.
        if (pages.isNotEmpty() && supportFragmentManager.findFragmentByTag("tutorial") == null) {
            // The dialog is told how many bottom-bar buttons are visible.
            TutorialDialog.newInstance(pages, binding.bottomBar.children.count { it.visibility == View.VISIBLE })
                .show(supportFragmentManager, "tutorial")
        }
    }

    override fun onDestroy() {
        // The dialog is dismissed so its window does not outlive the activity. Disposing the
        // subscription and the controller stops results from arriving afterwards.
        alertDialog?.dismiss()
        uploads?.dispose()
        creationController?.dispose()
        super.onDestroy()
    }

    /**
     * Ids come from the row ids, and containsItem checks the same list. FragmentStateAdapter
     * therefore keeps a page's fragment across list changes and drops it once its row is gone.
     */
    private inner class PageAdapter : FragmentStateAdapter(this) {

        override fun getItemCount() = list.size

        override fun getItemId(position: Int) = list[position].id

        override fun containsItem(itemId: Long) = list.any { it.id == itemId }

        override fun createFragment(position: Int): Fragment {
            val item = list[position]
            val args = Bundle()
            // Videos get their path under gallery_item. Photos get it under path, plus the whole
            // row serialized under gallery_item.
            val page = if (item.isVideo) {
                args.putString("gallery_item", item.path)
                VideoDisplayFragment()
            } else {
                args.putString("path", item.path)
                args.putSerializable("gallery_item", item)
                PhotoDisplayFragment()
            }
            return page.apply { arguments = args }
        }
    }

    companion object {

        /**
         * The CAI button (and "create again" of the missing alert): a recorded CAI file of the
         * current item that is present → the "exists" alert; recorded but gone → the "missing"
         * alert, whose confirm drops the stale row and creates it again; none → submit (case 3).
         */
        @JvmStatic
        fun handleAction(activity: DradeTorActivity) {
            // No current row, or a row without a content hash, does nothing.
            val hash = activity.list.getOrNull(activity.binding.pager.currentItem)?.contentHash ?: return
            // Read on the main thread before the IO hop: a showing alert means this call is the
            // missing alert's confirm.
            val confirmingMissing = activity.alertDialog?.isShowing == true
            val db = AppDatabase.getInstance(activity)!!.openHelper.writableDatabase
            CoroutineScope(Dispatchers.IO).launch {
                // Takes the newest caiFiles row for the hash by id. The cursor closes with use,
                // and a null dateModified stays null.
                val recorded = db.query("SELECT id, path, type, dateModified FROM caiFiles WHERE contentHash = ? ORDER BY id DESC LIMIT 1", arrayOf(hash)).use {
                    if (!it.moveToFirst()) null
                    else CaiEntity(it.getString(1), hash, it.getInt(2), if (it.isNull(3)) null else it.getLong(3)).apply { id = it.getLong(0) }
                }
                // The stale row is deleted only on confirm, and the submission below follows in
                // the same call.
                if (recorded != null && confirmingMissing && !File(recorded.path!!).exists()) {
                    AppDatabase.getInstance(activity)!!.mediaDao().delete(recorded)
                }
                withContext(Dispatchers.Main) {
                    // Cases in order: a record with its file shows the exists alert, and a record
                    // without its file shows the missing alert on a plain press. No record, or a
                    // confirmed missing one, submits through case 3. For example, with a recorded
                    // file that was deleted, the first press shows the missing alert, and its
                    // confirm deletes the row and submits.
                    when {
                        recorded != null && File(recorded.path!!).exists() -> CreationExistsAlertCoroutine(activity, recorded)()
                        recorded != null && !confirmingMissing -> CreationMissingAlertCoroutine(activity)()
                        // Submission waits for both the candidate and its cache copy; while the
                        // copy is still running, nothing happens.
                        activity.caiCandidate != null && activity.file != null -> DradeTorAction(activity, 3).onClick(activity.binding.caiButton)
                    }
                }
            }
        }
    }
}

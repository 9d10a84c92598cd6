package com.lorberio.lorberioCapture.feature.dradetor

import android.content.DialogInterface
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.dradetor.DradeTorAction
import app.dradetor.PhotoDisplayFragment
import app.dradetor.PhotoDisplayHostFragment
import app.gallery.GalleryItem
import app.media.display.OnItemTapListener
import app.media3.copyUriToCache
import com.lorberio.lib.dalralix.api.RaldaFenDetails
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

    lateinit var binding: ActivityDradeTorBinding

    /** The pager's content, in the gallery's order (newest first). */
    @JvmField
    var list: List<MediaItem> = emptyList()

    @JvmField
    val orientationLock: Lazy<OrientationLock> = lazy { OrientationLock(this) }

    /** The current row when a CAI file can be created from it, else null. */
    @JvmField
    var caiCandidate: ComplianceRecord? = null

    /** The local copy of the current item, for CAI creation. */
    @JvmField
    var file: File? = null

    @JvmField
    val uploadQueue = UploadQueue<UploadRequest<String>>()

    var controlsVisible = true

    var isAnimating = false

    lateinit var topExitAnim: Animation
    lateinit var bottomExitAnim: Animation
    lateinit var topEnterAnim: Animation
    lateinit var bottomEnterAnim: Animation

    var alertDialog: AlertDialog? = null

    /** Partner details waiting for the partner overlay to close. */
    var overlayDetails: RaldaFenDetails? = null

    private var opened: MediaItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDradeTorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        topExitAnim = AnimationUtils.loadAnimation(this, R.anim.viewer_top_exit)
        bottomExitAnim = AnimationUtils.loadAnimation(this, R.anim.viewer_bottom_exit)
        topEnterAnim = AnimationUtils.loadAnimation(this, R.anim.viewer_top_enter)
        bottomEnterAnim = AnimationUtils.loadAnimation(this, R.anim.viewer_bottom_enter)
        val animationEnd = object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) { isAnimating = true }
            override fun onAnimationEnd(animation: Animation?) { isAnimating = false }
            override fun onAnimationRepeat(animation: Animation?) {}
        }
        listOf(topExitAnim, bottomExitAnim, topEnterAnim, bottomEnterAnim).forEach { it.setAnimationListener(animationEnd) }

        opened = (intent.getSerializableExtra("item") as GalleryItem?)?.media
        if (opened == null) {
            finish()
            return
        }

        binding.pager.adapter = PageAdapter()
        binding.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = onPageChanged(position)
        })

        binding.closeButton.setOnClickListener(DradeTorAction(this, 0))
        binding.orientationButton.setOnClickListener(DradeTorAction(this, 1))
        binding.deleteButton.setOnClickListener(DradeTorAction(this, 2))
        binding.caiButton.setOnClickListener(DradeTorAction(this, 5))

        val db = AppDatabase.getInstance(this)!!
        @Suppress("UNCHECKED_CAST")
        val rows = (if (opened is CaiEntity) db.mediaDao().getAll() else db.uploadDao().observeAll()) as LiveData<List<MediaItem>>
        rows.observe(this) { items ->
            list = items.filter { it.path != null }
            binding.pager.adapter!!.notifyDataSetChanged()
            if (list.isEmpty()) {
                finish()
                return@observe
            }
            // The first load opens at the gallery's item.
            opened?.let { item -> binding.pager.setCurrentItem(list.indexOfFirst { it.id == item.id }.coerceAtLeast(0), false) }
            opened = null
            onPageChanged(binding.pager.currentItem)
        }
    }

    /**
     * Refreshes the state of the page at position: the CAI candidate and its local copy.
     */
    fun onPageChanged(position: Int) {
        val current = list.getOrNull(position) ?: return
        caiCandidate = (current as? ComplianceRecord)?.takeIf { it.localCaiEligible }
        file = null
        val hash = current.contentHash
        if (caiCandidate != null && hash != null) {
            Thread { file = copyUriToCache(applicationContext, current.path!!, hash).first }.start()
        }
    }

    override fun onItemTap() {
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
        if (!controlsVisible) onItemTap()
    }

    override fun onDestroy() {
        alertDialog?.dismiss()
        super.onDestroy()
    }

    private inner class PageAdapter : FragmentStateAdapter(this) {

        override fun getItemCount() = list.size

        override fun getItemId(position: Int) = list[position].id

        override fun containsItem(itemId: Long) = list.any { it.id == itemId }

        override fun createFragment(position: Int): Fragment {
            val item = list[position]
            val args = Bundle()
            val page = if (item.isVideo) {
                args.putString("gallery_item", item.path)
                PhotoDisplayHostFragment()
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
         * The CAI button: submits the current item for CAI file creation when it is a candidate.
         */
        @JvmStatic
        fun handleAction(activity: DradeTorActivity) {
            if (activity.caiCandidate != null && activity.file != null) DradeTorAction(activity, 3).onClick(activity.binding.caiButton)
        }
    }
}

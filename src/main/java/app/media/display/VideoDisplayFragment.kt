/*
 * Plays one video, named by the "gallery_item" argument, in an ExoPlayer PlayerView that is the
 * layout's root view. onAttach requires the host activity to be the tap listener, and onCreate
 * reads the path. onCreateView builds a player, attaches it to the view and loads a progressive
 * media source for that URI. The player uses a data source factory tagged with a user-agent string
 * from getUserAgent. Playback is paused in onStop, and the player is released when the view is
 * destroyed.
 */
package app.media.display

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lorberio.lorberioCapture.R
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import java.util.Objects

open class VideoDisplayFragment : Fragment() {

    companion object {
        const val NO_VALUE = 0
    }

    private var binding: PlayerView? = null

    private var player: SimpleExoPlayer? = null

    private var itemPath: String? = null

    /**
     * Public and assigned from the host activity in onAttach.
     */
    var tapListener: OnItemTapListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            tapListener = activity as OnItemTapListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement OnItemTapListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Required, because onCreateView dereferences it with !!.
            itemPath = it.getString("gallery_item")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_video_display, container, false)
        // Fails at once with the name "rootView" if inflation yields null.
        Objects.requireNonNull(rootView, "rootView")
        // The layout root must be a PlayerView, and the binding holds that same view.
        val playerView = rootView as PlayerView
        binding = playerView

        (binding!!).setOnTouchListener(TouchUpListener(this))
        (binding!!).controllerHideOnTouch = true

        // One data source factory is shared by the player's default source factory and the
        // progressive source below.
        val dataSourceFactory = DefaultDataSourceFactory(requireContext(), getUserAgent(requireContext()))

        player = SimpleExoPlayer.Builder(requireContext())
            .setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactory, DefaultExtractorsFactory()))
            .build()

        (binding!!).player = player

        val extractorsFactory = DefaultExtractorsFactory()

        var uri = Uri.parse(itemPath!!)

        var mediaItem = MediaItem.Builder()
            .setUri(uri)
            .build()

        // This explicitly built progressive source replaces whatever the player's own factory
        // would create from the media item.
        @Suppress("DEPRECATION") // Imported library
        val mediaSource =
            ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(mediaItem)

        player?.setMediaSource(mediaSource)

        // prepare begins loading. Playback does not start until play is requested.
        player?.prepare()

        return binding!!
    }

    /**
     * Builds a string such as "MyApp/1.2 (Linux;Android 12) ExoPlayerLib/…" from the app name, the
     * package versionName and the OS release.
     */
    private fun getUserAgent(context: Context): String? {
        val applicationName = context.getString(R.string.app_name)
        var versionName: String?
        try {
            val packageName = context.packageName
            val info: PackageInfo = context.packageManager.getPackageInfo(packageName, 0)
            versionName = info.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            // "?" stands in for the version when the package cannot be looked up.
            versionName = "?"
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") " + "ExoPlayerLib/2.15.0"
    }

    override fun onStop() {
        super.onStop()
        // The player pauses on every stop and keeps its media, so playback can go on after a
        // restart; it is released with the view, which builds a new one when it is recreated.
        player?.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        player?.release()
        binding = null
    }
}

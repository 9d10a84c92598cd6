/*
 * Shows one still image, named by the "path" argument, in a zoomable image view, and sends every
 * tap on it to the host activity. Setup depends on lifecycle order: onAttach takes the host as the
 * tap listener, onCreate reads the path, and onCreateView opens the image once to read its EXIF
 * orientation. The view then loads the image from the same URI itself. A missing file calls the
 * overridable onFileNotFound hook and leaves the fragment without a view.
 */
package app.media.display

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorberio.lorberioCapture.databinding.FragmentPhotoDisplayBinding
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import com.davemorrissey.labs.subscaleview.ImageSource
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream

open class PhotoDisplayFragment : Fragment() {

    companion object {
        /**
         * Rotation in degrees used when EXIF reports no plain rotation.
         */
        const val NO_VALUE = 0
    }

    /**
     * Non-null only from onCreateView until onDestroyView.
     */
    private var binding: FragmentPhotoDisplayBinding? = null

    private var imagePath: String? = null

    private var tapListener: OnItemTapListener? = null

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
            // The "path" argument is required, because onCreateView dereferences it with !!.
            imagePath = it.getString("path")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentPhotoDisplayBinding.inflate(inflater, container, false)

        try {
            val uri = Uri.parse(imagePath!!)

            // A content URI is read through the content resolver. Anything else, such as
            // "/sdcard/a.jpg" with no scheme, is opened as a file path from the URI's string form.
            val imageStream: InputStream = if (uri.scheme == ContentResolver.SCHEME_CONTENT)
                requireContext().contentResolver.openInputStream(Uri.parse(imagePath!!))!!
            else
                FileInputStream(File("$uri"))

            val exifInterface = ExifInterface(imageStream)
            val orientation: Int = exifInterface.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )

            // The stream is only used to read EXIF, so it is closed here, before the view opens
            // the image again.
            imageStream.close()

            // For example, ORIENTATION_ROTATE_90 gives 90. Normal, flipped and transposed values
            // all give NO_VALUE.
            binding!!.image.setOrientation(
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    else -> NO_VALUE
                }
            )

            binding!!.image.setImage(ImageSource.uri(imagePath!!))

            binding!!.image.setOnClickListener { tapListener?.onItemTap() }
        } catch (fe: FileNotFoundException) {
            Log.e("PhotoDisplay", "File not found", fe)
            onFileNotFound()
            return null
        }

        return binding!!.root
    }

    open fun onFileNotFound() {
        // Intentionally left empty
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}

// Replacement of Matisse (com.zhihu.matisse): only what this app calls.
// forResult() opens the system's document picker (ACTION_GET_CONTENT) for the chosen types from
// the fragment; obtainResult/obtainPathResult read the picked Uris from the result intent (a
// content Uri is copied into the cache directory to give a file path). Capture, grid size,
// counting and the image engine belong to Matisse's own gallery screen and are not used here.
package com.zhihu.matisse

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.fragment.app.Fragment
import com.zhihu.matisse.engine.ImageEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy
import java.io.File

class Matisse private constructor(private val starter: (Intent, Int) -> Unit) {

    fun choose(types: Set<MimeType>) = SelectionCreator(starter, types)

    class SelectionCreator internal constructor(private val starter: (Intent, Int) -> Unit, private val types: Set<MimeType>) {
        private var max = 1

        fun capture(@Suppress("UNUSED_PARAMETER") enable: Boolean) = this
        fun captureStrategy(@Suppress("UNUSED_PARAMETER") strategy: CaptureStrategy) = this
        fun countable(@Suppress("UNUSED_PARAMETER") countable: Boolean) = this
        fun gridExpectedSize(@Suppress("UNUSED_PARAMETER") size: Int) = this
        fun showSingleMediaType(@Suppress("UNUSED_PARAMETER") single: Boolean) = this
        fun imageEngine(@Suppress("UNUSED_PARAMETER") engine: ImageEngine) = this
        // Matisse caps the selection at this count and keeps separate image and video limits; here
        // max only chooses whether several items may be picked, and the system picker sets no
        // count.
        fun maxSelectable(count: Int) = apply { max = count }
        fun maxSelectablePerMediaType(maxImage: Int, @Suppress("UNUSED_PARAMETER") maxVideo: Int) = apply { max = maxImage }

        fun forResult(requestCode: Int) {
            val mimes = types.map { it.mime }.toTypedArray()
            val intent = Intent(Intent.ACTION_GET_CONTENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType(if (mimes.all { it.startsWith("image/") }) "image/*" else "*/*")
                    .putExtra(Intent.EXTRA_MIME_TYPES, mimes)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1)
            starter(intent, requestCode)
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var appContext: Context? = null

        @JvmStatic
        fun from(fragment: Fragment): Matisse {
            appContext = fragment.requireContext().applicationContext
            @Suppress("DEPRECATION")
            return Matisse { intent, code -> fragment.startActivityForResult(intent, code) }
        }

        @JvmStatic
        fun from(activity: Activity): Matisse {
            appContext = activity.applicationContext
            return Matisse { intent, code -> activity.startActivityForResult(intent, code) }
        }

        @JvmStatic
        fun obtainResult(data: Intent): List<Uri> =
                data.clipData?.let { clip -> (0 until clip.itemCount).map { clip.getItemAt(it).uri } }
                        ?: listOfNotNull(data.data)

        @JvmStatic
        fun obtainPathResult(data: Intent): List<String> = obtainResult(data).mapNotNull { uri ->
            if (uri.scheme == "file") return@mapNotNull uri.path
            // obtainPathResult needs from() to have run first in this process, as appContext is
            // set only there; Matisse's own version reads the paths from the result extras.
            val resolver = appContext!!.contentResolver
            val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri)) ?: "jpg"
            val file = File(appContext!!.cacheDir, "picked_${System.nanoTime()}.$ext")
            resolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
                    ?.let { file.absolutePath }
        }
    }
}

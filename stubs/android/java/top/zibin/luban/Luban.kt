// Replacement of Luban 1.x (top.zibin.luban): only what this app calls.
// get() compresses each image on the calling thread: files of at most ignoreBy KB, and those the
// filter turns down, are returned as they are; others are decoded with a power-of-two sample size
// (longer side at most 1280 px) and written as JPEG into the cache directory.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

object Luban {

    @JvmStatic
    fun with(context: Context) = Builder(context)

    class Builder internal constructor(private val context: Context) {
        private val paths = mutableListOf<String>()
        private var filter: (String) -> Boolean = { true }
        private var ignoreKb = 100

        fun load(list: List<String>) = apply { paths += list }
        fun filter(predicate: (String) -> Boolean) = apply { filter = predicate }
        fun ignoreBy(kb: Int) = apply { ignoreKb = kb }

        fun get(): List<File> = paths.map { path ->
            val source = File(path)
            if (!filter(path) || source.length() <= ignoreKb * 1024L) source else compress(source)
        }

        private fun compress(source: File): File {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(source.path, bounds)
            var sample = 1
            while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 1280) sample *= 2
            val bitmap = BitmapFactory.decodeFile(source.path, BitmapFactory.Options().apply { inSampleSize = sample })
                    ?: return source
            val dir = File(context.cacheDir, "luban_disk_cache").apply { mkdirs() }
            val target = File(dir, "${System.nanoTime()}.jpg")
            target.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 60, it) }
            bitmap.recycle()
            return target
        }
    }
}

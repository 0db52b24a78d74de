/*
 * Turns a file path into a content uri through FileProvider, and a uri back into a readable file
 * path.
 */
package jb.cn.llu.android.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import cn.jb.ts.lib.utils.ContextUtils
import java.io.File

/**
 * 文件路径与Uri互转(FileProvider)
 */
object UriUtil {

    /**
     * Must match the provider authority declared in the manifest, or getUriForFile throws.
     */
    private const val AUTHORITY = "jb.cn.llu.android.FileProvider"

    fun getUri(path: String): Uri = FileProvider.getUriForFile(ContextUtils.getContext(), AUTHORITY, File(path))

    /**
     * file 直接取路径；content 复制到缓存文件后返回其路径
     */
    fun getFilePathByUri(ctx: Context, uri: Uri?): String {
        uri ?: return ""
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            // The copy is named after the current time and the uri's last segment, so repeated
            // calls write new files.
            val file = File(ctx.cacheDir, "uri-${System.currentTimeMillis()}-${uri.lastPathSegment?.substringAfterLast('/')}")
            ctx.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
            return file.absolutePath
        }
        return uri.path ?: ""
    }
}

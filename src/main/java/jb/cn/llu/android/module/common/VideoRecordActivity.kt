/*
 * Has no layout: on creation it names a file in the external cache, or the internal cache when
 * there is none, after the current time, hands its FileProvider uri to the system camera and
 * waits. On RESULT_OK it returns the path, under VIDEO_PATH for a video or as a one-item list
 * under IMG_PATH for a photo; any other result returns RESULT_CANCELED. It finishes in both cases.
 */
package jb.cn.llu.android.module.common

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore

import androidx.appcompat.app.AppCompatActivity

import jb.cn.llu.android.utils.UriUtil

import java.io.File

/**
 * Takes a photo (or a video when NEED_RECORD is true) with the system camera and returns its path.
 */
class VideoRecordActivity : AppCompatActivity() {
    private var mPath = ""
    private var isVideo = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isVideo = intent.getBooleanExtra(NEED_RECORD, false)
        mPath = File(externalCacheDir ?: cacheDir,
                "${System.currentTimeMillis()}" + if (isVideo) ".mp4" else ".jpg").absolutePath
        val intent = Intent(if (isVideo) MediaStore.ACTION_VIDEO_CAPTURE else MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtil.getUri(mPath))
        // Lets the camera app write to the content uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // Only one request is ever made here, so the request code is not checked in
        // onActivityResult.
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            val result = Intent()
            if (isVideo) result.putExtra(VIDEO_PATH, mPath)
            else result.putStringArrayListExtra(IMG_PATH, arrayListOf(mPath))
            setResult(RESULT_OK, result)
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    companion object {
        const val NEED_RECORD = "need_record"
        const val IMG_PATH = "img_path"
        const val VIDEO_PATH = "video_path"
    }
}

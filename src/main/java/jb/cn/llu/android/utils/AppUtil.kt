/*
 * Static helpers for reading the app's version, finding the top task's package, opening the store
 * listing, checking phone numbers, compressing images and writing a bitmap to disk. Lookups that
 * can fail return fixed fallbacks or print the error instead of throwing. compressImg is the only
 * asynchronous helper, and it hands results back through MyCallBack on the main thread.
 */
package jb.cn.llu.android.utils

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.content.pm.PackageManager

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.regex.Pattern

import top.zibin.luban.Luban

/**
 * 功能： APP信息
 */
object AppUtil {

    /**
     * 获取版本名称
     *
     * @param context [Context]
     * @return 版本名称
     */
    fun getVersionName(context: Context): String {
        try {
            val packageManager = context.packageManager
            if (packageManager != null) {
                val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
                // The "1.0" fallback covers a missing package manager, a null package info and
                // NameNotFoundException alike.
                return if (packageInfo != null) {
                    packageInfo.versionName
                } else "1.0"
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return "1.0"
    }

    /**
     * 获取当前的versionCode
     *
     * @param context [Context]
     * @return 获取当前versionCode
     */
    fun getVersionCode(context: Context): Int {
        try {
            val packageManager = context.packageManager
            if (packageManager != null) {
                val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
                if (packageInfo != null) {
                    // Reads the integer versionCode, and 1 is returned on every failure path
                    // below.
                    return packageInfo.versionCode
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return 1
    }

    /**
     * 获取顶部Activity的包名称
     */
    fun getAppPackageName(context: Context): String {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        //得到的第一个TaskInfo为当前的Activity
        val cn = activityManager.getRunningTasks(1)[0].topActivity
        return cn.packageName
    }

    /**
     * 跳到应用商店评分
     */
    @JvmOverloads
    fun jumpMarket(mContext: Context?, packageName: String? = null) {
        if (mContext == null) {
            return
        }
        // A null or empty packageName falls back to this app's own package.
        val mPackage = if (packageName.isNullOrEmpty()) {
            mContext.packageName
        } else {
            packageName
        }
        val uri = Uri.parse("market://details?id=$mPackage")
        try {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            mContext.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 验证输入的手机号码是否合法
     */
    fun checkMobile(mobile: String): Boolean {
        // matches() must cover the whole input, so "13812345678" passes while "16812345678" or a
        // 10-digit number fails.
        val pattern = Pattern.compile("^13[0-9]{9}$|14[0-9]{9}|15[0-9]{9}$|18[0-9]{9}$|17[0-9]{9}$")
        val matcher = pattern.matcher(mobile)
        return matcher.matches()
    }

    /**
     * 图片压缩
     */
    fun compressImg(context: Context, selectList: ArrayList<String>, callBack: MyCallBack) {
        val realList = ArrayList<String>()
        selectList.forEach {
            // TextUtils.isEmpty also rejects null entries, so only non-empty paths reach Luban.
            if (!TextUtils.isEmpty(it)) {
                realList.add(it)
            }
        }
        // Luban's get() compresses synchronously, so the map runs on the io scheduler. The
        // callback then runs on the main thread with all files at once; a failure is only printed.
        Flowable.just(realList)
                .observeOn(Schedulers.io())
                .map {
                    Luban.with(context).load(it).get()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<List<File>> {
                    callBack.callBack(it)
                }, Consumer<Throwable> { it.printStackTrace() })
    }

    /**
     * Receives the list of compressed files on the main thread.
     */
    interface MyCallBack {
        fun callBack(files: List<File>)
    }

    /**
     * 保存文件
     */
    @Throws(IOException::class)
    fun saveFile(bm: Bitmap?, path: String, fileName: String): File {
        if (bm == null) {
            return File("")
        }
        try {

            val dirTemp = File(path)
            // mkdirs also creates any missing parent folders.
            if (!dirTemp.exists()) {
                //创建文件夹
                dirTemp.mkdirs()
            }
            val myCaptureFile = File(path, fileName)
            // use closes the stream even if compress throws, and an existing file with the same
            // name is overwritten.
            BufferedOutputStream(FileOutputStream(myCaptureFile)).use { bos ->
                bm.compress(Bitmap.CompressFormat.JPEG, 80, bos)
                bos.flush()
            }
            return myCaptureFile
        } catch (e: Exception) {
            return File("")
        }
    }
}

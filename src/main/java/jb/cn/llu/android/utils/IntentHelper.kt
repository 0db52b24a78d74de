/*
 * Wraps media capture, gallery picking and contact picking as Rx Observables tied to a
 * BaseCommActivity. Each public method first requests runtime permissions through the activity's
 * rxPermissions. When the emitted boolean is false it shows a toast and either emits nothing or,
 * for contacts, an empty string. Otherwise it launches a screen and reads the result back through
 * the activity's rxResult by request code, mapping the returned intent to a RecordResult, a list
 * of file paths or a phone number string, with obtainPhoneNum turning a picked contact URI into a
 * number.
 */
package jb.cn.llu.android.utils

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Contacts

import cn.jb.ts.lib.bean.RecordResult
import cn.jb.ts.lib.module.BaseCommActivity
import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.utils.ToastUtils

import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import io.reactivex.Observable

import jb.cn.llu.android.R
import jb.cn.llu.android.module.common.VideoRecordActivity
import jb.cn.llu.android.utils.core.GlideEngineV4

object IntentHelper {

    /**录制视频*/
    fun gotoRecordVideoOrImage(act: BaseCommActivity, requestCode: Int, needRecord: Boolean = true): Observable<RecordResult> {
        // Camera, audio and storage permissions are asked together, and needRecord is passed to
        // VideoRecordActivity under NEED_RECORD so that screen receives it in its extras.
        return act.rxPermissions
                .request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .flatMap {
                    if (!it) {
                        ToastUtils.show(ContextUtils.getContext(),R.string.camera_permission_failure)
                        // Denial completes without emitting, so subscribers get no RecordResult at
                        // all, not even an empty one.
                        return@flatMap Observable.empty<RecordResult>()
                    }
                    val intent = Intent(act, VideoRecordActivity::class.java)
                    val bundle  = Bundle()
                    bundle.putBoolean(VideoRecordActivity.NEED_RECORD, needRecord)
                    intent.putExtras(bundle)
                    act.rxResult.startOnceForResult(intent, requestCode)
                            .map {
                                if (it.isSuccess) {
                                    val data = it.data
                                    val pathList = data?.getStringArrayListExtra(VideoRecordActivity.IMG_PATH)
                                    val videoPath = data?.getStringExtra(VideoRecordActivity.VIDEO_PATH)
                                    // Video wins over images: if VIDEO_PATH is set, any image list
                                    // is ignored. With images only, just the first entry is kept,
                                    // e.g. ["a.jpg", "b.jpg"] yields image("a.jpg"), and a null or
                                    // empty list yields empty().
                                    return@map if (videoPath != null) {
                                        RecordResult.video(videoPath)
                                    } else if (null == pathList || pathList.isEmpty()) {
                                        RecordResult.empty()
                                    } else {
                                        RecordResult.image(pathList[0])
                                    }
                                }
                                // A result whose isSuccess is false, such as a cancelled screen,
                                // still emits RecordResult.empty() rather than completing
                                // silently.
                                return@map RecordResult.empty()
                            }
                }
    }

    /**从相册中获取图片或视频*/
    fun gotoGalleryAll(act: BaseCommActivity, maxCount: Int, requestCode: Int, capture: Boolean = true): Observable<List<String>> {
        // Opens the Matisse picker for all MIME types with numbered selection up to maxCount. It
        // can include an in-picker camera whose files are stored through the given FileProvider
        // authority.
        return act.rxPermissions
                .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .flatMap {
                    if (it) {
                        Matisse.from(act.rxResult.resultFragment)
                                .choose(MimeType.ofAll()) // 展示什么类型的图片
                                .capture(capture)
                                .captureStrategy(CaptureStrategy(true, "jb.cn.llu.android.FileProvider"))// 存储到哪里
                                .countable(true)          // 有序选择图片 123456...
                                .gridExpectedSize(act.resources.getDimensionPixelSize(R.dimen.grid_expected_size))   // 展示大小
                                .maxSelectable(maxCount)                          // 最大选择数量
                                .imageEngine(GlideEngineV4())
                                .forResult(requestCode)
                        // The picker is started with forResult on rxResult's result fragment and
                        // the outcome is awaited by the same requestCode, so the two calls must
                        // share that code.
                        return@flatMap act.rxResult.getResultOnce(requestCode)
                                .map {
                                    val data = it.data
                                    // A failed result, or a success without an intent, maps to an
                                    // empty list instead of an error.
                                    if (it.isSuccess && data != null){
                                        return@map Matisse.obtainPathResult(data)
                                    }
                                    return@map emptyList<String>()
                                }
                    } else {
                        ToastUtils.show(ContextUtils.getContext(),R.string.camera_permission_failure)
                    }
                    // Reached only after the denial toast; the granted branch has already returned
                    // above.
                    return@flatMap  Observable.empty<List<String>>()
                }
    }

    /**从相册中获取图片*/
    fun gotoGalleryImg(act: BaseCommActivity, maxCount: Int, requestCode: Int, capture: Boolean = true, showVideo:Boolean = false): Observable<List<String>> {
        // Unlike gotoGalleryAll, only storage permissions are requested here, and videos are
        // offered only when showVideo is true.
        return act.rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .flatMap {
                    if (it) {
                        val matisse = if(showVideo) Matisse.from(act.rxResult.resultFragment).choose(MimeType.ofAll())
                                       else Matisse.from(act.rxResult.resultFragment).choose(MimeType.ofImage())
                        // 展示什么类型的图片
                        matisse.capture(capture)
                                .captureStrategy(CaptureStrategy(true, "jb.cn.llu.android.FileProvider"))// 存储到哪里
                                .countable(maxCount>1)          // 有序选择图片 123456...
                                .gridExpectedSize(act.resources.getDimensionPixelSize(R.dimen.grid_expected_size))   // 展示大小
                                .showSingleMediaType(true)
                                .maxSelectablePerMediaType(maxCount,1)                         // 最大选择数量
                                .imageEngine(GlideEngineV4())
                                .forResult(requestCode)

                        return@flatMap act.rxResult.getResultOnce(requestCode)
                                .map {
                                    val data = it.data
                                    if (it.isSuccess && data != null){
                                        return@map Matisse.obtainPathResult(data)
                                    }
                                    return@map emptyList<String>()
                                }
                    } else {
                        ToastUtils.show(ContextUtils.getContext(),R.string.camera_permission_failure)
                    }
                    return@flatMap  Observable.empty<List<String>>()
                }
    }

    //@formatter:off
    /** 获取手机联系人*/
    fun gotoSystemConcats(act: BaseCommActivity):Observable<String>{
        // Asks for contacts and accounts permissions, opens the system contact picker, and emits
        // the chosen contact's number, or an empty string when none is obtained.
        return act.rxPermissions
                .request(Manifest.permission.READ_CONTACTS,Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_CONTACTS)
                .flatMap {
                    if (it){
                        val intent =  Intent(Intent.ACTION_PICK,Contacts.CONTENT_URI)
                        // The picker uses the fixed request code 1, not a caller-supplied one.
                        return@flatMap act.rxResult.startOnceForResult(intent,1).map {
                            var phoneNum = ""
                            if (it.isSuccess){
                                // Only reached on success; the returned intent's data URI
                                // identifies the picked contact.
                                phoneNum = obtainPhoneNum(act, it.data!!)
                            }
                            return@map phoneNum
                        }
                    }else{
                        ToastUtils.show(ContextUtils.getContext(),"无法读取系统联系人, 操作已取消")
                    }
                    // On denial the stream still emits one empty string, unlike the media methods,
                    // which emit nothing.
                    return@flatMap Observable.just("")
                }
    }
    //@formatter:on
    private fun obtainPhoneNum(act: BaseCommActivity, data: Intent): String {
        // Stays empty whenever the cursor has no row, the contact has no phone, or a query throws.
        var phoneNum = ""
        try {
            val cursor = act.managedQuery(data.data, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                //获得用户名
                cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME))
                //获得电话是否存在
                val cn = cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER)
                // HAS_PHONE_NUMBER is read as text and compared with "1" to decide whether phone
                // rows are looked up.
                val hasPhone = cursor.getString(cn).equals("1", ignoreCase = true)
                // 判断是否有电话
                if (hasPhone) {
                    val idIndex = cursor.getColumnIndex(Contacts._ID)
                    val contactId = cursor.getString(idIndex)
                    val phones = act.contentResolver
                            .query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", arrayOf(contactId), null)
                    var number: String? = null
                    // Each row overwrites number, so a contact with several phones yields the last
                    // row the query returns.
                    while (phones!!.moveToNext()) {
                        number = phones.getString(phones.getColumnIndex(Phone.NUMBER))
                    }
                    phones.close()
                    return number ?: phoneNum
                } else {
                    ToastUtils.show(ContextUtils.getContext(),"当前联系人没有手机号, 请完善后再试")
                }
            }
        } catch (e: Exception) {
            // Any exception is printed and swallowed, so the caller receives an empty string
            // instead of an error.
            e.printStackTrace()
        }
        return phoneNum
    }

}

/*
 * Screen for viewing and editing the signed-in user's nickname, sex, avatar and real-name status,
 * all read from UserConfig.mCurrentUser. The avatar flow is a chain: a chooser leads to camera
 * capture or a Matisse gallery pick, then a square UCrop crop, whose result in onActivityResult is
 * uploaded and its URL saved to the account. Each successful edit updates the cached user, stores
 * it through UserConfig.update and posts EventUpdateUser. The activity registers on the event bus
 * before its views are built so that EventRealName can rebind the real-name row.
 */
package jb.cn.llu.android.module.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import cn.jb.ts.lib.config.HttpConfig
import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.module.BaseActivity
import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.utils.ToastUtils

import com.bigkoo.pickerview.view.OptionsPickerView
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import io.reactivex.functions.Consumer

import java.io.File

import jb.cn.llu.android.R
import jb.cn.llu.android.config.Const
import jb.cn.llu.android.config.ImageSize
import jb.cn.llu.android.config.UserConfig
import jb.cn.llu.android.data.repository.AccountRepository
import jb.cn.llu.android.data.repository.CommonRepository
import jb.cn.llu.android.dialog.ChangeNameDialog
import jb.cn.llu.android.dialog.MyListener
import jb.cn.llu.android.entity.event.EventRealName
import jb.cn.llu.android.entity.event.EventUpdateUser
import jb.cn.llu.android.utils.AlertHelper
import jb.cn.llu.android.utils.GlideManager
import jb.cn.llu.android.utils.IntentHelper
import jb.cn.llu.android.utils.PickerHelper
import jb.cn.llu.android.utils.UriUtil
import jb.cn.llu.android.utils.core.GlideEngineV4

import kotlinx.android.synthetic.main.activity_person.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 个人中心
 */
class PersonActivity : BaseActivity() {
    override fun getLayoutView(): Any = R.layout.activity_person

    /**
     * The picker is built on the first sex-row tap and kept, so later taps only show it again.
     */
    private var mSexPicker: OptionsPickerView<String>? = null
    /**
     * This code goes to IntentHelper, and onActivityResult has no branch for it; the captured path
     * comes back through the returned stream instead.
     */
    private val REQUEST_CODE_THAKE = 1000
    private val REQUEST_CODE_SELECT = 666
    override fun initDataBeforeView() {
        super.initDataBeforeView()
        // Registration comes before initView so that realName can receive EventRealName.
        mEventBus.register(this)
    }

    override fun initView(state: Bundle?) {
        civ_person_avatar.setOnClickListener {
            // clickSaveTime is one shared stamp, so a tap on any of these rows within 350 ms of
            // another guarded tap is dropped; the absolute value also holds if the stamp is later
            // than the clock.
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                onSelectNewAvatar()
            }
        }
        // Despite its id, this row opens the nickname dialog.
        cl_person_avatar.setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                showNameDialog()
            }
        }
        ll_person_sex.setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                selectSex()
            }
        }
        initUserInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun realName(event: EventRealName) {
        // The row is bound again for the verified user, then labelled.
        initUserInfo()
        tv_person_real_name.text = "已实名"
    }

    private fun initUserInfo() {
        UserConfig.mCurrentUser?.let {
            tv_person_name.text = it.nikeName
            tv_person_sex.text = Const.SEX.getDesc(it.sex)
            GlideManager.loadAvatar(it.head, civ_person_avatar)
            // A null or empty idCard sends the row to the verification screen; otherwise the row
            // leads to the re-verification screen. Running this again replaces the listener rather
            // than adding one.
            if (it.idCard == null || it.idCard!!.isEmpty()) {
                ll_person_real_name.setOnClickListener {
                    if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                        clickSaveTime = System.currentTimeMillis()
                        RealNameActivity.start(mActivity, false)
                    }
                }
            } else {
                tv_person_real_name.text = "已认证"
                ll_person_real_name.setOnClickListener {
                    if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                        clickSaveTime = System.currentTimeMillis()
                        ReRealNameActivity.start(mActivity, false)
                    }
                }
            }
        }
    }

    private fun onSelectNewAvatar() {
        // The first callback captures a new photo, and the second picks one from storage.
        AlertHelper.showSelectResource(mActivity, { takePhoto() }, { selectImg() })
    }

    private fun showNameDialog() {
        UserConfig.mCurrentUser?.let {
            ChangeNameDialog(mContext, it.nikeName, object : MyListener<String> {
                override fun call(t: String) {
                    val newName = t
                    // TextUtils.equals accepts nulls, so entering "Tom" when the cached name is
                    // "Tom" sends no request.
                    if (TextUtils.equals(newName, UserConfig.mCurrentUser?.nikeName)) return
                    showProgress("正在修改...")
                    AccountRepository.update(newName, "")
                            .bindSub {
                                ToastUtils.show(ContextUtils.getContext(), "修改成功")
                                tv_person_name.text = newName
                                // The view and the cached user change only after the server call
                                // succeeds, and listeners hear of it only after the cache is
                                // stored.
                                val user = UserConfig.mCurrentUser!!
                                user.setNickName(newName)
                                UserConfig.update(user)
                                mEventBus.post(EventUpdateUser(user))
                            }
                }
            }).show()
        }
    }

    private fun selectSex() {
        val options1Items = arrayListOf("男", "女")
        if (mSexPicker == null) {
            mSexPicker = PickerHelper.showSexPicker(mActivity, options1Items, fl_personal_picker, object : PickerHelper.OnSelectCallback<String> {
                override fun onSelect(position: Int, data: String?) {
                    showProgress("正在保存...")
                    // Only the first option text maps to 2; any other value, including null, maps
                    // to 1.
                    val sex = if (TextUtils.equals("男", data)) 2 else 1
                    AccountRepository.update("", sex.toString())
                            .bindSub {
                                ToastUtils.show(ContextUtils.getContext(), "修改成功")
                                tv_person_sex.text = data
                                val user = UserConfig.mCurrentUser!!
                                user.sex = sex
                                UserConfig.update(user)
                                mEventBus.post(EventUpdateUser(user))
                            }
                }
            })
        } else {
            mSexPicker?.show()
        }
    }

    private fun takePhoto() {
        IntentHelper.gotoRecordVideoOrImage(mActivity, REQUEST_CODE_THAKE, false)
                .subscribe(Consumer {
                    // Unsuccessful captures are ignored, and stream errors are only printed.
                    if (it.isSuccess) gotoCropImage(it.path)
                }, IgnoreErrorConsumer)
    }

    private fun selectImg() {
        rxPermissions
                .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe {
                    // If any of the three permissions is denied, the picker is not opened.
                    if (!it) return@subscribe
                    Matisse.from(this)
                            .choose(MimeType.ofImage()) // 选择 mime 的类型
                            .capture(true) // 是否提供拍照功能
                            .captureStrategy(CaptureStrategy(true, "jb.cn.llu.android.FileProvider"))
                            .countable(true) // 选择上限的时候显示数字还是对号
                            .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.grid_expected_size))// 列表中显示的图片大小
                            .maxSelectable(1)// 选择照片的最大数值
                            .imageEngine(GlideEngineV4())
                            .forResult(REQUEST_CODE_SELECT)
                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or empty result carries no Intent and is ignored.
        data?.let {
            if (requestCode == REQUEST_CODE_SELECT && resultCode == Activity.RESULT_OK) {
                val images = Matisse.obtainPathResult(it)
                // Matisse is limited to one selection, so only the first path is used.
                if (images.size >= 1) {
                    gotoCropImage(images[0])
                }
            } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                // The crop result is turned back into a file path before it is uploaded.
                val resultUri = UCrop.getOutput(it)
                val path = UriUtil.getFilePathByUri(mActivity, resultUri)
                uploadFile(path!!)
            }
        }
    }

    private fun gotoCropImage(path: String) {
        val uri = UriUtil.getUri(path)
        // Every crop writes to the same cache file, overwriting the previous one.
        val cacheFile = Uri.fromFile(File(cacheDir, "crop_temp.jpg"))
        // The crop is forced to 1:1, capped at 600x600 px, and comes back to onActivityResult
        // under UCrop.REQUEST_CROP.
        UCrop.of(uri, cacheFile)
                .withOptions(UCrop.Options().apply { setHideBottomControls(true) })
                .withAspectRatio(1f, 1f)
                .withMaxResultSize(600, 600)
                .start(mActivity)
    }

    private fun uploadFile(path:String) {
        showProgress("正在上传...")
        CommonRepository.uploadFile(path)
                .bindSub {
                    // Only the first URL returned by the upload is saved as the avatar.
                    val url = it[0]
                    showProgress("正在保存...")
                    AccountRepository.update("", "", url)
                            .bindSub {
                                ToastUtils.show(ContextUtils.getContext(), "修改成功")
                                // The view loads a sized avatar URL, but the user record stores
                                // the raw URL.
                                GlideManager.loadAvatar(HttpConfig.imgUrl(url, ImageSize.AVATAR.size, ImageSize.AVATAR.size), civ_person_avatar)
                                val user = UserConfig.mCurrentUser!!
                                user.setHead(url)
                                UserConfig.update(user)
                                mEventBus.post(EventUpdateUser(user))
                            }
                }

    }
    companion object {
        /**
         * The activity is launched with no extras, because all data comes from UserConfig.
         */
        fun start(act: Activity) {
            val intent = Intent(act, PersonActivity::class.java)
            act.startActivity(intent)
        }
    }
}

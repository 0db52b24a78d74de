/*
 * Collects free-text feedback of up to 500 characters and submits it through
 * SettingRepository.feedback. An observer on et_content updates the character counter and enables
 * submit only while text is present. On success the field is cleared, a ChangeSuccessEvent is
 * posted and the screen closes. Back and submit share the imported clickSaveTime stamp, so a
 * second click within 350 ms is ignored.
 */
package jb.cn.llu.android.module.setting

import android.os.Bundle
import android.text.InputFilter
import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.expand.toObservable
import cn.jb.ts.lib.module.BaseActivity
import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.utils.ToastUtils
import jb.cn.llu.android.R
import jb.cn.llu.android.data.repository.SettingRepository
import jb.cn.llu.android.entity.event.ChangeSuccessEvent
import kotlinx.android.synthetic.main.acitivity_feedback.*
import kotlin.math.absoluteValue

class FeedbackActivity : BaseActivity() {
    override fun initView(state: Bundle?) {
        iv_back.setOnClickListener {
            (System.currentTimeMillis() - clickSaveTime).absoluteValue.let {
                if (it > 350) {
                    clickSaveTime = System.currentTimeMillis()
                    finish()
                }
            }
        }

        et_content.toObservable().subscribe {
            // Shows the current length against the 500 limit set below, for example 12/500 after
            // twelve characters.
            tv_report_num.text = "${it.length}/500"
            tv_submit.isEnabled = it.isNotEmpty()
        }

        tv_submit.setOnClickListener {
            (System.currentTimeMillis() - clickSaveTime).absoluteValue.let {
                if (it > 350) {
                    clickSaveTime = System.currentTimeMillis()
                    submit()
                }
            }
        }

        // The filter enforces the 500-character cap that the counter displays.
        et_content.filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(500))
    }

    override fun getLayoutView(): Any = R.layout.acitivity_feedback

    private fun submit(){
        showProgress("正在提交...")
        // Sends the field's text as it is at click time; the block below runs only once the
        // request succeeds.
        bindSub(SettingRepository.feedback(et_content.text.toString())){
            ToastUtils.show(ContextUtils.getContext(), "意见反馈提交成功")

            et_content.setText("")
            tv_submit.isEnabled = false
            // Listeners learn of the successful submission before the activity closes.
            mEventBus.post(ChangeSuccessEvent())
            finish()
        }
    }
}

/*
 * Shows a dialog where the user picks a count from 1 to 6 in a horizontal row and receives it
 * through mNumCallback on submit. The chosen value mSelectNum and its row position mSelIndex are
 * kept in step by item clicks and setMaxCount, and maxCount decides which cells are enabled.
 * onCreate inflates the layout, plays the enter animations and installs the adapter. dismiss plays
 * the exit animations and closes the window 300 ms later.
 */
package jb.cn.llu.android.utils.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jb.ts.lib.expand.SCREEN_W
import cn.jb.ts.lib.expand.V
import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.module.BaseZqAdapter
import cn.jb.ts.lib.utils.DensityUtils

import com.chad.library.adapter.base.BaseViewHolder

import io.reactivex.functions.Consumer

import jb.cn.llu.android.R

import kotlin.LazyThreadSafetyMode

/**
 * 选择人数
 */
class SelectPersonDialog constructor(
    val mContext: Context,
    val isFirst: Boolean = true,
    var mSelectNum: Int = 1
) : Dialog(mContext, R.style.full_scrreen_dialog) {
    /**
     * Both views stay null until onCreate runs, and showAnim does nothing while either is null.
     */
    private var mBgView: View? = null
    private var mContent: View? = null

    /**
     * Each animation is loaded on first use, without synchronisation, so these must only be
     * touched from the UI thread.
     */
    private val animBgIn: Animation by lazy(LazyThreadSafetyMode.NONE) { AnimationUtils.loadAnimation(mContext, R.anim.anim_alpha_in) }
    private val animBgout: Animation by lazy(LazyThreadSafetyMode.NONE) { AnimationUtils.loadAnimation(mContext, R.anim.anim_alpha_out) }
    private val animContentIn: Animation by lazy(LazyThreadSafetyMode.NONE) { AnimationUtils.loadAnimation(mContext, R.anim.dialog_enter_anim) }
    private val animContentout: Animation by lazy(LazyThreadSafetyMode.NONE) { AnimationUtils.loadAnimation(mContext, R.anim.dialog_exit_anim) }

    var mNumCallback: Consumer<Int>? = null

    /**
     * This is derived once at construction, so assigning mSelectNum from outside later does not
     * move the highlight.
     */
    private var mSelIndex: Int = mSelectNum - 1
    private var maxCount = 6

    //item 宽高
    private val mItemWidth = ((SCREEN_W * 0.9 - DensityUtils.dip2px(24) - DensityUtils.dip2px(48)) / 6).toInt()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var contentView = (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.dialog_select_person, null)
        // mContext must be an Activity here, or the cast throws; the dialog takes 90% of the
        // display width.
        val width = (mContext as Activity).windowManager.defaultDisplay.width
        setContentView(contentView, ViewGroup.LayoutParams((width * 0.9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT))
        mBgView = findViewById<View>(R.id.mv_bg)
        mContent = findViewById<View>(R.id.cl_time_content)
        showAnim(mBgView, mContent, true)

        var rvPerson = findViewById<RecyclerView>(R.id.rv_person_num)
        rvPerson.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        rvPerson.adapter = mAdapter
        // The adapter is a field, so it exists before onCreate and setMaxCount can reload it at
        // any time.
        mAdapter.setNewData(getCountArr())


        findViewById<TextView>(R.id.tv_login_submit).setOnClickListener {
            // The 350 ms guard shares clickSaveTime with the item cells, so a submit within 350 ms
            // of a cell tap is ignored.
            if ((Math.abs(System.currentTimeMillis() - clickSaveTime) > 350)) {
                clickSaveTime = System.currentTimeMillis()
                // The callback receives the count value itself, not its row position.
                mNumCallback?.accept(mSelectNum)
                dismiss()
            }
        }
    }

    private val mAdapter = object : BaseZqAdapter<Int, BaseViewHolder>(R.layout.item_select_person) {

        // Cells are made square with side mItemWidth, for example a SCREEN_W of 1080 with
        // 24dp=72px and 48dp=144px gives (972-72-144)/6 = 126px.
        override fun createBaseViewHolder(parent: ViewGroup?, layoutResId: Int): BaseViewHolder {
            val view = LayoutInflater.from(mContext).inflate(layoutResId, parent, false)
            val params = view.findViewById<TextView>(R.id.tv_person_num).layoutParams
            var bChanged = false
            if (params != null) {
                if (mItemWidth > -3 && params.width != mItemWidth) {
                    params.width = mItemWidth
                    bChanged = true
                }
                if (mItemWidth > -3 && params.height != mItemWidth) {
                    params.height = mItemWidth
                    bChanged = true
                }

                // A relayout is only requested when a dimension actually changed.
                if (bChanged) {
                    view.findViewById<TextView>(R.id.tv_person_num).requestLayout()
                }
            }
            return BaseViewHolder(view)
        }


        override fun convert(helper: BaseViewHolder, item: Int) {
            //绑定数据

            helper.V.findViewById<TextView>(R.id.tv_person_num).text = item.toString()
            //超过最大人数则不可选
            helper.V.findViewById<TextView>(R.id.tv_person_num).isEnabled = item <= maxCount

            // Only an enabled item shows the selection. Disabled views do not fire the click
            // listener, so counts above maxCount cannot be picked.
            helper.V.findViewById<TextView>(R.id.tv_person_num).isSelected =
                helper.V.findViewById<TextView>(R.id.tv_person_num).isEnabled && helper.layoutPosition == mSelIndex

            //人数点击事件
            helper.V.findViewById<TextView>(R.id.tv_person_num).setOnClickListener(object : View.OnClickListener {
                // Both the value and the row position are updated, then every row is rebound so
                // that the previously selected cell clears.
                override fun onClick(p0: View?) {
                    if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                        clickSaveTime = System.currentTimeMillis()
                        mSelectNum = item
                        mSelIndex = helper.layoutPosition
                        notifyDataSetChanged()
                    }
                }
            })
        }
    }


    //最大人数
    fun setMaxCount(max: Int) {
        // Reloading the data rebinds items so their enabled state follows the new maximum. The
        // list stays 1..6, so a max of 6 or more enables all and a max below 1 enables none. A
        // chosen count above the new maximum comes down to it.
        maxCount = max
        // For example, max=4 with 6 chosen gives mSelectNum 4 and mSelIndex 3, while max=0 gives
        // mSelIndex -1, which matches no row.
        if (mSelectNum > max) {
            mSelectNum = max
            mSelIndex = max - 1
        }
        mAdapter.setNewData(getCountArr())
    }


    /**
     * 获取人数
     */
    private fun getCountArr(): List<Int> {
        // Row position equals value minus one, which the mSelIndex arithmetic relies on.
        return arrayListOf(1, 2, 3, 4, 5, 6)
    }

    /**
     * On first show, super.show() runs onCreate, which already starts the enter animations, so
     * this restarts them; on later shows this is the only trigger.
     */
    override fun show() {
        super.show()
        showAnim(mBgView, mContent, true)
    }

    override fun dismiss() {
        // The real dismiss waits 300 ms so the exit animations can play on visible views.
        // Handler() binds to the calling thread's looper.
        Handler().postDelayed(Runnable { super.dismiss() }, 300)
        showAnim(mBgView, mContent, false)
    }

    /**
     * 显示/隐藏动画
     */
    private fun showAnim(bgView: View?, content: View?, bShow: Boolean) {
        if (bgView == null || content == null) {
            return
        }
        bgView.startAnimation(if (bShow) animBgIn else animBgout)
        content.startAnimation(if (bShow) animContentIn else animContentout)
    }

    companion object
}

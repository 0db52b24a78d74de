/*
 * A full-screen dialog lets the user pick a departure day, hour and minute inside a service window
 * and reports the pick as epoch milliseconds plus a label through mTimeCallback. onCreate takes
 * now plus 30 minutes as the earliest moment. initTimeConfig turns that moment and the cached
 * start/end times into 30 day labels, an hour range and a window in milliseconds since midnight.
 * The init*Picker methods fill the wheels and keep the selected indices in fields, which
 * onTimeChange reads back to rebuild and validate the timestamp. Closing plays exit animations and
 * finishes the dismissal 300 ms later.
 */
package jb.cn.llu.android.utils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView

import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.utils.ToastUtils

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView

import io.reactivex.functions.Consumer

import java.util.Calendar
import java.util.Locale

import jb.cn.llu.android.R
import jb.cn.llu.android.config.CacheData
import jb.cn.llu.android.utils.DateUtils

import kotlin.math.absoluteValue
import kotlin.math.max

class SelectTimeDialog(context: Context) : Dialog(context, R.style.full_scrreen_dialog) {
    /**
     * Now plus 30 minutes, set in onCreate; initTimeConfig counts the day list from this value.
     */
    private var mCurrentTime: Long = 0

    private lateinit var mDateArr: MutableList<String>
    /**
     * mYearArr and mDayArr are parallel: index i holds the year and the MM月dd日 label of the same
     * day, so mDayIndex selects from both.
     */
    private lateinit var mYearArr: MutableList<String>
    private lateinit var mDayArr: MutableList<String>
    private var mInitMinute: Int = 0
    private var mInitHour: Int = 0
    private var mInitDay: Int = 0
    /**
     * Indices selected on the wheels, kept current by each wheel's listener; mMinuteIndex equals
     * the minute itself because mMinsArr starts at 0.
     */
    private var mMinuteIndex: Int = 0
    private var mHourIndex: Int = 0
    private var mDayIndex: Int = 0

    private var mContent:View? = null
    private var mBgView:View? = null

    /**
     * Loaded on first use without locking, so only the thread that runs the dialog should touch
     * these.
     */
    private val animContentIn: Animation by lazy(LazyThreadSafetyMode.NONE) {
        AnimationUtils.loadAnimation(context, R.anim.dialog_enter_anim)
    }

    private val animContentout: Animation by lazy(LazyThreadSafetyMode.NONE) {
        AnimationUtils.loadAnimation(context, R.anim.dialog_exit_anim)
    }

    private val animBgIn: Animation by lazy(LazyThreadSafetyMode.NONE) {
        AnimationUtils.loadAnimation(context, R.anim.anim_alpha_in)
    }

    private val animBgout: Animation by lazy(LazyThreadSafetyMode.NONE) {
        AnimationUtils.loadAnimation(context, R.anim.anim_alpha_out)
    }

    /**
     * Receives the timestamp and its "MM月dd日 HH:mm" label, once at creation and again on each
     * accepted confirm.
     */
    var mTimeCallback: Consumer<Pair<Long, String>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val currentTime = Calendar.getInstance()
        mCurrentTime = currentTime.timeInMillis
        mCurrentTime += 1 * 30 * 60 * 1000L
        currentTime.timeInMillis = mCurrentTime
        // Read from the shifted time, so 23:50 gives the next day at 00:20.
        mInitDay = currentTime[Calendar.DAY_OF_MONTH]
        mInitMinute = currentTime[Calendar.MINUTE]
        mInitHour = currentTime[Calendar.HOUR_OF_DAY]
        // Must run before the pickers, because it builds mDayArr and mHourArr and may move the
        // initial hour and minute to the next day's opening.
        initTimeConfig()
        setContentView(R.layout.dialog_select_time)
        setCanceledOnTouchOutside(true)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        initDayPicker(findViewById(R.id.wv_time_day), mDayArr)
        // The minute wheel is set before the hour wheel because selectTimeShow may reset it to 00,
        // and setting it later would undo that reset.
        initMinutePicker(findViewById(R.id.wv_time_min), mMinsArr, mInitMinute)
        initHourPicker(findViewById(R.id.wv_time_hour), mHourArr, mInitHour, mInitMinute)
        // Sends the default selection to the callback without the lead-time check; a default
        // outside the window shows the toast and sends nothing.
        onTimeChange(false)
        findViewById<TextView>(R.id.tv_login_submit).setOnClickListener {
            // clickSaveTime is a shared stamp, so any tap within 350 ms of the last accepted one
            // is ignored; absoluteValue still accepts a tap if the clock moved backwards.
            if(System.currentTimeMillis().minus(clickSaveTime).absoluteValue > 350) {
                clickSaveTime = System.currentTimeMillis()
                // The dialog closes only on a valid pick; otherwise it stays open behind the
                // toast.
                if (onTimeChange(true)) {
                    dismiss()
                }
            }
        }

        findViewById<View>(R.id.view_bg).setOnClickListener {
            if(System.currentTimeMillis().minus(clickSaveTime).absoluteValue > 350) {
                clickSaveTime = System.currentTimeMillis()
                dismiss()
            }
        }

        // The views are stored only here, so showAnim does nothing before onCreate has run.
        mBgView = findViewById(R.id.view_bg)
        mContent = findViewById(R.id.cl_time_content)
        showAnim(mBgView, mContent, true)

    }

    private fun initMinutePicker(wv_time_min: WheelView, outTimeMinsArr: IntRange, initMinute: Int) {
        wv_time_min.setDividerColor(ContextUtils.getContext().resources.getColor(R.color.translucent_real))
        wv_time_min.textSize = 16F
        wv_time_min.isCyclic = false
        wv_time_min.adapter = ArrayWheelAdapter(outTimeMinsArr.mapTo(mutableListOf()) { formatTime(it) })
        wv_time_min.currentItem = initMinute
        mMinuteIndex = initMinute
        wv_time_min.setOnItemSelectedListener { index ->
            mMinuteIndex = index
        }

    }

    /**
     * 修改时间选择变更
     * @param check Boolean 是否属于确定事件
     */
    private fun onTimeChange(check: Boolean): Boolean {
        try {
            val arr = mHourArr.toMutableList()
            if(arr.isEmpty()){
                return false
            }
            // An index past the end of a list throws, and the catch below turns this into false.
            val outDay = mDayArr.get(mDayIndex)
            val outYear = mYearArr.get(mDayIndex)
            val outTimeHour = format_00(arr.get(mHourIndex).toString())
            val outTimeMins = format_00(mMinsArr.toMutableList().get(mMinuteIndex).toString())
            // The labels join into something like "yyyy年MM月dd日 09:05", which matches the pattern.
            val times = DateUtils.date2time("${outYear}${outDay} $outTimeHour:$outTimeMins", "yyyy年MM月dd日 HH:mm")
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = times
            // The time of day is taken back out of the parsed stamp, e.g. 09:15 gives 9 ×
            // 3,600,000 + 15 × 60,000 = 33,300,000 ms for the window check.
            val hour = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000L
            val minute = calendar[Calendar.MINUTE] * 60 * 1000L
            val timeOfDay = hour + minute
            // The window check runs even when check is false.
            if(staServiceTime > timeOfDay || endServiceTime < timeOfDay){
                ToastUtils.show(ContextUtils.getContext(), "出发时间过早，请重新选择")
                return false
            }else if(times <= System.currentTimeMillis() + 29 * 60 * 1000L && check){
                //半小时之前。。。
                ToastUtils.show(ContextUtils.getContext(), "出发时间过早，请重新选择")
                return false
            }
            val outTimeDay = "$outDay ${format_00(outTimeHour)}:${format_00(outTimeMins)}"
            mTimeCallback?.accept(times to outTimeDay)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * Pads a one-character string, so "7" becomes "07"; longer strings are returned unchanged.
     */
    private fun format_00(timeHour: String): String {
       return if(timeHour.length == 1){
           "0${timeHour}"
        }else{
           timeHour
       }
    }

    private fun initHourPicker(wv_time_hour: WheelView, hourRange: IntRange, initHour: Int, initMins: Int) {
        wv_time_hour.setDividerColor(ContextUtils.getContext().resources.getColor(R.color.translucent_real))
        wv_time_hour.textSize = 16F
        wv_time_hour.isCyclic = false
        val arr = hourRange.toMutableList()
        wv_time_hour.adapter = ArrayWheelAdapter(arr.mapTo(mutableListOf()) { formatTime(it) })
        val wv_time_day = findViewById<WheelView>(R.id.wv_time_day)
        // Choosing the hour index may also move the day and minute wheels.
        mHourIndex = selectTimeShow(wv_time_day, wv_time_hour, hourRange, initHour, initMins)
        wv_time_hour.setOnItemSelectedListener { index ->
            mHourIndex = index
        }
    }

    /**
     * Picks the initial hour index from the initial time of day and returns it, and may reset the
     * day and minute selection as a side effect.
     */
    private fun selectTimeShow(wv_time_day: WheelView, wv_time_hour: WheelView,
                               hourRange: IntRange, initHour: Int, initMins: Int): Int {
        val arr = hourRange.toMutableList()
        if (arr.isEmpty()) {
            return 0
        }
        var currentItem = 0
        val hour = initHour * 60 * 60 * 1000L
        val min = initMins * 60 * 1000L
        val current = hour + min
        // Before opening: the first day, the first hour and minute 00.
        if (current < staServiceTime) {
            wv_time_day.currentItem = 0
            findViewById<WheelView>(R.id.wv_time_min).currentItem = 0
            mDayIndex = 0
            mMinuteIndex = 0
        } else if (current > endServiceTime) {
            wv_time_day.currentItem = 1
            findViewById<WheelView>(R.id.wv_time_min).currentItem = 0
            mDayIndex = 1
            mMinuteIndex = 0
        } else {
            // With range 8..20 and initHour 10, this gives index 2.
            currentItem = arr.indexOf(initHour)
        }
        if (currentItem > arr.lastIndex) {
            currentItem -= arr.lastIndex
        }
        wv_time_hour.currentItem = currentItem
        return currentItem
    }

    /**
     * Window bounds in milliseconds since midnight, reassigned by initTimeConfig before any check
     * reads them.
     */
    private var endServiceTime: Long = 2073540000
    private var staServiceTime: Long = 0

    private fun initTimeConfig() {
        val basicEntity = CacheData.mBasicEntity
        // The half-hour shift may cross midnight, so the days count from the shifted time.
        val currentTime = mCurrentTime
        // Builds 30 entries, one per day from then, DAY_MM = 86,400,000 ms apart.
        mYearArr = (0 until 30).mapTo(mutableListOf()) { DateUtils.dateToString(currentTime + 1L * DAY_MM * it, "yyyy年") }
        mDateArr = mutableListOf();
        mDayArr = (0 until 30).mapTo(mutableListOf()) {
            val longTime = currentTime + 1L * DAY_MM * it;
            mDateArr.add(DateUtils.dateToString(longTime, "yyyy-MM-dd HH:mm:ss"))
            DateUtils.dateToString(longTime, "MM月dd日")
        };
        // With "08:00" and "20:30", the window is 28,800,000 to 20 × 3,600,000 + 30 × 60,000 =
        // 73,800,000 ms.
        if (basicEntity != null) {
            val start = basicEntity.startTime ?: ""
            val end = basicEntity.endTime ?: ""
            val sta = getTime(start, 0 to 0)
            val e = getTime(end)
            val current = mInitHour * 60 * 60 * 1000L + mInitMinute * 60 * 1000L
            staServiceTime = sta.first * 60 * 60 * 1000L + sta.second * 60 * 1000L
            endServiceTime = e.first * 60 * 60 * 1000L + e.second * 60 * 1000L
            // When the shifted time is past closing, the lists are rebuilt from tomorrow at
            // opening, and the initial hour and minute become the opening time.
            if (current > endServiceTime) {
//                第二天。。
                val calendar = Calendar.getInstance(Locale.CHINA)
                calendar.add(Calendar.DAY_OF_MONTH, 1)
                calendar[Calendar.HOUR_OF_DAY] = sta.first
                calendar[Calendar.MINUTE] = sta.second
                calendar[Calendar.MILLISECOND] = 0
                mInitDay = calendar[Calendar.DAY_OF_MONTH]
                mInitMinute = sta.second
                mInitHour = sta.first
                val time = calendar.timeInMillis
                mYearArr = (0 until 30).mapTo(mutableListOf()) { DateUtils.dateToString(time + 1L * DAY_MM * it, "yyyy年") }
                mDayArr = (0 until 30).mapTo(mutableListOf()) {
                    val longTime = time + 1L * DAY_MM * it;
                    mDateArr.add(DateUtils.dateToString(longTime, "yyyy-MM-dd HH:mm:ss"))
                    DateUtils.dateToString(longTime, "MM月dd日")
                }
            }
            // If the end minute is 0, the last hour is end − 1 because 21:00 allows no 21:xx pick,
            // so 08:00–21:00 gives 8..20; max keeps at least one hour when the end comes before
            // the start.
            mHourArr = sta.first..max(sta.first, if (e.second == 0) e.first - 1 else e.first)
        } else {
            // Without cached settings every hour of the day is offered.
            staServiceTime = 0
            endServiceTime = 2073600000
            mHourArr = 0..23
        }
    }

    /**
     * Parses "HH:mm" into hour to minute. Blank or unparsable input gives defValue, 24:00 unless
     * given, so a missing end becomes 24 × 3,600,000 = 86,400,000 ms.
     */
    private fun getTime(staTime: String, defValue: Pair<Int, Int> = 24 to 0): Pair<Int, Int> {
        var time = defValue
        if (staTime.isNotEmpty()) {
            try {
                // "8" has no second part and throws, which leaves the default; the values are not
                // range-checked, so "25:70" passes as is.
                val parts = staTime.split(":")
                time = parts[0].toInt() to parts[1].toInt()
            } catch (e: Exception) {
            }
        }
        return time
    }

    /**
     * Wheel labels: 5 gives "05" and 12 gives "12".
     */
    private fun formatTime(h: Int): String {
        return if (h < 10) {
            "0$h"
        } else {
            h.toString()
        }
    }

    private fun initDayPicker(wv_time_day: WheelView, dayArr: MutableList<String>) {
        wv_time_day.setDividerColor(ContextUtils.getContext().resources.getColor(R.color.translucent_real))
        wv_time_day.textSize = 18F
        wv_time_day.isCyclic = false
        wv_time_day.adapter = ArrayWheelAdapter(dayArr)
        // Starts on the first day; selectTimeShow may change this to 1.
        mDayIndex = 0
        wv_time_day.setOnItemSelectedListener { index ->
            mDayIndex = index
        }
    }

    /**
     * On first show, super.show() runs onCreate, which has already started the entry animation
     * once.
     */
    override fun show() {
        super.show()
        showAnim(mBgView, mContent, true)
    }

    override fun dismiss() {
        // The exit animation starts at once, and the real dismissal comes 300 ms later through a
        // Handler on the calling thread's Looper.
        Handler().postDelayed({
            super.dismiss()
        }, 300)
        showAnim(mBgView, mContent, false)

    }


    private fun showAnim(bgView: View?, content: View?, show: Boolean) {
        if (bgView != null && content != null) {
            bgView.startAnimation(if (show) {
                animBgIn
            } else {
                animBgout
            })
            content.startAnimation(if (show) {
                animContentIn
            } else {
                animContentout
            })
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            return super.dispatchTouchEvent(ev)
    }

    /**
     * mHourArr lives in the companion, so all instances share it and each initTimeConfig reassigns
     * it; DAY_MM is one day in ms, 86,400,000.
     */
    companion object {
        const val DAY_MM = 60 * 60 * 1000 * 24

        var mHourArr = 0..23
        val mMinsArr = 0..59

    }
}

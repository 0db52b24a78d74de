/*
 * Lets the user pick a day, hour and minute on three wheels. The choices are limited to a daily
 * service window read from CacheData.mBasicEntity, and to times at least 30 minutes after the
 * dialog is created. onCreate sets currentCalendar to now plus 30 minutes, then initTimeConfig
 * builds the day list and calls initDays, initHours and initMinute in that order, because each
 * list depends on the index chosen on the wheel before it. The wheel listeners repeat that
 * cascade, and onTimeChange turns the three indexes into epoch millis plus a label for
 * mTimeCallback. The hour and minute lists live in the companion object, so all instances share
 * them.
 */
package jb.cn.llu.android.utils.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.TextView
import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.utils.ToastUtils
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import io.reactivex.functions.Consumer
import java.util.Calendar
import java.util.Locale
import jb.cn.llu.android.R
import jb.cn.llu.android.config.CacheData
import jb.cn.llu.android.entity.common.BasicEntity
import jb.cn.llu.android.utils.DateUtils

/**
 * mSelectTime is an epoch-millisecond time to preselect, and the default 0 means no preselection.
 * The full_scrreen_dialog style and the MATCH_PARENT layout set in onCreate make the window cover
 * the screen.
 */
class SelectTimeDialog1 constructor(context: Context, mSelectTime: Long = 0) :
        Dialog(context, R.style.full_scrreen_dialog) {

    /**
     * Index into mDayArr and mYearArr, which are parallel lists, so one index gives both the day
     * label and its year label.
     */
    private var mDayIndex: Int = 0
    // valid value 0~23
    private var mHourIndex: Int = 0
    // valid value 0~59
    private var mMinuteIndex: Int = 0
    /**
     * Filled from mSelectTime in onCreate only when mSelectTime is non-zero.
     */
    private var mInitDay = 0
    private var mInitHour = 0
    private var mInitMinute = 0

    /**
     * Read once in onCreate, so changing it after the dialog has been created does not move the
     * wheels.
     */
    var mSelectTime: Long = mSelectTime

    /**
     * 服务开始时间点
     */
    private var staServiceTime: Long = 0L
    /**
     * 结束时间点
     */
    private var endServiceTime: Long = 2073540000L

    /**
     * One "yyyy年" label per entry of mDayArr, used by onTimeChange to add the year to the "MM月dd日"
     * day label.
     */
    private lateinit var mYearArr: List<String>
    /**
     * Full "yyyy-MM-dd HH:mm:ss" strings for each listed day; initDays appends to it rather than
     * replacing it.
     */
    private lateinit var mDateArr: MutableList<String>
    /**
     * Day labels in "MM月dd日" form, which are the items of the day wheel.
     */
    private var mDayArr: ArrayList<String> = ArrayList()

    /**
     * Supplies startTime and endTime as "H:mm" strings; when either is null, the parsers fall back
     * to their defaults.
     */
    private var entity: BasicEntity? = null


    /**
     * The four animations are loaded on first use without locking, so they must only be touched
     * from the main thread.
     */
    private val animBgIn by lazy(LazyThreadSafetyMode.NONE) { AnimationUtils.loadAnimation(context, R.anim.anim_alpha_in) }
    private val animBgout by lazy(LazyThreadSafetyMode.NONE) { AnimationUtils.loadAnimation(context, R.anim.anim_alpha_out) }
    private val animContentIn by lazy(LazyThreadSafetyMode.NONE) { AnimationUtils.loadAnimation(context, R.anim.dialog_enter_anim) }
    private val animContentout by lazy(LazyThreadSafetyMode.NONE) { AnimationUtils.loadAnimation(context, R.anim.dialog_exit_anim) }

    private var mContent: View? = null
    private var mBgView: View? = null

    /**
     * Receives the chosen epoch millis and a "MM月dd日 HH:mm" label whenever onTimeChange accepts a
     * selection.
     */
    var mTimeCallback: Consumer<Pair<Long, String>>? = null

    @SuppressLint("SimpleDateFormat")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // currentCalendar must be set before initTimeConfig, because initDays, initHours and
        // initMinute dereference it with !!.
        currentCalendar = Calendar.getInstance()
        //  30 分钟后的时间
        currentCalendar?.add(Calendar.MINUTE, 30)
        setContentView(R.layout.dialog_select_time)
        setCanceledOnTouchOutside(true)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        // 天数
        val daySelect = this.findViewById<WheelView>(R.id.wv_time_day)
        initDayPicker(daySelect)
        // 分钟
        val minuteSelect = this.findViewById<WheelView>(R.id.wv_time_min)
        initMinutePicker(minuteSelect)
        // 小时
        val hourSelect = this.findViewById<WheelView>(R.id.wv_time_hour)
        initHourPicker(hourSelect)
        // 初始化时间配置
        initTimeConfig()

        // Runs with isCheck false, so the initial wheel values skip the 29-minute check and are
        // passed to mTimeCallback if they fall inside the service range.
        this.onTimeChange(false)

        findViewById<TextView>(R.id.tv_login_submit).let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // clickSaveTime is shared with the background listener, so any two clicks
                    // within 350 ms of each other count as one.
                    if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                        clickSaveTime = System.currentTimeMillis()
                        // The dialog closes only when onTimeChange accepted the time; on failure
                        // it has already shown a toast.
                        if (onTimeChange(true))
                            this@SelectTimeDialog1.dismiss()
                    }
                }
            })
        }

        findViewById<View>(R.id.view_bg).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                    clickSaveTime = System.currentTimeMillis()
                    this@SelectTimeDialog1.dismiss()
                }
            }
        })

        mBgView = findViewById(R.id.view_bg)
        mContent = findViewById(R.id.cl_time_content)
        // This runs inside the first super.show(), and show() then starts the same enter
        // animations again.
        showAnim(mBgView, mContent, true)

        // The preselected time moves only the hour and minute wheels; its day of month is read but
        // does not pick a day index.
        if (mSelectTime != 0L) {
            val calendar = Calendar.getInstance(Locale.CHINA)
            calendar.timeInMillis = mSelectTime

            mInitDay = calendar.get(Calendar.DAY_OF_MONTH)
            mInitMinute = calendar.get(Calendar.MINUTE)
            mInitHour = calendar.get(Calendar.HOUR_OF_DAY)


            selectTimeShow(daySelect, hourSelect, mHourArr, mInitHour, mInitMinute)
        }
    }

    /**
     * 展示用户选择的时间
     */
    private fun selectTimeShow(daySelect: WheelView, hourSelect: WheelView, mHourArr: ArrayList<Int>, initHour: Int, initMin: Int): Int {
        if (mHourArr.isEmpty()) return 0

        val time = initHour.toLong() * 3600000 + initMin.toLong() * 1000 * 60
        var index = 0

        // Outside the range, only the day and minute wheels are set; the hour and minute lists are
        // not rebuilt here.
        if (time < staServiceTime) {
            daySelect.currentItem = 0
            findViewById<WheelView>(R.id.wv_time_min).currentItem = 0
            mDayIndex = 0
            mMinuteIndex = 0
        } else if (time > endServiceTime) {
            daySelect.currentItem = 1
            findViewById<WheelView>(R.id.wv_time_min).currentItem = 0
            mDayIndex = 1
            mMinuteIndex = 0
        } else {
            index = mHourArr.indexOf(initHour)
            // Setting currentItem fires no listener, so the hour index, the minute list and the
            // minute follow here when the hour is listed.
            if (index >= 0) {
                mHourIndex = index
                initMinute()
                // A minute missing from the rebuilt list gives indexOf -1, which is clamped to the
                // first minute.
                mMinuteIndex = mMinsArr.indexOf(initMin).coerceAtLeast(0)
                findViewById<WheelView>(R.id.wv_time_min).currentItem = mMinuteIndex
            }
        }

        if (index > mHourArr.lastIndex) {
            index -= mHourArr.lastIndex
        }
        hourSelect.currentItem = index
        return index
    }


    companion object {
        /**
         * One day in milliseconds, 86,400,000, which still fits in an Int; callers widen it to
         * Long before multiplying it.
         */
        const val DAY_MM = 24 * 60 * 60 * 1000
        /**
         * Companion fields are shared by every instance, and initHours and initMinute clear and
         * refill them.
         */
        var mHourArr = ArrayList<Int>()
        var mMinsArr = ArrayList<Int>()
    }

    /**
     * The minute listener only stores the index; nothing else depends on the minute.
     */
    private fun initMinutePicker(minuteSelect: WheelView) {
        minuteSelect.setDividerColor(ContextUtils.getContext().resources.getColor(R.color.translucent_real))
        minuteSelect.textSize = 16f
        minuteSelect.isCyclic = false
        minuteSelect.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                mMinuteIndex = index
            }

        })
    }


    /**
     * 时间发生变化，
     * 是否检查最新的时间 比如点击 确定选择 ，需要进行检查时间是否正确
     */
    private fun onTimeChange(isCheck: Boolean): Boolean {
        var isSubmit = false
        try {
            // Copies the shared lists before indexing them, so this call reads one fixed snapshot
            // of them.
            val hours = mHourArr.toList()
            if (hours.isEmpty()) return false
            val day = mDayArr[mDayIndex]
            val year = mYearArr[mDayIndex]
            val hour = format_00(hours[mHourIndex].toString())
            val min = format_00(mMinsArr.toList()[mMinuteIndex].toString())
            val timeMills = DateUtils.date2time("$year$day $hour:$min", "yyyy年MM月dd日 HH:mm")
            val cal = Calendar.getInstance()
            cal.timeInMillis = timeMills

            val currentTime: Long = cal.get(Calendar.HOUR_OF_DAY) * 3600000L + cal.get(Calendar.MINUTE) * 60000L


            val tipErroMsg = "出发时间过早，请重新选择"
            if (staServiceTime <= currentTime && endServiceTime >= currentTime) {
                // 是否检查最新时间
                if (isCheck && timeMills <= System.currentTimeMillis() + 1000L * 60 * 29) {
                    if (tipErroMsg.isNotEmpty())
                        ToastUtils.show(ContextUtils.getContext(), tipErroMsg)
                    return false
                }

                isSubmit = true

                // hour and min already have two characters, so format_00 leaves them unchanged
                // here.
                val realTime = day + " " + format_00(hour) + ":" + format_00(min)
                mTimeCallback?.accept(Pair(timeMills, realTime))
            } else {
                if (tipErroMsg.isNotEmpty())
                    ToastUtils.show(ContextUtils.getContext(), tipErroMsg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            isSubmit = false
        }
        return isSubmit
    }

    /**
     * 进行 时间格式化
     */
    private fun format_00(valuseStr: String): String {
        return if (valuseStr.length == 1) {
            "0$valuseStr"
        } else {
            valuseStr
        }
    }


    /**
     * 初始化 小时选择器
     */
    private fun initHourPicker(hourSelect: WheelView) {
        hourSelect.setDividerColor(ContextUtils.getContext().resources.getColor(R.color.translucent_real))
        hourSelect.textSize = 16f
        hourSelect.isCyclic = false
        hourSelect.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                mHourIndex = index
                // 刷新 分钟 选择器
                initMinute()
            }

        })
    }

    /**
     * Now plus 30 minutes, captured once in onCreate, so every list is built against the same
     * moment.
     */
    private var currentCalendar: Calendar? = null

    /**
     * The day and year labels are spaced in fixed 24-hour steps from the current time, giving 30
     * entries. mDayArr is appended to without being cleared, so this must run once per dialog.
     */
    private fun initTimeConfig() {
        entity = CacheData.mBasicEntity

        val currentTime = System.currentTimeMillis()
        val spanDay = DAY_MM.toLong()
        val listYear = ArrayList<String>(30)
        for (index in 0..29) {
            listYear.add(DateUtils.dateToString(spanDay * index + currentTime, "yyyy年"))
        }
        mYearArr = listYear

        mDateArr = ArrayList<String>()
        repeat(30) {
            val tempDay = spanDay * it + currentTime
            val mmDay = DateUtils.dateToString(tempDay, "yyyy-MM-dd HH:mm:ss")
            mDateArr.add(mmDay)
            mDayArr.add(DateUtils.dateToString(tempDay, "MM月dd日"))
        }

        // 初始化天数
        initDays()
        // 初始化 小时
        initHours()
        // 初始化 分钟
        initMinute()
    }


    /*
        分钟的设置
     */
    private fun initMinute() {
        mMinsArr.clear()
        val dayStr = mDayArr[mDayIndex]
        // Resets a stale hour index left over from a longer hour list; an empty hour list still
        // fails on the next line.
        if (mHourArr.size <= mHourIndex) {
            mHourIndex = 0
        }

        val hour = mHourArr[mHourIndex]

        val startTime: String = entity?.startTime ?: ""
        val endTime: String = entity?.endTime ?: ""

        val startTimePair = startTime.getStartTime()
        val startHour = startTimePair.first
        val startMin = startTimePair.second

        val endTimePair = endTime.getEndTime()
        val endHour = endTimePair.first
        val endMin = endTimePair.second


        val calStartTime = Calendar.getInstance(Locale.CHINA)
        // Setting the hour and reading it back normalises an overflow from getStartTime. Start
        // "23:30" becomes (24, 0), and the lenient Calendar rolls 24 to hour 0.
        calStartTime.set(Calendar.HOUR_OF_DAY, startHour)
        calStartTime.set(Calendar.MINUTE, startMin)

        val calStartTimeTmp = calStartTime.get(Calendar.HOUR_OF_DAY)
        val calEndTime = Calendar.getInstance(Locale.CHINA)
        calEndTime.set(Calendar.HOUR_OF_DAY, endHour)
        calEndTime.set(Calendar.MINUTE, endMin)

        val curHour = currentCalendar?.get(Calendar.HOUR_OF_DAY)
        val curMin = currentCalendar?.get(Calendar.MINUTE)

        val currentMills = currentCalendar!!.timeInMillis
        // currentCalendar runs 30 minutes ahead, so taking those 30 minutes off gives the real
        // current date, which is compared with the selected day label.
        val currentDay = DateUtils.formatMonthDay(currentMills - 30 * 60 * 1000)
        if (dayStr == currentDay) {

            if (calStartTimeTmp == hour) {
                if (curHour == null || calStartTimeTmp != curHour) {
                    for (index in startMin..59) {
                        mMinsArr.add(index)
                    }
                } else {

                    // 说明当前时间 开始时间超过 当前时间的分钟数 走开始时间
                    if (startMin > curMin!!) {
                        for (index in startMin..59) {
                            mMinsArr.add(index)
                        }
                    } else {
                        for (index in curMin..59) {
                            mMinsArr.add(index)
                        }
                    }

                }

            } else {
                if (endHour == hour) {
                    if (curHour == null || endHour != curHour) {

                        for (index in 0..endMin) {
                            mMinsArr.add(index)
                        }
                    } else {
                        // When endMin is not greater than curMin, the whole 0..endMin range is
                        // offered.
                        if (endMin > curMin!!) {
                            for (index in curMin..endMin) {
                                mMinsArr.add(index)
                            }
                        } else {
                            // 从开始 到 最新 得分钟
                            for (index in 0..endMin) {
                                mMinsArr.add(index)
                            }
                        }
                    }


                } else if (curHour == null) {
                    throw NullPointerException()
                } else {
                    if (curHour == hour) {
                        for (index in curMin!!..59) {
                            mMinsArr.add(index)
                        }
                    } else {
                        for (index in 0..59) {
                            mMinsArr.add(index)
                        }
                    }
                }

            }
        } else {
            if (endHour == hour) {
                for (index in 0..endMin) {
                    mMinsArr.add(index)
                }

            } else if (startHour == hour) {
                for (index in startMin..59) {
                    mMinsArr.add(index)
                }
            } else {
                for (index in 0..59) {
                    mMinsArr.add(index)
                }
            }
        }


        val minutes = mMinsArr.map {
            formatTime(it)
        }


        var minuteSelect = findViewById<WheelView>(R.id.wv_time_min)
        minuteSelect.adapter = ArrayWheelAdapter<String>(minutes)
        // Keeps the previous minute index when the new list still has that many items; otherwise
        // it falls back to the first minute.
        if (mMinuteIndex >= minutes.size) {
            mMinuteIndex = 0
        }
        findViewById<WheelView>(R.id.wv_time_min).currentItem = mMinuteIndex
    }


    /**
     * 初始化 小时 有效值
     */
    private fun initHours() {
        mHourArr.clear()
        val dayStr = mDayArr[mDayIndex]

        val startTime: String = entity?.startTime ?: ""
        val endTime: String = entity?.endTime ?: ""

        val startTimePair = startTime.getStartTime()
        val startHour = startTimePair.first
        val startMin = startTimePair.second

        val endTimePair = endTime.getEndTime()
        val endHour = endTimePair.first
        val endMin = endTimePair.second

        val currentHour = currentCalendar?.get(Calendar.HOUR_OF_DAY)

        val currentMills = currentCalendar!!.timeInMillis
        val currentDay = DateUtils.formatMonthDay(currentMills - 30 * 60 * 1000)
        if (dayStr == currentDay) {
            val tempCalander = Calendar.getInstance(Locale.CHINA)
            // 设置开始 时间 点
            tempCalander.set(Calendar.HOUR_OF_DAY, startHour)
            tempCalander.set(Calendar.MINUTE, startMin)

            val startTimeTmpHour = tempCalander.get(Calendar.HOUR_OF_DAY)

            // 设置结束时间 点
            val endCalander = Calendar.getInstance(Locale.CHINA)
            endCalander.set(Calendar.HOUR_OF_DAY, endHour)
            endCalander.set(Calendar.MINUTE, endMin)

            val currentCalendarTime = currentCalendar!!.timeInMillis
            // endCalander keeps the current seconds and milliseconds, so the comparison is exact
            // only to the minute it was set to.
            if (currentCalendarTime > endCalander.timeInMillis) {
                // 加载第二天得
                for (hour in startHour until endHour) {
                    mHourArr.add(hour)
                }
            } else {
                if (currentHour == null) throw NullPointerException()

                if (currentHour > startTimeTmpHour) {
                    for (hour in currentHour..endHour) {
                        mHourArr.add(hour)
                    }
                } else {
                    for (hour in startHour..endHour) {
                        mHourArr.add(hour)
                    }
                }

            }
        } else {
            // Both branches produce startHour..endHour, so endMin does not change the hour list on
            // other days.
            if (endMin == 0) {
                for (hour in startHour..endHour) {
                    mHourArr.add(hour)
                }
            } else {
                for (hour in startHour..endHour) {
                    mHourArr.add(hour)
                }
            }
        }


        val hours = mHourArr.map {
            formatTime(it)
        }

        var lvHours = findViewById<WheelView>(R.id.wv_time_hour)
        lvHours.adapter = ArrayWheelAdapter<String>(hours)
        // Clamps the index when the new hour list is shorter; otherwise the previous position is
        // kept, even though it may now mean a different hour.
        if (mHourIndex >= hours.size) {
            mHourIndex = 0
        }
        findViewById<WheelView>(R.id.wv_time_hour).currentItem = mHourIndex
    }

    /**
     * Pads values under 10 with a leading zero, so 5 becomes "05" and 12 stays "12".
     */
    private fun formatTime(hour: Int): String {
        return if (hour < 10) {
            "0" + hour
        } else {
            hour.toString()
        }
    }

    /**
     * 初始化有效
     */
    private fun initDays() {

        val startTime: String = entity?.startTime ?: ""
        val endTime: String = entity?.endTime ?: ""

        val startTimePair = startTime.getStartTime()
        val startHour = startTimePair.first
        val startMin = startTimePair.second

        val endTimePair = endTime.getEndTime()
        val endHour = endTimePair.first
        val endMin = endTimePair.second

        // 清理掉 时分秒毫秒值
        val calstartHour = Calendar.getInstance(Locale.CHINA)
        calstartHour.set(Calendar.HOUR_OF_DAY, startHour)
        calstartHour.set(Calendar.MINUTE, startMin)
        calstartHour.set(Calendar.SECOND, 0)
        calstartHour.set(Calendar.MILLISECOND, 0)

        val calEndTime = Calendar.getInstance(Locale.CHINA)
        calEndTime.set(Calendar.HOUR_OF_DAY, endHour)
        calEndTime.set(Calendar.MINUTE, endMin)
        calEndTime.set(Calendar.SECOND, 0)
        calEndTime.set(Calendar.MILLISECOND, 0)
        val currentTime = currentCalendar!!.timeInMillis
        // Once now plus 30 minutes is past today's end time, today is dropped. The day list is
        // rebuilt from tomorrow for 30 days with its year labels, and mDateArr gets these entries
        // appended.
        if (currentTime > calEndTime.timeInMillis) {
            mDayArr.clear()
            val listYear = ArrayList<String>(30)

            repeat(30) {
                // Each step moves the start-time calendar on by one calendar day, so the entries
                // begin tomorrow at the start hour.
                calstartHour.add(Calendar.DAY_OF_MONTH, 1)
                val mmDay = DateUtils.dateToString(calstartHour.timeInMillis, "yyyy-MM-dd HH:mm:ss")
                mDateArr.add(mmDay)
                mDayArr.add(DateUtils.dateToString(calstartHour.timeInMillis, "MM月dd日"))
                listYear.add(DateUtils.dateToString(calstartHour.timeInMillis, "yyyy年"))
            }
            mYearArr = listYear
        }

        var lvDays = findViewById<WheelView>(R.id.wv_time_day)
        lvDays.adapter = ArrayWheelAdapter<String>(mDayArr)
        findViewById<WheelView>(R.id.wv_time_day).currentItem = 0

    }

    /**
     * 获得 开始时间 处理后得时间
     */
    private fun String.getStartTime(defValue: Pair<Int, Int> = (0 to 0)): Pair<Int, Int> {
        if (this.isEmpty()) return defValue
        try {
            val startTimeArr = this.split(":")
            var startHour = startTimeArr[0].toInt()
            var startMin = startTimeArr[1].toInt()
            // 如果 开始时间 分钟数 大于 30 分钟 需要 +1 小时
            if (startMin >= 30) {
                startMin -= 30
                startHour += 1
            }
            return startHour to startMin
        } catch (e: Exception) {
        }
        return defValue
    }

    /**
     * 获得 结束时间 处理 后 得时间
     */
    private fun String.getEndTime(defValue: Pair<Int, Int> = 23 to 59): Pair<Int, Int> {
        if (this.isEmpty()) return defValue
        try {
            val endTimeArr = this.split(":")
            var endHour = endTimeArr[0].toInt()
            var endMin = endTimeArr[1].toInt()

            return endHour to endMin
        } catch (e: Exception) {
        }
        return defValue
    }


    private fun initDayPicker(days: WheelView) {
        days.setDividerColor(ContextUtils.getContext().resources.getColor(R.color.translucent_real))
        days.textSize = 18f
        days.isCyclic = false

        // Hours are rebuilt before minutes because initMinute reads mHourArr at the new
        // mHourIndex.
        days.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                mDayIndex = index
                initHours()
                initMinute()
            }
        })
    }

    override fun show() {
        super.show()
        showAnim(mBgView, mContent, true)
    }

    /**
     * The exit animations start now, and the real super.dismiss runs 300 ms later on the looper of
     * the calling thread. Each call posts its own delayed dismiss.
     */
    override fun dismiss() {

        val dismiss = {
            super.dismiss()
        }
        Handler().postDelayed(
                dismiss, 300)
        showAnim(mBgView, mContent, false)
    }

    private fun showAnim(bgView: View?, content: View?, show: Boolean) {
        // The views are null until onCreate has looked them up, and in that case nothing is
        // animated.
        if (bgView == null || content == null) {
            return
        }
        bgView.startAnimation(if (!show) animBgout else animBgIn)
        content.startAnimation(if (!show) animContentout else animContentIn)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev)
    }

}

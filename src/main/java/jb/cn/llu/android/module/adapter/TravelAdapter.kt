/*
 * Binds trip cards that show the driver's avatar, short title, gender icon, plate, departure time
 * and route. The invitation button is throttled, then passes the trip to onClickTravel, which each
 * subclass supplies. The departure time is parsed from a full timestamp and shown as a month-day
 * hour:minute label.
 */
package jb.cn.llu.android.module.adapter

import android.widget.ImageView
import android.widget.TextView
import cn.jb.ts.lib.config.HttpConfig
import cn.jb.ts.lib.expand.V
import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.module.BaseZqAdapter
import com.allen.library.CircleImageView
import com.chad.library.adapter.base.BaseViewHolder
import java.text.SimpleDateFormat
import java.util.Locale
import jb.cn.llu.android.R
import jb.cn.llu.android.config.ImageSize
import jb.cn.llu.android.entity.order.TravelEntity
import jb.cn.llu.android.utils.GlideManager

/**
 * Des：旅程
 */
abstract class TravelAdapter : BaseZqAdapter<TravelEntity, BaseViewHolder>(R.layout.item_order_travel) {

    override fun convert(helper: BaseViewHolder, item: TravelEntity) {
        // Requests the image at the square avatar size before Glide loads it into the circular
        // view.
        val headUrl = HttpConfig.imgUrl(item.driverHeadurl, ImageSize.AVATAR.size, ImageSize.AVATAR.size)
        GlideManager.loadAvatar(headUrl, helper.V.findViewById<CircleImageView>(R.id.civ_travel_avatar))
        // Only the first character of driverName is kept, followed by 师傅; a null or empty name
        // throws here.
        helper.V.findViewById<TextView>(R.id.tv_travel_name).text = String.format("%s师傅", item.driverName!!.substring(0, 1))
        // startTime must match yyyy-MM-dd HH:mm:ss, or parse throws; the resulting epoch millis
        // are reformatted for the time label below.
        val date = fromDateFormat.parse(item.startTime).time
        helper.V.findViewById<ImageView>(R.id.iv_travel_sex).isSelected = item.isMan
        helper.V.findViewById<TextView>(R.id.tv_travel_num).text = item.plate
        helper.V.findViewById<TextView>(R.id.tv_travel_time).text = String.format("%s出发", toDateFormat.format(date))
        // Each endpoint reads city-area, e.g. startCity A with startArea B shows A-B.
        helper.V.findViewById<TextView>(R.id.tv_order_sta).text = String.format("%s-%s", item.startCity, item.startArea)
        helper.V.findViewById<TextView>(R.id.tv_order_end).text = String.format("%s-%s", item.endCity, item.endArea)

        helper.V.findViewById<TextView>(R.id.btn_travel_inv).setOnClickListener {
            // Uses the same 350 ms throttle on the shared clickSaveTime as TagAdapter, so a tap
            // soon after a tag tap is dropped as well.
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                onClickTravel(item)
            }
        }
    }

    /**
     * Both formats are created at construction, so they exist before any convert call even though
     * they are declared after it; Locale.CHINA keeps the parsing and the 月/日 output independent of
     * the device locale.
     */
    private val fromDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
    private val toDateFormat = SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA)

    abstract fun onClickTravel(item: TravelEntity)
}

/*
 * Lets the user pick a city or area and hands the chosen AreaEntity back to the caller as a
 * serialized activity result. Every edit of the search box reruns loadData, which filters
 * CacheData.mAreaList and groups the matches into AreaModel sections keyed by a character, sorted
 * by that character. The index bar scrolls to the first section whose uppercased key equals the
 * tapped letter. The located-area row uses MapManager's last location, and tapping it returns that
 * area only if CacheData accepts its city and area.
 */
package jb.cn.llu.android.module.common

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.expand.doOnTextChange
import cn.jb.ts.lib.map.MapManager
import cn.jb.ts.lib.module.BaseActivity
import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.utils.StringUtil
import cn.jb.ts.lib.utils.ToastUtils
import cn.jb.ts.lib.utils.life.NullableResult
import cn.jb.ts.lib.utils.life.RxActivityResult
import cn.jb.ts.lib.utils.life.transformSerializable

import com.baidu.location.BDLocation

import io.reactivex.Observable

import jb.cn.llu.android.R
import jb.cn.llu.android.config.CacheData
import jb.cn.llu.android.entity.common.AreaEntity
import jb.cn.llu.android.entity.common.AreaModel
import jb.cn.llu.android.module.adapter.AreaAdapter

import kotlinx.android.synthetic.main.activity_area.*

import android.content.Intent

class AreaActivity : BaseActivity() {

    /**
     * Located area; stays null unless the location has a city, a district and a province, and once
     * set it is never replaced.
     */
    private var mStaArea : AreaEntity? = null
    private var mSelCity : String= ""
    private var mUserInput: String= ""
    /**
     * Tapping any list entry returns that entity to the caller and closes the screen.
     */
    private val mAdapter : AreaAdapter= object : AreaAdapter() {
        override fun onItemClick(entity: AreaEntity) {
            RxActivityResult.exitWithSerializable(mActivity, entity)
        }

    }

    /**
     * A message with what == 1 shows the index bar; showLetter also posts its hide task here.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                indexBar.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Cities already added in the current loadData pass, so each city gets only one entry even
     * when it has many areas.
     */
    val citySet = mutableSetOf<String>()

    override fun getLayoutView(): Any = R.layout.activity_area

    override fun initView(state: Bundle?) {
        // Stays disabled until tryUpdateStaLocation builds mStaArea.
        ll_area_city.isEnabled = false
        ll_area_city.setOnClickListener {
            // Ignore repeated clicks within 350 ms
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                // With no located area, a toast is shown instead of returning a result.
                mStaArea?.let {
                    if (CacheData.checkValidAddress(it.city, it.area)) {
                        RxActivityResult.exitWithSerializable(mActivity, it)
                    }else{
                        ToastUtils.show(this, "该城市当前暂未开通服务，请选择其它城市")
                    }
                }?:let{
                    ToastUtils.show(
                        ContextUtils.getContext(),
                        "无效的位置信息"
                    )
                }
            }
        }
        doOnTextChange(cet_area_content) {
            mUserInput = it
            loadData()
        }
        rv_content.layoutManager = LinearLayoutManager(mContext)
        rv_content.adapter = mAdapter
        initLocationEvent()
        indexBar.setListener { letter ->
            showLetter(letter)
            val data = mAdapter.data
            for (index in 0 until data.size) {
                val model = data.get(index)
                // Section keys are compared uppercased, so a section keyed 'b' matches the letter
                // "B"; the header count is added because adapter positions include header views.
                if (model != null && TextUtils.equals(letter, String(charArrayOf(model.first)).toUpperCase())){
                    rv_content.scrollToPosition(index + mAdapter.headerLayoutCount)
                    break
                }
            }
        }
    }

    protected fun showLetter(letter: String) {
        selectedWord.visibility = View.VISIBLE
        selectedWord.text = letter
        // Dropping pending posts restarts the 1 s timer, so the letter stays visible until one
        // second after the last tap; this also drops any queued what == 1 message.
        mHandler.removeCallbacksAndMessages(null)
        mHandler.postDelayed({
                         selectedWord.visibility = View.GONE
        }, 1000L)
    }

    private fun initLocationEvent() {
        MapManager.mLocation?.let { tryUpdateStaLocation(it) }
    }

    private fun tryUpdateStaLocation(location: BDLocation) {
        if (mStaArea == null) {
            // Any missing field returns early, which leaves the row disabled.
            val city: String = location.city ?: return
            val area: String = location.district ?: return
            val prov: String = location.province ?: return
            mStaArea =  AreaEntity().also {
                it.area = area
                it.city = city
                it.province = prov
            }
            tv_area_city.text = String.format("%s-%s", city, area)
            ll_area_city.isEnabled = true
        }
    }

    override fun loadData() {
        super.loadData()
        mAdapter.isShowLabel  = StringUtil.isEmpty(cet_area_content.text.toString())
        val isQueryEmpty  = StringUtil.isEmpty(cet_area_content.text.toString())
        // Visibility changes only when it disagrees with the query state: the bar shows for an
        // empty query and hides while filtering.
        if ((indexBar.visibility == View.VISIBLE) != isQueryEmpty) {
            indexBar.visibility = if (isQueryEmpty) View.VISIBLE else View.GONE
        }

        citySet.clear()
        val map = mutableMapOf<Char, AreaModel>()
        for (datum in CacheData.mAreaList) {
            if (checkFilter(datum)){
                // With no selected city, entries are one per city and grouped by city character;
                // otherwise every matching area is grouped by its own area character.
                if(mSelCity.isEmpty()){
                    if (citySet.add(datum.city)){
                        val index = datum.cityCharCode
                        (map[index]?:AreaModel(index).also {
                            map[index] = it
                        }).apply { list.add(datum) }
                    }
                } else{
                    val index = datum.areaCharCode
                    (map[index]?:AreaModel(index).also {
                        map[index] = it
                    }).apply { list.add(datum) }
                }
            }
        }
        mAdapter.isShowArea = mSelCity.isNotEmpty()
        mAdapter.setNewData(map.values.toMutableList().also { list ->
            list.sortWith(Comparator { o1, o2 -> o1.first - o2.first })
        })
        showEmptyData()
    }

    override fun showEmptyData() {
        // Null or empty data falls through to the base empty view.
        if (mAdapter.data?.isNotEmpty() == true) {
            showContent()
        } else {
            super.showEmptyData()
        }
    }

    /**
     * An empty query passes every entity; otherwise, for example, the input "山" keeps an entity
     * only if its area, areaName or city contains "山". A non-empty mSelCity then also requires an
     * exact city match.
     */
    private fun checkFilter(entity: AreaEntity): Boolean {
        if (mUserInput.isNotEmpty() && !entity.area.contains(this.mUserInput)
            && !entity.areaName.contains(this.mUserInput)
            && !entity.city.contains(this.mUserInput)) {
            return false
        }
        if (mSelCity.isNotEmpty() && mSelCity != entity.city) {
            return false
        }
        return true
    }

    companion object {
        /**
         * Starts this screen for the given request code and maps the returned serializable extra
         * to an AreaEntity result.
         */
        fun start(act: BaseActivity, code: Int): Observable<NullableResult<AreaEntity>> {
            val intent = Intent(act, AreaActivity::class.java)
            return act.rxResult.startOnceForResult(intent, code).transformSerializable()
        }
    }
}

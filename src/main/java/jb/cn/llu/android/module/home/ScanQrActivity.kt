/*
 * Scans QR codes with the camera and returns the code text as an activity result once the server
 * confirms the trip can still be ordered. The caller uses start to get an Observable of that
 * string. Each read locks further reads and stops the camera. Non-numeric codes, failed lookups
 * and trips with no capacity restart the camera after a delay. A successful lookup stores the
 * fetched trip in the companion field before the screen exits.
 */
package jb.cn.llu.android.module.home

import android.content.Intent
import android.graphics.PointF
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import cn.jb.ts.lib.expand.SCREEN_W
import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.module.BaseActivity
import cn.jb.ts.lib.module.BaseCommActivity
import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.utils.DensityUtils
import cn.jb.ts.lib.utils.ToastUtils
import cn.jb.ts.lib.utils.life.RxActivityResult
import cn.jb.ts.lib.utils.life.transformString

import com.dlazaro66.qrcodereaderview.QRCodeReaderView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import jb.cn.llu.android.R
import jb.cn.llu.android.data.repository.TaxiRepository
import jb.cn.llu.android.entity.order.TravelDetailsEntity

import kotlinx.android.synthetic.main.activity_scan_qr.*

class ScanQrActivity : BaseActivity(), QRCodeReaderView.OnQRCodeReadListener {

    companion object {

        /**
         * Kept in the companion so the caller can read the fetched trip after this activity
         * finishes. It is written on every successful lookup, including trips that are rejected.
         */
        var mTravelEntity: TravelDetailsEntity? = null

        fun start(act: BaseCommActivity, rCode: Int): Observable<String> {
            val intent = Intent(act, ScanQrActivity::class.java)
            return act.rxResult.startOnceForResult(intent, rCode)
                    .transformString("")
        }

    }

    override fun getLayoutView(): Any {
        return R.layout.activity_scan_qr
    }


    override fun initView(state: Bundle?) {
        // Ignore repeated taps within 350 ms
        iv_back.setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                onBackPressed()
            }
        }
        qr_view.setOnQRCodeReadListener(this)
        qr_view.setQRDecodingEnabled(true)
        qr_view.setAutofocusInterval(2000L)
        qr_view.setTorchEnabled(true)
        qr_view.setFrontCamera()
        qr_view.setBackCamera()
        if (tv_qr_hint.visibility == View.VISIBLE) {
            tv_qr_hint.visibility = View.GONE
        }
        // Puts the hint a quarter of the screen width down, plus 16 dp. For example, with SCREEN_W
        // = 1080 and dip2px(16) = 48, the margin is 270 + 48 = 318.
        val topMargin = SCREEN_W / 4 + DensityUtils.dip2px(16)
        val params = tv_qr_hint.layoutParams
        if (params is ViewGroup.MarginLayoutParams) {
            // The layout is requested again only when the margin actually changes, which avoids an
            // extra layout pass.
            if (topMargin >= 0 && topMargin != params.topMargin) {
                params.topMargin = topMargin
                tv_qr_hint.requestLayout()
            }
        }
    }

    private var isLockScan = false

    override fun onQRCodeRead(text: String?, points: Array<out PointF>?) {
        // The lock drops reads the decoder keeps delivering while a code is being handled. A bound
        // timer releases it after 1500 ms.
        if (isLockScan) return
        isLockScan = true
        bindDestroy(Observable.timer(1500L, TimeUnit.MILLISECONDS))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    isLockScan = false
                }
        qr_view.stopCamera()
        // Only non-empty, all-digit text is treated as a trip id. "12345" goes to checkOrder,
        // while "ab12" or "" show a toast and restart scanning.
        if (text != null && text.isNotEmpty() && text.all { it.isDigit() }) {
            checkOrder(text)
        } else {
            ToastUtils.show(ContextUtils.getContext(), "无法识别的二维码")
            tryStartScan()
        }
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private var mTimeDis: Disposable? = null
    private fun tryStartScan() {
        // Any pending restart is disposed first, so overlapping failures leave only one camera
        // restart, which runs 1000 ms after the latest call.
        mTimeDis?.dispose()
        mTimeDis = bindDestroy(Observable.timer(1000L, TimeUnit.MILLISECONDS))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    qr_view.startCamera()
                }
    }

    private fun checkOrder(travelId: String) {
        showProgress("正在获取订单信息...")
        bindSub(TaxiRepository.obtainTravel(travelId),
                failure = {
                    tryStartScan()
                    dispatchFailure(it.error, it.msg)
                }
        ) {
            mTravelEntity = it
            // A trip is accepted only when num is positive. Then the id is returned as the result
            // and this screen closes. Otherwise the user is told the trip can no longer be ordered
            // and scanning resumes.
            if (it.num > 0) {
                RxActivityResult.exitWithValue(this, travelId)
            } else {
                ToastUtils.show(ContextUtils.getContext(), "该行程已无法下单")
                tryStartScan()
            }
        }
    }
}

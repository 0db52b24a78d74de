/*
 * Turns activity results into RxJava streams through a RxResultFragment kept under a fixed tag in
 * the activity's fragment manager. A caller either starts a screen with startOnceForResult, or
 * lets a library start it from resultFragment and listens with getResultOnce; both streams keep
 * only the first result whose request code matches and then complete. The started screen answers
 * through the exitWith helpers, which put the value under KEY_RESULT and finish with RESULT_OK.
 * The transform extensions read that extra back and give null or a default for any other result
 * code.
 */
package cn.jb.ts.lib.utils.life

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import java.io.Serializable

/**
 * Activity results as streams, through a headless fragment added to the activity.
 */
class RxActivityResult(private val act: FragmentActivity) {

    companion object {
        /** The extra that carries a screen's answer. */
        const val KEY_RESULT = "rx_result"
        /**
         * The fixed tag lets a later instance for the same activity find the fragment already
         * added instead of adding a second one.
         */
        private const val TAG = "rx_result_fragment"

        fun exitWithParcelable(act: Activity, value: Parcelable) = exitWith(act, Intent().putExtra(KEY_RESULT, value))

        fun exitWithSerializable(act: Activity, value: Serializable) = exitWith(act, Intent().putExtra(KEY_RESULT, value))

        fun exitWithValue(act: Activity, value: String) = exitWith(act, Intent().putExtra(KEY_RESULT, value))

        /**
         * setResult must come before finish, or the caller would not receive the data.
         */
        private fun exitWith(act: Activity, data: Intent) {
            act.setResult(Activity.RESULT_OK, data)
            act.finish()
        }
    }

    /**
     * Created on first use only, on the main thread, hence no locking; committing now rather than
     * later attaches the fragment before the first request is sent through it.
     */
    private val mFragment: RxResultFragment by lazy(LazyThreadSafetyMode.NONE) {
        val fm = act.supportFragmentManager
        fm.findFragmentByTag(TAG) as? RxResultFragment ?: RxResultFragment().also {
            fm.beginTransaction().add(it, TAG).commitNowAllowingStateLoss()
        }
    }

    /** For libraries that start the screen themselves; read the answer with getResultOnce. */
    val resultFragment: Fragment
        get() = mFragment

    /**
     * Starts the screen now and emits its one result.
     */
    fun startOnceForResult(intent: Intent, requestCode: Int): Observable<ActivityResult> =
        mFragment.request(intent, requestCode).filter { it.requestCode == requestCode }.take(1)

    /**
     * Starts nothing; it only waits on the fragment's result stream, so it must be subscribed
     * before the result arrives.
     */
    fun getResultOnce(requestCode: Int): Observable<ActivityResult> =
        mFragment.mResultSubject.filter { it.requestCode == requestCode }.take(1)
}

@Suppress("UNCHECKED_CAST", "DEPRECATION")
fun <T> Observable<ActivityResult>.transformParcelable(): Observable<NullableResult<T>> = map {
    NullableResult(if (it.isSuccess) it.data?.getParcelableExtra<Parcelable>(RxActivityResult.KEY_RESULT) as T? else null)
}

@Suppress("UNCHECKED_CAST", "DEPRECATION")
fun <T> Observable<ActivityResult>.transformSerializable(): Observable<NullableResult<T>> = map {
    NullableResult(if (it.isSuccess) it.data?.getSerializableExtra(RxActivityResult.KEY_RESULT) as T? else null)
}

fun Observable<ActivityResult>.transformString(default: String): Observable<String> = map {
    (if (it.isSuccess) it.data?.getStringExtra(RxActivityResult.KEY_RESULT) else null) ?: default
}

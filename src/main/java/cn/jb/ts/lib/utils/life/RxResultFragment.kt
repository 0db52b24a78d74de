/*
 * Launches activities for a result from a retained fragment and relays each onActivityResult
 * callback as an ActivityResult through one shared PublishSubject, which onDestroy completes.
 */
package cn.jb.ts.lib.utils.life

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

internal class RxResultFragment : Fragment() {

    internal val mResultSubject: PublishSubject<ActivityResult> by lazy(LazyThreadSafetyMode.NONE) {
        PublishSubject.create<ActivityResult>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    @Suppress("DEPRECATION")
    internal fun request(intent: Intent, requestCode: Int): Observable<ActivityResult> {
        startActivityForResult(intent, requestCode)
        // Every call returns the same subject, so a subscriber receives results for all request
        // codes and should filter by requestCode.
        return mResultSubject
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mResultSubject.onNext(ActivityResult(requestCode, resultCode, data))
    }

    override fun onDestroy() {
        super.onDestroy()
        mResultSubject.onComplete()
    }
}

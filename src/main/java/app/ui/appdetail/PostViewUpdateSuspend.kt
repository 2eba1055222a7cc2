/*
 * Starts the download of the fragment's app through MainActivity when the fragment's activity is
 * one. It then starts the progress polling loop on the main handler and posts a kind-1
 * ViewRunnable to the given view.
 */
package app.ui.appdetail

import android.view.View
import com.bravara.app.MainActivity
import com.bravara.app.ui.appdetail.AppDetailFragment
import kotlinx.coroutines.CoroutineScope

class PostViewUpdateSuspend(private val fragment: AppDetailFragment, private val view: View) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val activity = fragment.activity as? MainActivity
        if (activity != null) {
            activity.downloadApk(fragment.app)
        }

        fragment.mainHandler.post(fragment.downloadProgressRunnable)
        view.post(ViewRunnable(view, 1))
    }
}

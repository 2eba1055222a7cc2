package app.ui.appdetail

import android.view.View
import com.bravara.app.MainActivity
import kotlinx.coroutines.CoroutineScope

class PostViewUpdateSuspend(private val fragment: AppDetailFragment, private val view: View) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The activity callback runs only under MainActivity. The two posts below happen
        // regardless.
        val act = fragment.J() as? MainActivity
        if (act != null) {
            act.onAppDetailShown(fragment.app)
        }

        fragment.mainHandler.post(fragment.delayedHideTask)
        view.post(ViewRunnable(view, 1))
    }
}

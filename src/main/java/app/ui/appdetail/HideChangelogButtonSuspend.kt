/*
 * Hides the changelog button; the binding!! throws if the fragment's view binding is already null.
 */
package app.ui.appdetail

import android.view.View
import com.bravara.app.ui.appdetail.AppDetailFragment
import kotlinx.coroutines.CoroutineScope

class HideChangelogButtonSuspend(private val fragment: AppDetailFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.binding!!.btnChangelog?.visibility = View.GONE
    }
}

/*
 * Applies the changelog check's result on the main dispatcher. When visible is true, it shows the
 * button, routes clicks to the fragment's kind-2 click listener, adds scale feedback for touch and
 * focus, and sends right D-pad focus to the back button. Otherwise it hides the button. Each
 * binding!! access throws if the view is gone.
 */
package app.ui.appdetail

import android.view.View
import com.bravara.app.ui.appdetail.AppDetailFragment
import kotlinx.coroutines.CoroutineScope
import app.home.list.ScaleFocusListener
import app.home.list.ScaleTouchListener

class UpdateChangelogButtonSuspend(private val fragment: AppDetailFragment, private val visible: Boolean) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (visible) {
            fragment.binding!!.btnChangelog.visibility = View.VISIBLE
            fragment.binding!!.btnChangelog.setOnClickListener(AppDetailClickListener(fragment, 2))

            // Touch and focus feedback, and D-pad focus to the right
            fragment.binding!!.btnChangelog.apply {
                setOnTouchListener(ScaleTouchListener(4))
                setOnFocusChangeListener(ScaleFocusListener(4))
                nextFocusRightId = fragment.binding!!.btnBack.id
            }
        } else {
            fragment.binding!!.btnChangelog.visibility = View.GONE
        }
    }
}

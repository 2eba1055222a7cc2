/*
 * Runs the app-context startup task on the IO dispatcher with the fragment's context and suspends
 * until it finishes. requireContext throws if the fragment is not attached.
 */
package app.ui.appdetail

import com.bravara.app.ui.appdetail.AppDetailFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import startup.AppContextInitTask

class InitAppContextSuspend(private val fragment: AppDetailFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val context = fragment.requireContext()
        withContext(Dispatchers.IO, AppContextInitTask(context))
    }
}

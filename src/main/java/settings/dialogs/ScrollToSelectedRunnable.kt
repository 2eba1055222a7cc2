package settings.dialogs

import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.DialogLanguageBinding

/**
 * Brings the selected language row into view on TV. Kind 0 scrolls the list so the row is at the
 * top and posts kind 1, which runs after that layout and gives the row focus.
 */
class ScrollToSelectedRunnable(
    private val layoutManager: LinearLayoutManager,
    private val position: Int,
    private val binding: DialogLanguageBinding,
    private val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                layoutManager.scrollToPositionWithOffset(position, 0)
                // Posted to the list so kind 1 runs after the layout that this scroll triggers.
                // Before that layout the row's view may not exist.
                binding.recyclerLanguages.post(ScrollToSelectedRunnable(layoutManager, position, binding, 1))
            }
            else -> layoutManager.findViewByPosition(position)?.requestFocus()
        }
    }
}

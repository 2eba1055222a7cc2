package ui.base

import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Scrolls a horizontal row so its focused item sits in place again after a layout pass. mode 1
 * centres the focused item in the row (a row 1000 wide with a 200-wide item gives an offset of
 * 400); any other mode brings it to the start of the row. Nothing happens when no item of the
 * row has focus.
 */
class ScrollRunnable(
    private val mode: Int,
    private val layoutManager: LinearLayoutManager
) : Runnable {

    override fun run() {
        // focusedChild is the row's direct child that holds or contains focus.
        val focused = layoutManager.focusedChild ?: return
        val position = layoutManager.getPosition(focused)
        val offset = when (mode) {
            // Integer division. An item wider than the row gives a negative offset: row 1000 and
            // item 1200 give -100.
            1 -> (layoutManager.width - focused.width) / 2
            else -> 0
        }
        layoutManager.scrollToPositionWithOffset(position, offset)
    }
}

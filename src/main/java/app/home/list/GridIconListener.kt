/*
 * Coil listener for icon loads in grid tiles. When a load finishes, it compares the tile's icon
 * tag with the URL the load was started for. A mismatch means the tile now shows another item, so
 * the placeholder is restored. Start and cancel events do nothing.
 */
package app.home.list

import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.bravara.app.R

class GridIconListener(
    private val holder: AppGridViewHolder,
    private val iconTag: String,
    private val successHolder: AppGridViewHolder,
    private val successTag: String,
) : ImageRequest.Listener {
    override fun onStart(request: ImageRequest) = Unit

    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        // The view has been rebound to another item while loading
        if (successHolder.iconView.tag != successTag) {
            successHolder.iconView.setImageResource(R.drawable.placeholder_icon)
        }
    }

    override fun onError(request: ImageRequest, result: ErrorResult) {
        // A failed load gets the same tag check, using holder and iconTag in place of the success
        // pair.
        if (holder.iconView.tag != iconTag) {
            holder.iconView.setImageResource(R.drawable.placeholder_icon)
        }
    }

    override fun onCancel(request: ImageRequest) = Unit
}

/*
 * Sends the user from the category screen to one of two destinations when a view is clicked, using
 * the navigation controller of the fragment it holds.
 */
package category;

import android.view.View;

import com.bravara.app.R;
import com.bravara.app.ui.category.CategoryFragment;

import androidx.navigation.fragment.NavHostFragment;

public final class CategoryNavListener implements android.view.View.OnClickListener {
    public final int kind;
    public final CategoryFragment fragment;

    public CategoryNavListener(CategoryFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(android.view.View view) {
        // Kind 0 opens notifications; every other value, not just 1, opens settings.
        switch (this.kind) {
            case 0:
                NavHostFragment.findNavController(this.fragment).navigate(R.id.action_category_to_notifications, null, null);
                return;
            default:
                NavHostFragment.findNavController(this.fragment).navigate(R.id.action_category_to_settings, null, null);
                return;
        }
    }
}

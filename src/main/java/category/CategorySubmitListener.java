package category;

import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.X_2;

import com.bravara.app.model.CategoryResponse;
import com.bravara.app.ui.category.CategoryFragment;

import dialog.DialogHolder;
import strings.StringUtils;
import coroutines.CoroutineLauncher;

/**
 * Submits the text typed into a dialog for one category.
 */
public final class CategorySubmitListener implements android.view.View.OnClickListener {
    public final EditText editText;
    public final DialogHolder dialog;
    public final CategoryFragment fragment;
    public final CategoryResponse category;

    public CategorySubmitListener(EditText editText, DialogHolder dialog, CategoryFragment fragment, CategoryResponse categoryResponse) {
        this.editText = editText;
        this.dialog = dialog;
        this.fragment = fragment;
        this.category = categoryResponse;
    }

    @Override
    public final void onClick(android.view.View view) {
        // Whitespace around the input is trimmed, so padded input is checked the same as bare
        // input.
        String input = StringUtils.trim(this.editText.getText().toString()).toString();
        // The dialog closes before the check is launched. The work keeps going after the dialog is
        // gone.
        this.dialog.dismiss();
        CategoryFragment fragment = this.fragment;
        // Runs the check in a coroutine scope taken from the fragment, passing the category and
        // the trimmed input.
        CoroutineLauncher.launch(X_2.e(fragment.m()), null, new CategoryPinCheck(this.category, input, fragment, null), 3);
    }
}

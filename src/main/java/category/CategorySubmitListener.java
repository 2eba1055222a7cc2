/*
 * On click, reads a trimmed entry from a dialog's text field, closes the dialog, and starts a
 * coroutine that hands the category, the entry and the fragment to CategoryPinCheck.
 */
package category;

import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.LifecycleOwnerKt;

import com.bravara.app.model.CategoryResponse;
import com.bravara.app.ui.category.CategoryFragment;

import android.content.DialogInterface;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

public final class CategorySubmitListener implements android.view.View.OnClickListener {
    public final EditText editText;
    public final DialogInterface dialog;
    public final CategoryFragment fragment;
    public final CategoryResponse category;

    public CategorySubmitListener(EditText editText, DialogInterface dialog, CategoryFragment fragment, CategoryResponse category) {
        this.editText = editText;
        this.dialog = dialog;
        this.fragment = fragment;
        this.category = category;
    }

    @Override
    public final void onClick(android.view.View view) {
        // Trimming drops leading and trailing whitespace, so "  1234 " is passed on as "1234"; the
        // text is taken before the dialog is dismissed on the next line.
        String input = StringsKt.trim(this.editText.getText().toString()).toString();
        this.dialog.dismiss();
        CategoryFragment fragment = this.fragment;
        // The coroutine runs in the lifecycle scope of the fragment's view, so it is cancelled
        // when that view is destroyed rather than when the dialog closes.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new CategoryPinCheck(this.category, input, fragment).invoke(continuation));
    }
}

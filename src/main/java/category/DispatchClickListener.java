package category;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import dialog.DialogHolder;
import settings.dialogs.LanguageSelectAction;
import textfield.PasswordFieldHolder;
import textfield.SearchFieldHolder;
import textfield.ToggleActionHolder;

/**
 * A single click listener whose action on target depends on kind. The target must have the type
 * that kind expects, or the cast throws.
 */
public final class DispatchClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public DispatchClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((DialogHolder) this.target).dismiss();
                return;
            case 1:
                ((LanguageSelectAction) this.target).invoke();
                return;
            case 2:
                ((com.google.android.material.datepicker.o_2) this.target).U();
                throw null;
            case 3:
                SearchFieldHolder searchFieldHolder = (SearchFieldHolder) this.target;
                // Clearing the existing Editable keeps the same text object. The icon is then
                // refreshed to match the now empty field.
                if (searchFieldHolder.editText != null) {
                    Editable editableText = searchFieldHolder.editText.getText();
                    if (editableText != null) {
                        editableText.clear();
                    }
                    searchFieldHolder.refreshIconState();
                    return;
                }
                return;
            case 4:
                ((ToggleActionHolder) this.target).toggle();
                return;
            // Toggles password masking. The text is masked unless it is already masked, and a
            // field with no transformation method becomes masked.
            default:
                PasswordFieldHolder passwordFieldHolder = (PasswordFieldHolder) this.target;
                TextView textView = passwordFieldHolder.editText;
                if (textView != null) {
                    // The cursor end is saved because swapping the transformation method can move
                    // the cursor. It is -1 when there is no selection, and then nothing is
                    // restored.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView textView2 = passwordFieldHolder.editText;
                    if (textView2 == null || !(textView2.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        passwordFieldHolder.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        passwordFieldHolder.editText.setTransformationMethod(null);
                    }
                    if (selectionEnd >= 0) {
                        passwordFieldHolder.editText.setSelection(selectionEnd);
                    }
                    passwordFieldHolder.refreshIconState();
                    return;
                }
                return;
        }
    }

}

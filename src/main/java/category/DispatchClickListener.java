/*
 * Handles a click by acting on the target object in a way chosen by kind: closing a dialog,
 * running a language selection action, clearing a text input field, toggling a checkable view, or
 * switching whether a text field's content is masked. The target must be of the type its kind
 * casts to, or the click throws ClassCastException.
 */
package category;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import android.content.DialogInterface;
import settings.dialogs.LanguageSelectAction;
import com.google.android.material.textfield.TextInputLayout;
import android.widget.Checkable;

public final class DispatchClickListener implements View.OnClickListener {

    /**
     * Values 0, 1, 3 and 4 have their own branches; 2 and any other value take the default masking
     * toggle.
     */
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
                ((DialogInterface) this.target).dismiss();
                return;
            case 1:
                ((LanguageSelectAction) this.target).invoke();
                return;
            case 3:
                TextInputLayout searchFieldHolder = (TextInputLayout) this.target;
                // Without an edit text there is nothing to clear, and the end icon is left as it
                // is.
                if (searchFieldHolder.getEditText() != null) {
                    Editable editableText = searchFieldHolder.getEditText().getText();
                    if (editableText != null) {
                        editableText.clear();
                    }
                    // Updates the end icon's drawable state after the text is cleared.
                    searchFieldHolder.refreshEndIconDrawableState();
                    return;
                }
                return;
            case 4:
                ((Checkable) this.target).toggle();
                return;
            default:
                TextInputLayout passwordFieldHolder = (TextInputLayout) this.target;
                TextView textView = passwordFieldHolder.getEditText();
                if (textView != null) {
                    int selectionEnd = textView.getSelectionEnd();
                    TextView textView2 = passwordFieldHolder.getEditText();
                    // A field that is not masked, including one with no transformation at all,
                    // becomes masked; a masked one is shown in plain text by clearing the method.
                    if (textView2 == null || !(textView2.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        passwordFieldHolder.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        passwordFieldHolder.getEditText().setTransformationMethod(null);
                    }
                    // getSelectionEnd returns -1 when there is no selection, so restoring is
                    // skipped then; otherwise the cursor goes back to where it was before the
                    // switch.
                    if (selectionEnd >= 0) {
                        passwordFieldHolder.getEditText().setSelection(selectionEnd);
                    }
                    passwordFieldHolder.refreshEndIconDrawableState();
                    return;
                }
                return;
        }
    }

}

package app.input;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.inputmethod.InputConnectionCompat.OnCommitContentListener;
import androidx.core.view.inputmethod.InputContentInfoCompat;

/* Wraps an InputConnection so that committed content is first offered to a
   listener. On SDK 25 and above the InputContentInfo is wrapped before it is
   passed to the listener; content the listener does not handle goes on to
   the wrapped connection. */
public final class ContentCommitConnection extends InputConnectionWrapper {

	// Receives committed content before the wrapped connection does.
	public final OnCommitContentListener contentListener;

	public ContentCommitConnection(InputConnection target, OnCommitContentListener contentListener) {
		// Passing false makes the wrapper immutable, so setTarget cannot swap the target later.
		super(target, false);
		this.contentListener = contentListener;
	}

	@Override
	public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
		InputContentInfoCompat info = null;
		// For null content or below SDK 25, the listener receives null instead of a wrapped info.
		if (inputContentInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			InputContentInfoWrapper wrapper = new InputContentInfoWrapper(inputContentInfo);
			info = InputContentInfoCompat.wrap(wrapper.getInfoObject());
		}
		if (this.contentListener.onCommitContent(info, flags, opts)) {
			return true;
		}
		// Only reached when the listener returns false. The original, unwrapped InputContentInfo
		// is passed on.
		return super.commitContent(inputContentInfo, flags, opts);
	}
}

/*
 * Adapts a platform InputContentInfo to ContentInfoDelegate, forwarding each accessor to the
 * wrapped instance.
 */
package app.input;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

/* ContentInfoDelegate backed by an InputContentInfo. */
public final class InputContentInfoWrapper implements ContentInfoDelegate {

	// The wrapped InputContentInfo.
	public final InputContentInfo info;

	/**
	 * The argument is cast directly, so anything other than an InputContentInfo throws
	 * ClassCastException here.
	 */
	public InputContentInfoWrapper(Object inputContentInfo) {
		this.info = (InputContentInfo) inputContentInfo;
	}

	public InputContentInfoWrapper(Uri contentUri, ClipDescription description, Uri linkUri) {
		this.info = new InputContentInfo(contentUri, description, linkUri);
	}

	@Override
	public Uri getContentUri() {
		return this.info.getContentUri();
	}

	@Override
	public ClipDescription getDescription() {
		return this.info.getDescription();
	}

	@Override
	public Uri getLinkUri() {
		return this.info.getLinkUri();
	}

	@Override
	public void requestPermission() {
		this.info.requestPermission();
	}

	/**
	 * Returns the wrapped instance itself, which ContentCommitConnection hands to
	 * InputContentInfoCompat.wrap.
	 */
	@Override
	public Object getInfoObject() {
		return this.info;
	}
}

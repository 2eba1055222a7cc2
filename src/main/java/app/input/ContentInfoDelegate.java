package app.input;

import android.content.ClipDescription;
import android.net.Uri;

/* Accessors for committed content: its URIs, description and permission request,
   plus access to the underlying object. */
public interface ContentInfoDelegate {
	/* Returns the content URI. */
	Uri getContentUri();

	/* Returns the ClipDescription accompanying the content. */
	ClipDescription getDescription();

	/* Returns the link URI attached to the content. */
	Uri getLinkUri();

	/* Requests permission to access the content URI. */
	void requestPermission();

	/* Returns the underlying content object. */
	Object getInfoObject();
}

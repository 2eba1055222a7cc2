package font.loader;

import android.graphics.Typeface;

/**
 * Outcome of FontLoader.getFontSync: a loaded typeface with result 0, or no typeface and the
 * non-zero status code that stopped the load.
 */
public final class FontResult {

    public final Typeface typeface;
    public final int result;

    /**
     * Success: result is always 0 here, and callers tell success from failure by result.
     */
    public FontResult(Typeface typeface) {
        this.typeface = typeface;
        this.result = 0;
    }

    /**
     * Failure: typeface is always null here, and result carries the status that stopped the load.
     */
    public FontResult(int result) {
        this.typeface = null;
        this.result = result;
    }
}

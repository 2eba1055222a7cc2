/*
 * Loads typefaces from a downloadable-font provider through FontsContractCompat and keeps
 * successful results in a shared LRU cache keyed by a string, so repeated requests for the same
 * key skip the provider. getFontSync fetches on the calling thread and wraps either a typeface or
 * an integer status in FontResult, while buildRequestKey forms the key from a request list and a
 * style. A single-thread background executor, a lock object and a map of pending requests are held
 * as shared static state.
 */
package font.loader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Trace;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontsContractCompat.FontFamilyResult;
import androidx.core.os.TraceCompat;
import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.core.provider.FontsContractCompat.FontInfo;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class FontLoader {

    /**
     * Holds at most 16 typefaces; when it is full, the least recently used entry is evicted.
     */
    public static final LruCache fontCache = new LruCache(16);
    public static final ThreadPoolExecutor fontExecutor;
    public static final Object lock = new Object();
    public static final SimpleArrayMap pendingRequests = new SimpleArrayMap(0);

    static {
        int maxPoolSize = 1;
        BackgroundThreadFactory threadFactory = new BackgroundThreadFactory();
        // With 0 core threads, at most 1 thread and an unbounded queue, tasks run one at a time in
        // submission order on a thread from BackgroundThreadFactory.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                0,
                maxPoolSize,
                10000,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque(),
                threadFactory
        );
        // The idle worker ends after 10000 ms without work, so no thread stays alive between
        // bursts of requests.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        fontExecutor = threadPoolExecutor;
    }

    /**
     * Returns a cached typeface for the key when present. Otherwise it loads one and returns either
     * a typeface or a status code: -1 if the provider package is not found, -2 or -3 on provider
     * failure, 1 if the first font list is empty, or a font's own non-zero code.
     */
    public static FontResult getFontSync(String key, Context context, List requests, int style) {
        LruCache lruCache = fontCache;
        // Closed by the outer finally, so the trace section ends on every return path, including a
        // cache hit.
        TraceCompat.beginSection("getFontSync");
        try {
            Typeface cachedTypeface = (Typeface) lruCache.get(key);
            if (cachedTypeface != null) {
                return new FontResult(cachedTypeface);
            }
            FontFamilyResult familyResult;
            try {
                // Only the first FontRequest is fetched; an empty list throws
                // IndexOutOfBoundsException here.
                familyResult = FontsContractCompat.fetchFonts(context, null, (FontRequest) requests.get(0));
            } catch (PackageManager.NameNotFoundException e) {
                return new FontResult(-1);
            }
            // The font array is wrapped in a one-element list, so fonts.get(0) below is that
            // array.
            List fonts = Collections.singletonList(familyResult.getFonts());
            int status = familyResult.getStatusCode();
            // Provider status 0 goes on to check each font, 1 becomes -2, and any other value
            // becomes -3. Fonts with codes 0, 3, -1 give 3, because the loop stops at the first
            // non-zero code; codes 0, -5 give -3.
            switch (status) {
                case 0:
                    FontInfo[] fontInfoArr = (FontInfo[]) fonts.get(0);
                    if (fontInfoArr != null && fontInfoArr.length != 0) {
                        status = 0;
                        // The first non-zero result code decides; negative codes map to -3
                        for (FontInfo fontInfo : fontInfoArr) {
                            int resultCode = fontInfo.getResultCode();
                            if (resultCode != 0) {
                                if (resultCode < 0) {
                                    status = -3;
                                } else {
                                    status = resultCode;
                                }
                                break;
                            }
                        }
                    } else {
                        status = 1;
                    }
                    break;
                case 1:
                    status = -2;
                    break;
                default:
                    status = -3;
            }
            if (status != 0) {
                return new FontResult(status);
            }
            Typeface typeface;
            FontInfo[] fontInfos = (FontInfo[]) fonts.get(0);
            TraceCompat.beginSection("TypefaceCompat.createFromFontInfo");
            try {
                typeface = TypefaceCompat.createFromFontInfo(context, null, fontInfos, style);
            } finally {
                Trace.endSection();
            }
            // A null typeface returns -3 and is not cached, so the next call for the same key asks
            // the provider again.
            if (typeface != null) {
                lruCache.put(key, typeface);
                return new FontResult(typeface);
            }
            return new FontResult(-3);
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Joins each identifier with style and separates items with ";". For identifiers "a", "b" and style =
     * 400 this gives "a-400;b-400". An empty list gives "".
     */
    public static String buildRequestKey(List requests, int style) {
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < requests.size(); index++) {
            sb.append(((FontRequest) requests.get(index)).getIdentifier());
            sb.append("-");
            sb.append(style);
            int next = index + 1;
            if (next < requests.size()) {
                sb.append(";");
            }
        }
        return sb.toString();
    }
}

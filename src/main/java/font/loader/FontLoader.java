package font.loader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Trace;

import typeface.TypefaceCompatProvider;
import result.FontFamilyResult;
import typefaceimpl.ResultUtils;
import tracing.BundleUtils;
import collection.FontCache;
import collection.PendingRequests;

import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Resolves typefaces from a font provider, caches them by request key, and owns the single
 * background thread used for provider loads.
 */
public abstract class FontLoader {

    public static final FontCache fontCache = new FontCache(16);
    public static final ThreadPoolExecutor fontExecutor;
    public static final Object lock = new Object();
    public static final PendingRequests pendingRequests = new PendingRequests(0);

    static {
        // Core size 0 with an unbounded queue means tasks queue up and at most one worker ever
        // runs, so loads are serial.
        int maxPoolSize = 1;
        BackgroundThreadFactory threadFactory = new BackgroundThreadFactory();
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                0,
                maxPoolSize,
                10000,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque(),
                threadFactory
        );
        // The idle worker exits after 10000 ms, so no thread lingers once loading stops.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        fontExecutor = threadPoolExecutor;
    }

    /**
     * Returns a cached typeface for key s when present. Otherwise it loads one and returns either
     * a typeface or a status code: -1 if the provider package is not found, -2 or -3 on provider
     * failure, 1 if the first font list is empty, or a font's own non-zero code.
     */
    public static FontResult getFontSync(String s, Context context, List list, int i) {
        FontCache lruCache = fontCache;
        BundleUtils.beginSection("getFontSync");
        try {
            Typeface cachedTypeface = (Typeface) lruCache.get(s);
            if (cachedTypeface != null) {
                return new FontResult(cachedTypeface);
            }
            FontFamilyResult familyResult;
            try {
                familyResult = FontProvider.getFontFamilyResult(context, list);
            } catch (PackageManager.NameNotFoundException e) {
                return new FontResult(-1);
            }
            List fonts = (List) familyResult.fonts;
            int status = familyResult.statusCode;
            // Provider status 0 means "fetched", but each font still carries its own result code.
            // Status 1 becomes -2, and any other status becomes -3.
            switch (status) {
                case 0:
                    ActionHolder[] fontInfoArr = (ActionHolder[]) fonts.get(0);
                    if (fontInfoArr != null && fontInfoArr.length != 0) {
                        status = 0;
                        // The first non-zero result code decides; negative codes map to -3
                        for (ActionHolder fontInfo : fontInfoArr) {
                            int resultCode = fontInfo.resultCode;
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
            // Fallback across several font lists needs API 29 or later. On older devices only the
            // first list is used.
            if (fonts.size() > 1 && Build.VERSION.SDK_INT >= 29) {
                ResultUtils impl = TypefaceCompatProvider.impl;
                BundleUtils.beginSection("TypefaceCompat.createFromFontInfoWithFallback");
                try {
                    typeface = TypefaceCompatProvider.impl.createFromFontInfoWithFallback(context, fonts, i);
                } finally {
                    Trace.endSection();
                }
            } else {
                ActionHolder[] fontInfos = (ActionHolder[]) fonts.get(0);
                ResultUtils impl = TypefaceCompatProvider.impl;
                BundleUtils.beginSection("TypefaceCompat.createFromFontInfo");
                try {
                    typeface = TypefaceCompatProvider.impl.createFromFontInfo(context, fontInfos, i);
                } finally {
                    Trace.endSection();
                }
            }
            // A null typeface is never cached, so the next call for the same key retries the
            // provider.
            if (typeface != null) {
                lruCache.put(s, typeface);
                return new FontResult(typeface);
            }
            return new FontResult(-3);
        } finally {
            // Closes the getFontSync section on every return path. The inner sections are closed
            // in their own finally blocks.
            Trace.endSection();
        }
    }

    /**
     * Joins each identifier with i and separates items with ";". For identifiers "a", "b" and i =
     * 400 this gives "a-400;b-400". An empty list gives "".
     */
    public static String buildRequestKey(List list, int i) {
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < list.size(); index++) {
            sb.append(((FontRequestItem) list.get(index)).identifier);
            sb.append("-");
            sb.append(i);
            int next = index + 1;
            if (next < list.size()) {
                sb.append(";");
            }
        }
        return sb.toString();
    }
}

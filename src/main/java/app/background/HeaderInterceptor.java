package app.background;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Request.Builder;
import okhttp3.Response;
import okhttp3.Interceptor.Chain;
import kotlin.text.StringsKt;


/**
 * Mode 0 adds browser-like image headers (and a Referer for pxfuel.com);
 * any other mode retries a 403 from pxfuel.com once with a Referer.
 */
public final class HeaderInterceptor implements Interceptor {
    public final int mode;

    @Override // okhttp3.Interceptor
    public final Response intercept(Chain chain) throws java.io.IOException {
        switch (mode) {
            case 0:
                Request originalRequest = chain.request();
                String host = originalRequest.url().host();
                Builder newRequestBuilder = originalRequest.newBuilder();
                // header() replaces any existing value of the same name rather than appending a
                // second one.
                newRequestBuilder.header("User-Agent", "Mozilla/5.0 (Linux; Android 12; TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36");
                newRequestBuilder.header("Accept", "image/avif,image/webp,image/apng,image/*,*/*;q=0.8");
                if (StringsKt.contains(host, "pxfuel.com", false)) {
                    newRequestBuilder.header("Referer", "https://pxfuel.com/");
                }
                return chain.proceed(newRequestBuilder.build());
            default:
                Request originalRequest2 = chain.request();
                String host2 = originalRequest2.url().host();
                Response response = chain.proceed(originalRequest2);
                if (response.code() == 403 && StringsKt.contains(host2, "pxfuel.com", false)) {
                    // The marker header keeps the retry from happening more than once
                    String headerValue = originalRequest2.header("X-RefRetry");
                    if (headerValue != null) {
                        return response;
                    }
                    // The first response is closed before the retry so that its body and
                    // connection are released; returning without closing it would leak them.
                    response.close();
                    Builder retryBuilder = originalRequest2.newBuilder();
                    retryBuilder.header("Referer", "https://pxfuel.com/");
                    retryBuilder.header("X-RefRetry", "1");
                    return chain.proceed(retryBuilder.build());
                }
                // Codes other than 403, and 403s from other hosts, pass through untouched.
                return response;
        }
    }

    public HeaderInterceptor(int mode) {
        this.mode = mode;
    }
}

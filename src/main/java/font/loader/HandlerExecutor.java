/*
 * Runs submitted tasks by posting them to a Handler, which is the main thread's unless one is
 * passed in. Kind 0 reports a refused post by throwing RejectedExecutionException, while any other
 * kind ignores it.
 */
package font.loader;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class HandlerExecutor implements Executor {

    public final int kind;
    public final Handler handler;

    public HandlerExecutor(int kind) {
        this.kind = kind;
        Handler handler = new Handler(Looper.getMainLooper());
        this.handler = handler;
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (this.kind) {
            case 0:
                // Forces a NullPointerException for a null task before anything is posted.
                runnable.getClass();
                if (!this.handler.post(runnable)) {
                    throw new RejectedExecutionException(this.handler + " is shutting down");
                }
                return;
            case 1:
                this.handler.post(runnable);
                return;
            default:
                this.handler.post(runnable);
                return;
        }
    }

    /**
     * Always uses kind 0, so a failed post to this handler throws.
     */
    public HandlerExecutor(Handler handler) {
        this.kind = 0;
        this.handler = handler;
    }
}

package font.loader;

import android.os.Handler;

import androidx.core.util.Consumer;

import java.util.concurrent.Callable;

/**
 * A Runnable whose job depends on kind, with host, owner and payload holding different types for
 * each kind.
 */
public final class TaskRunnable implements Runnable {

    public final int kind;
    public Object host;
    public Object owner;
    public Object payload;

    public TaskRunnable() {
        this.kind = 0;
    }

    @Override
    public final void run() {
        Object obj;
        switch (this.kind) {
            case 0:
                // Any exception from call() is swallowed, so the callback then receives null
                // instead of a result.
                Object objectCall = null;
                try {
                    objectCall = ((Callable) this.owner).call();
                    obj = objectCall;
                } catch (Exception e) {
                    obj = objectCall;
                }
                final Object result = obj;
                ((Handler) this.host).post(() -> ((Consumer) this.payload).accept(result));
                return;
            default:
                return;
        }
    }
}

/*
 * Calls the Callable held in owner and posts its result to the Handler in host, where the Consumer
 * in payload receives it. The constructor sets only kind, to 0, so these three fields must be
 * assigned before run.
 */
package font.loader;

import android.os.Handler;

import androidx.core.util.Consumer;

import java.util.concurrent.Callable;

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
        Object value;
        switch (this.kind) {
            case 0:
                Object callResult = null;
                try {
                    callResult = ((Callable) this.owner).call();
                    value = callResult;
                } catch (Exception e) {
                    // If call throws, the exception is dropped and null is delivered to the
                    // consumer.
                    value = callResult;
                }
                final Object result = value;
                ((Handler) this.host).post(() -> ((Consumer) this.payload).accept(result));
                return;
            default:
                return;
        }
    }
}

package font.loader;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

/**
 * Makes FontLoader's worker thread: named "fonts-androidx" and run at background priority.
 */
public final class BackgroundThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(() -> {
            // Set inside the new thread because setThreadPriority changes the calling thread.
            // Calling it in newThread would lower the caller instead.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            runnable.run();
        }, "fonts-androidx");
    }
}

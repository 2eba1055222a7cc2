/*
 * Runnable that hands a downloaded APK file to the activity's installApk when it runs, or shows a
 * short file-not-found toast when the file is missing. Existence is checked at run time, not when
 * the runnable is built.
 */
package app.background;

import android.widget.Toast;

import com.bravara.app.AppResourceIds;
import com.bravara.app.MainActivity;

import java.io.File;

public final class FileOpener implements Runnable {
    public final MainActivity activity;

    public final int mode;
    public final File file;

    public FileOpener(File file, MainActivity activity, int mode) {
        this.mode = mode;
        this.file = file;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Both branches give the same outcome; mode only changes the order of the existence test.
        switch (this.mode) {
            case 0:
                if (!file.exists()) {
                    Toast.makeText(activity, activity.getString(AppResourceIds.string.download_failed_file_not_found), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    activity.installApk(file);
                    return;
                }
            default:
                if (file.exists()) {
                    activity.installApk(file);
                    return;
                } else {
                    Toast.makeText(activity, activity.getString(AppResourceIds.string.download_failed_file_not_found), Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}

/*
 * Static helpers that each wrap one platform or JDK call, so callers get a one-line entry point.
 * They cover notification channel setup, job battery constraints, symbolic links, ISO timestamp
 * parsing and special method handles.
 */
package app.background;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;

import api.AuthApi;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;

public abstract class PlatformUtils {
    public static void describeChannel(NotificationChannel ch) { ch.setDescription("Notifications for new apps and updates"); }
    /**
     * The channel is created with high importance; nothing is registered with the
     * NotificationManager here.
     */
    public static NotificationChannel createNotificationChannel() { return new NotificationChannel("bravara_notifications", "BravaRa Notifications", NotificationManager.IMPORTANCE_HIGH); }
    public static void setBatteryNotLowRequired(JobInfo.Builder builder, boolean required) { builder.setRequiresBatteryNotLow(required); }
    /**
     * Checked exceptions such as IOException leave this method unchecked through sneakyThrow. The
     * throw keyword only satisfies the compiler, since sneakyThrow never returns normally.
     */
    public static void createSymlink(Path link, Path target, FileAttribute<?>[] attrs) { try { Files.createSymbolicLink(link, target, attrs); } catch (Throwable th) { throw sneakyThrow(th); } }
    /**
     * The text must carry a zone offset; input without one throws DateTimeParseException.
     */
    public static OffsetDateTime parseIsoDateTime(String text) { return OffsetDateTime.parse(text, DateTimeFormatter.ISO_OFFSET_DATE_TIME); }
    /**
     * unreflectSpecial binds the exact implementation in method and skips overrides, with AuthApi
     * as the calling class. The lookup needs private access to AuthApi, or IllegalAccessException
     * is thrown.
     */
    public static MethodHandle specialMethodHandle(MethodHandles.Lookup lookup, Method method) throws IllegalAccessException { return lookup.unreflectSpecial(method, AuthApi.class); }
    public static void doNothing() {}
    // Rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T { throw (T) thrown; }
}

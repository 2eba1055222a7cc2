/*
 * Coroutine body that attaches a bitmap large icon to a prepared notification builder and posts
 * the result under the notification item's id. create rebinds the captured builder, drawable,
 * manager and item to a new continuation. invoke runs that copy with Unit, and invokeSuspend
 * finishes in one step.
 */
package app.background;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bravara.app.model.NotificationItem;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import androidx.core.app.NotificationCompat;
import kotlinx.coroutines.CoroutineScope;

public final class PostIconNotificationCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final NotificationCompat.Builder builder;
    public final Drawable drawable;
    public final NotificationManager manager;
    public final NotificationItem notificationItem;

    public PostIconNotificationCoroutine(NotificationCompat.Builder notificationBuilder, Drawable drawable, NotificationManager notificationManager, NotificationItem notificationItem, Continuation continuation) {
        super(2, continuation);
        this.builder = notificationBuilder;
        this.drawable = drawable;
        this.manager = notificationManager;
        this.notificationItem = notificationItem;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new PostIconNotificationCoroutine(this.builder, this.drawable, this.manager, this.notificationItem, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((PostIconNotificationCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The drawable must be a BitmapDrawable: a vector or other drawable throws
        // ClassCastException, and a null one throws NullPointerException.
        Bitmap bitmap = ((BitmapDrawable) this.drawable).getBitmap();
        NotificationCompat.Builder notificationBuilder = this.builder;
        // This mutates the shared builder, so any later build() from it also carries this icon.
        notificationBuilder.setLargeIcon(bitmap);
        int id = this.notificationItem.getId();
        Notification notification = notificationBuilder.build();
        // Posting with an id that is already showing replaces that notification instead of adding
        // a second one.
        this.manager.notify(id, notification);
        return Unit.INSTANCE;
    }
}

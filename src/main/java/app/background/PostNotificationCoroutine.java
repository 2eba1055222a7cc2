/*
 * Coroutine body that builds a notification from a prepared builder and posts it under the
 * notification item's id. create copies the manager, item and builder into an instance bound to
 * the new continuation. invoke runs that copy's invokeSuspend with Unit, which completes without
 * suspending.
 */
package app.background;

import android.app.Notification;
import android.app.NotificationManager;

import com.bravara.app.model.NotificationItem;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import androidx.core.app.NotificationCompat;
import kotlinx.coroutines.CoroutineScope;

public final class PostNotificationCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final NotificationCompat.Builder builder;
    public final NotificationManager manager;
    public final NotificationItem notificationItem;

    public PostNotificationCoroutine(NotificationManager notificationManager, NotificationItem notificationItem, NotificationCompat.Builder notificationBuilder, Continuation continuation) {
        super(2, continuation);
        this.manager = notificationManager;
        this.notificationItem = notificationItem;
        this.builder = notificationBuilder;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new PostNotificationCoroutine(this.manager, this.notificationItem, this.builder, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((PostNotificationCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume value is rethrown here, so nothing is posted after a failure.
        ResultKt.throwOnFailure(result);
        NotificationManager notificationManager = this.manager;
        int id = this.notificationItem.getId();
        Notification notification = this.builder.build();
        // The item id is the notification id, so a second post with the same id updates the shown
        // notification rather than stacking another.
        notificationManager.notify(id, notification);
        return Unit.INSTANCE;
    }
}

/*
 * Coroutine body that rebuilds a notification from its builder and posts it again under the
 * notification item's id, so an existing notification with that id is updated in place. create
 * binds the captured manager, item and builder to a new continuation. invoke runs that copy's
 * invokeSuspend with Unit in a single step.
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

public final class RepostNotificationCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final NotificationCompat.Builder builder;
    public final NotificationManager manager;
    public final NotificationItem notificationItem;

    public RepostNotificationCoroutine(NotificationManager notificationManager, NotificationItem notificationItem, NotificationCompat.Builder notificationBuilder, Continuation continuation) {
        super(2, continuation);
        this.manager = notificationManager;
        this.notificationItem = notificationItem;
        this.builder = notificationBuilder;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new RepostNotificationCoroutine(this.manager, this.notificationItem, this.builder, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((RepostNotificationCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        NotificationManager notificationManager = this.manager;
        int id = this.notificationItem.getId();
        // build() is called afresh on each run, so changes made to the builder since the last post
        // appear in the reposted notification.
        Notification notification = this.builder.build();
        notificationManager.notify(id, notification);
        return Unit.INSTANCE;
    }
}

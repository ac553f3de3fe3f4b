package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotificationActionReceiverTest {

    @Test
    public void notificationActionsReachTheReceiverThroughTheManifest() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(NotificationActionReceiver.ACTION_MESSAGE_NEWARRIVAL_SELECTED);
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        assertEquals(NotificationActionReceiver.class.getName(), receivers.get(0).activityInfo.name);
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theAlarmsBroadcastTargetsARegisteredReceiver() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName alarm = new ComponentName(context, AlarmReceiver.class);
        assertEquals(AlarmReceiver.class.getName(), context.getPackageManager().getReceiverInfo(alarm, 0).name);
        new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class).setAction("check"));
    }
}

package standin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Stand-in for Android's delivery of the current sticky broadcast to a receiver that registers for
 * it: the system posts it to the main thread after registerReceiver has returned, and drops it if
 * the receiver is unregistered by then, where Robolectric calls onReceive inside registerReceiver.
 * Registered for the runs in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowStickyLater extends ShadowContextImpl {

    @RealObject
    private Context realContext;

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Intent sticky = super.registerReceiver(null, filter);
        if (receiver == null || sticky == null) return super.registerReceiver(receiver, filter);
        Map<String, Intent> stickyIntents = ReflectionHelpers.getField(
                Shadow.extract(ShadowInstrumentation.getInstrumentation()), "stickyIntents");
        stickyIntents.remove(sticky.getAction());
        super.registerReceiver(receiver, filter);
        stickyIntents.put(sticky.getAction(), sticky);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ShadowApplication.Wrapper registered : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                if (registered.broadcastReceiver == receiver) {
                    receiver.onReceive(realContext, sticky);
                    return;
                }
            }
        });
        return sticky;
    }
}

package app.video;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import android.app.Application;
import android.util.Log;

import com.lorlevex.picaaland.lib.data.CombinedVideoGroup;
import com.lorlevex.picaaland.lib.data.TimingType;

import java.util.Iterator;

import kotlin.jvm.functions.Function2;
import expo.modules.core.interfaces.ApplicationLifecycleListener;

import app.cache.AppContextHolder;

/**
 * Lifecycle hook that routes device-state receiver events to the listeners held by
 * VideoEventModule.
 */
public final class DeviceStateLifecycleListener implements ApplicationLifecycleListener {
    private app.cache.DeviceStateReceiver receiver;

    // Forwards a receiver event to every registered listener.
    private static final Unit dispatchEvent(TimingType type, CombinedVideoGroup video) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(video, "video");
        String name = video.getName();
        Log.d("DeviceStateReceiver", "Event triggered: " + type + " for video: " + name);

        // The listener set is fetched on every event, so listeners added after registration still
        // receive events.
        Iterator it = VideoEventModule.Companion.getListeners().iterator();
        while (it.hasNext()) {
            Function2 eventListener = (Function2) it.next();
            eventListener.invoke(type, video);
        }
        return Unit.INSTANCE;
    }

    @Override
    public void onCreate(Application application) {
        // The interface's default onCreate runs before this class's own setup.
        ApplicationLifecycleListener.super.onCreate(application);
        AppContextHolder.INSTANCE.init(application.getApplicationContext());

        // Create the receiver once and register it with the application context.
        app.cache.DeviceStateReceiver receiver = this.receiver;
        if (receiver == null) {
            receiver = new app.cache.DeviceStateReceiver((type, video) -> dispatchEvent(type, video));
            this.receiver = receiver;
        }

        // register runs on every call of onCreate, even when the receiver already existed.
        receiver.register(application.getApplicationContext());
    }
}

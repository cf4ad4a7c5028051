package app.video;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.lorlevex.picaaland.lib.data.CombinedVideoGroup;
import com.lorlevex.picaaland.lib.data.TimingType;

import java.util.Iterator;
import java.util.Set;

import kotlin.jvm.functions.Function2;
import expo.modules.core.interfaces.ApplicationLifecycleListener;

import app.cache.AppContextHolder;

/**
 * Lifecycle hook that routes device-state receiver events to the listeners held by
 * VideoEventModule.
 */
public final class DeviceStateLifecycleListener implements ApplicationLifecycleListener {
    private app.cache.DeviceStateReceiver manager;

    // Forwards a receiver event to every registered listener.
    private static final Unit dispatchEvent(TimingType type, CombinedVideoGroup video) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(video, "video");
        String name = video.getName();
        Log.d("DeviceStateReceiver", "Event triggered: " + type + " for video: " + name);

        // The listener set is fetched on every event, so listeners added after registration still
        // receive events.
        Iterator it = ((Set) VideoEventModule.Companion.getListeners()).iterator();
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
        app.cache.DeviceStateReceiver managerInstance = this.manager;
        if (managerInstance == null) {
            managerInstance = new app.cache.DeviceStateReceiver(
                    (type, video) -> dispatchEvent((TimingType) type, (CombinedVideoGroup) video));
            this.manager = managerInstance;
        }

        Context appContext = application.getApplicationContext();
        // register runs on every call of onCreate, even when the receiver already existed.
        managerInstance.register(appContext);
    }
}

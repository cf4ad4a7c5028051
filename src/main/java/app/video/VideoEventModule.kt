/*
 * Exposes a module named LorlevexVideoEvent to JavaScript. While an instance exists, its lambda
 * sits in the shared companion set. Each call of that lambda sends the timing type's value and the
 * group as an onSpecialVideo event.
 */
package app.video

import com.lorlevex.picaaland.lib.data.CombinedVideoGroup
import com.lorlevex.picaaland.lib.data.TimingType
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Sends the special videos that device-state events pick (DeviceStateLifecycleListener) to
 * JavaScript while the module lives.
 */
class VideoEventModule : Module() {
    private val listener: (TimingType, CombinedVideoGroup) -> Unit = { type, group ->
        sendEvent(EVENT_NAME, mapOf("type" to type.value, "group" to group))
    }

    override fun definition() = ModuleDefinition {
        Name("LorlevexVideoEvent")

        Events(EVENT_NAME)

        OnCreate {
            listeners.add(listener)
        }

        OnDestroy {
            listeners.remove(listener)
        }
    }

    companion object {
        const val EVENT_NAME = "onSpecialVideo"

        /**
         * Iterating a CopyOnWriteArraySet walks a snapshot, so modules can add or remove
         * themselves while a send is running.
         */
        val listeners: MutableSet<(TimingType, CombinedVideoGroup) -> Unit> = CopyOnWriteArraySet()
    }
}

package wallpaper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * The wallpaper service's lifecycle: created, resumed while shown, paused (started) while hidden,
 * and destroyed. Calls must come on the main thread.
 */
class VideoController(owner: LifecycleOwner) {
    private val registry = LifecycleRegistry(owner)

    val lifecycle: Lifecycle
        get() = registry

    fun create() {
        registry.currentState = Lifecycle.State.CREATED
    }

    fun show() {
        registry.currentState = Lifecycle.State.RESUMED
    }

    fun hide() {
        registry.currentState = Lifecycle.State.STARTED
    }

    fun destroy() {
        registry.currentState = Lifecycle.State.DESTROYED
    }
}

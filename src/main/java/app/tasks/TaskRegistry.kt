package app.tasks

import android.util.SparseArray
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.UiThreadUtil
import java.lang.ref.WeakReference
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicInteger

/**
 * Tracks active tasks for a ReactContext and notifies listeners
 * when a task is deactivated.
 */
class TaskRegistry private constructor(context: ReactContext) {
    /**
     * Weak reference to the ReactContext.
     * Uses WeakReference to prevent memory leaks when the context is destroyed.
     */
    private val contextRef = WeakReference(context)

    /**
     * Set of listeners that receive notifications about task state changes.
     */
    private val listeners = CopyOnWriteArraySet<TaskListener>()

    /**
     * Thread-safe counter, starting at zero.
     */
    private val counter = AtomicInteger(0)

    /**
     * Thread-safe set of currently tracked task IDs.
     * Used to determine if any tasks are active at a given point in time.
     */
    private val activeIds = CopyOnWriteArraySet<Int>()

    /**
     * Thread-safe map of task IDs to their configuration.
     */
    private val taskConfigs = ConcurrentHashMap<Int, TaskConfig>()

    /**
     * Runnables posted to the UI thread, keyed by task ID.
     */
    private val pendingRunnables = SparseArray<Runnable>()

    companion object {
        private val registriesByContext = WeakHashMap<ReactContext, TaskRegistry>()

        /**
         * Retrieves or creates a TaskRegistry instance for the specified context.
         * Maintains a 1:1 relationship between app context and TaskRegistry.
         *
         * @param context The ReactContext to associate with the TaskRegistry
         * @return The TaskRegistry instance for the given context
         */
        fun getInstance(context: ReactContext): TaskRegistry {
            // WeakHashMap holds each context key weakly, so an entry can be dropped once its
            // context is gone. The registry keeps only a WeakReference to its context, so it does
            // not keep its own key alive. WeakHashMap is not thread-safe, so lookups hold its lock.
            return synchronized(registriesByContext) { registriesByContext.getOrPut(context) { TaskRegistry(context) } }
        }
    }

    /**
     * Adds a listener to receive task lifecycle notifications.
     *
     * When a listener is added, it immediately receives `onTaskStarted` callbacks
     * for all currently active tasks.
     *
     * @param listener The TaskListener to add
     */
    @Synchronized
    fun addListener(listener: TaskListener) {
        // Adding and replaying run under the same lock as deactivate, so the active set cannot
        // shrink while it is being replayed to the new listener.
        listeners.add(listener)
        // Replayed onTaskStarted calls run on the caller's thread, while onTaskStopped is always
        // posted to the UI thread.
        activeIds.forEach { id ->
            listener.onTaskStarted(id)
        }
    }

    /**
     * Marks a task as inactive and cleans up its resources.
     *
     * This method:
     * - Removes the task from the active list
     * - Removes the task's configuration
     * - Cancels any pending UI-thread callback for the task
     * - Notifies listeners on the UI thread if the task was previously active
     *
     * Safe to call multiple times for the same task ID.
     *
     * @param id The unique identifier of the task to deactivate
     */
    @Synchronized
    fun deactivate(id: Int) {
        // remove reports whether the ID was present, so only the first call for an ID notifies
        // listeners. Repeat calls only clean up.
        val wasActive = activeIds.remove(id)
        taskConfigs.remove(id)
        cancelPending(id)
        if (wasActive) {
            // Notification is queued to the UI thread. Listeners are read when it runs, not when
            // deactivate was called.
            UiThreadUtil.runOnUiThread { notifyListeners(id) }
        }
    }

    /**
     * Starts a task: gives it the next ID, keeps its configuration, marks it active and tells the
     * listeners. Where the configuration gives a timeout, a runnable posted to the UI thread
     * deactivates the task then, unless deactivate cancels it first.
     *
     * @param config The task's configuration
     * @return The task's ID
     */
    @Synchronized
    fun startTask(config: TaskConfig): Int {
        val id = counter.incrementAndGet()
        taskConfigs[id] = config
        activeIds.add(id)
        listeners.forEach { it.onTaskStarted(id) }
        if (config.timeout > 0) {
            val timeoutRunnable = Runnable { deactivate(id) }
            pendingRunnables.put(id, timeoutRunnable)
            UiThreadUtil.runOnUiThread(timeoutRunnable, config.timeout)
        }
        return id
    }

    /**
     * Checks if there are any currently active tasks.
     *
     * @return true if one or more tasks are active, false if no tasks are active
     */
    fun hasActive(): Boolean = activeIds.isNotEmpty()

    /**
     * Checks if a specific task is currently active.
     *
     * @param id The unique identifier of the task to check
     * @return true if the task is active, false if it's not active or doesn't exist
     */
    @Synchronized
    fun isActive(id: Int): Boolean = activeIds.contains(id)

    /**
     * Notifies listeners that a task has stopped.
     *
     * @param id The unique identifier of the task that changed state
     */
    private fun notifyListeners(id: Int) {
        // CopyOnWriteArraySet iterates over a snapshot, so a listener may remove itself or others
        // during onTaskStopped without breaking the loop.
        listeners.forEach { it.onTaskStopped(id) }
    }

    /**
     * Removes a previously added listener.
     *
     * @param listener The TaskListener to remove
     */
    fun removeListener(listener: TaskListener) {
        // A listener removed while a stop notification is still queued will not receive that
        // notification.
        listeners.remove(listener)
    }

    /**
     * Cancels any pending UI-thread callback for the specified task.
     *
     * @param id The unique identifier of the task whose callback should be canceled
     */
    private fun cancelPending(id: Int) {
        // SparseArray is not thread-safe. It is reached only through deactivate, which holds the
        // registry lock.
        pendingRunnables.get(id)?.let {
            UiThreadUtil.removeOnUiThread(it)
            pendingRunnables.remove(id)
        }
    }

    /**
     * Looks up the configuration for the specified task ID.
     *
     * @param id The unique identifier of the task
     * @return The task's configuration
     * @throws IllegalStateException naming the task ID, when no task holds it
     */
    @Synchronized
    fun getTaskConfig(id: Int): TaskConfig {
        val config = taskConfigs[id]
        return config ?: throw IllegalStateException("Tried to retrieve non-existent task config with id $id.")
    }
}

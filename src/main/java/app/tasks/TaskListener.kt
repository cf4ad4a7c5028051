package app.tasks

/**
 * Told when a task of a TaskRegistry starts and when it stops.
 */
interface TaskListener {
    fun onTaskStarted(id: Int)

    fun onTaskStopped(id: Int)
}

package app.tasks

/**
 * A task to start: its key, and the time in milliseconds after which it ends by itself (0 for none).
 */
data class TaskConfig(val taskKey: String, val timeout: Long = 0)

package app.cache

/**
 * The type StateRepository stands under; no caller needs a member of it.
 */
interface StateStore

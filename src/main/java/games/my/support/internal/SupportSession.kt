package games.my.support.internal

/**
 * The application's current foreground session: LifecycleWatcher2.session holds one while an
 * activity is started, and null in the background.
 */
class SupportSession

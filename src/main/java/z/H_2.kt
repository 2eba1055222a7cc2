package z

/**
 * The two view tag ids DispatchRunnable (kind 14) applies to a set of views: [p] gets a
 * System.nanoTime() timestamp and [q] is cleared. -1 means the tag is not used.
 */
class H_2(val p: Int, val q: Int)

package app.util

abstract class CacheEntry(
    val name: String,
    val isDirectory: Boolean
) {
    /**
     * -1 means the entry has not been seen yet.
     */
    var lastSeen: Long = -1L
    internal var owner: CacheOwner? = null

    abstract fun computeSize(): Long

    /**
     * Entries print as their name alone.
     */
    final override fun toString(): String = name
}

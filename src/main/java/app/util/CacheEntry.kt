/*
 * Named cache entry whose subclasses compute its size; it prints as its name.
 */
package app.util

abstract class CacheEntry(
    val name: String,
    val isDirectory: Boolean
) {
    var lastSeen: Long = -1L

    abstract fun computeSize(): Long

    final override fun toString(): String = name
}

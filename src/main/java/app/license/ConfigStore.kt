/*
 * Holds the remote config in memory and in the "bravara_remote_config" preferences, and picks up
 * to three categories for preloading. saveRemoteConfig writes the JSON together with updated_at
 * and ttl_seconds, which isConfigStale reads back to decide when the in-memory copy must be
 * dropped. loadRemoteConfig never fetches anything: it returns the cached object, else the stored
 * JSON, else built-in defaults.
 */
package app.license

import android.content.Context
import android.os.Build
import androidx.core.content.edit
import com.bravara.app.model.CategoryResponse
import com.bravara.app.model.RemoteConfig
import com.google.gson.Gson
import kotlinx.coroutines.Job

object ConfigStore {

    /**
     * Filled only by loadRemoteConfig; saveRemoteConfig writes preferences but leaves this field
     * as it was.
     */
    var remoteConfig: RemoteConfig? = null
    var preloadJob: Job? = null

    /* ----------------------------------------------------------
     * Remote config persistence
     * ---------------------------------------------------------- */

    fun saveRemoteConfig(context: Context, config: RemoteConfig) {
        val prefs = context.getSharedPreferences("bravara_remote_config", Context.MODE_PRIVATE)
        val json = Gson().toJson(config)

        prefs.edit {
            putString("config_json", json)
            putString("updated_at", config.updatedAt)
            putInt("version", config.version)
            putInt("ttl_seconds", config.ttlSeconds)
        }
    }

    /**
     * Only the value 1 counts as enabled; any other number disables the feature.
     */
    fun isDownloadsEnabled(context: Context): Boolean = loadRemoteConfig(context).downloadsEnabled == 1
    fun isChangelogsEnabled(context: Context): Boolean = loadRemoteConfig(context).changelogsEnabled == 1

    fun loadRemoteConfig(context: Context): RemoteConfig {
        // Staleness clears only the memory copy, so the stored JSON is still parsed and returned
        // below; once the TTL has passed, every call re-reads and re-parses the preferences.
        if (isConfigStale(context)) remoteConfig = null

        remoteConfig?.let { return it }

        val prefs = context.getSharedPreferences("bravara_remote_config", Context.MODE_PRIVATE)
        val json = prefs.getString("config_json", null)

        if (json != null) {
            try {
                // A parse failure falls through to the defaults without caching them, so the next
                // call tries the stored JSON again.
                val config = Gson().fromJson(json, RemoteConfig::class.java)
                remoteConfig = config
                return config
            } catch (_: Exception) {
                // fall back to defaults below
            }
        }

        return RemoteConfig(1, null, 1, 1, 1, null, 21600)
    }

    fun isConfigStale(context: Context): Boolean {
        val prefs = context.getSharedPreferences("bravara_remote_config", Context.MODE_PRIVATE)

        val updatedAt = prefs.getString("updated_at", null)

        // A config that was never saved has no updated_at and counts as stale.
        if (updatedAt == null) return true

        // If the TTL is missing, 21600 seconds (six hours) is used.
        val ttlSeconds = prefs.getInt("ttl_seconds", 21600)

        return try {
            val lastUpdatedMillis = parseTimestampMillis(updatedAt)
            // parseTimestampMillis returns 0 for any timestamp it cannot read, so such timestamps
            // always count as stale.
            if (lastUpdatedMillis == 0L) {
                true
            } else {
                val currentTime = System.currentTimeMillis()
                // Example: with a TTL of 21600, 7000 elapsed seconds is fresh and exactly 21600 is
                // stale because of >=. A clock set earlier than updated_at makes the elapsed time
                // negative, so the config stays fresh.
                val elapsedSeconds = (currentTime - lastUpdatedMillis) / 1000
                elapsedSeconds >= ttlSeconds
            }
        } catch (_: Exception) {
            true
        }
    }

    private fun parseTimestampMillis(timestamp: String): Long {
        return try {
            // API 26 and later use Instant.parse; older devices take the manual path below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                java.time.Instant.parse(timestamp).toEpochMilli()
            } else {
                // Example: "…T10:00:00+02:00" yields an offset of +120 minutes, which is 7,200,000
                // ms. The wall time 10:00 is parsed as UTC, and subtracting the offset gives 08:00
                // UTC. A string with no offset is read as UTC.
                val normalized = timestamp.replace("Z", "+00:00")
                val offsetMatch = Regex("([+-])(\\d{2}):(\\d{2})$").find(normalized)
                val offsetMillis = if (offsetMatch != null) {
                    val sign = if (offsetMatch.groupValues[1] == "+") 1 else -1
                    val hours = offsetMatch.groupValues[2].toInt()
                    val minutes = offsetMatch.groupValues[3].toInt()
                    sign * (hours * 60 + minutes) * 60 * 1000
                } else 0

                val baseTimestamp = normalized.removeSuffix(offsetMatch?.value ?: "")
                val formatter = java.text.SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss",
                    java.util.Locale.US
                )
                // The offset is subtracted below, so the wall time is read as UTC
                formatter.timeZone = java.util.TimeZone.getTimeZone("UTC")
                val date = formatter.parse(baseTimestamp)
                date?.time?.minus(offsetMillis) ?: 0L
            }
        } catch (_: Exception) {
            0L
        }
    }

    /* ----------------------------------------------------------
     * Category selection for preloading
     * ---------------------------------------------------------- */

    /** Picks the last-visited category first (if any), then fills up to 3 slots with other categories. */
    fun pickFeaturedCategories(context: Context, categories: List<CategoryResponse>): List<CategoryResponse> {
        // An empty category list yields an empty result without reading preferences.
        if (categories.isEmpty()) return emptyList()

        val prefs = context.getSharedPreferences("bravara_prefs", Context.MODE_PRIVATE)
        val lastVisitedCategoryId = prefs.getString("last_visited_category_id", null)

        val targetSize = 3
        val resultList = mutableListOf<CategoryResponse>()
        if (lastVisitedCategoryId != null) {
            // A last-visited id that is no longer in the list is simply skipped.
            categories.find { it.id == lastVisitedCategoryId }?.let(resultList::add)
        }
        if (resultList.size < targetSize) {
            // Remaining slots are filled in list order without repeating the last-visited
            // category. With fewer than three categories, all of them are returned.
            categories
                .filter { it !in resultList }
                .take(targetSize - resultList.size)
                .forEach(resultList::add)
        }
        return resultList
    }

}

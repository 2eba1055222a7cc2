/*
 * Caches server notifications in private SharedPreferences as one Gson JSON array, but only after
 * the feature has been enabled. markEnabled must run first, because it stamps the enable time.
 * saveNotifications then drops each incoming item created before that stamp, or whose date cannot
 * be parsed. Saving merges new items into the stored list by id, so an id already stored, cleared
 * or not, is never added again. loadNotifications reads the same array and returns only the
 * uncleared entries, newest first.
 */
package app.inapp

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.bravara.app.model.NotificationItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object InAppNotificationStore {
    private const val KEY_NOTIFICATIONS = "notifications_json"
    private const val KEY_ENABLED_AT = "enabled_at_epoch"

    private val gson = Gson()

    /**
     * Every read and write in this object goes through this one preferences file, so both keys
     * share it.
     */
    fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("bravara_inapp_notifications", Context.MODE_PRIVATE)
    }

    /**
     * Stamps the enable time only when none is stored yet (0). Repeated calls keep the first
     * timestamp, so the cutoff for old notifications never moves forward.
     */
    fun markEnabled(context: Context) {
        val prefs = getPreferences(context)
        if (prefs.getLong(KEY_ENABLED_AT, 0L) == 0L) {
            prefs.edit().putLong(KEY_ENABLED_AT, System.currentTimeMillis()).apply()
        }
    }

    fun isEnabled(context: Context): Boolean {
        val prefs = getPreferences(context)
        val enabledAt = prefs.getLong(KEY_ENABLED_AT, 0L)
        return enabledAt > 0L
    }

    fun saveNotifications(context: Context, notifications: List<NotificationItem>) {
        // Only cache notifications if feature is enabled
        if (!isEnabled(context)) {
            android.util.Log.d("InAppNotificationStore", "Not enabled, skipping cache")
            return
        }

        val prefs = getPreferences(context)
        // Read again to serve as the cutoff: incoming items created before this moment are
        // filtered out below.
        val enabledAt = prefs.getLong(KEY_ENABLED_AT, 0L)
        
        android.util.Log.d("InAppNotificationStore", "Enabled at: $enabledAt (${java.util.Date(enabledAt)})")
        
        val existingJson = prefs.getString(KEY_NOTIFICATIONS, null)
        // A missing, blank or unparsable stored array counts as empty, so a corrupt value is
        // overwritten by this save instead of failing it.
        val existingList: List<InAppNotification> = if (existingJson.isNullOrBlank()) {
            emptyList()
        } else {
            try {
                gson.fromJson<List<InAppNotification>>(existingJson, object : TypeToken<List<InAppNotification>>() {}.type)
                    ?: emptyList()
            } catch (e: Exception) {
                android.util.Log.e("InAppNotificationStore", "Error parsing existing notifications", e)
                emptyList()
            }
        }

        // The duplicate check covers every stored entry, so a notification that is already cached
        // is never re-parsed or replaced by newer server content.
        val existingIds = existingList.map { it.id }.toSet()
        // Cleared entries are left out of this list but stored again with it below, so their ids
        // keep blocking re-adding on every later save.
        val uncleared = existingList.filter { !it.cleared }.toMutableList()

        var addedCount = 0
        var filteredCount = 0
        var parseFailCount = 0

        // Returns epoch milliseconds for an ISO timestamp, or 0 on any failure, and the caller
        // treats 0 as a parse error. API 26 and above use java.time; older devices parse the
        // numeric offset by hand.
        fun parseEpochMillis(createdAt: String): Long {
            return try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        java.time.OffsetDateTime.parse(createdAt)
                            .toInstant()
                            .toEpochMilli()
                    } catch (e: Exception) {
                        try {
                            val formatter = java.time.format.DateTimeFormatter.ISO_OFFSET_DATE_TIME
                            java.time.OffsetDateTime.parse(createdAt, formatter)
                                .toInstant()
                                .toEpochMilli()
                        } catch (e2: Exception) {
                            android.util.Log.e("InAppNotificationStore", "Failed to parse date with OffsetDateTime: $createdAt", e2)
                            throw e2
                        }
                    }
                } else {
                    try {
                        // Matches a trailing numeric offset such as "+05:30"; a "Z" suffix does
                        // not match and falls to the no-offset branch, which reads it as UTC.
                        val offsetRegex = "([+-])(\\d{2}):(\\d{2})$".toRegex()
                        val offsetMatch = offsetRegex.find(createdAt)
                        
                        if (offsetMatch == null) {
                            // Without a zone the wall time is read in the device's default zone;
                            // with the UTC marker "Z" it is read as UTC.
                            val parser = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
                            if (createdAt.endsWith("Z")) parser.timeZone = java.util.TimeZone.getTimeZone("UTC")
                            parser.parse(createdAt)?.time ?: throw Exception("Parse returned null")
                        } else {
                            val sign = offsetMatch.groupValues[1]
                            val hours = offsetMatch.groupValues[2]
                            val minutes = offsetMatch.groupValues[3]
                            // For "+05:30" this is (5*60+30) = 330 minutes, or 19,800,000 ms. For
                            // "-02:00" it is -7,200,000 ms.
                            val offsetMillis = (if (sign == "+") 1 else -1) * (hours.toInt() * 60 + minutes.toInt()) * 60 * 1000
                            
                            // Strips the matched offset so the pattern sees only the date-time
                            // part.
                            val dateWithoutOffset = createdAt.removeSuffix(offsetMatch.value)
                            val parser = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
                            // The offset is subtracted manually, so the remaining wall time is read as UTC
                            parser.timeZone = java.util.TimeZone.getTimeZone("UTC")
                            // Reading the wall time as UTC and then subtracting the offset gives
                            // the true instant: 10:00 at +05:30 is read as 10:00 UTC, and minus
                            // 5.5 hours gives 04:30 UTC.
                            parser.parse(dateWithoutOffset)?.time?.minus(offsetMillis) ?: throw Exception("Parse returned null")
                        }
                    } catch (e2: Exception) {
                        android.util.Log.e("InAppNotificationStore", "Failed to parse date with SimpleDateFormat: $createdAt", e2)
                        throw e2
                    }
                }
            } catch (e: Exception) {
                // Every inner failure ends here and becomes 0L, so one bad date never aborts the
                // whole save.
                android.util.Log.e("InAppNotificationStore", "Date parsing failed for: $createdAt", e)
                0L
            }
        }

        notifications.forEach { item ->
            if (item.id !in existingIds) {
                val createdAtEpoch = parseEpochMillis(item.created_at)
                
                android.util.Log.d("InAppNotificationStore", "Notification ${item.id}: created_at=${item.created_at}, epoch=$createdAtEpoch, enabledAt=$enabledAt")

                // Items that fail to parse are not stored, so their id stays absent and they are
                // parsed again on the next save.
                if (createdAtEpoch == 0L) {
                    parseFailCount++
                    android.util.Log.e("InAppNotificationStore", "Failed to parse date for notification ${item.id}: ${item.created_at} - skipping")
                    return@forEach
                }

                // A creation time equal to the cutoff counts as new. Older items are not stored
                // either, so they are checked again on each save and keep being filtered out,
                // because enabledAt does not change.
                if (createdAtEpoch >= enabledAt) {
                    uncleared.add(
                        InAppNotification(
                            id = item.id,
                            type = item.type,
                            title = item.title,
                            body = item.body,
                            appId = item.app_id,
                            categoryId = item.category_id,
                            iconUrl = item.data?.icon_url,
                            createdAt = item.created_at,
                            createdAtEpoch = createdAtEpoch,
                            cleared = false
                        )
                    )
                    addedCount++
                } else {
                    filteredCount++
                    val days = (enabledAt - createdAtEpoch) / (1000 * 60 * 60 * 24)
                    android.util.Log.d("InAppNotificationStore", "Filtered out notification ${item.id} (created $days days before enabledAt: epoch=$createdAtEpoch, enabledAt=$enabledAt)")
                }
            } else {
                android.util.Log.d("InAppNotificationStore", "Skipping notification ${item.id} (already exists)")
            }
        }

        android.util.Log.d("InAppNotificationStore", "Added $addedCount new notifications ($parseFailCount with parse errors), filtered $filteredCount, total: ${uncleared.size}")

        uncleared.sortWith(compareByDescending<InAppNotification> { it.createdAtEpoch })

        // Cleared entries are appended after the sorted uncleared ones so their ids stay stored.
        // apply() writes the result asynchronously.
        prefs.edit().putString(KEY_NOTIFICATIONS, gson.toJson(uncleared + existingList.filter { it.cleared })).apply()
        android.util.Log.d("InAppNotificationStore", "Saved ${uncleared.size} notifications to storage")
    }

    /**
     * Returns only uncleared entries, newest first. A missing key, a null parse result or
     * unreadable JSON yields an empty list and leaves the stored data as it is.
     */
    fun loadNotifications(context: Context): List<InAppNotification> {
        val prefs = getPreferences(context)
        val json = prefs.getString(KEY_NOTIFICATIONS, null) ?: return emptyList()
        return try {
            val type = object : TypeToken<List<InAppNotification>>() {}.type
            val list: List<InAppNotification> =
                gson.fromJson(json, type) ?: emptyList()
            list.filter { !it.cleared }
                .sortedByDescending { it.createdAtEpoch }
        } catch (_: Exception) {
            emptyList()
        }
    }
}

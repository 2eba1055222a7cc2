/*
 * Fetches remote configuration through the API client. On an "ok" status it stores the result in
 * ConfigStore, both persisted and as the in-memory copy. Any other status, and any exception,
 * returns null and leaves stored config unchanged.
 */
package app.license

import android.content.Context
import com.bravara.app.model.RemoteConfig
import api.ApiClientProvider

object RemoteConfigFetcher {

    suspend fun fetch(context: Context): RemoteConfig? {
        return try {
            val api = ApiClientProvider.authApi()
            val response = api.fetchRemoteConfig()
            if (response.status == "ok") {
                val remoteConfig = response.remoteConfig
                // The config is persisted first and then copied into memory, so both hold the same
                // object.
                ConfigStore.saveRemoteConfig(context, remoteConfig)
                ConfigStore.remoteConfig = remoteConfig // تحديث الـ cache
                remoteConfig
            } else {
                null
            }
        } catch (e: Exception) {
            null // silent fallback
        }
    }
}

package app.license

import android.content.Context
import com.bravara.app.model.RemoteConfig
import network.ApiClientProvider

object RemoteConfigFetcher {

    suspend fun fetch(context: Context): RemoteConfig? {
        return try {
            val api = ApiClientProvider.authApi()
            val response = api.fetchRemoteConfig()
            if (response.status == "ok") {
                val remoteConfig = response.remoteConfig
                ConfigStore.save(context, remoteConfig)
                ConfigStore.cachedConfig = remoteConfig // تحديث الـ cache
                remoteConfig
            } else {
                null
            }
        } catch (e: Exception) {
            null // silent fallback
        }
    }
}

package app.license

import android.content.Context
import com.bravara.app.model.RemoteConfig

object RemoteConfigLoader {

    suspend fun load(context: Context): RemoteConfig? {
        // The cache is cleared first, so after a failed fetch ConfigStore.remoteConfig stays null
        // instead of keeping the old value.
        ConfigStore.remoteConfig = null // مسح الـ cache قبل الـ fetch الجديد
        
        // جلب من الـ API
        return kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            RemoteConfigFetcher.fetch(context)
        }
    }
}

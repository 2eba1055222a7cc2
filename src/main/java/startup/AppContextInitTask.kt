package startup

import android.content.Context
import app.license.RemoteConfigLoader
import com.bravara.app.model.RemoteConfig
import kotlinx.coroutines.CoroutineScope

/**
 * The block InitAppContextSuspend runs on Dispatchers.IO: reloads the remote config for the
 * given context (null when the panel could not be asked).
 */
class AppContextInitTask(private val context: Context) : suspend (CoroutineScope) -> RemoteConfig? {
    /**
     * scope is not used. The result is whatever the loader returns, null included.
     */
    override suspend fun invoke(scope: CoroutineScope): RemoteConfig? = RemoteConfigLoader.load(context)
}

package api

import com.bravara.app.panel.PanelUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The one panel client. It is built on [PanelUrl.API] and rebuilt when that setting changes.
 */
object ApiClientProvider {

    private var baseUrl: String? = null
    private var authApi: AuthApi? = null

    /**
     * One OkHttpClient is shared across rebuilds, so a URL change keeps its timeouts and
     * connection pool.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Synchronized so two threads that see a changed URL do not both rebuild and race on the
     * cached fields.
     */
    @JvmStatic
    @Synchronized
    fun authApi(): AuthApi {
        val url = PanelUrl.API
        val current = authApi
        if (current != null && url == baseUrl) return current
        val created = Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AuthApi::class.java)
        baseUrl = url
        authApi = created
        return created
    }
}

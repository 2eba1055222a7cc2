package api

import com.bravara.app.model.AppListResponse
import com.bravara.app.model.CategoryListResponse
import com.bravara.app.model.CategoryPinRequest
import com.bravara.app.model.ChangelogResponse
import com.bravara.app.model.CheckPinResponse
import com.bravara.app.model.ConfigResponse
import com.bravara.app.model.DeviceHeartbeatRequest
import com.bravara.app.model.DeviceHeartbeatResponse
import com.bravara.app.model.LicenseCertificateResponse
import com.bravara.app.model.LoginRequest
import com.bravara.app.model.LoginResponse
import com.bravara.app.model.MarkNotificationSeenRequest
import com.bravara.app.model.MarkNotificationSeenResponse
import com.bravara.app.model.NotificationPullResponse
import com.bravara.app.model.PinLoginRequest
import com.bravara.app.model.RemoteConfigResponse
import com.bravara.app.model.SupportResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The store panel's API, relative to [com.bravara.app.panel.PanelUrl.API]. Calls with a body are
 * POSTs, the others GETs with query parameters. A non-2xx answer throws retrofit2.HttpException.
 */
interface AuthApi {

    /** Store and panel names, the login type ("dns", "pin" or "both") and the licence status. */
    @GET("config")
    suspend fun getConfig(): ConfigResponse

    /** Username and password login. */
    @POST("login")
    suspend fun login(@Body request: LoginRequest): LoginResponse

    /** PIN login. */
    @POST("pin-login")
    suspend fun pinLogin(@Body request: PinLoginRequest): LoginResponse

    /** Reachability check; only the status code matters. */
    @GET("ping")
    suspend fun ping(
        @Query("device_id") deviceId: String?,
        @Query("login_type") loginType: String?,
        @Query("user_id") userId: Int?
    )

    /** Reports this device and its login method to the panel. */
    @POST("heartbeat")
    suspend fun heartbeat(@Body request: DeviceHeartbeatRequest): DeviceHeartbeatResponse

    /** The device's notifications not yet marked seen, optionally only those after [sinceId]. */
    @GET("notifications")
    suspend fun pullNotifications(
        @Query("device_id") deviceId: String,
        @Query("since_id") sinceId: Int?
    ): NotificationPullResponse

    /** Marks one notification seen for the device, so later pulls leave it out. */
    @POST("notifications/seen")
    suspend fun markNotificationSeen(@Body request: MarkNotificationSeenRequest): MarkNotificationSeenResponse

    /** The categories for the logged-in account. */
    @GET("categories")
    suspend fun fetchCategories(
        @Query("login_type") loginType: String?,
        @Query("user_id") userId: Int?,
        @Query("username") username: String?
    ): CategoryListResponse

    /** The featured and coming-soon apps for the logged-in account. */
    @GET("featured-apps")
    suspend fun fetchApps(
        @Query("login_type") loginType: String?,
        @Query("user_id") userId: Int?,
        @Query("username") username: String?
    ): AppListResponse

    /** The apps of one category. */
    @GET("apps")
    suspend fun getAppsByCategory(@Query("category_id") categoryId: String?): AppListResponse

    /** Checks a PIN-protected category's PIN; "valid" tells the result. */
    @POST("category-pin")
    suspend fun checkPin(@Body request: CategoryPinRequest): CheckPinResponse

    /** The changelog entries of one app, newest first. */
    @GET("changelog")
    suspend fun getChangelog(@Query("app_id") appId: String): ChangelogResponse

    /** Support contacts (QR link, Telegram, Discord). */
    @GET("support")
    suspend fun getSupport(): SupportResponse

    /** The remote feature switches. */
    @GET("remote-config")
    suspend fun fetchRemoteConfig(): RemoteConfigResponse

    /** The panel's signed licence certificate. */
    @GET("license/certificate")
    suspend fun fetchCertificate(): LicenseCertificateResponse
}

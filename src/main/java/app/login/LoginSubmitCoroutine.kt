/*
 * Sends a username and password login and passes the response to the fragment's handleLoginResult
 * along with rememberMe. Each failure becomes a toast instead of being thrown. Cancellation is the
 * one exception that is rethrown.
 */
package app.login

import api.ApiClientProvider
import com.bravara.app.R
import com.bravara.app.model.LoginRequest
import com.bravara.app.ui.login.LoginFragment
import com.bravara.app.ui.login.LoginFragment.Companion.handleLoginResult
import retrofit2.HttpException
import util.ToastUtils
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException

suspend fun LoginSubmitCoroutine(request: LoginRequest, fragment: LoginFragment, rememberMe: Boolean) {
    try {
        val authApi = ApiClientProvider.authApi()
        val response = authApi.login(request)
        fragment.handleLoginResult(response, false, rememberMe)
    } catch (e: HttpException) {
        val code = e.code()
        // Status 400, 401 and 403 mean the credentials were refused and show
        // invalid_login_details; any other status, such as 500, shows network_error.
        if (code != 400 && code != 401 && code != 403) {
            val errorMessage = fragment.getString(R.string.network_error)
            ToastUtils.showToast(fragment.requireContext(), errorMessage)
        } else {
            val errorMessage = fragment.getString(R.string.invalid_login_details)
            ToastUtils.showToast(fragment.requireContext(), errorMessage)
        }
    } catch (e: SocketTimeoutException) {
        // SocketTimeoutException and UnknownHostException are both IOException subclasses, so the
        // IOException clause below would catch them as well; all three show the same message.
        val errorMessage = fragment.getString(R.string.network_error)
        ToastUtils.showToast(fragment.requireContext(), errorMessage)
    } catch (e: UnknownHostException) {
        val errorMessage = fragment.getString(R.string.network_error)
        ToastUtils.showToast(fragment.requireContext(), errorMessage)
    } catch (e: IOException) {
        val errorMessage = fragment.getString(R.string.network_error)
        ToastUtils.showToast(fragment.requireContext(), errorMessage)
    } catch (e: CancellationException) {
        // The screen was left while the call ran: nothing to report.
        throw e
    } catch (e: Exception) {
        // Cancellation is caught and rethrown above, so it never reaches this clause. Any other
        // exception ends up here and shows invalid_login_details.
        val errorMessage = fragment.getString(R.string.invalid_login_details)
        ToastUtils.showToast(fragment.requireContext(), errorMessage)
    } finally {
        // The finally block always resets the loading state, whether the call succeeds, fails or
        // is cancelled.
        fragment.renderState(false)
    }
}

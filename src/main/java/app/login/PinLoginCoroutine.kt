package app.login

import android.util.Log
import com.bravara.app.R
import com.bravara.app.model.PinLoginRequest
import com.bravara.app.ui.login.LoginFragment
import com.bravara.app.ui.login.LoginFragment.Companion.handleLoginResult
import api.ApiClientProvider
import util.ToastUtils
import retrofit2.HttpException
import kotlinx.coroutines.CancellationException

/**
 * Perform PIN login API call
 * Handles PIN login-specific error scenarios
 */
suspend fun LoginFragment.PinLoginCoroutine(request: PinLoginRequest, fragment: LoginFragment, rememberMe: Boolean) {
    // The finally block clears the loading state on every path, including when handleLoginResult
    // throws.
    try {
        val api = ApiClientProvider.authApi()
        val response = api.pinLogin(request)
        handleLoginResult(response, true, rememberMe)
    } catch (e: HttpException) {
        when (e.code()) {
            // 400, 401 and 403 are all shown as a wrong PIN. Any other HTTP status is shown as a
            // network error.
            400, 401, 403 -> {
                ToastUtils.showToast(requireContext(), getString(R.string.invalid_pin))
                val capabilities = fragment.capabilities
                Log.d("LoginFragment", "PIN login failed - capabilities: allowPin=${capabilities?.allowPin} allowDns=${capabilities?.allowDns} allowSwitch=${capabilities?.allowSwitch()}")
                // This only logs that switching is possible. The mode is left as it is.
                if (capabilities?.allowSwitch() == true) {
                    Log.d("LoginFragment", "PIN login failed - user can switch to DNS login (capabilities unchanged)")
                }
                // Note: We do NOT automatically switch modes - user must manually switch
            }
            else -> ToastUtils.showToast(requireContext(), getString(R.string.network_error))
        }
    } catch (e: java.net.SocketTimeoutException) {
        // These timeout and unknown-host catches must stay above the IOException catch, because
        // both are IOException subclasses.
        ToastUtils.showToast(requireContext(), getString(R.string.network_error))
    } catch (e: java.net.UnknownHostException) {
        ToastUtils.showToast(requireContext(), getString(R.string.network_error))
    } catch (e: java.io.IOException) {
        ToastUtils.showToast(requireContext(), getString(R.string.network_error))
    } catch (e: CancellationException) {
        // The screen was left while the call ran: nothing to report.
        throw e
    } catch (e: Exception) {
        // Any other failure, including one thrown by handleLoginResult, is reported as an
        // invalid PIN.
        ToastUtils.showToast(requireContext(), getString(R.string.invalid_pin))
    } finally {
        // Always reset loading state, even if handleLoginResult threw an exception
        fragment.renderState(false)
    }
}

/*
 * Publishes a single shared NetworkUiState to observers while it has any, combining telephony
 * service state with connectivity broadcasts. onActive registers a broadcast receiver and a
 * PhoneStateListener, and onInactive removes both. Each service-state callback stores the latest
 * ServiceState and recomputes. Connectivity broadcasts reuse that stored state, so they emit
 * nothing until a service state has arrived. Every update changes the same NetworkUiState instance
 * and then assigns it as the value again.
 */
package speedtest.network

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.TelephonyManager
import androidx.lifecycle.LiveData
import permissions.PermissionsManager
import sdk.common.device.DeviceApi
import sdk.common.device.radio.NrStateRegexMatcher
import sdk.core.config.ConfigManager
import speedtest.state.NetworkType
import speedtest.state.NetworkUiState
import util.Utils

class NetworkStateLiveData(
    private val context: Context,
    private val telephonyManager: TelephonyManager?,
    private val connectivityManager: ConnectivityManager?,
    private val wifiManager: WifiManager?,
    private val nrStateRegexMatcher: NrStateRegexMatcher,
    configManager: ConfigManager,
    private val deviceApi: DeviceApi,
    private val networkUiState: NetworkUiState,
    private val permissionsManager: PermissionsManager
) : LiveData<NetworkUiState?>() {

    /**
     * Read once at construction and passed to the NR matcher on every update.
     */
    private val networkTypeKey: String = configManager.config.networkTypeKey()
    /**
     * Holds the latest non-null ServiceState from the listener. While it is null, connectivity
     * broadcasts are ignored.
     */
    private var serviceState: ServiceState? = null

    private val connectivityReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            intent?.run {
                // Only broadcasts that carry EXTRA_NETWORK_INFO cause a refresh.
                if (getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO) != null) {
                    serviceState?.run {
                        updateDataServiceState(this)
                    }
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private fun updateDataServiceState(serviceState: ServiceState) {
        // A null result from the matcher is not 3, so it takes the else branch below.
        val nrState: Int? = nrStateRegexMatcher.match(serviceState, networkTypeKey)
        telephonyManager?.run {
            // State 3 from the matcher is reported as a 5G NR connection
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && nrState == 3) {
                updateNetworkInfo(Utils.getNetworkName(this), TelephonyManager.NETWORK_TYPE_NR)
            } else {
                // The real data network type is read only when the OS has no runtime permissions
                // or READ_PHONE_STATE is granted. Otherwise -1 goes into
                // NetworkUiState.dataNetworkType.
                val shouldReadState =
                    !permissionsManager.versionInfo.isRuntimePermissionSupported() || permissionsManager.hasPermission(
                        Manifest.permission.READ_PHONE_STATE
                    )
                val state = if (shouldReadState) {
                    dataNetworkType
                } else {
                    -1
                }
                updateNetworkInfo(Utils.getNetworkName(this), state)
            }
        }
    }

    private val serviceStateListener: PhoneStateListener = object : PhoneStateListener() {
        @SuppressLint("NewApi")
        override fun onServiceStateChanged(serviceState: ServiceState?) {
            super.onServiceStateChanged(serviceState)
            serviceState?.let {
                this@NetworkStateLiveData.serviceState = it
                updateDataServiceState(it)
            }
        }

    }


    override fun onActive() {
        // Must stay paired with onInactive. Unregistering a receiver that was never registered
        // throws, so these two must change together.
        context.registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        telephonyManager?.run {
            // Service-state and data-connection changes both reach serviceStateListener, which
            // overrides only onServiceStateChanged.
            listen(
                serviceStateListener,
                PhoneStateListener.LISTEN_SERVICE_STATE or PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
            )
        }
    }

    override fun onInactive() {
        context.unregisterReceiver(connectivityReceiver)
        telephonyManager?.run {
            // LISTEN_NONE detaches the listener so no telephony callbacks arrive while there are
            // no observers.
            listen(serviceStateListener, PhoneStateListener.LISTEN_NONE)
        }
    }

    @SuppressLint("MissingPermission")
    fun updateNetworkInfo(networkName: String, dataNetworkType: Int) {
        // A null ConnectivityManager or no active network gives NONE through the elvis below. For
        // CONNECTING or CONNECTED, only the WIFI and MOBILE types set a value, and any other type
        // keeps the previous network type. Any other state gives NONE.
        val activeNetworkInfo: NetworkInfo? = connectivityManager?.activeNetworkInfo
        val state: NetworkInfo.State? = activeNetworkInfo?.state
        state?.run {
            when (this) {
                NetworkInfo.State.CONNECTING,
                NetworkInfo.State.CONNECTED -> {
                    if (activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI) {
                        networkUiState.setNetworkType(NetworkType.WIFI)
                    } else if (activeNetworkInfo?.type == ConnectivityManager.TYPE_MOBILE) {
                        networkUiState.setNetworkType(NetworkType.MOBILE)
                    }
                }
                else->{
                   networkUiState.setNetworkType(NetworkType.NONE)
                }
            }
        } ?: networkUiState.setNetworkType(NetworkType.NONE)


        wifiManager?.run {
            // Quote characters are stripped, so "\"Home\"" becomes Home. A null SSID becomes an
            // empty string.
            networkUiState.ssid = connectionInfo.ssid.orEmpty().replace("\"", "")
        }

        networkUiState.networkName = networkName
        networkUiState.dataNetworkType = dataNetworkType
        // LiveData's setValue must run on the main thread. Assigning the same instance again still
        // notifies the active observers.
        value = networkUiState
    }
}

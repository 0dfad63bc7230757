/*
 * Runs the app under Robolectric against the in-process SpeedTestService. launch routes
 * bindService to that service's binder and brings the activity up. waitFor polls while draining
 * the main looper, so work posted from other threads gets delivered. The tests cover
 * upgrade-receiver registration, a full download from a local HTTP server, a refused start on
 * mobile data, and how the network state follows service-state and connectivity changes.
 */
package meteor.test.and.grade.internet.connection.speed

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.telephony.ServiceState
import android.telephony.TelephonyManager
import android.view.ViewGroup
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import sdk.core.config.ConfigManager
import sdk.core.measurement.SpeedTestService
import speedtest.measurement.SpeedTester
import speedtest.state.NetworkType
import speedtest.task.SpeedTestTask
import speedtest.ui.SpeedTestFragment
import speedtest.ui.SpeedTestView

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val application = RuntimeEnvironment.getApplication()

    private fun launch(): SpeedTestFragment {
        val binder = Robolectric.buildService(SpeedTestService::class.java).create().get().onBind(null)
        // Makes bindService for this component hand the service's binder to the fragment's
        // connection.
        shadowOf(application).setComponentNameAndServiceForBindService(
            ComponentName(application, SpeedTestService::class.java), binder
        )
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs callbacks posted during setup before the fragment is looked up.
        ShadowLooper.idleMainLooper()
        return activity.fragmentManager.findFragmentById(android.R.id.content) as SpeedTestFragment
    }

    private fun waitFor(condition: () -> Boolean) {
        // Ten-second cap; on timeout it returns quietly and the caller's assertion reports the
        // failure.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            // Each round delivers whatever was posted to the main thread in the meantime.
            ShadowLooper.idleMainLooper()
        }
    }

    @Test
    fun startRegistersTheUpgradeReceiver() {
        launch()
        val registered = {
            shadowOf(application).registeredReceivers.any { it.intentFilter.hasAction(Intent.ACTION_MY_PACKAGE_REPLACED) }
        }
        // Polled, so a registration that lands after launch returns still counts.
        waitFor(registered)
        assertTrue(registered())
    }

    @Test
    fun startMeasuresTheFileWhenCellularDataIsAllowed() {
        val size = 100_000
        // Port 0 lets the system pick a free loopback port, which is read back below to build the
        // URL.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/file") { exchange ->
                exchange.sendResponseHeaders(200, size.toLong())
                // Sends exactly size zero bytes, matching the declared length, so the byte count
                // can be checked.
                exchange.responseBody.use { it.write(ByteArray(size)) }
            }
            start()
        }
        // The config's serverUrl reads this property, so the download goes to the local server.
        System.setProperty("speedtest.server", "http://127.0.0.1:${server.address.port}/file")
        try {
            val fragment = launch()
            (fragment.view as ViewGroup).getChildAt(0).performClick()
            fragment.startButton.performClick()
            waitFor { fragment.resultScreenState.isReady }
            val text = fragment.resultScreenState.resultsView.text.toString()
            // The text must open with the full count and the fragment's duration, for example
            // "100000 bytes in 12 ms".
            assertTrue(text, text.startsWith("$size bytes in ${fragment.duration} ms"))
            assertEquals(1, fragment.resultsAdapter.count)
            val network = ((fragment.view as ViewGroup).getChildAt(2) as TextView).text.toString()
            // Child 2 is the network line, whose text begins with the network type.
            assertTrue(network, network.startsWith("MOBILE"))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun startIsRefusedOnMobileWithoutCellularData() {
        val fragment = launch()
        // The checkbox is left untouched, so cellular data stays disallowed for this start.
        fragment.startButton.performClick()
        ShadowLooper.idleMainLooper()
        // The button must be usable again after the refused start.
        assertTrue(fragment.startButton.isEnabled)
        // A task given no result must add no row; get() waits on the task before the list is
        // checked.
        SpeedTestTask(null, SpeedTestView(fragment), SpeedTester(ConfigManager())).execute().get()
        ShadowLooper.idleMainLooper()
        assertEquals(0, fragment.resultsAdapter.count)
    }

    @Test
    fun networkStateFollowsServiceStateAndConnectivity() {
        val liveData = launch().networkStateLiveData
        val telephony = shadowOf(application.getSystemService(TelephonyManager::class.java))
        val connectivity = shadowOf(application.getSystemService(ConnectivityManager::class.java))

        // A plain service state has no nrState text, so the data type stays at -1.
        telephony.setServiceState(ServiceState())
        ShadowLooper.idleMainLooper()
        assertEquals(-1, liveData.value?.dataNetworkType)
        assertEquals(NetworkType.MOBILE, liveData.value?.networkType)

        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val wifi = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
        )
        connectivity.setActiveNetworkInfo(wifi)
        // The SSID is set in quotes, as Android reports it, and is expected back without them.
        shadowOf(application.getSystemService(WifiManager::class.java))
            .setConnectionInfo(ShadowWifiInfo.newInstance().apply { shadowOf(this).setSSID("\"home\"") })
        // Only toString is overridden: the NR matcher searches this text for nrState=CONNECTED.
        telephony.setServiceState(object : ServiceState() {
            override fun toString() = "{mVoiceRegState=0 nrState=CONNECTED}"
        })
        ShadowLooper.idleMainLooper()
        assertEquals(TelephonyManager.NETWORK_TYPE_NR, liveData.value?.dataNetworkType)
        assertEquals(NetworkType.WIFI, liveData.value?.networkType)
        assertEquals("home", liveData.value?.ssid)

        connectivity.setActiveNetworkInfo(null)
        // The extra still describes Wi-Fi, so NONE shows the type follows the now-empty active
        // network rather than the extra.
        application.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi))
        ShadowLooper.idleMainLooper()
        assertEquals(NetworkType.NONE, liveData.value?.networkType)
    }
}

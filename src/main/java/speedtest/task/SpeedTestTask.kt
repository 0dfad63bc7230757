/*
 * doInBackground runs the measurement on the result object passed in and stores the returned
 * duration on that same object. onPostExecute then fills the fragment's result screen and
 * refreshes its list. When a results listener is set, it also rebuilds the network UI state from
 * the fragment's stored speedTestResult.
 */
package speedtest.task

import android.net.ConnectivityManager
import android.os.AsyncTask
import speedtest.measurement.SpeedTester
import speedtest.model.SpeedTestResult
import speedtest.state.NetworkType
import speedtest.state.NetworkUiState
import speedtest.ui.SpeedTestFragmentHolder

/**
 * Runs one measurement off the main thread and pushes the result into the fragment held by the
 * listener. A null result makes the task a no-op.
 */
open class SpeedTestTask(
    private var result: SpeedTestResult?,
    private var callback: SpeedTestListener?,
    private var speedTester: SpeedTester
) :
    AsyncTask<Void?, Void, SpeedTestResult?>() {

    override fun doInBackground(vararg params: Void?): SpeedTestResult? =
        result?.let {
            // The result is changed in place, so the caller's object also carries the measured
            // duration.
            it.duration = speedTester.measure(it)
            it
        }

    override fun onPostExecute(result: SpeedTestResult?) {
        result ?: return
        (callback as SpeedTestFragmentHolder?)?.run {
            fragment.duration = result.duration
            val resultScreenState = fragment.resultScreenState
            resultScreenState.isReady = true
            resultScreenState.speedTestResult = result
            resultScreenState.resultsView.update()
            fragment.resultsAdapter.notifyDataSetChanged()
            fragment.resultsListener?.run {
                onResultReceived(result)
                // The network state shown comes from fragment.speedTestResult, not from this
                // task's result. It must be non-null whenever resultsListener is set.
                fragment.speedTestResult!!.run {
                    // Connectivity type codes other than MOBILE and WIFI, for example
                    // TYPE_ETHERNET, are shown as NONE.
                    val networkType: NetworkType = when (networkTypeCode) {
                        ConnectivityManager.TYPE_MOBILE -> NetworkType.MOBILE
                        ConnectivityManager.TYPE_WIFI -> NetworkType.WIFI
                        else -> NetworkType.NONE
                    }
                    val networkUiState = NetworkUiState(
                        networkDataType,
                        networkType,
                        ssid,
                        networkName
                    )
                    fragment.showNetworkState(true, networkUiState)
                }


            }
        }
    }


    /**
     * Has no members. Implementations are expected to be SpeedTestFragmentHolder instances because
     * of the cast in onPostExecute.
     */
    interface SpeedTestListener
}

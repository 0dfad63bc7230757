/*
 * Turns a finished report into a visible test: it records the current network in a new result,
 * lists that result first, and runs a SpeedTestTask that measures with SpeedTester, with this
 * object as the task's listener.
 */
package speedtest.ui

import android.net.ConnectivityManager
import sdk.core.config.ConfigManager
import sdk.core.measurement.MeasurementResult
import sdk.core.tasks.status.TaskStatus
import speedtest.measurement.SpeedTester
import speedtest.model.SpeedTestResult
import speedtest.presenter.SpeedTestContract
import speedtest.task.SpeedTestTask

class SpeedTestView(override val fragment: SpeedTestFragment) :
    SpeedTestContract.SpeedTestContractListener, SpeedTestTask.SpeedTestListener, SpeedTestFragmentHolder {

    fun onNewValue(status: TaskStatus, result: MeasurementResult) {
        // Only a finished report creates a result and a list row.
        if (status != TaskStatus.FINISHED) return
        // A fragment without an activity is skipped; runOnUiThread keeps the adapter and view
        // changes on the main thread.
        fragment.activity?.run {
            runOnUiThread {
                val state = fragment.networkStateLiveData.value
                // The type fields fall back to -1 and the names to null when no active network or
                // no live-data state is known.
                val speedTestResult = SpeedTestResult(
                    getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.type ?: -1,
                    state?.dataNetworkType ?: -1,
                    state?.ssid,
                    state?.networkName
                )
                fragment.speedTestResult = speedTestResult
                fragment.resultsAdapter.insert(speedTestResult, 0)
                SpeedTestTask(speedTestResult, this@SpeedTestView, SpeedTester(ConfigManager())).execute()
            }
        }
    }

    fun updateViews() {
        fragment.startButton.isEnabled = true
    }
}

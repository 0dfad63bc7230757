/*
 * Builds the speed-test screen in code and wires it together: a network-state live data feeds the
 * status line, and a presenter built with the preferences starts tests and reports through a
 * SpeedTestView. Results land in a newest-first list and a results line. Observation and the
 * presenter's service binding last from onStart to onStop. The view fields are lateinit and exist
 * only once onCreateView has run.
 */
package speedtest.ui

import android.app.Fragment
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.Observer
import permissions.PermissionsManager
import sdk.common.device.DeviceApi
import sdk.common.device.radio.NrStateRegexMatcher
import sdk.core.config.ConfigManager
import speedtest.model.SpeedTestResult
import speedtest.network.NetworkStateLiveData
import speedtest.preferences.PreferencesManager
import speedtest.presenter.SpeedTestPresenter
import speedtest.state.NetworkType
import speedtest.state.NetworkUiState

class SpeedTestFragment : Fragment() {
    /**
     * The test expects the results line to report this value as the milliseconds taken.
     */
    var duration = 0L
    /**
     * Latest result, set by SpeedTestView when the service reports a finished test.
     */
    var speedTestResult: SpeedTestResult? = null
    var resultsListener: ResultsListener? = null
    lateinit var resultScreenState: ResultScreenState
    lateinit var resultsAdapter: ArrayAdapter<SpeedTestResult>
    lateinit var startButton: Button
    lateinit var networkStateLiveData: NetworkStateLiveData
    private lateinit var networkView: TextView
    private lateinit var preferencesManager: PreferencesManager
    private lateinit var presenter: SpeedTestPresenter
    /**
     * Hides the network line while the live data holds null, otherwise shows the state's text.
     */
    private val networkObserver = Observer<NetworkUiState?> { showNetworkState(it != null, it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inside run, this is the host activity, so system services, preferences and permissions
        // all come from the activity's context.
        activity.run {
            // as? leaves the listener null for a host that does not implement ResultsListener.
            resultsListener = this as? ResultsListener
            // Starts from data type -1, no network and no names until the live data learns more.
            networkStateLiveData = NetworkStateLiveData(
                this,
                getSystemService(TelephonyManager::class.java),
                getSystemService(ConnectivityManager::class.java),
                getSystemService(WifiManager::class.java),
                NrStateRegexMatcher(),
                ConfigManager(),
                DeviceApi(),
                NetworkUiState(-1, NetworkType.NONE, null, null),
                PermissionsManager(this)
            )
            preferencesManager = PreferencesManager(this)
        }
        // Must follow the preferences assignment above, which the presenter receives; the
        // SpeedTestView callback keeps this fragment to reach its views.
        presenter = SpeedTestPresenter(preferencesManager).apply { setCallback(SpeedTestView(this@SpeedTestFragment)) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = activity
        networkView = TextView(context)
        startButton = Button(context).apply {
            text = "Start"
            setOnClickListener {
                // Disabled before starting so a second tap cannot start another test; a false from
                // start hands the button back at once.
                isEnabled = false
                if (!presenter.start()) isEnabled = true
            }
        }
        // ResultsView may be built before resultScreenState is assigned because its update reads
        // the state only when called.
        resultScreenState = ResultScreenState(ResultsView())
        // ArrayAdapter lists each result by its toString text.
        resultsAdapter = ArrayAdapter(context, android.R.layout.simple_list_item_1)
        // The tests rely on child order: 0 is the cellular checkbox, 1 the start button, 2 the
        // network line.
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(CheckBox(context).apply {
                text = "Allow cellular data"
                isChecked = preferencesManager.isCellularAllowed
                // Each toggle writes straight through to the preferences the presenter was built
                // with.
                setOnCheckedChangeListener { _, checked -> preferencesManager.isCellularAllowed = checked }
            })
            addView(startButton)
            addView(networkView)
            addView(resultScreenState.resultsView)
            addView(ListView(context).apply { adapter = resultsAdapter })
        }
    }

    override fun onStart() {
        super.onStart()
        // android.app.Fragment is not a LifecycleOwner, so the observer is attached for good here
        // and removed by hand in onStop.
        networkStateLiveData.observeForever(networkObserver)
        presenter.bind(activity)
    }

    override fun onStop() {
        // Undoes onStart in reverse order before the framework's own stop.
        presenter.unbind(activity)
        networkStateLiveData.removeObserver(networkObserver)
        super.onStop()
    }

    fun showNetworkState(show: Boolean, state: NetworkUiState?) {
        // GONE rather than INVISIBLE, so the line takes no space while no state is known.
        networkView.visibility = if (show) View.VISIBLE else View.GONE
        networkView.text = state?.toString()
    }

    inner class ResultsView : TextView(activity) {
        /** Shows the result, and lets the user start again once it is ready. */
        fun update() {
            // Needs onCreateView to have assigned resultScreenState and startButton, since both
            // are lateinit.
            text = resultScreenState.speedTestResult?.toString()
            startButton.isEnabled = resultScreenState.isReady
        }
    }

    class ResultScreenState(val resultsView: ResultsView) {
        /**
         * Decides whether ResultsView.update enables the start button.
         */
        var isReady = false
        var speedTestResult: SpeedTestResult? = null
    }

    interface ResultsListener {
        fun onResultReceived(result: SpeedTestResult)
    }
}

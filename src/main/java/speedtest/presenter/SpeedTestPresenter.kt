/*
 * Connects a speed-test service to a view. SpeedTestServiceConnection is bound with this presenter
 * as its listener, and measurement values and failures are forwarded to the callback. The callback
 * is cast to SpeedTestView, so it must be one. The order is setCallback, then bind, start and
 * unbind. start returns true whenever no RemoteException is thrown, even if the connection has no
 * service yet, in which case no test is started.
 */
package speedtest.presenter

import android.content.Context
import android.os.RemoteException
import sdk.core.measurement.ISpeedTestService
import sdk.core.measurement.MeasurementResult
import sdk.core.tasks.status.TaskStatus
import speedtest.preferences.PreferencesManager
import speedtest.service.SpeedTestServiceConnection
import speedtest.service.SpeedTestServiceConnection.ServiceConnectionListener
import speedtest.ui.SpeedTestView
import util.Utils

class SpeedTestPresenter(
    private val preferencesManager: PreferencesManager
) : SpeedTestContract, ServiceConnectionListener {
    private var callback: SpeedTestContract.SpeedTestContractListener? = null
    private val speedTestConnection = SpeedTestServiceConnection()

    /**
     * errorCode is not used. The views are refreshed on the UI thread. Nothing happens when there
     * is no callback or the fragment has no activity.
     */
    override fun notifyFailure(errorCode: Int) {
        (callback as SpeedTestView?)?.run {
            fragment.activity?.apply {
                runOnUiThread {
                    updateViews()
                }
            }
        }
    }

    override fun setCallback(callback: SpeedTestContract.SpeedTestContractListener) {
        this.callback = callback
    }


    override fun bind(context: Context) {
        speedTestConnection.run {
            // The listener is set before connect so that connection events reach this presenter.
            listener = this@SpeedTestPresenter
            connect(context)
        }
    }

    override fun onNewValue(status: TaskStatus, result: MeasurementResult) {
        callback?.run { (this as SpeedTestView).onNewValue(status, result) }
    }

    override fun unbind(context: Context) {
        speedTestConnection.run {
            // The listener is cleared first so that no further events arrive. The isBound flag
            // guards unbindService and is reset afterwards, so a second unbind does nothing.
            listener = null
            if (isBound) {
                context.unbindService(this)
                isBound = false
            }
        }

    }

    override fun start(): Boolean {
        return try {
            val cellularAllowed: Boolean = preferencesManager.isCellularAllowed
            speedTestConnection.run {
                (service as ISpeedTestService?)?.apply {
                    startTest(cellularAllowed, serverId)
                }
                true
            }
        } catch (e: RemoteException) {
            // A RemoteException from the service call is logged and reported as false.
            Utils.logException("CurrentSpeedTestService", e)
            false
        }

    }

}

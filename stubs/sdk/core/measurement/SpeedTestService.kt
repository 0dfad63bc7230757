// Stand-in for the measurement SDK's speed-test service; the app measures in SpeedTester.
package sdk.core.measurement

import android.app.Service
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Binder
import android.os.IBinder
import sdk.core.tasks.status.TaskStatus

class SpeedTestService : Service() {
    private val binder = object : Binder(), ISpeedTestService {
        private var listener: ISpeedTestService.Listener? = null

        override fun asBinder() = this

        override fun setListener(listener: ISpeedTestService.Listener?) {
            this.listener = listener
        }

        override fun startTest(cellularAllowed: Boolean, serverId: Int) {
            val type = getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.type
            if (type == ConnectivityManager.TYPE_MOBILE && !cellularAllowed) {
                listener?.notifyFailure(ERROR_CELLULAR_NOT_ALLOWED)
            } else {
                listener?.onNewValue(TaskStatus.FINISHED, MeasurementResult())
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder = binder

    companion object {
        const val ERROR_CELLULAR_NOT_ALLOWED = 1
    }
}

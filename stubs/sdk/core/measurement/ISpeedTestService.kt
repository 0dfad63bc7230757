// Stand-in for the measurement SDK's speed-test service interface.
package sdk.core.measurement

import android.os.IInterface
import android.os.RemoteException
import sdk.core.tasks.status.TaskStatus

interface ISpeedTestService : IInterface {
    @Throws(RemoteException::class)
    fun startTest(cellularAllowed: Boolean, serverId: Int)

    fun setListener(listener: Listener?)

    interface Listener {
        fun onNewValue(status: TaskStatus, result: MeasurementResult)
        fun notifyFailure(errorCode: Int)
    }
}

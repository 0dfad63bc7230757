/*
 * Binds SpeedTestService, creating it if needed, and keeps its binder while connected; the
 * listener may be set before or after connecting, since both the setter and onServiceConnected
 * hand it to the service.
 */
package speedtest.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import sdk.core.measurement.ISpeedTestService
import sdk.core.measurement.SpeedTestService

class SpeedTestServiceConnection : ServiceConnection {
    var listener: ServiceConnectionListener? = null
        set(value) {
            field = value
            (service as ISpeedTestService?)?.setListener(value)
        }
    var isBound = false
    var service: IBinder? = null
    val serverId = 0

    fun connect(context: Context) {
        // isBound holds bindService's reply; the binder itself arrives later in
        // onServiceConnected.
        isBound = context.bindService(Intent(context, SpeedTestService::class.java), this, Context.BIND_AUTO_CREATE)
    }

    /**
     * The cast needs the binder object itself to implement ISpeedTestService, as a same-process
     * binder does.
     */
    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        service = binder
        (binder as ISpeedTestService?)?.setListener(listener)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        service = null
    }

    interface ServiceConnectionListener : ISpeedTestService.Listener
}

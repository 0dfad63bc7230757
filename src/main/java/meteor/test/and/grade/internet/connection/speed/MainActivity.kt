/*
 * Hosts the speed-test fragment in the activity's content view and shows each result it is handed
 * as a long toast; the fragment takes this activity as its results listener by casting it.
 */
package meteor.test.and.grade.internet.connection.speed

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import meteor.test.and.grade.internet.connection.speed.receiver.AppUpgradedReceiver
import speedtest.model.SpeedTestResult
import speedtest.ui.SpeedTestFragment

class MainActivity : Activity(), SpeedTestFragment.ResultsListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUpgradedReceiver.registerUpgradeReceiver(this)
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(android.R.id.content, SpeedTestFragment()).commit()
        }
    }

    override fun onResultReceived(result: SpeedTestResult) {
        Toast.makeText(this, result.toString(), Toast.LENGTH_LONG).show()
    }
}

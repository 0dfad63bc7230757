package speedtest.measurement

import java.net.URL
import sdk.core.config.ConfigManager
import speedtest.model.SpeedTestResult

class SpeedTester(private val configManager: ConfigManager) {
    /** Downloads the test file into the result's byte count and returns how many ms it took. */
    fun measure(result: SpeedTestResult): Long {
        val start = System.nanoTime()
        URL(configManager.config.serverUrl()).openStream().use { input ->
            val buffer = ByteArray(8192)
            // read gives -1 at end of stream, which ends the sequence; bytes add onto
            // result.bytes.
            generateSequence { input.read(buffer).takeIf { it >= 0 } }.forEach { result.bytes += it }
        }
        // Truncated: 2_999_999 ns gives 2 ms.
        return (System.nanoTime() - start) / 1_000_000
    }
}

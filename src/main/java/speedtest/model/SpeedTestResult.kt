/*
 * Pairs a test's network details with bytes and milliseconds set afterwards; toString treats 0 ms
 * as 1, so 1000 bytes gives 8000 kbit/s.
 */
package speedtest.model

class SpeedTestResult(
    val networkTypeCode: Int,
    val networkDataType: Int,
    val ssid: String?,
    val networkName: String?
) {
    var bytes = 0L
    var duration = 0L

    /** Bits per millisecond are kbit/s. */
    override fun toString() = "$bytes bytes in $duration ms, ${bytes * 8 / duration.coerceAtLeast(1)} kbit/s"
}

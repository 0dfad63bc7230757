/*
 * Anything that holds a speed-test fragment to drive; SpeedTestView exposes its own.
 */
package speedtest.ui

interface SpeedTestFragmentHolder {
    val fragment: SpeedTestFragment
}

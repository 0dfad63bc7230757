/*
 * Kinds of connection the network state can report, with NONE when no network is active.
 */
package speedtest.state

enum class NetworkType { WIFI, MOBILE, NONE }

/*
 * Mutable network details shown on screen; networkType changes only through setNetworkType, and
 * toString prints missing names as empty text.
 */
package speedtest.state

class NetworkUiState(
    var dataNetworkType: Int,
    networkType: NetworkType,
    var ssid: String?,
    var networkName: String?
) {
    var networkType = networkType
        private set

    fun setNetworkType(networkType: NetworkType) {
        this.networkType = networkType
    }

    override fun toString() = "$networkType ${ssid.orEmpty()} ${networkName.orEmpty()} $dataNetworkType"
}

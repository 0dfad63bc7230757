// Stand-in for the measurement SDK's configuration, which is not served anywhere.
package sdk.core.config

class ConfigManager {
    val config = Config()

    class Config {
        /** The field of ServiceState's text that carries the NR state. */
        fun networkTypeKey() = "nrState"

        /** The speed-test file's address, set in the system property speedtest.server. */
        fun serverUrl(): String = System.getProperty("speedtest.server")
            ?: throw IllegalStateException("speedtest.server is not set")
    }
}

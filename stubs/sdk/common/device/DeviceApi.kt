// Stand-in for the measurement SDK's device API, which the app only hands on.
package sdk.common.device

class DeviceApi

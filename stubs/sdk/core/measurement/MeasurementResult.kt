// Stand-in for the measurement SDK's result; the app measures for itself in SpeedTester.
package sdk.core.measurement

class MeasurementResult

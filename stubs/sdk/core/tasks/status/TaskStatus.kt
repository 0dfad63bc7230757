// Stand-in for the measurement SDK's task status.
package sdk.core.tasks.status

enum class TaskStatus { FINISHED }

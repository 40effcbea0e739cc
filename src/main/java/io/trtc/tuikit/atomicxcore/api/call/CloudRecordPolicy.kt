package io.trtc.tuikit.atomicxcore.api.call

/**
 * Each policy carries a fixed Int code from 0 to 2, where 0 follows the console.
 */
enum class CloudRecordPolicy(val value: Int) {
    /// Follow console configuration (default). Whether to record is determined by the console's recording policy for the task.
    FollowConsoleConfig(0),
    /// Enable recording.
    Enable(1),
    /// Disable recording.
    Disable(2)
}

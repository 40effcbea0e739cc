package io.trtc.tuikit.atomicxcore.api.live

/**
 * Every callback has an empty default body, so a subclass overrides only the admin device events
 * it handles. The opened callbacks also pass the resulting DeviceControlPolicy.
 */
abstract class LiveSeatListener {

    // ──────────────────────────────────────────────────────────────────────────
    // Local device control callbacks
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Called when the local microphone is closed by an admin.
     */
    open fun onLocalMicrophoneClosedByAdmin() {}

    /**
     * Called when the local microphone is opened by an admin.
     *
     * @param policy Local device control policy after the microphone is opened.
     */
    open fun onLocalMicrophoneOpenedByAdmin(policy: DeviceControlPolicy) {}

    /**
     * Called when the local camera is closed by an admin.
     */
    open fun onLocalCameraClosedByAdmin() {}

    /**
     * Called when the local camera is opened by an admin.
     *
     * @param policy Local device control policy after the camera is opened.
     */
    open fun onLocalCameraOpenedByAdmin(policy: DeviceControlPolicy) {}
}

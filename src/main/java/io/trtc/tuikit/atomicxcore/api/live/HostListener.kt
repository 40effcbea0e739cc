package io.trtc.tuikit.atomicxcore.api.live

/**
 * Listener for host scene (broadcaster managing co-guests).
 */
abstract class HostListener {

    /**
     * Guest application received.
     *
     * @param guestUser Guest who applied
     */
    open fun onGuestApplicationReceived(guestUser: LiveUserInfo) {}

    /**
     * Interaction record: Guest cancels the application.
     *
     * @param guestUser Guest who cancelled the application
     */
    open fun onGuestApplicationCancelled(guestUser: LiveUserInfo) {}

    /**
     * Interaction record: Host invitation got no response.
     *
     * @param guestUser Invited guest
     * @param reason Reason for the missing response
     */
    open fun onHostInvitationNoResponse(guestUser: LiveUserInfo, reason: NoResponseReason) {}

    /**
     * Interaction record: Guest application processed by another host.
     *
     * @param guestUser Guest who applied
     * @param hostUser Host who processed the application
     */
    open fun onGuestApplicationProcessedByOtherHost(guestUser: LiveUserInfo, hostUser: LiveUserInfo) {}

    /**
     * Interaction record: Guest responded to the invitation.
     *
     * @param isAccept Whether the invitation was accepted
     * @param guestUser Guest who responded
     */
    open fun onHostInvitationResponded(isAccept: Boolean, guestUser: LiveUserInfo) {}
}

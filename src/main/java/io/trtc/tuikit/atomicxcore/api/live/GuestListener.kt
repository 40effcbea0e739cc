package io.trtc.tuikit.atomicxcore.api.live

/**
 * Listener for guest scene (audience application for mic).
 */
abstract class GuestListener {

    /**
     * Host invitation received.
     *
     * @param hostUser Host who sent the invitation
     */
    open fun onHostInvitationReceived(hostUser: LiveUserInfo) {}

    /**
     * Interaction record: Host cancels the invitation.
     *
     * @param hostUser Host who cancelled the invitation
     */
    open fun onHostInvitationCancelled(hostUser: LiveUserInfo) {}

    /**
     * Interaction record: Guest application got no response.
     *
     * @param reason Reason for the missing response
     */
    open fun onGuestApplicationNoResponse(reason: NoResponseReason) {}

    /**
     * Interaction record: Host responded to the guest application.
     *
     * @param isAccept Whether the application was accepted
     * @param hostUser Host who responded
     */
    open fun onGuestApplicationResponded(isAccept: Boolean, hostUser: LiveUserInfo) {}

    /**
     * Interaction record: Kicked off seat.
     *
     * @param seatIndex Index of the seat
     * @param hostUser Host who removed the guest
     */
    open fun onKickedOffSeat(seatIndex: Int, hostUser: LiveUserInfo) {}
}

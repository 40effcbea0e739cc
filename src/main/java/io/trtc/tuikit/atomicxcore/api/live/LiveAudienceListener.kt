package io.trtc.tuikit.atomicxcore.api.live

/**
 * Every callback has an empty default body, so a subclass overrides only the events it cares about
 * and the others are ignored.
 */
abstract class LiveAudienceListener {
    /**
     * A new audience watching the livestream
     */
    open fun onAudienceJoined(audience: LiveUserInfo) {}

    /**
     * Audience watching the livestream left
     */
    open fun onAudienceLeft(audience: LiveUserInfo) {}

    /**
     * The audience is designated as livestream admin
     */
    open fun onAdminJoined(admin: LiveUserInfo) {}

    /**
     * The audience is revoked as livestream admin
     */
    open fun onAdminLeft(admin: LiveUserInfo) {}

    /**
     * The Audience of livestream has been disabled to send messages
     */
    open fun onAudienceMessageDisabled(audience: LiveUserInfo, isDisable: Boolean) {}

    /**
     * Host of livestream has joined the room
     */
    open fun onOwnerJoined(owner: LiveUserInfo) {}

    /**
     * Host of livestream has left the room
     */
    open fun onOwnerLeft(owner: LiveUserInfo) {}
}

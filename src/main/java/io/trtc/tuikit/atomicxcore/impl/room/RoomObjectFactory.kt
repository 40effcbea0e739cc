package io.trtc.tuikit.atomicxcore.impl.room

/**
 * Factory that creates a new RoomStoreImpl.
 */
internal object RoomObjectFactory {
    /**
     * Each call builds a new RoomStoreImpl; no instance is kept between calls.
     */
    val instance: () -> RoomStoreImpl = { RoomStoreImpl() }
}

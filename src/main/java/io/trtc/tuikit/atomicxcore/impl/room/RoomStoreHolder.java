/*
 * Gives static access to the store returned by RoomStoreImpl.Companion.getInstance().
 */
package io.trtc.tuikit.atomicxcore.impl.room;

public abstract class RoomStoreHolder {
    public static RoomStoreImpl getStore() {
        return RoomStoreImpl.Companion.getInstance();
    }
}

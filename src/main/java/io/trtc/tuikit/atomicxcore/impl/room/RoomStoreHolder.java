package io.trtc.tuikit.atomicxcore.impl.room;

public abstract class RoomStoreHolder {
    public static RoomStoreImpl getStore() {
        // Throws ClassCastException if defaults holds anything other than a RoomStoreImpl.
        return (RoomStoreImpl) RoomStoreImpl.defaults.getValue();
    }
}

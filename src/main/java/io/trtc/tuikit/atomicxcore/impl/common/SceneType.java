/*
 * Lists the three scene kinds: live, room and call.
 */
package io.trtc.tuikit.atomicxcore.impl.common;

public enum SceneType {
    LIVE,
    ROOM,
    CALL
}

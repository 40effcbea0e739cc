/*
 * Lists seven layout kinds for arranging call views in the grid.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call.grid;

public enum GridLayoutType {
    FULL_WIDTH,
    ONE_THIRD,
    FIFTY_FIFTY,
    THREE_ONE_THIRDS,
    ONE_THIRD_TWO_THIRDS,
    TWO_THIRDS_ONE_THIRD_CENTER,
    TWO_THIRDS_ONE_THIRD_RIGHT;

}

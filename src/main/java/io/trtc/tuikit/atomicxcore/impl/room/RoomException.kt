/*
 * Exception text joins both values: code 1001 and message "x" give "1001 : x".
 */
package io.trtc.tuikit.atomicxcore.impl.room

internal class RoomException(val errorCode: Int, val errorMessage: String) :
    Exception("$errorCode : $errorMessage")

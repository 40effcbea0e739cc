/*
 * Each invoke builds a new DeviceStoreImpl, returned as type Any.
 */
package io.trtc.tuikit.atomicxcore.impl.device

internal object DeviceStoreFactory {
    operator fun invoke(): Any {
        return DeviceStoreImpl()
    }
}

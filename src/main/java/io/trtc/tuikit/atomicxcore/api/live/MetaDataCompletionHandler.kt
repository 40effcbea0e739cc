/*
 * Result of an operation that yields a metadata map, or an error code and description.
 */
package io.trtc.tuikit.atomicxcore.api.live

interface MetaDataCompletionHandler {
    fun onSuccess(metaData: HashMap<String, String>)
    fun onFailure(code: Int, desc: String)
}

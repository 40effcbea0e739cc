/*
 * Callback receiving fetched group info, or an error code and description.
 */
package io.trtc.tuikit.atomicxcore.api.group

interface GetGroupInfoCompletionHandler {
    fun onSuccess(groupInfo: GroupInfo)
    fun onFailure(code: Int, desc: String)
}

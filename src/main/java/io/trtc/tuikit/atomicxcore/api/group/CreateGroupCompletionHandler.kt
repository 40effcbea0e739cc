package io.trtc.tuikit.atomicxcore.api.group

/** Result of creating a group: the new group's id, or an error. */
interface CreateGroupCompletionHandler {
    fun onSuccess(groupID: String)
    fun onFailure(code: Int, desc: String)
}

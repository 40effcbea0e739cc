/*
 * Callback receiving fetched group members, or an error code and description.
 */
package io.trtc.tuikit.atomicxcore.api.group

interface GetMemberInfoCompletionHandler {
    fun onSuccess(memberInfoList: List<GroupMember>)
    fun onFailure(code: Int, desc: String)
}

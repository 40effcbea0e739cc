/*
 * Logs the playback lifecycle the room engine reports for a user's stream, each line tagged with
 * the view's oid. Loading and playing are logged at level 0, and errors at level 2 with their code
 * and message. No view or store state is changed.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.view.LiveCoreView

class PlayCallbackImpl(private val view: LiveCoreView) : TUIRoomDefine.PlayCallback {
    override fun onLoading(userId: String?) {
        view.logger.log(0, "oid:${view.oid}, onLoading:userId${userId}")
    }

    /**
     * Errors are only logged; no retry or view update happens in this callback.
     */
    override fun onPlayError(userId: String?, errCode: TUICommonDefine.Error?, errMsg: String?) {
        view.logger.log(2, "oid:${view.oid}, onPlayError:userId${userId}, error${errCode}, message${errMsg}")
    }

    override fun onPlaying(userId: String?) {
        view.logger.log(0, "oid:${view.oid}, onPlaying:userId${userId}")
    }

}

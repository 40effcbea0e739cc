/*
 * Converts engine ConnectionUser objects to and from public SeatUserInfo values, and parses canvas
 * layout JSON into LiveCanvas.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager
import io.trtc.tuikit.atomicxcore.api.live.LiveCanvas
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import org.json.JSONObject

object SeatUserConverter {

    fun toSeatUserInfo(seatInfo: TUILiveConnectionManager.ConnectionUser): SeatUserInfo {
        // Each of the four fields is asserted with !!, so a ConnectionUser missing userId,
        // userName, avatarUrl or roomId throws NullPointerException.
        return SeatUserInfo(
            seatInfo.userId!!,
            seatInfo.userName!!,
            seatInfo.avatarUrl!!,
            liveID = seatInfo.roomId!!
        )
    }

    /**
     * A null SeatUserInfo yields a ConnectionUser whose four fields are all null.
     */
    fun toConnectionUser(seatUserInfo: SeatUserInfo?): TUILiveConnectionManager.ConnectionUser {
        return TUILiveConnectionManager.ConnectionUser().apply {
            userId = seatUserInfo?.userID
            userName = seatUserInfo?.userName
            avatarUrl = seatUserInfo?.avatarURL
            roomId = seatUserInfo?.liveID
        }
    }

    fun parseLiveCanvas(jsonString: String): LiveCanvas {
        val canvas = LiveCanvas()
        // Missing keys default to 0 through optInt. Text that is not valid JSON fails in the
        // JSONObject constructor, so its stack trace is printed and a LiveCanvas with only its
        // default values is returned.
        try {
            val j = JSONObject(jsonString)
            canvas.h = j.optInt("canvasHeight", 0)
            canvas.w = j.optInt("canvasWidth", 0)
            canvas.templateID = j.optInt("templateId", 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return canvas
    }
}

package io.trtc.tuikit.atomicxcore.hybridapi.bridge

import android.content.Context
import callback.OneArgFunction
import io.trtc.tuikit.atomicxcore.hybridapi.api.AudioEffectAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.BarrageAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.BaseBeautyAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.BattleAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.CallAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.CoGuestAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.CoHostAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.DeviceAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.GiftAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.LikeAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.LiveAudienceAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.LiveListAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.LiveSeatAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.LoginAPI
import io.trtc.tuikit.atomicxcore.hybridapi.json.getSharedGson

/**
 * Routes a JSON bridge request to a feature API by its "api" name. All features share one flat
 * name space, so a new name must not already be used by another handler.
 */
internal class APIManager(
    private val context: Context,
    private val chatStoreManager: ChatStoreManager,
) {
    /**
     * All API objects are built eagerly with the same context when the manager is created, and
     * they live as long as the manager does.
     */
    private val loginAPI = LoginAPI(context)
    private val callAPI = CallAPI(context)
    private val liveListAPI = LiveListAPI(context)
    private val deviceAPI = DeviceAPI(context)
    private val baseBeautyAPI = BaseBeautyAPI(context)
    private val audioEffectAPI = AudioEffectAPI(context)
    private val likeAPI = LikeAPI(context)
    private val giftAPI = GiftAPI(context)
    private val battleAPI = BattleAPI(context)
    private val coGuestAPI = CoGuestAPI(context)
    private val coHostAPI = CoHostAPI(context)
    private val liveAudienceAPI = LiveAudienceAPI(context)
    private val liveSeatAPI = LiveSeatAPI(context)
    private val barrageAPI = BarrageAPI(context)

    /**
     * On success the callback is handed to the chosen API object and not invoked here. Only parse
     * failures and unknown names are answered directly from this method.
     */
    fun callAPI(json: String, callback: OneArgFunction) {
        // Any exception thrown while parsing is swallowed, so malformed JSON gets the same error
        // reply as a null parse result.
        val request = try {
            getSharedGson().fromJson(json, HybridRequest::class.java)
        } catch (e: Exception) {
            null
        }
        if (request == null) {
            // The api name cannot be read when parsing fails, so the reply carries "unknown" in
            // its place.
            sendErrorResponse(callback, "unknown", "Json parse failed")
            return
        }

        // Handlers are tried left to right and the first one to return true wins. Chat goes first,
        // so any name the chat store manager claims hides the same name below it. "reset" is
        // matched by handleLiveListAPI before handleDeviceAPI, so reordering these calls changes
        // which API receives it.
        if (
            handleChatAPI(request, callback) ||
            handleLoginAPI(request, callback) ||
            handleCallAPI(request, callback) ||
            handleLiveListAPI(request, callback) ||
            handleDeviceAPI(request, callback) ||
            handleBaseBeautyAPI(request, callback) ||
            handleAudioEffectAPI(request, callback) ||
            handleLikeAPI(request, callback) ||
            handleGiftAPI(request, callback) ||
            handleBattleAPI(request, callback) ||
            handleCoGuestAPI(request, callback) ||
            handleCoHostAPI(request, callback) ||
            handleLiveAudienceAPI(request, callback) ||
            handleLiveSeatAPI(request, callback) ||
            handleBarrageAPI(request, callback)
        ) {
            return
        }

        // Reached only when no handler claimed the name. The reply echoes the requested name so
        // the caller can match it to its request.
        sendErrorResponse(callback, request.api, "Unknown api: ${request.api}")
    }

    /**
     * Passes the whole chat-store dispatch on. The boolean means the same as for the handlers
     * below: true when the request was taken.
     */
    private fun handleChatAPI(request: HybridRequest, callback: OneArgFunction): Boolean {
        return chatStoreManager.handleChatAPI(request, callback)
    }

    /**
     * Each handler returns true once it has passed the request on, whatever that call's outcome.
     * Results go back through the callback from the API object. Returning false lets callAPI try
     * the next handler.
     */
    private fun handleLoginAPI(request: HybridRequest, callback: OneArgFunction): Boolean {
        return when (request.api) {
            "setSelfInfo" -> {
                loginAPI.setSelfInfo(request, callback); true
            }

            "login" -> {
                loginAPI.login(request, callback); true
            }

            "logout" -> {
                loginAPI.logout(request, callback); true
            }

            else -> false
        }
    }

    private fun handleCallAPI(request: HybridRequest, callback: OneArgFunction): Boolean {
        return when (request.api) {
            "invite" -> {
                callAPI.invite(request, callback); true
            }

            "join" -> {
                callAPI.join(request, callback); true
            }

            "accept" -> {
                callAPI.accept(request, callback); true
            }

            "reject" -> {
                callAPI.reject(request, callback); true
            }

            "hangup" -> {
                callAPI.hangup(request, callback); true
            }

            "calls" -> {
                callAPI.calls(request, callback); true
            }

            "queryRecentCalls" -> {
                callAPI.queryRecentCalls(request, callback); true
            }

            "deleteRecentCalls" -> {
                callAPI.deleteRecentCalls(request, callback); true
            }

            else -> false
        }
    }

    private fun handleLiveListAPI(request: HybridRequest, callback: OneArgFunction): Boolean {
        return when (request.api) {
            "fetchLiveList" -> {
                liveListAPI.fetchLiveList(request, callback); true
            }

            "createLive" -> {
                liveListAPI.createLive(request, callback); true
            }

            "updateLiveInfo" -> {
                liveListAPI.updateLiveInfo(request, callback); true
            }

            "updateLiveMetaData" -> {
                liveListAPI.updateLiveMetaData(request, callback); true
            }

            "joinLive" -> {
                liveListAPI.joinLive(request, callback); true
            }

            "leaveLive" -> {
                liveListAPI.leaveLive(request, callback); true
            }

            "endLive" -> {
                liveListAPI.endLive(request, callback); true
            }

            "queryMetaData" -> {
                liveListAPI.queryMetaData(request, callback); true
            }

            "reset" -> {
                // handleDeviceAPI also matches "reset", but this handler runs first in callAPI, so
                // every "reset" request ends up here.
                liveListAPI.reset(request, callback); true
            }

            else -> false
        }
    }

    private fun handleDeviceAPI(
        request: HybridRequest,
        callback: OneArgFunction
    ): Boolean {
        return when (request.api) {
            "openLocalCamera" -> {
                deviceAPI.openLocalCamera(request, callback); true
            }

            "closeLocalCamera" -> {
                deviceAPI.closeLocalCamera(request, callback); true
            }

            "switchMirror" -> {
                deviceAPI.switchMirror(request, callback); true
            }

            "switchCamera" -> {
                deviceAPI.switchCamera(request, callback); true
            }

            "updateVideoQuality" -> {
                deviceAPI.updateVideoQuality(request, callback); true
            }

            "openLocalMicrophone" -> {
                deviceAPI.openLocalMicrophone(request, callback); true
            }

            "closeLocalMicrophone" -> {
                deviceAPI.closeLocalMicrophone(request, callback); true
            }

            "setCaptureVolume" -> {
                deviceAPI.setCaptureVolume(request, callback); true
            }

            "setAudioRoute" -> {
                deviceAPI.setAudioRoute(request, callback); true
            }

            "setOutputVolume" -> {
                deviceAPI.setOutputVolume(request, callback); true
            }

            "startScreenShare" -> {
                deviceAPI.startScreenShare(request, callback); true
            }

            "stopScreenShare" -> {
                deviceAPI.stopScreenShare(request, callback); true
            }

            "reset" -> {
                deviceAPI.reset(request, callback); true
            }

            else -> false
        }
    }

    private fun handleBaseBeautyAPI(
        request: HybridRequest,
        callback: OneArgFunction
    ): Boolean {
        return when (request.api) {
            "setSmoothLevel" -> {
                baseBeautyAPI.setSmoothLevel(request, callback); true
            }

            "setWhitenessLevel" -> {
                baseBeautyAPI.setWhitenessLevel(request, callback); true
            }

            "setRuddyLevel" -> {
                baseBeautyAPI.setRuddyLevel(request, callback); true
            }

            "resetBaseBeauty" -> {
                // Exposed as "resetBaseBeauty" rather than "reset", because handleLiveListAPI
                // would catch "reset" first.
                baseBeautyAPI.reset(request, callback); true
            }

            else -> false
        }
    }

    private fun handleAudioEffectAPI(
        request: HybridRequest,
        callback: OneArgFunction
    ): Boolean {
        return when (request.api) {
            "setAudioReverbType" -> {
                audioEffectAPI.setAudioReverbType(request, callback); true
            }

            "setAudioChangerType" -> {
                audioEffectAPI.setAudioChangerType(request, callback); true
            }

            "setVoiceEarMonitorEnable" -> {
                audioEffectAPI.setVoiceEarMonitorEnable(request, callback); true
            }

            "setVoiceEarMonitorVolume" -> {
                audioEffectAPI.setVoiceEarMonitorVolume(request, callback); true
            }

            "resetAudioEffect" -> {
                // Exposed as "resetAudioEffect" for the same reason: a plain "reset" request never
                // gets this far.
                audioEffectAPI.reset(request, callback); true
            }

            else -> false
        }
    }

    private fun handleLikeAPI(
        request: HybridRequest,
        callback: OneArgFunction
    ): Boolean {
        return when (request.api) {
            "sendLike" -> {
                likeAPI.sendLike(request, callback); true
            }

            else -> false
        }
    }

    private fun handleGiftAPI(
        request: HybridRequest,
        callback: OneArgFunction
    ): Boolean {
        return when (request.api) {
            "sendGift" -> {
                giftAPI.sendGift(request, callback); true
            }

            "setLanguage" -> {
                giftAPI.setLanguage(request, callback); true
            }

            "refreshUsableGifts" -> {
                giftAPI.refreshUsableGifts(request, callback); true
            }

            else -> false
        }
    }

    private fun handleBattleAPI(request: HybridRequest, callback: OneArgFunction): Boolean {
        return when (request.api) {
            "requestBattle" -> {
                battleAPI.requestBattle(request, callback); true
            }

            "cancelBattleRequest" -> {
                battleAPI.cancelBattleRequest(request, callback); true
            }

            "acceptBattle" -> {
                battleAPI.acceptBattle(request, callback); true
            }

            "rejectBattle" -> {
                battleAPI.rejectBattle(request, callback); true
            }

            "exitBattle" -> {
                battleAPI.exitBattle(request, callback); true
            }

            else -> false
        }
    }

    private fun handleCoGuestAPI(request: HybridRequest, callback: OneArgFunction): Boolean {
        return when (request.api) {
            "applyForSeat" -> {
                coGuestAPI.applyForSeat(request, callback); true
            }

            "cancelApplication" -> {
                coGuestAPI.cancelApplication(request, callback); true
            }

            "acceptInvitation" -> {
                coGuestAPI.acceptInvitation(request, callback); true
            }

            "rejectInvitation" -> {
                coGuestAPI.rejectInvitation(request, callback); true
            }

            "acceptApplication" -> {
                coGuestAPI.acceptApplication(request, callback); true
            }

            "rejectApplication" -> {
                coGuestAPI.rejectApplication(request, callback); true
            }

            "disconnect" -> {
                coGuestAPI.disconnect(request, callback); true
            }

            "inviteToSeat" -> {
                coGuestAPI.inviteToSeat(request, callback); true
            }

            "cancelInvitation" -> {
                coGuestAPI.cancelInvitation(request, callback); true
            }

            else -> false
        }
    }

    private fun handleCoHostAPI(request: HybridRequest, callback: OneArgFunction): Boolean {
        return when (request.api) {
            "requestHostConnection" -> {
                coHostAPI.requestHostConnection(request, callback); true
            }

            "cancelHostConnection" -> {
                coHostAPI.cancelHostConnection(request, callback); true
            }

            "acceptHostConnection" -> {
                coHostAPI.acceptHostConnection(request, callback); true
            }

            "rejectHostConnection" -> {
                coHostAPI.rejectHostConnection(request, callback); true
            }

            "exitHostConnection" -> {
                coHostAPI.exitHostConnection(request, callback); true
            }

            else -> false
        }
    }

    private fun handleLiveAudienceAPI(
        request: HybridRequest,
        callback: OneArgFunction
    ): Boolean {
        return when (request.api) {
            "fetchAudienceList" -> {
                liveAudienceAPI.fetchAudienceList(request, callback); true
            }

            "setAdministrator" -> {
                liveAudienceAPI.setAdministrator(request, callback); true
            }

            "revokeAdministrator" -> {
                liveAudienceAPI.revokeAdministrator(request, callback); true
            }

            "kickUserOutOfRoom" -> {
                liveAudienceAPI.kickUserOutOfRoom(request, callback); true
            }

            "disableSendMessage" -> {
                liveAudienceAPI.disableSendMessage(request, callback); true
            }

            else -> false
        }
    }

    private fun handleLiveSeatAPI(request: HybridRequest, callback: OneArgFunction): Boolean {
        return when (request.api) {
            "takeSeat" -> {
                liveSeatAPI.takeSeat(request, callback); true
            }

            "leaveSeat" -> {
                liveSeatAPI.leaveSeat(request, callback); true
            }

            "kickUserOutOfSeat" -> {
                liveSeatAPI.kickUserOutOfSeat(request, callback); true
            }

            "moveUserToSeat" -> {
                liveSeatAPI.moveUserToSeat(request, callback); true
            }

            "lockSeat" -> {
                liveSeatAPI.lockSeat(request, callback); true
            }

            "unlockSeat" -> {
                liveSeatAPI.unlockSeat(request, callback); true
            }

            "openRemoteCamera" -> {
                liveSeatAPI.openRemoteCamera(request, callback); true
            }

            "closeRemoteCamera" -> {
                liveSeatAPI.closeRemoteCamera(request, callback); true
            }

            "openRemoteMicrophone" -> {
                liveSeatAPI.openRemoteMicrophone(request, callback); true
            }

            "closeRemoteMicrophone" -> {
                liveSeatAPI.closeRemoteMicrophone(request, callback); true
            }

            "muteMicrophone" -> {
                liveSeatAPI.muteMicrophone(request, callback); true
            }

            "unmuteMicrophone" -> {
                liveSeatAPI.unmuteMicrophone(request, callback); true
            }

            else -> false
        }
    }

    private fun handleBarrageAPI(
        request: HybridRequest,
        callback: OneArgFunction
    ): Boolean {
        return when (request.api) {
            "sendTextMessage" -> {
                barrageAPI.sendTextMessage(request, callback); true
            }

            "sendCustomMessage" -> {
                barrageAPI.sendCustomMessage(request, callback); true
            }

            "appendLocalTip" -> {
                barrageAPI.appendLocalTip(request, callback); true
            }

            else -> false
        }
    }

    private fun sendErrorResponse(
        callback: OneArgFunction,
        api: String,
        message: String
    ) {
        // Every failure raised by the bridge itself uses code -1 with the given api name and
        // message.
        callback.invoke(HybridResponse.failure(api, -1, message))
    }
}

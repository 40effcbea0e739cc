/*
 * Every step runs as whichever user signIn set last, because one process plays both users and
 * swaps the engine's signed-in user between steps. Three helpers carry the flow. until pumps the
 * main looper and polls a condition, signIn swaps the user and waits for the engine to report it,
 * and done turns a CompletionHandler callback into a printed result. The live test adds its gift
 * listener to one HybridBridge before the viewer signs in and keeps that bridge across later
 * switches. The room test keeps one RoomParticipantStore across switches to watch the member list
 * change.
 */
package com.sylavio.com

import android.os.Looper
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.ListResultCompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceType
import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.StopLiveCompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.TakeSeatMode
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.api.room.CreateRoomOptions
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantStore
import io.trtc.tuikit.atomicxcore.api.room.RoomStore
import io.trtc.tuikit.atomicxcore.api.room.RoomType
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridBridge
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The live and room stores of atomicxcore in the Robolectric host, on the room-engine stand-ins,
 * with two users of this process taking turns as a host app would drive them: an anchor starts a
 * live, a viewer joins and is taken onto a seat, and the viewer's gift reaches the anchor through
 * the hybrid bridge, which also sets the anchor's devices, voice effect and beauty; then a user
 * creates a conference room, a second joins and is listed, and the owner mutes and kicks them. It
 * prints each step. Run it with the README's command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class LiveRoomExample {
    /**
     * Robolectric's application object, passed as the context to login and to the bridge.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Makes up to 300 checks with a 10 ms sleep between them, so a condition has about 3 seconds
     * of sleep plus looper work before the AssertionError stops the run.
     */
    private fun until(condition: () -> Boolean) {
        repeat(300) {
            // The Robolectric main looper runs posted work only when idled, so without this,
            // callbacks delivered on the main thread would never fire and no condition could turn
            // true.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        // Reached only after all 300 checks fail.
        throw AssertionError("no answer")
    }

    private fun signIn(userId: String) {
        // Logging out first and idling the looper lets the previous user's session finish ending
        // before the next login starts.
        LoginStore.shared.logout(null)
        shadowOf(Looper.getMainLooper()).idle()
        // The signature string is built from the user ID, so each user signs in with a different
        // one.
        LoginStore.shared.login(app, 1400000001, userId, "sig-$userId", null)
        LiveListStore.shared()
        // Returns only once the room engine reports the new user as itself, so later store calls
        // act as that user.
        until { TUIRoomEngine.getSelfInfo().userId == userId }
        println("[sign-in] $userId")
    }

    /**
     * Calls the given action with a handler that records "ok" or the failure code and description,
     * then waits for one of them and prints it. A failure is printed, not thrown, so the run goes
     * on to the next step.
     */
    private fun done(what: String, call: (CompletionHandler) -> Unit) {
        var answer: String? = null
        call(object : CompletionHandler {
            override fun onSuccess() {
                answer = "ok"
            }

            override fun onFailure(code: Int, desc: String) {
                answer = "failed $code $desc"
            }
        })
        until { answer != null }
        println("  $what: $answer")
    }

    @Test
    fun live() {
        signIn("anchor")
        var live: LiveInfo? = null
        // APPLY seat mode makes a viewer apply for a seat, which the later applyForSeat and
        // acceptApplication steps depend on.
        LiveListStore.shared().startLive(LiveInfo(liveID = "example-live", liveName = "Evening show", seatMode = TakeSeatMode.APPLY),
            object : LiveInfoCompletionHandler {
                override fun onSuccess(liveInfo: LiveInfo) {
                    live = liveInfo
                }

                // A failed start leaves live null, so it surfaces only as until's AssertionError.
                override fun onFailure(code: Int, desc: String) = Unit
            })
        until { live != null }
        println("  started ${live!!.liveID} \"${live!!.liveName}\" owned by ${live!!.liveOwner.userID}")
        // The event callback prints every event key and its parameters that the bridge delivers,
        // whichever user is signed in at the time.
        val bridge = HybridBridge(app) { key, params -> println("  [bridge event] $key $params") }
        // Subscribes to GiftStore's onReceiveGift for example-live while the anchor is signed in.
        bridge.addListener("""{"type":"listener","store":"GiftStore","name":"onReceiveGift","roomID":"example-live"}""")

        signIn("viewer")
        // No handler is given, so success is judged from the live state that the next line polls.
        LiveListStore.shared().joinLive("example-live", null)
        until { LiveListStore.shared().liveState.currentLive.value.liveID == "example-live" }
        println("  joined example-live")
        // Applies for seat 1, the same index the seat list is later checked at.
        CoGuestStore.create("example-live").applyForSeat(1, 30, null, null)
        until { CoGuestStore.create("example-live").coGuestState.applicants.value.isNotEmpty() }
        println("  applied for seat 1")

        signIn("anchor")
        // Runs as the anchor, who accepts the application the viewer made under its own user.
        done("accepts viewer's application") { CoGuestStore.create("example-live").acceptApplication("viewer", it) }
        val seats = LiveSeatStore.create("example-live").liveSeatState.seatList
        // getOrNull keeps the check false rather than throwing while the seat list has fewer than
        // two entries.
        until { seats.value.getOrNull(1)?.userInfo?.userID == "viewer" }
        // Only seats with a non-empty user ID are printed. For example, if only seat 1 is taken,
        // the line reads "1=viewer".
        println("  seats: " + seats.value.filter { it.userInfo.userID.isNotEmpty() }.joinToString { "${it.index}=${it.userInfo.userID}" })

        signIn("viewer")
        var reply: String? = null
        // Sent as the viewer; the reply callback receives the bridge's answer as a string.
        bridge.callAPI("""{"api":"sendGift","params":{"liveID":"example-live","giftID":"rocket","count":1}}""") { reply = it }
        until { reply != null }
        println("  [bridge reply] $reply")

        signIn("anchor")
        // The four calls run one at a time, and each waits for its reply before the next is sent.
        for (call in listOf("""{"api":"openLocalCamera","params":{"isFront":true}}""", """{"api":"openLocalMicrophone","params":{}}""",
                """{"api":"setAudioReverbType","params":{"reverbType":1}}""", """{"api":"setSmoothLevel","params":{"smoothLevel":4}}""")) {
            var answer: String? = null
            bridge.callAPI(call) { answer = it }
            until { answer != null }
            println("  [bridge reply] $answer")
        }
        // These values show whether the bridge calls above changed the shared device, audio-effect
        // and beauty stores.
        val device = DeviceStore.shared().deviceState
        println("  anchor's camera ${device.cameraStatus.value}, microphone ${device.microphoneStatus.value}, " +
            "reverb ${AudioEffectStore.shared().audioEffectState.audioReverbType.value}, smooth ${BaseBeautyStore.shared().baseBeautyState.smoothLevel.value}")
        var figures: TUILiveListManager.LiveStatisticsData? = null
        // Ends the live as the anchor; the statistics callback is the only signal that the step
        // finished.
        LiveListStore.shared().endLive(object : StopLiveCompletionHandler {
            override fun onSuccess(statisticsData: TUILiveListManager.LiveStatisticsData) {
                figures = statisticsData
            }

            override fun onFailure(code: Int, desc: String) = Unit
        })
        until { figures != null }
        // Prints the viewer, gift and coin totals that the end-live statistics report.
        println("  ended: viewers ${figures!!.totalViewers}, gifts ${figures!!.totalGiftsSent}, coins ${figures!!.totalGiftCoins}")
    }

    @Test
    fun room() {
        signIn("owner")
        done("creates room example-room") {
            RoomStore.shared().createAndJoinRoom("example-room", RoomType.STANDARD, CreateRoomOptions(roomName = "Standup"), it)
        }
        // This one store object is kept across the user switches below, so the owner later reads
        // the list it holds.
        val participants = RoomParticipantStore.create("example-room")
        done("lists example-room") {
            // Adapts the list callback to the CompletionHandler that done waits on; the result
            // list and cursor are dropped.
            participants.getParticipantList(null, object : ListResultCompletionHandler<RoomParticipant> {
                override fun onSuccess(result: List<RoomParticipant>, cursor: String) = it.onSuccess()

                override fun onFailure(code: Int, desc: String) = it.onFailure(code, desc)
            })
        }
        signIn("member")
        done("joins example-room") { RoomStore.shared().joinRoom("example-room", RoomType.STANDARD, null, it) }
        // Opening the member's microphone gives the owner's list an ON microphone to mute later.
        done("opens the microphone") { DeviceStore.shared().openLocalMicrophone(it) }

        signIn("owner")
        // Formats each participant as user ID plus microphone status, for the three printed
        // snapshots.
        fun listed() = participants.state.participantList.value.joinToString { "${it.userID} (microphone ${it.microphoneStatus})" }
        // Waits for two entries, the owner and the member.
        until { participants.state.participantList.value.size == 2 }
        println("  participants: " + listed())
        done("mutes member") { participants.closeParticipantDevice("member", DeviceType.MICROPHONE, it) }
        // Mute is judged done only when no listed participant still shows the microphone ON.
        until { participants.state.participantList.value.none { it.microphoneStatus == DeviceStatus.ON } }
        println("  participants: " + listed())
        done("kicks member") { participants.kickUser("member", it) }
        // After the kick, the list must shrink back to one entry.
        until { participants.state.participantList.value.size == 1 }
        println("  participants: " + listed())
        done("ends example-room") { RoomStore.shared().endRoom(it) }
    }
}

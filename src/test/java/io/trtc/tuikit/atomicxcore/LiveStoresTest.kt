/*
 * Exercises the live-streaming stores by switching the signed-in user inside one process, so a
 * single test acts as anchor, audience or second host in turn. Private helpers wrap
 * LiveListStore's startLive, joinLive and endLive in callbacks and wait for each result. Each test
 * starts a live as its anchor, switches users to act, switches back for host-only steps and ends
 * the live. Bridge-based tests register listeners by JSON key and keep each key with its params
 * for later parsing.
 */
package io.trtc.tuikit.atomicxcore

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.tencent.cloud.tuikit.engine.common.TUIVideoView
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.barrage.Barrage
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.barrage.CustomMessageEvent
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
import io.trtc.tuikit.atomicxcore.api.live.BattleEndedReason
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import io.trtc.tuikit.atomicxcore.api.live.CoHostLayoutTemplate
import io.trtc.tuikit.atomicxcore.api.live.CoHostStatus
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.api.live.GuestListener
import io.trtc.tuikit.atomicxcore.api.live.HostListener
import io.trtc.tuikit.atomicxcore.api.live.LikeStore
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceListener
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryStore
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.api.live.MetaDataCompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.NoResponseReason
import io.trtc.tuikit.atomicxcore.api.live.StopLiveCompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.TakeSeatMode
import io.trtc.tuikit.atomicxcore.api.view.LiveCoreView
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The live stores, two users of one process taking turns: an anchor and their audience. */
@RunWith(RobolectricTestRunner::class)
class LiveStoresTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs the main-looper tasks already due without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Holds a completion's outcome: null while pending, then true or false. It is used where the
     * answer comes long after the call, as with applyForSeat, which completes once the anchor
     * accepts.
     */
    private class Done : CompletionHandler {
        var ok: Boolean? = null
        override fun onSuccess() {
            ok = true
        }

        override fun onFailure(code: Int, desc: String) {
            ok = false
        }
    }

    /**
     * Starts a live with a name derived from its ID and the given seat mode, APPLY by default, and
     * returns the LiveInfo reported back. Failures are ignored, so a failed start shows up as the
     * wait assertion failing.
     */
    private fun startLive(liveId: String, mode: TakeSeatMode = TakeSeatMode.APPLY): LiveInfo {
        var started: LiveInfo? = null
        LiveListStore.shared().startLive(LiveInfo(liveID = liveId, liveName = "live of $liveId", seatMode = mode),
            object : LiveInfoCompletionHandler {
                override fun onSuccess(liveInfo: LiveInfo) {
                    started = liveInfo
                }

                override fun onFailure(code: Int, desc: String) = Unit
            })
        assertTrue(until { started != null })
        return started!!
    }

    /**
     * Joins as the signed-in user; as with startLive, a failure surfaces only as the wait
     * assertion failing.
     */
    private fun joinLive(liveId: String) {
        var joined = false
        LiveListStore.shared().joinLive(liveId, object : LiveInfoCompletionHandler {
            override fun onSuccess(liveInfo: LiveInfo) {
                joined = true
            }

            override fun onFailure(code: Int, desc: String) = Unit
        })
        assertTrue(until { joined })
    }

    /**
     * Ends the signed-in user's current live and returns its statistics; endLive takes no live ID.
     */
    private fun endLive(): TUILiveListManager.LiveStatisticsData {
        var figures: TUILiveListManager.LiveStatisticsData? = null
        LiveListStore.shared().endLive(object : StopLiveCompletionHandler {
            override fun onSuccess(statisticsData: TUILiveListManager.LiveStatisticsData) {
                figures = statisticsData
            }

            override fun onFailure(code: Int, desc: String) = Unit
        })
        assertTrue(until { figures != null })
        return figures!!
    }

    /**
     * Anchor starts live-1, renames it and sets metadata. viewer1 lists, joins and reads the
     * metadata. The anchor then ends the live, sees one viewer in the figures, and the live is
     * gone from the list.
     */
    @Test
    fun anchorStartsAudienceJoinsAndLiveEnds() {
        signIn("anchor1")
        val store = LiveListStore.shared()
        assertEquals("anchor1", startLive("live-1").liveOwner.userID)
        // Created before the live ends, so a different instance from create afterwards shows that
        // the room's stores were released.
        val seats = LiveSeatStore.create("live-1")
        assertTrue(until { store.liveState.currentLive.value.liveID == "live-1" })

        // The info and metadata the anchor changes reach the current live.
        assertTrue(done { store.updateLiveInfo(LiveInfo(liveID = "live-1", liveName = "Evening"), listOf(LiveInfo.ModifyFlag.LIVE_NAME), it) })
        assertTrue(done { store.updateLiveMetaData(hashMapOf("topic" to "music"), it) })
        assertTrue(until { store.liveState.currentLive.value.liveName == "Evening" && store.liveState.currentLive.value.metaData["topic"] == "music" })

        // A viewer finds the live in the list, joins it and reads its metadata; the anchor sees them.
        signIn("viewer1")
        // Empty cursor and a page size of 10.
        assertTrue(done { store.fetchLiveList("", 10, it) })
        assertEquals("Evening", store.liveState.liveList.value.single { it.liveID == "live-1" }.liveName)
        joinLive("live-1")
        var queried: Map<String, String>? = null
        store.queryMetaData(listOf("topic"), object : MetaDataCompletionHandler {
            override fun onSuccess(metaData: HashMap<String, String>) {
                queried = metaData
            }

            override fun onFailure(code: Int, desc: String) = Unit
        })
        assertTrue(until { queried == mapOf("topic" to "music") })
        val audience = LiveAudienceStore.create("live-1").liveAudienceState
        // The anchor is not counted; only viewer1 appears, giving a count of 1.
        assertTrue(until { audience.audienceList.value.map { it.userID } == listOf("viewer1") && audience.audienceCount.value == 1 })

        // The anchor ends it: its figures come back, the room's stores are released and the list is empty.
        signIn("anchor1")
        assertEquals(1, endLive().totalViewers)
        // With no live, currentLive holds an entry whose liveID is empty.
        assertEquals("", store.liveState.currentLive.value.liveID)
        assertNotSame(seats, LiveSeatStore.create("live-1"))
        assertTrue(done { store.fetchLiveList("", 10, it) })
        assertTrue(store.liveState.liveList.value.none { it.liveID == "live-1" })
    }

    /**
     * guest2 applies for seat 1, and the anchor's HostListener receives the application. After the
     * anchor accepts, the guest hears true and the pending Done turns true, so applyForSeat
     * completes only on the answer.
     */
    @Test
    fun audienceAppliesForSeatAndIsAccepted() {
        signIn("anchor2")
        startLive("live-2")
        val host = CoGuestStore.create("live-2")
        val applications = mutableListOf<String>()
        host.addHostListener(object : HostListener() {
            override fun onGuestApplicationReceived(guestUser: LiveUserInfo) {
                applications += guestUser.userID
            }
        })

        signIn("guest2")
        joinLive("live-2")
        var answer: Boolean? = null
        // The guest listener goes on the same store object as the host listener, now on guest2's
        // behalf.
        host.addGuestListener(object : GuestListener() {
            override fun onGuestApplicationResponded(isAccept: Boolean, hostUser: LiveUserInfo) {
                answer = isAccept
            }
        })
        val applied = Done()
        // Seat index 1, timeout 30, a null third argument; applied stays null until the anchor
        // answers.
        host.applyForSeat(1, 30, null, applied)
        assertTrue(until { applications == listOf("guest2") })
        assertEquals(listOf("guest2"), host.coGuestState.applicants.value.map { it.userID })

        signIn("anchor2")
        assertTrue(done { host.acceptApplication("guest2", it) })
        assertTrue(until { answer == true && applied.ok == true })
        val seats = LiveSeatStore.create("live-2").liveSeatState.seatList
        assertTrue(until { seats.value.getOrNull(1)?.userInfo?.userID == "guest2" })
        assertEquals("anchor2", seats.value[0].userInfo.userID)
        // The connected list includes the anchor as well as the accepted guest.
        assertEquals(setOf("anchor2", "guest2"), host.coGuestState.connected.value.map { it.userID }.toSet())
        assertTrue(host.coGuestState.applicants.value.isEmpty())
        endLive()
    }

    /**
     * guest3 applies with a 5-second timeout and no completion. Four seconds of looper time bring
     * no response, the fifth brings TIMEOUT, and the applicant list empties.
     */
    @Test
    fun unansweredApplicationTimesOut() {
        signIn("anchor3")
        startLive("live-3")
        val store = CoGuestStore.create("live-3")
        signIn("guest3")
        joinLive("live-3")
        var noResponse: NoResponseReason? = null
        store.addGuestListener(object : GuestListener() {
            override fun onGuestApplicationNoResponse(reason: NoResponseReason) {
                noResponse = reason
            }
        })
        // Seat index -1, timeout 5, no completion handler; the idleFor steps below are measured
        // against the 5.
        store.applyForSeat(-1, 5, null, null)
        assertTrue(until { store.coGuestState.applicants.value.isNotEmpty() })

        // 4 s is short of the 5-second timeout, so no reason may have arrived yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(null, noResponse)
        // One more second reaches the 5-second timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(until { noResponse == NoResponseReason.TIMEOUT })
        assertTrue(until { store.coGuestState.applicants.value.isEmpty() })
        signIn("anchor3")
        endLive()
    }

    /**
     * endLive takes no live ID, so the owner joins their own live first to make it current.
     */
    private fun endLiveOf(userId: String, liveId: String) {
        signIn(userId)
        joinLive(liveId)
        endLive()
    }

    /**
     * hostA asks live-b to connect, hostB accepts, and both sides show CONNECTED with both hosts.
     * Through the bridge, hostB then starts a battle that hostA accepts. A gift from fanA raises
     * hostA's score, hostB's exit ends the battle, and the hosts part.
     */
    @Test
    fun coHostsConnectBattleAndPart() {
        signIn("hostA")
        startLive("live-a")
        signIn("hostB")
        startLive("live-b")
        val coHostA = CoHostStore.create("live-a")
        val coHostB = CoHostStore.create("live-b")

        signIn("hostA")
        // Dynamic grid layout, timeout 30, empty extra string; until answered, live-b is listed as
        // an invitee.
        assertTrue(done { coHostA.requestHostConnection("live-b", CoHostLayoutTemplate.HOST_DYNAMIC_GRID, 30, "", it) })
        assertEquals(listOf("live-b"), coHostA.coHostState.invitees.value.map { it.liveID })
        signIn("hostB")
        assertTrue(until { coHostB.coHostState.applicant.value?.userID == "hostA" })
        assertTrue(done { coHostB.acceptHostConnection("live-a", it) })
        for (store in listOf(coHostA, coHostB)) {
            assertTrue(until { store.coHostState.coHostStatus.value == CoHostStatus.CONNECTED })
            assertEquals(setOf("hostA", "hostB"), store.coHostState.connected.value.map { it.userID }.toSet())
        }
        assertTrue(coHostA.coHostState.invitees.value.isEmpty())
        // Each live's layout now holds the other host's seat too.
        val seatsA = LiveSeatStore.create("live-a").liveSeatState
        assertTrue(until { seatsA.coHostLinkedInvitees.value.map { it.userID } == listOf("hostB") })
        // Empty user IDs of unused layout seats are dropped before comparing, leaving the two
        // hosts in order.
        assertEquals(listOf("hostA", "hostB"), seatsA.originLayoutSeatList.value.map { it.userInfo.userID }.filter { it.isNotEmpty() })
        // seatList keeps live-a's own seats only, so the other host appears in the layout lists
        // but not here.
        assertTrue(seatsA.seatList.value.all { it.userInfo.userID != "hostB" })

        // hostB asks for a battle through the bridge; hostA accepts it there too.
        val events = mutableListOf<Pair<String, String>>()
        val bridge = HybridBridge(app) { key, params -> events += key to params }
        // Both keys carry roomID live-a, so only events on hostA's live are recorded.
        bridge.addListener("""{"type":"listener","store":"BattleStore","name":"onBattleRequestReceived","roomID":"live-a"}""")
        bridge.addListener("""{"type":"listener","store":"BattleStore","name":"onBattleEnded","roomID":"live-a"}""")
        val replies = mutableListOf<String>()
        // Sent while hostB is signed in: a 60-second battle that needs a response, inviting hostA
        // with a 10-second timeout.
        bridge.callAPI("""{"api":"requestBattle","params":{"liveID":"live-b","config":{"duration":60,"needResponse":true},"userIDList":["hostA"],"timeout":10}}""") { replies += it }
        assertTrue(until { events.any { it.first.contains("onBattleRequestReceived") } })
        // The battle ID comes from the request event's params and is reused for accept and exit.
        val battleId = JSONObject(events.first { it.first.contains("onBattleRequestReceived") }.second).getString("battleID")
        signIn("hostA")
        bridge.callAPI("""{"api":"acceptBattle","params":{"liveID":"live-a","battleID":"$battleId"}}""") { replies += it }
        val battleB = BattleStore.create("live-b").battleState
        assertTrue(until { battleB.battleUsers.value.map { it.userID }.toSet() == setOf("hostA", "hostB") })
        assertEquals(battleId, battleB.currentBattleInfo.value.battleID)

        // A viewer of live-a sends a rocket: hostA's score rises for both lives.
        signIn("fanA")
        joinLive("live-a")
        assertTrue(done { GiftStore.create("live-a").sendGift("rocket", 1, it) })
        // One rocket from live-a's viewer is read as 100 points for hostA in live-b's battle
        // state.
        assertTrue(until { battleB.battleScore.value["hostA"] == 100 })

        // hostB leaves the battle: it ends with no one left to fight, then the hosts part.
        signIn("hostB")
        bridge.callAPI("""{"api":"exitBattle","params":{"liveID":"live-b","battleID":"$battleId"}}""") { replies += it }
        assertTrue(until { events.any { it.first.contains("onBattleEnded") } })
        // The event's reason is an integer, compared with the enum's value.
        assertEquals(BattleEndedReason.ALL_MEMBER_EXIT.value, JSONObject(events.first { it.first.contains("onBattleEnded") }.second).getInt("reason"))
        // Replies from all three bridge calls must carry code 0.
        assertTrue(replies.all { JSONObject(it).getInt("code") == 0 })
        assertTrue(done { coHostB.exitHostConnection(it) })
        assertTrue(until { coHostA.coHostState.coHostStatus.value == CoHostStatus.DISCONNECTED })
        assertTrue(coHostA.coHostState.connected.value.isEmpty())
        assertTrue(until { seatsA.coHostLinkedInvitees.value.isEmpty() })
        endLiveOf("hostA", "live-a")
        endLiveOf("hostB", "live-b")
    }

    /**
     * fan5 sends a gift, likes and a text message through the bridge and a custom message through
     * BarrageStore. The anchor's listeners get the gift and like events, the text lands in
     * messageList, and the custom message arrives on its own flow.
     */
    @Test
    fun giftsLikesAndBarrageReachTheAnchor() {
        signIn("anchor5")
        startLive("live-5")
        val events = mutableListOf<Pair<String, String>>()
        val bridge = HybridBridge(app) { key, params -> events += key to params }
        bridge.addListener("""{"type":"listener","store":"GiftStore","name":"onReceiveGift","roomID":"live-5"}""")
        bridge.addListener("""{"type":"listener","store":"LikeStore","name":"onReceiveLikesMessage","roomID":"live-5"}""")
        val barrage = BarrageStore.create("live-5")
        val custom = mutableListOf<Barrage>()
        // Custom messages come on a flow rather than in barrageState, so they are collected on the
        // main dispatcher; the cast expects every event to be CustomMessageReceived.
        val collecting = CoroutineScope(Dispatchers.Main).launch {
            barrage.customMessageEvent.collect { custom += (it as CustomMessageEvent.CustomMessageReceived).barrage }
        }

        signIn("fan5")
        joinLive("live-5")
        val replies = mutableListOf<String>()
        bridge.callAPI("""{"api":"sendGift","params":{"liveID":"live-5","giftID":"heart","count":2}}""") { replies += it }
        bridge.callAPI("""{"api":"sendLike","params":{"liveID":"live-5","count":3}}""") { replies += it }
        bridge.callAPI("""{"api":"sendTextMessage","params":{"liveID":"live-5","text":"hello"}}""") { replies += it }
        assertTrue(done { barrage.sendCustomMessage("cheer", "{\"level\":2}", it) })
        assertTrue(until { replies.size == 3 })
        assertTrue(replies.toString(), replies.all { JSONObject(it).getInt("code") == 0 })

        // Exactly two events, because only the gift and like listeners were registered.
        assertTrue(until { events.size == 2 })
        val gift = JSONObject(events.first { it.first.contains("onReceiveGift") }.second)
        assertEquals(2, gift.getInt("count"))
        // gift and sender are JSON strings nested inside the params and are parsed a second time.
        assertEquals("heart", JSONObject(gift.getString("gift")).getString("giftID"))
        assertEquals("fan5", JSONObject(gift.getString("sender")).getString("userID"))
        assertEquals(3, JSONObject(events.first { it.first.contains("onReceiveLikesMessage") }.second).getInt("totalLikesReceived"))
        // totalLikeCount holds a Long, hence 3L.
        assertEquals(3L, LikeStore.create("live-5").likeState.totalLikeCount.value)
        // single() also shows that the custom message did not enter the text message list.
        val text = barrage.barrageState.messageList.value.single()
        assertEquals("hello" to "fan5", text.textContent to text.sender.userID)
        assertTrue(until { custom.map { it.businessID to it.data } == listOf("cheer" to "{\"level\":2}") })
        // Stops the collector so the coroutine does not outlive the test.
        collecting.cancel()
        signIn("anchor5")
        endLive()
    }

    /**
     * fan6 sends one message and four likes, is banned from messaging, fails a second send, and is
     * then kicked. The summary must show one viewer, one message and four likes, and the anchor's
     * listener must report fan6 leaving.
     */
    @Test
    fun audienceIsBannedAndKickedAndTheSummaryFollows() {
        signIn("anchor6")
        startLive("live-6")
        val audience = LiveAudienceStore.create("live-6")
        val summary = LiveSummaryStore.create("live-6").liveSummaryState.summaryData
        var left: String? = null
        audience.addLiveAudienceListener(object : LiveAudienceListener() {
            override fun onAudienceLeft(audience: LiveUserInfo) {
                left = audience.userID
            }
        })
        signIn("fan6")
        joinLive("live-6")
        val barrage = BarrageStore.create("live-6")
        // Sent before the ban: these are the figures the summary must reach.
        assertTrue(done { barrage.sendTextMessage("first", null, it) })
        assertTrue(done { LikeStore.create("live-6").sendLike(4, it) })

        signIn("anchor6")
        assertTrue(done { audience.disableSendMessage("fan6", true, it) })
        assertEquals(listOf("fan6"), audience.liveAudienceState.messageBannedUserList.value.map { it.userID })
        signIn("fan6")
        // The banned send fails, so the summary's message total stays at 1.
        assertFalse(done { barrage.sendTextMessage("second", null, it) })
        assertTrue(until { summary.value.totalViewers == 1 && summary.value.totalMessageSent == 1 && summary.value.totalLikesReceived == 4 })

        signIn("anchor6")
        assertTrue(done { audience.kickUserOutOfRoom("fan6", it) })
        // Kicking fires onAudienceLeft and brings the audience count to 0.
        assertTrue(until { left == "fan6" && audience.liveAudienceState.audienceCount.value == 0 })
        assertTrue(audience.liveAudienceState.audienceList.value.isEmpty())
        endLive()
    }

    /**
     * In FREE mode a seat is taken without approval. Seat 2 is locked first, so fan7 is refused
     * there and takes seat 1. The anchor then closes fan7's microphone, which also disallows
     * reopening, and kicks fan7, which reports seat 1.
     */
    @Test
    fun seatsLockMuteAndKick() {
        signIn("anchor7")
        startLive("live-7", TakeSeatMode.FREE)
        val seats = LiveSeatStore.create("live-7")
        assertTrue(done { seats.lockSeat(2, it) })
        signIn("fan7")
        joinLive("live-7")
        var kickedFrom: Int? = null
        CoGuestStore.create("live-7").addGuestListener(object : GuestListener() {
            override fun onKickedOffSeat(seatIndex: Int, hostUser: LiveUserInfo) {
                kickedFrom = seatIndex
            }
        })
        assertFalse(done { seats.takeSeat(2, it) })
        assertTrue(done { seats.takeSeat(1, it) })
        // Opened with a null completion; the seat entry must then report fan7's microphone as ON.
        DeviceStore.shared().openLocalMicrophone(null)
        assertTrue(until { seats.liveSeatState.seatList.value[1].userInfo.userID == "fan7" })
        assertEquals(DeviceStatus.ON, seats.liveSeatState.seatList.value[1].userInfo.microphoneStatus)

        signIn("anchor7")
        assertTrue(done { seats.closeRemoteMicrophone("fan7", it) })
        assertTrue(until { !seats.liveSeatState.seatList.value[1].userInfo.allowOpenMicrophone })
        assertEquals(DeviceStatus.OFF, seats.liveSeatState.seatList.value[1].userInfo.microphoneStatus)
        assertTrue(done { seats.kickUserOutOfSeat("fan7", it) })
        // onKickedOffSeat reports seat 1, and the seat's user ID becomes empty.
        assertTrue(until { kickedFrom == 1 && seats.liveSeatState.seatList.value[1].userInfo.userID.isEmpty() })
        endLive()
    }

    /**
     * A LiveCoreView sized 360x640 shows one tile per seated user. The tile positions follow a
     * 720x1280 canvas scaled by 0.5, and all tiles go when the live ends.
     */
    @Test
    fun coreViewLaysOutTheSeatVideos() {
        signIn("anchor8")
        startLive("live-8", TakeSeatMode.FREE)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = LiveCoreView(activity)
        view.setLiveID("live-8")
        // 360x640 is exactly half of the 720x1280 canvas, which sets the 0.5 scale.
        activity.setContentView(FrameLayout(activity).apply { addView(view, FrameLayout.LayoutParams(360, 640)) })
        idle()
        signIn("fan8")
        joinLive("live-8")
        // Seat index -1 lets the store pick the seat.
        assertTrue(done { LiveSeatStore.create("live-8").takeSeat(-1, it) })

        // Two seated users share the dynamic grid side by side, scaled from the 720x1280 canvas.
        fun placed() = (0 until view.childCount).map { view.getChildAt(it).layoutParams as FrameLayout.LayoutParams }
            .map { listOf(it.leftMargin, it.topMargin, it.width, it.height) }
        // Each child's position is read as leftMargin, topMargin, width and height.
        assertTrue(until { view.childCount == 2 })
        // Two columns of 360x1280 on the canvas scale to 180x640, the second starting at left 180.
        assertEquals(listOf(listOf(0, 0, 180, 640), listOf(180, 0, 180, 640)), placed())
        assertTrue(done { LiveSeatStore.create("live-8").leaveSeat(it) })
        assertTrue(until { view.childCount == 1 })
        // A single user fills the whole canvas, i.e. 360x640 on screen.
        assertEquals(listOf(listOf(0, 0, 360, 640)), placed())
        assertTrue(view.getChildAt(0) is TUIVideoView)
        signIn("anchor8")
        endLive()
        // Ending the live removes every tile.
        assertTrue(until { view.childCount == 0 })
    }
}

/*
 * Runs three conference scenarios against the shared room store and per-room participant stores,
 * switching the signed-in user with signIn so that one owner and one or two guests act in turn.
 * Each store call is wrapped in done or listed, which pump the main looper until the completion
 * handler answers. State flows and listener records are polled with until because they settle
 * later than the call's own answer. Listeners registered as the owner are only checked after
 * signing back in as that owner, and each scenario ends the room it created.
 */
package io.trtc.tuikit.atomicxcore

import android.os.Looper
import io.trtc.tuikit.atomicxcore.api.ListResultCompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceType
import io.trtc.tuikit.atomicxcore.api.room.CallUserToRoomCompletionHandler
import io.trtc.tuikit.atomicxcore.api.room.CreateRoomOptions
import io.trtc.tuikit.atomicxcore.api.room.KickedOutOfRoomReason
import io.trtc.tuikit.atomicxcore.api.room.RoomCall
import io.trtc.tuikit.atomicxcore.api.room.RoomCallResult
import io.trtc.tuikit.atomicxcore.api.room.RoomInfo
import io.trtc.tuikit.atomicxcore.api.room.RoomListener
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantStatus
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantStore
import io.trtc.tuikit.atomicxcore.api.room.RoomStore
import io.trtc.tuikit.atomicxcore.api.room.RoomType
import io.trtc.tuikit.atomicxcore.api.room.RoomUser
import io.trtc.tuikit.atomicxcore.api.room.ScheduleRoomOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Conferences: the room and participant stores, two or three users of one process taking turns. */
@RunWith(RobolectricTestRunner::class)
class RoomStoresTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The stores update part of their state on background threads: up to ten seconds. */
    private fun until(condition: () -> Boolean) = until(1000, condition)

    /**
     * Calls a list API and returns the first page it answers with, ignoring the cursor. A failure
     * leaves list null, so the wait runs out and the assertion fails instead of yielding an empty
     * list.
     */
    private fun <T> listed(call: (ListResultCompletionHandler<T>) -> Unit): List<T> {
        var list: List<T>? = null
        call(object : ListResultCompletionHandler<T> {
            override fun onSuccess(result: List<T>, cursor: String) {
                list = result
            }

            override fun onFailure(code: Int, desc: String) = Unit
        })
        assertTrue(until { list != null })
        return list!!
    }

    /**
     * Reads the flow's current snapshot in its own order, so comparing it with listOf checks the
     * order as well as the members.
     */
    private fun RoomParticipantStore.ids() = state.participantList.value.map { it.userID }

    /**
     * The participant listener is added while owner1 is signed in, and its joined and kicked
     * records are only asserted after switching back to owner1.
     */
    @Test
    fun ownerCreatesGuestJoinsOwnerMutesAndKicks() {
        signIn("owner1")
        val rooms = RoomStore.shared()
        assertTrue(done { rooms.createAndJoinRoom("conf-1", RoomType.STANDARD, CreateRoomOptions(roomName = "Weekly", password = "pw"), it) })
        // Pairs the name and owner so one assertion covers both fields of the current room.
        assertEquals("Weekly" to "owner1", rooms.state.currentRoom.value!!.roomName to rooms.state.currentRoom.value!!.roomOwner.userID)
        val participants = RoomParticipantStore.create("conf-1")
        // Right after creation, the first page lists only the creator.
        assertEquals(listOf("owner1"), listed<RoomParticipant> { participants.getParticipantList(null, it) }.map { it.userID })
        val joined = mutableListOf<String>()
        var kicked: KickedOutOfRoomReason? = null
        participants.addRoomParticipantListener(object : RoomParticipantListener() {
            override fun onParticipantJoined(user: RoomUser) {
                joined += user.userID
            }

            override fun onKickedFromRoom(reason: KickedOutOfRoomReason, message: String) {
                kicked = reason
            }
        })

        signIn("guest1")
        // The wrong password must fail before the right one succeeds, so a join is refused on the
        // password alone.
        assertFalse(done { rooms.joinRoom("conf-1", RoomType.STANDARD, "wrong", it) })
        assertTrue(done { rooms.joinRoom("conf-1", RoomType.STANDARD, "pw", it) })
        // The guest's open microphone is what the owner later expects to see as DeviceStatus.ON.
        assertTrue(done { DeviceStore.shared().openLocalMicrophone(it) })

        // The owner sees the guest listed with the microphone on, closes it and kicks the guest.
        signIn("owner1")
        // The listener was added after owner1 was already in the room, so only guest1's join is
        // recorded, while the participant list holds both users in joining order.
        assertTrue(until { joined == listOf("guest1") && participants.ids() == listOf("owner1", "guest1") })
        // A local function rather than a value, so every poll of until reads the latest list
        // snapshot.
        fun guest() = participants.state.participantList.value.firstOrNull { it.userID == "guest1" }
        assertTrue(until { guest()?.microphoneStatus == DeviceStatus.ON })
        assertTrue(done { participants.closeParticipantDevice("guest1", DeviceType.MICROPHONE, it) })
        assertTrue(until { guest()?.microphoneStatus == DeviceStatus.OFF })
        assertTrue(done { participants.kickUser("guest1", it) })
        // Both the kicked reason and the shrunken list must hold together within one wait.
        assertTrue(until { kicked == KickedOutOfRoomReason.KICKED_BY_ADMIN && participants.ids() == listOf("owner1") })
        assertTrue(done { rooms.endRoom(it) })
        // Once the room has ended, even the correct password no longer admits anyone.
        assertFalse(done { rooms.joinRoom("conf-1", RoomType.STANDARD, "pw", it) })
    }

    @Test
    fun participantStateListsFollowTheirParticipants() {
        signIn("owner2")
        val rooms = RoomStore.shared()
        assertTrue(done { rooms.createAndJoinRoom("conf-2", RoomType.STANDARD, CreateRoomOptions(), it) })
        val participants = RoomParticipantStore.create("conf-2")
        // The result is discarded; the first page is loaded before the guest joins.
        listed<RoomParticipant> { participants.getParticipantList(null, it) }
        signIn("guest2")
        assertTrue(done { rooms.joinRoom("conf-2", RoomType.STANDARD, null, it) })
        assertTrue(done { DeviceStore.shared().openLocalCamera(true, it) })
        DeviceStore.shared().startScreenShare()
        signIn("owner2")
        // These three owner actions each feed a different list or field of the state checked
        // below.
        assertTrue(done { participants.setAdmin("guest2", it) })
        assertTrue(done { participants.disableUserMessage("guest2", true, it) })
        assertTrue(done { participants.updateParticipantNameCard("guest2", "Second", it) })

        // Each list of the state holds what its name says, not its neighbour's.
        val state = participants.state
        // Each list is polled separately because its updates can arrive at different times.
        assertTrue(until { state.adminList.value.map { it.userID } == listOf("guest2") })
        assertTrue(until { state.messageDisabledUserList.value.map { it.userID } == listOf("guest2") })
        assertTrue(until { state.participantListWithVideo.value.map { it.userID } == listOf("guest2") })
        assertTrue(until { state.participantWithScreen.value == "guest2" })
        // Read without waiting, since the waits above already ran the looper after the name card
        // update.
        assertEquals("Second", state.participantList.value.single { it.userID == "guest2" }.nameCard)
        assertTrue(done { rooms.endRoom(it) })
    }

    @Test
    fun scheduledRoomsAndCallsIntoARoom() {
        signIn("owner3")
        val rooms = RoomStore.shared()
        val heard = mutableListOf<String>()
        // Registered as owner3, so it only records events delivered while owner3 is signed in.
        rooms.addRoomListener(object : RoomListener() {
            override fun onScheduledRoomCancelled(roomInfo: RoomInfo, operateUser: RoomUser) {
                heard += "cancelled ${roomInfo.roomID}"
            }

            override fun onCallReceived(roomInfo: RoomInfo, call: RoomCall, extensionInfo: String) {
                heard += "called ${call.responseUser.userID} into ${roomInfo.roomID}"
            }

            override fun onCallAccepted(roomInfo: RoomInfo, call: RoomCall) {
                heard += "accepted by ${call.responseUser.userID}"
            }

            override fun onCallTimeout(roomInfo: RoomInfo, call: RoomCall) {
                heard += "timeout ${call.responseUser.userID}"
            }
        })
        assertTrue(done { rooms.scheduleRoom("conf-s", ScheduleRoomOptions(roomName = "Planning", scheduleAttendees = listOf("guest3")), it) })
        signIn("guest3")
        // Filters by room ID because the guest's scheduled list may also contain rooms from other
        // runs.
        assertEquals(listOf("Planning"), listed<RoomInfo> { rooms.getScheduledRoomList(null, it) }.filter { it.roomID == "conf-s" }.map { it.roomName })
        signIn("owner3")
        assertTrue(done { rooms.cancelScheduledRoom("conf-s", it) })
        signIn("guest3")
        // After the owner cancels, the room must drop out of the attendee's scheduled list.
        assertTrue(listed<RoomInfo> { rooms.getScheduledRoomList(null, it) }.none { it.roomID == "conf-s" })

        // The owner calls two users in: one accepts and joins, the other never answers.
        signIn("owner3")
        assertTrue(done { rooms.createAndJoinRoom("conf-c", RoomType.STANDARD, CreateRoomOptions(), it) })
        var results: Map<String, RoomCallResult>? = null
        // A single call invites two users with 10 as the timeout argument and no extension info.
        rooms.callUserToRoom("conf-c", listOf("guest3", "guest4"), 10, null, object : CallUserToRoomCompletionHandler {
            override fun onSuccess(result: Map<String, RoomCallResult>) {
                results = result
            }

            override fun onFailure(code: Int, desc: String) = Unit
        })
        // SUCCESS for both users only means both invitations went out; guest4 never answers.
        assertTrue(until { results == mapOf("guest3" to RoomCallResult.SUCCESS, "guest4" to RoomCallResult.SUCCESS) })
        // A fresh store for the same room ID sees the invitations made through the room store.
        val pending = RoomParticipantStore.create("conf-c").state.pendingParticipantList
        assertTrue(until { pending.value.map { it.userID to it.participantStatus }.toSet() ==
            setOf("guest3" to RoomParticipantStatus.IN_CALLING, "guest4" to RoomParticipantStatus.IN_CALLING) })
        signIn("guest3")
        assertTrue(done { rooms.acceptCall("conf-c", it) })
        assertTrue(done { rooms.joinRoom("conf-c", RoomType.STANDARD, null, it) })
        signIn("owner3")
        // Advances the main looper's clock by ten seconds so guest4's pending invitation can time
        // out without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertTrue(until { "timeout guest4" in heard })
        // The full record, in order, shows that the cancel, both invitations, the acceptance and
        // the timeout each arrived exactly once.
        assertEquals(listOf("cancelled conf-s", "called guest3 into conf-c", "called guest4 into conf-c", "accepted by guest3", "timeout guest4"), heard)
        // guest3 leaves the pending list after accepting and joining, and guest4 stays with
        // CALL_TIMEOUT.
        assertTrue(until { pending.value.map { it.userID to it.participantStatus } == listOf("guest4" to RoomParticipantStatus.CALL_TIMEOUT) })
        assertTrue(done { rooms.endRoom(it) })
    }
}

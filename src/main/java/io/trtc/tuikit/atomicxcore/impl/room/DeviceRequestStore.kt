/*
 * Tracks device requests in plain maps and mirrors received applications and per-user invitations
 * into two state flows that observers read. Requests are grouped per user as UserDeviceRequests
 * values, and each change replaces that value rather than editing it in place. Each add or remove
 * rewrites the map entry first, drops a user once no device is left, and then edits the matching
 * flow.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.device.DeviceType
import io.trtc.tuikit.atomicxcore.api.room.DeviceRequestInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Both flows come from the caller, so anyone holding the same MutableStateFlow sees every update
 * made here.
 */
internal class DeviceRequestStore(
    private val pendingDeviceApplications: MutableStateFlow<List<DeviceRequestInfo>>,
    private val pendingDeviceInvitations: MutableStateFlow<List<DeviceRequestInfo>>,
) {

    /**
     * Keyed by DeviceType, so it holds at most one request per device type.
     */
    internal val requestsByUserId = mutableMapOf<DeviceType, TUIRoomDefine.Request>()
    private val applicationsByUserId = mutableMapOf<String, UserDeviceRequests>()
    private val invitationsByUserId = mutableMapOf<String, UserDeviceRequests>()
    private val otherRequestsByUserId = mutableMapOf<String, UserDeviceRequests>()

    // The names the store reaches these by: own requests per device, requests and invitations
    // received per user, invitations sent per user, and the two published lists.
    internal val localRequests get() = requestsByUserId
    internal val receivedRequests get() = applicationsByUserId
    /**
     * No private map backs this one, and removeReceivedInvitation is its only editor here.
     */
    internal val receivedInvitations = mutableMapOf<String, UserDeviceRequests>()
    internal val sentInvitations get() = invitationsByUserId
    internal val invitationsFlow get() = pendingDeviceInvitations
    internal val applicationsFlow get() = pendingDeviceApplications
    /**
     * Holds one id per device, so a later addDeviceRequest for the same device overwrites the
     * earlier id.
     */
    internal val deviceRequests = mutableMapOf<DeviceType, String>()

    fun addDeviceRequest(deviceId: String, device: DeviceType) {
        deviceRequests[device] = deviceId
    }

    /**
     * Returns the removed request, or null if none was held, and leaves both flows unchanged.
     */
    fun removeDeviceApplication(device: DeviceType) = localRequests.remove(device)

    fun removeReceivedInvitation(userID: String, device: DeviceType) {
        // Unknown users are ignored, and removing the last device leaves an empty map rather than
        // dropping the user.
        receivedInvitations[userID]?.let { receivedInvitations[userID] = it.copy(deviceRequests = it.deviceRequests - device) }
    }

    fun addDeviceApplication(device: DeviceType, request: TUIRoomDefine.Request) {
        val userId = request.fromUser.userId
        // A new request for a device this user already applied for replaces the older one.
        val existing = applicationsByUserId[userId] ?: UserDeviceRequests(userId, emptyMap())
        val updatedRequests = existing.deviceRequests.toMutableMap().apply {
            this[device] = request
        }

        // Example: u1 holds a camera application and then applies for the microphone, so u1 ends
        // with two list entries, both moved to the end of the list.
        applicationsByUserId[userId] = UserDeviceRequests(existing.userId, updatedRequests)
        // The user's entries in the published list are rebuilt from the map entry.
        pendingDeviceApplications.update { list ->
            list.filter { it.userId != userId } + updatedRequests.values.map { toDeviceRequestInfo(it) }
        }
    }

    fun removeDeviceRequest(userID: String, device: DeviceType) {
        // Only otherRequestsByUserId changes and neither flow is touched, so an unknown user or
        // device is a no-op.
        otherRequestsByUserId[userID]?.let { userRequest ->
            val newRequests = userRequest.deviceRequests.toMutableMap().apply { remove(device) }
            if (newRequests.isEmpty()) {
                otherRequestsByUserId.remove(userID)
            } else {
                val updated = UserDeviceRequests(userRequest.userId, newRequests)
                otherRequestsByUserId[userID] = updated
            }
        }
    }

    fun removeDeviceInvitation(userID: String, device: DeviceType): TUIRoomDefine.Request? =
        invitationsByUserId[userID]?.let { userRequest ->
            val newRequests = userRequest.deviceRequests.toMutableMap().apply { remove(device) }
            if (newRequests.isEmpty()) {
                invitationsByUserId.remove(userID)
            } else {
                invitationsByUserId[userID] = UserDeviceRequests(userRequest.userId, newRequests)
            }
            // Only this device's invitation leaves the list; its entries carry the sender's userId.
            userRequest.deviceRequests[device]?.let { removed ->
                pendingDeviceInvitations.update { it - toDeviceRequestInfo(removed) }
            }
            // userRequest is the snapshot taken before the removal, so it still holds the request
            // to return.
            userRequest.deviceRequests[device]
        }

    fun removeDeviceApplication(device: DeviceType, userID: String) {
        applicationsByUserId[userID]?.let { userRequest ->
            val newRequests = userRequest.deviceRequests.toMutableMap().apply { remove(device) }
            // Example: if u1 has camera and microphone, removing camera leaves microphone as u1's
            // single entry, and removing that too drops u1 from both the map and the list.
            if (newRequests.isEmpty()) {
                applicationsByUserId.remove(userID)
            } else {
                applicationsByUserId[userID] = UserDeviceRequests(userRequest.userId, newRequests)
            }
            // This user's entries are rebuilt from the remaining applications, so only this
            // device's application leaves the list.
            pendingDeviceApplications.value = pendingDeviceApplications.value.filter { it.userId != userID } +
                newRequests.values.map { toDeviceRequestInfo(it) }
        }
    }

    /**
     * Looks only in the per-user invitation map and returns null for an unknown user or device.
     */
    fun getDeviceRequest(userID: String, device: DeviceType): TUIRoomDefine.Request? =
        invitationsByUserId[userID]?.deviceRequests?.get(device)
}

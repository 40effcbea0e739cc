/*
 * Mirrors IM friendship events into the contact store's state flows: the blacklist, the friend
 * list, friend applications and their unread count. Added items are upserted by userID and deleted
 * IDs are filtered out. Friend info changes are copied onto the matching cached entries. Null
 * lists are ignored.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMFriendApplication
import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMFriendshipListener
import kotlinx.coroutines.flow.update

internal class FriendshipEventListener(private val repository: ContactStoreImpl) : V2TIMFriendshipListener() {

    override fun onBlackListAdd(list: MutableList<V2TIMFriendInfo>?) {
        if (list == null) return
        // Entries from the SDK are flagged as blacklisted before merging.
        val newContacts = list.map { repository.toContactInfo(it).also { contact -> contact.isInBlacklist = true } }
        
        // update reruns the lambda if the flow changes meanwhile. Upsert example: current [A, B]
        // with incoming [B', C] becomes [A, B', C], which keeps the existing order.
        repository.blackList.update { currentList ->
            val mergedList = currentList.toMutableList()
            newContacts.forEach { newContact ->
                val index = mergedList.indexOfFirst { it.userID == newContact.userID }
                if (index >= 0) {
                    mergedList[index] = newContact
                } else {
                    mergedList.add(newContact)
                }
            }
            mergedList
        }
    }

    override fun onBlackListDeleted(userIDList: MutableList<String>?) {
        if (userIDList == null) return
        repository.blackList.value = repository.blackList.value.filter { !userIDList.contains(it.userID) }
    }

    override fun onFriendApplicationListAdded(applicationList: MutableList<V2TIMFriendApplication>?) {
        if (applicationList == null) return
        // Applications are matched by userID only, so a newer application from the same user
        // replaces the older one.
        val newApplications = repository.toFriendApplicationInfos(applicationList)
        
        val mergedList = repository.friendApplications.value.toMutableList()
        newApplications.forEach { newApp ->
            val index = mergedList.indexOfFirst { it.userID == newApp.userID }
            if (index != -1) {
                mergedList[index] = newApp
            } else {
                mergedList.add(newApp)
            }
        }
        repository.friendApplications.value = mergedList

        // The unread count is set to the total number of cached applications, not increased by the
        // number just added.
        repository.unreadCount.value = repository.friendApplications.value.size
    }

    override fun onFriendApplicationListDeleted(userIDList: MutableList<String>?) {
        if (userIDList == null) return
        repository.friendApplications.value =
            repository.friendApplications.value.filter { !userIDList.contains(it.userID) }
        repository.unreadCount.value = repository.friendApplications.value.size
    }

    /**
     * Only the counter is reset; the applications stay cached.
     */
    override fun onFriendApplicationListRead() {
        repository.unreadCount.value = 0
    }

    override fun onFriendInfoChanged(infoList: MutableList<V2TIMFriendInfo?>?) {
        // A null infoList gives a null map, so every cached contact is returned unchanged.
        val changeMap = infoList?.associateBy { it?.userID }
        repository.friendList.update { list ->
            list.map { current ->
                val changed = changeMap?.get(current.userID) ?: return@map current
                // Profile fields are replaced as a whole, so a change with no profile sets
                // nickname, avatar and self-signature to null.
                current.copy(
                    nickname = changed.userProfile?.nickName,
                    avatarURL = changed.userProfile?.faceUrl,
                    friendRemark = changed.friendRemark,
                    aboutMe = changed.userProfile?.selfSignature,
                    isFriend = true
                )
            }
        }
    }

    override fun onFriendListAdded(users: MutableList<V2TIMFriendInfo>?) {
        if (users == null) return
        // Incoming friends are flagged isFriend and upserted the same way as blacklist additions.
        val newContacts = users.map { repository.toContactInfo(it).also { contact -> contact.isFriend = true } }
        
        repository.friendList.update { currentList ->
            val mergedList = currentList.toMutableList()
            newContacts.forEach { newContact ->
                val index = mergedList.indexOfFirst { it.userID == newContact.userID }
                if (index >= 0) {
                    mergedList[index] = newContact
                } else {
                    mergedList.add(newContact)
                }
            }
            mergedList
        }
    }

    override fun onFriendListDeleted(userIDList: MutableList<String>?) {
        if (userIDList == null) return
        // Deletion reads and writes value directly rather than through update.
        repository.friendList.value = repository.friendList.value.filter { !userIDList.contains(it.userID) }
    }
}

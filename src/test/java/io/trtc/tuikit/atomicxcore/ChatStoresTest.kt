/*
 * Exercises the atomicxcore stores through their public calls, switching the signed-in user
 * between ann, bob and cid so one user acts and another sees the result. Callback calls become
 * blocking steps: result runs a call and waits for its CompletionHandler, ok asserts it returned
 * 0, and await polls a condition while idling the main looper. Many checks load a store before the
 * action, so the change must arrive through the store's live state. Group and message events are
 * gathered from flows on a background coroutine into thread-safe lists. Each test ends with
 * logout, so the next login starts signed out.
 */
package io.trtc.tuikit.atomicxcore

import android.os.Looper
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.contact.ContactInfo
import io.trtc.tuikit.atomicxcore.api.contact.ContactStore
import io.trtc.tuikit.atomicxcore.api.contact.GetContactInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationGroup
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationGroupStore
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationListStore
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationMarkType
import io.trtc.tuikit.atomicxcore.api.group.CreateGroupCompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupCreateParams
import io.trtc.tuikit.atomicxcore.api.group.GroupEvent
import io.trtc.tuikit.atomicxcore.api.group.GroupInfo
import io.trtc.tuikit.atomicxcore.api.group.GroupJoinOption
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberFilterRole
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberStore
import io.trtc.tuikit.atomicxcore.api.group.GroupStore
import io.trtc.tuikit.atomicxcore.api.login.AllowType
import io.trtc.tuikit.atomicxcore.api.login.LoginStatus
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import io.trtc.tuikit.atomicxcore.api.message.ForwardMessageOption
import io.trtc.tuikit.atomicxcore.api.message.MergedForwardInfo
import io.trtc.tuikit.atomicxcore.api.message.MergedMessageListCompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MessageActionStore
import io.trtc.tuikit.atomicxcore.api.message.MessageEvent
import io.trtc.tuikit.atomicxcore.api.message.MessageForwardType
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageInputStore
import io.trtc.tuikit.atomicxcore.api.message.MessageListStore
import io.trtc.tuikit.atomicxcore.api.message.MessageLoadDirection
import io.trtc.tuikit.atomicxcore.api.message.MessageLoadOption
import io.trtc.tuikit.atomicxcore.api.message.MessagePayload
import io.trtc.tuikit.atomicxcore.api.message.MessageStatus
import io.trtc.tuikit.atomicxcore.api.message.MessageType
import io.trtc.tuikit.atomicxcore.api.message.SendMessageOption
import io.trtc.tuikit.atomicxcore.api.message.SendMessagePayload
import io.trtc.tuikit.atomicxcore.api.message.TextMessagePayload
import io.trtc.tuikit.atomicxcore.api.search.FriendSearchInfo
import io.trtc.tuikit.atomicxcore.api.search.GroupSearchInfo
import io.trtc.tuikit.atomicxcore.api.search.MessageSearchFilter
import io.trtc.tuikit.atomicxcore.api.search.SearchOption
import io.trtc.tuikit.atomicxcore.api.search.SearchStore
import io.trtc.tuikit.atomicxcore.api.search.SearchType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/** The chat stores' jobs through their public calls, on the IM stand-in, two users taking turns. */
@RunWith(RobolectricTestRunner::class)
class ChatStoresTest {
    /**
     * A fresh six-character tag per test instance, since JUnit builds one instance for each test.
     * The user IDs and the group and folder names below carry it, so tests don't meet each other's
     * friends, conversations or groups.
     */
    private val tag = UUID.randomUUID().toString().take(6)
    private val ann = "ann-$tag"
    private val bob = "bob-$tag"
    private val cid = "cid-$tag"

    @Test
    fun loginKeepsStatusAndProfile() {
        // A login with app id 0 is expected to fail with 6013 before the real login. loginStatus
        // is only checked after the successful one.
        assertEquals(6013, result { LoginStore.shared.login(RuntimeEnvironment.getApplication(), 0, ann, "sig", it) })
        login(ann)
        // The user info may land after the completion, so it is polled rather than asserted.
        await { LoginStore.shared.loginState.loginUserInfo.value?.userID == ann }
        assertEquals(LoginStatus.LOGINED, LoginStore.shared.loginState.loginStatus.value)
        ok { LoginStore.shared.setSelfInfo(UserProfile(ann, nickname = "Ann"), it) }
        // setSelfInfo is expected to have updated loginUserInfo by the time its completion fires,
        // so no await is needed here.
        assertEquals("Ann", LoginStore.shared.loginState.loginUserInfo.value?.nickname)
        logout()
        assertEquals(LoginStatus.UNLOGIN, LoginStore.shared.loginState.loginStatus.value)
    }

    @Test
    fun friendsRemarksBlacklistAndContactInfo() {
        // profile logs bob in and out to give him a nickname, so it must run before ann logs in.
        profile(bob, UserProfile(bob, nickname = "Bob"))
        login(ann)
        val contacts = ContactStore.shared
        ok { contacts.addFriend(bob, null, "hi", it) }
        ok { contacts.loadFriends(it) }
        // loadFriends fills friendList, and the nickname set through bob's profile is what shows.
        assertEquals(listOf("Bob"), contacts.state.friendList.value.map { it.nickname })
        ok { contacts.setFriendRemark(bob, "Bobby", it) }
        assertEquals("Bobby", contacts.state.friendList.value.single().friendRemark)
        var info: List<ContactInfo>? = null
        // getContactInfo has its own handler type with a list result, so result cannot be used,
        // and the test waits on info itself.
        contacts.getContactInfo(listOf(bob), object : GetContactInfoCompletionHandler {
            override fun onSuccess(contactInfoList: List<ContactInfo>) { info = contactInfoList }
            override fun onFailure(code: Int, desc: String) = fail(desc)
        })
        await { info != null }
        assertTrue(info!!.single().isFriend)
        ok { contacts.addToBlacklist(bob, it) }
        // Blacklist changes are awaited rather than asserted at once, allowing blackList to update
        // after the completion.
        await { contacts.state.blackList.value.map { it.userID } == listOf(bob) }
        ok { contacts.removeFromBlacklist(bob, it) }
        await { contacts.state.blackList.value.isEmpty() }
        ok { contacts.deleteFriend(bob, it) }
        // deleteFriend is expected to have emptied friendList by its completion.
        assertTrue(contacts.state.friendList.value.isEmpty())
        logout()
    }

    @Test
    fun friendApplicationsAreAcceptedOrRefused() {
        // With bob requiring confirmation, each addFriend is expected to end with 30539 rather
        // than 0, leaving a pending application.
        profile(bob, UserProfile(bob, allowType = AllowType.NEED_CONFIRM))
        login(ann)
        assertEquals(30539, result { ContactStore.shared.addFriend(bob, null, "from ann", it) })
        logout()
        // cid sends a second application, so bob has two to sort.
        login(cid)
        assertEquals(30539, result { ContactStore.shared.addFriend(bob, null, "from cid", it) })
        logout()
        login(bob)
        val contacts = ContactStore.shared
        ok { contacts.loadFriendApplications(it) }
        assertEquals(setOf(ann, cid), contacts.state.friendApplicationList.value.map { it.userID }.toSet())
        // One unread per pending application: two applications give a count of 2.
        assertEquals(2, contacts.state.friendApplicationUnreadCount.value)
        ok { contacts.acceptFriendApplication(contacts.state.friendApplicationList.value.first { it.userID == ann }, it) }
        // After accepting ann, the only application left is cid's, so single() picks it to refuse.
        ok { contacts.refuseFriendApplication(contacts.state.friendApplicationList.value.single(), it) }
        assertTrue(contacts.state.friendApplicationList.value.isEmpty())
        ok { contacts.clearFriendApplicationUnreadCount(it) }
        assertEquals(0, contacts.state.friendApplicationUnreadCount.value)
        // Accepting makes ann bob's friend, and the refused cid is expected not to appear.
        await { contacts.state.friendList.value.map { it.userID } == listOf(ann) }
        logout()
        login(ann)
        ok { contacts.loadFriends(it) }
        // The friendship also holds on ann's side, seen through a fresh loadFriends after logging
        // in as her.
        assertEquals(listOf(bob), contacts.state.friendList.value.map { it.userID })
        logout()
    }

    @Test
    fun aMessageReachesTheOtherUsersConversationList() {
        login(ann)
        // Ann's list is loaded before she sends, so the new conversation must arrive through the
        // store's live state.
        val annList = ConversationListStore.create()
        ok { annList.loadConversations(null, it) }
        send(bob, "hi bob")
        // Conversation IDs are "c2c_" plus the peer's user ID.
        await { annList.state.conversationList.value.any { it.conversationID == "c2c_$bob" } }
        assertEquals("hi bob", text(annList.state.conversationList.value.single().lastMessage))
        logout()
        login(bob)
        val list = ConversationListStore.create()
        ok { list.loadConversations(null, it) }
        val conversation = list.state.conversationList.value.single()
        // Bob has one unread message from ann. totalUnreadCount is a Long and may settle after the
        // load, so it is awaited.
        assertEquals("c2c_$ann" to 1, conversation.conversationID to conversation.unreadCount)
        assertEquals("hi bob", text(conversation.lastMessage))
        await { list.state.totalUnreadCount.value == 1L }
        val id = conversation.conversationID
        ok { list.clearConversationUnreadCount(id, it) }
        await { list.state.totalUnreadCount.value == 0L }
        ok { list.pinConversation(id, true, it) }
        ok { list.markConversation(listOf(id), ConversationMarkType.star, true, it) }
        ok { list.setConversationDraft(id, "later", it) }
        // Pin, star mark and draft are expected in the conversation right after their completions,
        // and unreadCount stays 0 from the clear above.
        val changed = list.state.conversationList.value.single()
        assertEquals(listOf(0, true, listOf(ConversationMarkType.star), "later"),
            listOf(changed.unreadCount, changed.isPinned, changed.markList, changed.draftText))
        val messages = MessageListStore.create(id)
        ok { messages.loadMessages(null, it) }
        assertEquals(listOf("hi bob"), messages.state.messageList.value.map { text(it) })
        // Clearing through the conversation store also empties the separately created message
        // store for the same ID.
        ok { list.clearConversationMessages(id, it) }
        assertTrue(messages.state.messageList.value.isEmpty())
        ok { list.deleteConversation(id, it) }
        assertTrue(list.state.conversationList.value.isEmpty())
        logout()
    }

    @Test
    fun conversationFoldersAndReservedGroups() {
        login(ann)
        // Two sends give ann two one-to-one conversations to sort into folders.
        send(bob, "to bob")
        send(cid, "to cid")
        val folders = ConversationGroupStore.shared
        ok { folders.loadGroups(it) }
        ok { folders.createGroup("work-$tag", listOf("c2c_$bob"), it) }
        assertTrue("work-$tag" in folders.state.groupList.value)
        // A list store created with a folder name shows only that folder's conversations.
        val work = ConversationListStore.create("work-$tag")
        ok { work.loadConversations(null, it) }
        assertEquals(listOf("c2c_$bob"), work.state.conversationList.value.map { it.conversationID })
        ok { folders.addConversationsToGroup("work-$tag", listOf("c2c_$cid"), it) }
        // Adding to the folder reaches the already loaded work store. This is awaited since it may
        // follow the completion.
        await { work.state.conversationList.value.size == 2 }
        // Renaming and deleting are checked against groupList by name.
        ok { folders.renameGroup("work-$tag", "team-$tag", it) }
        assertTrue("team-$tag" in folders.state.groupList.value)
        ok { folders.deleteGroup("team-$tag", it) }
        assertFalse("team-$tag" in folders.state.groupList.value)
        // ConversationGroup.C2C.value is a reserved folder that lists both one-to-one
        // conversations without being created.
        val c2c = ConversationListStore.create(ConversationGroup.C2C.value)
        ok { c2c.loadConversations(null, it) }
        assertEquals(setOf("c2c_$bob", "c2c_$cid"), c2c.state.conversationList.value.map { it.conversationID }.toSet())
        logout()
    }

    @Test
    fun sentMessagesFillTheListAndHistoryPagesBothWays() {
        login(ann)
        // Loaded with a page of 2 before any send. The sends still append, so this store ends up
        // holding all three.
        val list = MessageListStore.create("c2c_$bob")
        ok { list.loadMessages(MessageLoadOption(pageCount = 2), it) }
        send(bob, "one")
        send(bob, "two")
        // A custom payload is not a TextMessagePayload, so text() yields null for it in the lists
        // below.
        ok { MessageInputStore.create("c2c_$bob").sendMessage(SendMessagePayload.CustomSendMessagePayload("{\"n\":3}"), null, it) }
        await { list.state.messageList.value.size == 3 && list.state.messageList.value.all { it.status == MessageStatus.SEND_SUCCESS } }
        assertEquals(MessageType.CUSTOM, list.state.messageList.value.last().messageType)
        val history = MessageListStore.create("c2c_$bob")
        // A fresh store with page size 2 gets the newest two, "two" and the custom message, with
        // one older message left.
        ok { history.loadMessages(MessageLoadOption(pageCount = 2), it) }
        assertEquals(listOf("two", null), history.state.messageList.value.map { text(it) })
        assertTrue(history.state.hasOlderMessages.value)
        ok { history.loadOlderMessages(it) }
        // loadOlderMessages prepends the older page and keeps oldest-first order. With "one"
        // loaded, nothing older remains.
        assertEquals(listOf("one", "two", null), history.state.messageList.value.map { text(it) })
        assertFalse(history.state.hasOlderMessages.value)
        val newer = MessageListStore.create("c2c_$bob")
        val first = history.state.messageList.value.first()
        // Loading newer from "one" with a page of 1 returns "two" and leaves out the cursor
        // itself. loadNewerMessages then appends the custom message.
        ok { newer.loadMessages(MessageLoadOption(cursor = first, direction = MessageLoadDirection.NEWER, pageCount = 1), it) }
        assertEquals(listOf("two"), newer.state.messageList.value.map { text(it) })
        ok { newer.loadNewerMessages(it) }
        assertEquals(listOf("two", null), newer.state.messageList.value.map { text(it) })
        // Quotes the first message of the live list, "one". The reply appends as the fourth entry
        // and carries the quote.
        val reply = SendMessageOption(quotedMessage = list.state.messageList.value.first())
        ok { MessageInputStore.create("c2c_$bob").sendMessage(SendMessagePayload.TextSendMessagePayload("re"), reply, it) }
        await { list.state.messageList.value.size == 4 }
        assertEquals("one", text(list.state.messageList.value.last().quoteInfo?.messagePayload))
        logout()
    }

    @Test
    fun aReceivedMessageJoinsTheOpenListAsAnEvent() {
        login(bob)
        val list = MessageListStore.create("c2c_$ann")
        ok { list.loadMessages(null, it) }
        // The collector runs on Dispatchers.Default, so events go into a thread-safe list.
        val events = CopyOnWriteArrayList<Any>()
        val scope = CoroutineScope(Dispatchers.Default)
        scope.launch { list.messageEventFlow.collect { events += it } }
        // bob logs out with the store and collector still alive. ann sends, and bob's return
        // should deliver the message to this same store.
        logout()
        login(ann)
        send(bob, "ping")
        logout()
        login(bob)
        await { list.state.messageList.value.map { text(it) } == listOf("ping") && events.isNotEmpty() }
        // Exactly one event is expected: an OnReceiveNewMessage carrying the text.
        assertEquals("ping", text((events.single() as MessageEvent.OnReceiveNewMessage).message))
        assertFalse(list.state.messageList.value.single().isSentBySelf)
        // Cancelling stops the collector so it does not outlive the test.
        scope.cancel()
        logout()
    }

    @Test
    fun actionsOnOneMessage() {
        login(ann)
        val list = MessageListStore.create("c2c_$bob")
        ok { list.loadMessages(null, it) }
        send(bob, "first")
        send(bob, "second")
        // Waits until both sends succeed before taking the list apart, since the destructuring
        // below needs at least two entries.
        await { list.state.messageList.value.count { it.status == MessageStatus.SEND_SUCCESS } == 2 }
        val (first, second) = list.state.messageList.value
        // The action store is tied to "first", and its reaction changes show in the list store's
        // first entry.
        val action = MessageActionStore.create(first)
        ok { action.addReaction("like", it) }
        await { list.state.messageList.value.first().reactionList.singleOrNull()?.reactedByMyself == true }
        ok { action.loadReactionUsers("like", 10, it) }
        assertEquals(listOf(ann), action.state.reactionUserList.value.map { it.userID })
        ok { action.removeReaction("like", it) }
        await { list.state.messageList.value.first().reactionList.isEmpty() }
        // Translation is expected to fail with 6017.
        assertEquals(6017, result { action.translateText(listOf("first"), null, "en", it) })
        ok { action.revoke(it) }
        // A revoked message stays in the list with status REVOKED, while the deleted one below
        // leaves it.
        await { list.state.messageList.value.first().status == MessageStatus.REVOKED }
        ok { MessageActionStore.create(second).delete(it) }
        await { list.state.messageList.value.map { it.msgID } == listOf(first.msgID) }
        logout()
    }

    @Test
    fun readReceiptsAndForwarding() {
        login(ann)
        // needReadReceipt lets bob's receipt be reported back to ann.
        ok { MessageInputStore.create("c2c_$bob").sendMessage(SendMessagePayload.TextSendMessagePayload("read me"), SendMessageOption(needReadReceipt = true), it) }
        logout()
        login(bob)
        val bobList = MessageListStore.create("c2c_$ann")
        ok { bobList.loadMessages(null, it) }
        // Bob sends receipts for every loaded message, here the single message from ann.
        ok { bobList.sendMessageReadReceipts(bobList.state.messageList.value, it) }
        logout()
        login(ann)
        val list = MessageListStore.create("c2c_$bob")
        ok { list.loadMessages(null, it) }
        await { list.state.messageList.value.single().readReceiptInfo?.isPeerRead == true }
        // A merged forward with title "chat" and one abstract line is sent back into the same
        // conversation, so list itself gains the MERGED message.
        val merged = ForwardMessageOption(MessageForwardType.MERGED, MergedForwardInfo("chat", listOf("ann: read me")))
        ok { list.forwardMessages(list.state.messageList.value, merged, "c2c_$bob", it) }
        await { list.state.messageList.value.lastOrNull()?.let { it.messageType == MessageType.MERGED && it.status == MessageStatus.SEND_SUCCESS } == true }
        var inside: List<MessageInfo>? = null
        // downloadMergedMessageList on the merged message returns the messages packed into it.
        MessageActionStore.create(list.state.messageList.value.last()).downloadMergedMessageList(object : MergedMessageListCompletionHandler {
            override fun onSuccess(messageList: List<MessageInfo>) { inside = messageList }
            override fun onFailure(code: Int, desc: String) = fail(desc)
        })
        await { inside != null }
        assertEquals(listOf("read me"), inside!!.map { text(it) })
        val toCid = MessageListStore.create("c2c_$cid")
        // cid's list is loaded before the forward, so the two arrivals show through live state.
        ok { toCid.loadMessages(null, it) }
        // The list now holds the text and the merged message. With the default option they reach
        // cid as two messages, in the same order.
        ok { list.forwardMessages(list.state.messageList.value, ForwardMessageOption(), "c2c_$cid", it) }
        await { toCid.state.messageList.value.count { it.status == MessageStatus.SEND_SUCCESS } == 2 }
        assertEquals(listOf(MessageType.TEXT, MessageType.MERGED), toCid.state.messageList.value.map { it.messageType })
        logout()
    }

    @Test
    fun groupSettingsMembersRolesAndMutes() {
        login(ann)
        val groups = GroupStore.shared
        // Events are collected before the group exists, so the update events below are not missed.
        val events = collect(groups)
        val groupID = createGroup("Team-$tag", listOf(bob))
        ok { groups.loadJoinedGroups(it) }
        val joined = groups.state.joinedGroupList.value.single { it.groupID == groupID }
        // The creator is OWNER, and memberCount counts ann and bob.
        assertEquals(listOf<Any?>(GroupMemberRole.OWNER, 2), listOf(joined.selfRole, joined.memberCount))
        ok { groups.setJoinOption(groupID, GroupJoinOption.ANY, it) }
        ok { groups.updateProfile(GroupInfo(groupID, groupName = "Crew-$tag"), it) }
        // Both changes are expected in joinedGroupList by their completions. The matching events
        // may come later, hence the await.
        val updated = groups.state.joinedGroupList.value.single { it.groupID == groupID }
        assertEquals(listOf<Any?>("Crew-$tag", GroupJoinOption.ANY), listOf(updated.groupName, updated.joinOption))
        await { events.any { it is GroupEvent.OnGroupProfileUpdated } && events.any { it is GroupEvent.OnGroupJoinOptionUpdated } }
        val members = GroupMemberStore.create(groupID)
        ok { members.loadMembers(listOf(GroupMemberFilterRole.ALL), it) }
        // Members load with the owner first, then bob as MEMBER.
        assertEquals(listOf(ann to GroupMemberRole.OWNER, bob to GroupMemberRole.MEMBER), members.state.memberList.value.map { it.userID to it.role })
        ok { members.setMemberRole(bob, GroupMemberRole.ADMIN, it) }
        await { members.state.memberList.value.any { it.userID == bob && it.role == GroupMemberRole.ADMIN } }
        ok { members.muteMember(bob, 60, it) }
        await { members.state.memberList.value.single { it.userID == bob }.isMuted }
        ok { members.addMember(listOf(cid), it) }
        await { members.state.memberList.value.any { it.userID == cid } }
        ok { members.deleteMember(listOf(cid), it) }
        await { members.state.memberList.value.none { it.userID == cid } }
        // Changing the owner's own role through a new member store is expected to fail with 10007.
        assertEquals(10007, result { GroupMemberStore.create(groupID).setMemberRole(ann, GroupMemberRole.MEMBER, it) })
        ok { groups.changeOwner(groupID, bob, it) }
        await { events.any { it is GroupEvent.OnGroupOwnerUpdated } }
        // Handing ownership to bob raises OnGroupOwnerUpdated without removing ann from the group.
        assertTrue(events.none { it is GroupEvent.OnKickedFromGroup })
        await { members.state.memberList.value.single { it.userID == bob }.role == GroupMemberRole.OWNER }
        logout()
    }

    @Test
    fun joinByApplicationQuitAndDismissReachTheGroupEvents() {
        login(ann)
        val groups = GroupStore.shared
        // The collector on the shared GroupStore keeps running across logins, so events raised
        // while bob or ann is signed in land in the same list.
        val events = collect(groups)
        val groupID = createGroup("Asked-$tag", emptyList())
        // AUTH turns bob's join into an application that waits for ann.
        ok { groups.setJoinOption(groupID, GroupJoinOption.AUTH, it) }
        logout()
        login(bob)
        ok { groups.joinGroup(groupID, "let me in", it) }
        logout()
        login(ann)
        ok { groups.loadApplications(it) }
        assertEquals(listOf(bob to "let me in"), groups.state.applicationList.value.map { it.fromUser to it.requestMsg })
        // Ann accepts bob's single application, after which bob finds the group among his joined
        // groups.
        ok { groups.acceptApplication(groups.state.applicationList.value.single(), it) }
        logout()
        login(bob)
        ok { groups.loadJoinedGroups(it) }
        assertTrue(groups.state.joinedGroupList.value.any { it.groupID == groupID })
        ok { groups.quitGroup(groupID, it) }
        // Quitting raises OnQuitFromGroup for this group ID and removes the group from bob's
        // joined list.
        await { events.any { it is GroupEvent.OnQuitFromGroup && it.groupID == groupID } }
        assertTrue(groups.state.joinedGroupList.value.none { it.groupID == groupID })
        // Bob is no longer a member and is expected to get 10007 when dismissing.
        assertEquals(10007, result { groups.dismissGroup(groupID, it) })
        logout()
        login(ann)
        // Ann reloads her joined groups first, so the group is in the list and its removal after
        // dismissGroup can be seen.
        ok { groups.loadJoinedGroups(it) }
        ok { groups.dismissGroup(groupID, it) }
        await { events.any { it is GroupEvent.OnGroupDismissed && it.groupID == groupID } }
        assertTrue(groups.state.joinedGroupList.value.none { it.groupID == groupID })
        logout()
    }

    @Test
    fun searchPagesMessagesAndFindsFriendsGroupsAndMembers() {
        profile(bob, UserProfile(bob, nickname = "Zed-$tag"))
        login(ann)
        // Here addFriend is expected to succeed at once.
        ok { ContactStore.shared.addFriend(bob, null, null, it) }
        val groupID = createGroup("Search-$tag", listOf(bob))
        for (i in 1..3) send(bob, "needle $i")
        val search = SearchStore.create()
        // Message search is limited to ann's conversation with bob, with two results per page.
        val inBob = SearchOption(searchScope = listOf(SearchType.MESSAGE), pageSize = 2, messageFilter = MessageSearchFilter("c2c_$bob"))
        ok { search.search(listOf("needle"), inBob, it) }
        // With three matches and a page of 2, the first page has two messages in one conversation
        // result, while the total count is 3.
        assertEquals(listOf(2, 3), listOf(search.state.messageResults.value.single().messageList.size, search.state.messageResultTotalCount.value))
        assertTrue(search.state.hasMoreMessageResults.value)
        ok { search.searchMore(SearchType.MESSAGE, it) }
        // searchMore appends the last match, so the list holds all three in order.
        assertEquals(listOf("needle 1", "needle 2", "needle 3"), search.state.messageResults.value.single().messageList.map { text(it) })
        assertFalse(search.state.hasMoreMessageResults.value)
        // The default SearchOption is expected to find bob by nickname and the group by name, with
        // groupMemberList keyed by group ID.
        ok { search.search(listOf("Zed-$tag", "Search-$tag"), SearchOption(), it) }
        assertEquals(listOf(bob), search.state.friendList.value.map { (it as FriendSearchInfo).userID })
        assertEquals(listOf(groupID), search.state.groupList.value.map { (it as GroupSearchInfo).groupID })
        assertEquals(setOf(groupID), search.state.groupMemberList.value.keys)
        // Paging friend results after this search is expected to fail with 6017.
        assertEquals(6017, result { search.searchMore(SearchType.FRIEND, it) })
        logout()
    }

    private fun createGroup(name: String, members: List<String>): String {
        var created: String? = null
        // createGroup returns the new ID through its own handler type, so the ID is captured and
        // awaited here.
        GroupStore.shared.createGroup(GroupCreateParams(groupName = name, memberList = members), object : CreateGroupCompletionHandler {
            override fun onSuccess(groupID: String) { created = groupID }
            override fun onFailure(code: Int, desc: String) = fail(desc)
        })
        await { created != null }
        return created!!
    }

    private fun collect(groups: GroupStore): MutableList<GroupEvent> {
        val events = CopyOnWriteArrayList<GroupEvent>()
        // Started on Dispatchers.Default and writing into a thread-safe list, which the caller
        // polls with await.
        CoroutineScope(Dispatchers.Default).launch { groups.groupEventFlow.collect { events += it } }
        return events
    }

    private fun send(to: String, text: String) {
        // Goes through ok, so each send has completed before the next step.
        ok { MessageInputStore.create("c2c_$to").sendMessage(SendMessagePayload.TextSendMessagePayload(text), null, it) }
    }

    private fun profile(user: String, profile: UserProfile) {
        // Logs the user in and out around setSelfInfo, so it ends signed out and must come before
        // the test's own login.
        login(user)
        ok { LoginStore.shared.setSelfInfo(profile, it) }
        logout()
    }

    private fun text(message: MessageInfo?) = text(message?.messagePayload)

    /**
     * Non-text payloads and null give null, which is why null stands for the custom message in the
     * expected text lists.
     */
    private fun text(payload: MessagePayload?) = (payload as? TextMessagePayload)?.text

    /**
     * Every test user signs in with the same app id and a sig built from the user ID.
     */
    private fun login(user: String) = ok { LoginStore.shared.login(RuntimeEnvironment.getApplication(), 1400000001, user, "sig-$user", it) }

    private fun logout() = ok { LoginStore.shared.logout(it) }

    /**
     * Fails the test unless the call completed with 0.
     */
    private fun ok(call: (CompletionHandler) -> Unit) = assertEquals(0, result(call))

    /** Runs a store call and waits for its completion: 0 on success, else the failure's code. */
    private fun result(call: (CompletionHandler) -> Unit): Int {
        var answer: Int? = null
        call(object : CompletionHandler {
            override fun onSuccess() { answer = 0 }
            override fun onFailure(code: Int, desc: String) { answer = code }
        })
        await { answer != null }
        return answer!!
    }

    /**
     * Polls up to 500 times, about ten seconds of sleep at 20 ms a round. Each round first idles
     * the main looper so completions and state updates posted to it run, then checks the
     * condition. A condition never met fails the test.
     */
    private fun await(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }
}

/*
 * Drives HybridBridge the way a host page would: each request is JSON text with an api and params,
 * answered through callAPI's callback, and listeners added with addListener report state changes
 * and events as JSON key and params pairs, collected in events. Chat store requests carry
 * createStoreParams, a JSON text that names the store and its arguments, and a store has to be
 * created with createStore before other calls on it answer with code 0. Users switch through login
 * and logout requests. Random-tagged user names keep the users and conversations of different
 * tests apart.
 */
package io.trtc.tuikit.atomicxcore.hybridapi

import android.os.Looper
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageStatus
import io.trtc.tuikit.atomicxcore.api.message.MessageType
import io.trtc.tuikit.atomicxcore.api.message.TextMessagePayload
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridBridge
import io.trtc.tuikit.atomicxcore.hybridapi.json.getSharedGson
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/** The hybrid bridge as a host drives it: JSON requests to the chat stores, responses and events back. */
@RunWith(RobolectricTestRunner::class)
class HybridBridgeTest {
    /**
     * Six characters of a random UUID, fresh for each test instance, so every test gets its own
     * pair of users.
     */
    private val tag = UUID.randomUUID().toString().take(6)
    private val ann = "ann-$tag"
    private val bob = "bob-$tag"
    /**
     * A copy-on-write list lets assertions iterate with any, single and lastOrNull while the
     * bridge callback appends.
     */
    private val events = CopyOnWriteArrayList<Pair<JSONObject, JSONObject>>()
    /**
     * The bridge hands over both key and params as JSON text; the key's name field tells the
     * listened state or event apart.
     */
    private val bridge = HybridBridge(RuntimeEnvironment.getApplication()) { key, params -> events += JSONObject(key) to JSONObject(params) }

    @Test
    fun failuresComeBackOnceWithTheirCodes() {
        assertEquals(listOf<Any>("unknown", -1, "Json parse failed"), fields(call("not json")))
        assertEquals(listOf<Any>("noSuchApi", -1, "Unknown api: noSuchApi"), fields(call("{\"api\":\"noSuchApi\"}")))
        // With unparsable createStoreParams, the request gets the top-level unknown-api answer
        // rather than a store error.
        assertEquals(listOf<Any>("loadFriends", -1, "Unknown api: loadFriends"), fields(call(chat("loadFriends", "{not json"))))
        assertEquals(listOf<Any>("setSelfInfo", -1, "userProfile is missing"), fields(call("{\"api\":\"setSelfInfo\"}")))
        val contact = store("Contact")
        // loadFriends on a store that was never created is answered with 6017.
        assertEquals(6017, call(chat("loadFriends", contact)).getInt("code"))
        call(chat("createStore", contact))
        // Once the store exists, an unknown api is reported together with the store's name.
        assertEquals(listOf<Any>("nope", 6017, "Unknown api: nope in Contact"), fields(call(chat("nope", contact))))
        // userIDList is a string that is not a JSON array, which the Contact store rejects.
        assertEquals(6017, call(chat("getContactInfo", contact, JSONObject().put("userIDList", "[not json"))).getInt("code"))
        // A MessageAction store created without a message is rejected.
        assertEquals(6017, call(chat("createStore", store("MessageAction"))).getInt("code"))
        login(ann)
        val input = store("MessageInput", "conversationID" to "group_none-$tag")
        call(chat("createStore", input))
        val text = JSONObject().put("payload", JSONObject().put("type", "text").put("text", "hi"))
        // Sending text into a group conversation that was never created answers 10010, as
        // asserted.
        assertEquals(10010, call(chat("sendMessage", input, text)).getInt("code"))
        // A payload type other than text is rejected with 6017.
        assertEquals(6017, call(chat("sendMessage", input, JSONObject().put("payload", JSONObject().put("type", "sticker")))).getInt("code"))
        call("{\"api\":\"logout\"}")
    }

    @Test
    fun listenersGetStateChangesAndMessageEvents() {
        // bob subscribes to his conversation with ann before ann writes, then logs out; the
        // listener has to survive logout and login to report the message.
        login(bob)
        val list = store("MessageList", "conversationID" to "c2c_$ann")
        call(chat("createStore", list))
        call(chat("loadMessages", list))
        listen("MessageList", "messageEvent", list)
        call("{\"api\":\"logout\"}")
        login(ann)
        val contact = store("Contact")
        call(chat("createStore", contact))
        listen("Contact", "friendList", contact)
        assertEquals(0, call(chat("addFriend", contact, JSONObject().put("userID", bob))).getInt("code"))
        // Waits for a friendList event holding exactly one friend, the one just added.
        await { events.any { it.first.getString("name") == "friendList" && it.second.getJSONArray("friendList").length() == 1 } }
        send(bob, "ping")
        call("{\"api\":\"logout\"}")
        login(bob)
        await { events.any { it.first.getString("name") == "messageEvent" } }
        // single also asserts that the message was reported exactly once.
        val event = events.single { it.first.getString("name") == "messageEvent" }.second
        assertEquals("OnReceiveNewMessage", event.getString("eventType"))
        assertEquals("ping", event.getJSONObject("data").getJSONObject("message").getJSONObject("messagePayload").getString("text"))
        call("{\"api\":\"logout\"}")
    }

    @Test
    fun aMessageRoundTripsThroughJsonToItsActions() {
        login(ann)
        val list = store("MessageList", "conversationID" to "c2c_$bob")
        call(chat("createStore", list))
        call(chat("loadMessages", list))
        // Listens before sending, so the sent message appears in a messageList event and its
        // status changes can be followed.
        listen("MessageList", "messageList", list)
        send(bob, "hello")
        // optJSONObject returns null while the list is still empty, so the poll keeps waiting
        // instead of throwing.
        await { lastList()?.optJSONObject(0)?.getString("status") == "SEND_SUCCESS" }
        val json = lastList()!!.getJSONObject(0)
        assertEquals("TEXT", json.getString("messageType"))
        // Parses the bridge's JSON back with the shared Gson to show that the type, status and
        // text payload survive the round trip.
        val parsed = getSharedGson().fromJson(json.toString(), MessageInfo::class.java)
        assertEquals(listOf<Any?>(MessageType.TEXT, MessageStatus.SEND_SUCCESS, "hello"),
            listOf(parsed.messageType, parsed.status, (parsed.messagePayload as TextMessagePayload).text))
        // The MessageAction store is keyed by the full message JSON taken from the list event.
        val actionStore = JSONObject().put("storeName", "MessageAction").put("message", json).toString()
        assertEquals(0, call(chat("createStore", actionStore)).getInt("code"))
        assertEquals(0, call(chat("revoke", actionStore)).getInt("code"))
        // Revoking through the action store must show up as a status change in the list store's
        // next event.
        await { lastList()?.getJSONObject(0)?.getString("status") == "REVOKED" }
        call("{\"api\":\"logout\"}")
    }

    /**
     * Returns the array from the most recent messageList event, or null before any has arrived.
     */
    private fun lastList(): JSONArray? = events.lastOrNull { it.first.getString("name") == "messageList" }?.second?.getJSONArray("messageList")

    /**
     * Creates the input store for the target conversation on every send; the send must answer code
     * 0.
     */
    private fun send(to: String, text: String) {
        val input = store("MessageInput", "conversationID" to "c2c_$to")
        call(chat("createStore", input))
        val payload = JSONObject().put("payload", JSONObject().put("type", "text").put("text", text))
        assertEquals(0, call(chat("sendMessage", input, payload)).getInt("code"))
    }

    private fun login(user: String) {
        // The same fixed app ID and placeholder signature serve every user.
        val params = JSONObject().put("sdkAppID", 1400000001).put("userID", user).put("userSig", "sig")
        assertEquals(0, call(JSONObject().put("api", "login").put("params", params).toString()).getInt("code"))
    }

    /**
     * addListener gives no response; events arrive later through the bridge's callback.
     */
    private fun listen(store: String, name: String, createStoreParams: String) {
        bridge.addListener(JSONObject().put("store", store).put("name", name)
            .put("params", JSONObject().put("createStoreParams", createStoreParams)).toString())
    }

    /**
     * Builds createStoreParams text: storeName plus any extra string fields, such as
     * conversationID.
     */
    private fun store(name: String, vararg params: Pair<String, String>): String =
        JSONObject().put("storeName", name).apply { params.forEach { put(it.first, it.second) } }.toString()

    /**
     * params receives createStoreParams in place; each caller passes a fresh object, or the
     * default gives a new one.
     */
    private fun chat(api: String, createStoreParams: String, params: JSONObject = JSONObject()) =
        JSONObject().put("api", api).put("params", params.put("createStoreParams", createStoreParams)).toString()

    /**
     * Picks api, code and message so failures can be compared as one list.
     */
    private fun fields(response: JSONObject) = listOf(response.getString("api"), response.getInt("code"), response.getString("message"))

    /** Sends one request and returns its one response (a second response fails the test). */
    private fun call(json: String): JSONObject {
        // After the first response, five more idle rounds (about 100 ms) give a duplicate response
        // time to arrive, so the size check can catch it.
        val responses = CopyOnWriteArrayList<String>()
        bridge.callAPI(json) { responses += it }
        await { responses.isNotEmpty() }
        repeat(5) { idle() }
        assertEquals(1, responses.size)
        return JSONObject(responses.single())
    }

    /**
     * Gives up after 500 rounds of idle, each sleeping 20 ms, so about ten seconds at the least.
     */
    private fun await(condition: () -> Boolean) {
        repeat(500) {
            idle()
            if (condition()) return
        }
        fail("timed out")
    }

    /**
     * Runs pending main-thread work, then sleeps to let background threads post more.
     */
    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

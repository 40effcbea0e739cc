package io.trtc.tuikit.atomicxcore.hybridapi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridBridge;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * The hybrid host's part, and no more: makes a HybridBridge on the IM stand-in, sends it JSON
 * requests (alice logs in, adds bob, creates a group with him and writes to him; bob logs in, lists
 * his conversations and searches the message) and prints each response and event.
 * Run it with the README's command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class HybridChatStart {
    private final List<String> responses = new ArrayList<>();
    private final HybridBridge bridge = new HybridBridge(RuntimeEnvironment.getApplication(), (key, params) -> {
        System.out.println("  [event] " + key + "\n          " + params);
        return Unit.INSTANCE;
    });

    @Test
    public void start() throws Exception {
        call("{\"api\":\"login\",\"params\":{\"sdkAppID\":1400000001,\"userID\":\"alice\",\"userSig\":\"sig-alice\"}}");
        call("{\"api\":\"setSelfInfo\",\"params\":{\"userProfile\":{\"userID\":\"alice\",\"nickname\":\"Alice\"}}}");
        call(chat("createStore", "{\"storeName\":\"Contact\"}", "{}"));
        call(chat("addFriend", "{\"storeName\":\"Contact\"}", "{\"userID\":\"bob\",\"remark\":\"Bobby\"}"));
        call(chat("createStore", "{\"storeName\":\"Group\"}", "{}"));
        call(chat("createGroup", "{\"storeName\":\"Group\"}", "{\"params\":{\"groupName\":\"Team\",\"memberList\":[\"bob\"]}}"));
        String input = "{\"storeName\":\"MessageInput\",\"conversationID\":\"c2c_bob\"}";
        call(chat("createStore", input, "{}"));
        call(chat("sendMessage", input, "{\"payload\":{\"type\":\"text\",\"text\":\"hello bob\"}}"));
        String list = "{\"storeName\":\"MessageList\",\"conversationID\":\"c2c_bob\"}";
        call(chat("createStore", list, "{}"));
        call(chat("loadMessages", list, "{\"option\":{\"pageCount\":20}}"));
        listen("MessageList", "messageList", list);
        call("{\"api\":\"logout\",\"params\":{}}");

        call("{\"api\":\"login\",\"params\":{\"sdkAppID\":1400000001,\"userID\":\"bob\",\"userSig\":\"sig-bob\"}}");
        String conversations = "{\"storeName\":\"ConversationList\"}";
        call(chat("createStore", conversations, "{}"));
        call(chat("loadConversations", conversations, "{}"));
        listen("ConversationList", "conversationList", conversations);
        String search = "{\"storeName\":\"Search\"}";
        call(chat("createStore", search, "{}"));
        call(chat("search", search, "{\"keywordList\":[\"hello\"],\"option\":{\"searchScope\":[3],\"pageSize\":10}}"));
        listen("Search", "messageResults", search);
        call("{\"api\":\"logout\",\"params\":{}}");
    }

    /** A chat store request: the call's params plus the store's createStoreParams (a JSON text). */
    private static String chat(String api, String createStoreParams, String params) throws JSONException {
        JSONObject p = new JSONObject(params).put("createStoreParams", createStoreParams);
        return new JSONObject().put("api", api).put("params", p).toString();
    }

    private void listen(String store, String name, String createStoreParams) throws Exception {
        String key = new JSONObject().put("store", store).put("name", name)
                .put("params", new JSONObject().put("createStoreParams", createStoreParams)).toString();
        System.out.println("[addListener] " + key);
        bridge.addListener(key);
        settle();
    }

    /** Sends one request and runs the main thread until its response came. */
    private void call(String json) throws InterruptedException {
        System.out.println("[request] " + json);
        int before = responses.size();
        bridge.callAPI(json, value -> {
            responses.add(value);
            System.out.println("  [response] " + value);
        });
        for (int i = 0; i < 250 && responses.size() == before; i++) settle();
    }

    private static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

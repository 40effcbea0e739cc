/*
 * Tests local search over a signed-in account's IM database, both through the member-search screen
 * and through GlobalSearcher directly. Before each test any open database is closed, the account
 * signs in and MainActivity starts; the activity it launches is kept as home, and only then is the
 * IM database ready. Channels and members are inserted with raw SQL, and messages go through the
 * IM message manager's sendMessage. search() waits for the asynchronous callback on the main
 * thread, and found() additionally requires code 200 and returns the result.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.base.endpoint.entity.ChatViewParams;
import com.chat.base.entity.GlobalMessage;
import com.chat.base.entity.GlobalSearch;
import com.chat.base.entity.GlobalSearchReq;
import com.chat.uikit.ChatUiKit;
import com.chat.uikit.chat.search.member.SearchWithMemberActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.sylavio.com.AppTestSupport;
import com.sylavio.com.R;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.WKIMApplication;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.msgmodel.WKMessageContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import com.chat.uikit.chat.ChatActivity;
import com.sylavio.com.MainActivity;
import core.ChatConfigHolder;
import event.EventBus;

/** Local search over the signed-in account's IM database. */
@RunWith(RobolectricTestRunner.class)
public class LocalSearchTest extends AppTestSupport {
    private SQLiteDatabase db;
    private Intent home;

    @Before
    public void openDatabase() throws Exception {
        // Closed first so that the database each test writes to is the one opened by this sign-in,
        // not one left open by an earlier test.
        ChatConfigHolder.getInstance().closeDatabase();
        signIn();
        home = waitForNextActivity(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertTrue(ChatUiKit.getInstance().isDatabaseReady());
        WKIM.getInstance().getConnectionManager().connection();
        db = WKIMApplication.getInstance().getDbHelper().getWritableDatabase();
    }

    /**
     * follow is stored as given. In the global search, follow-1 channels come back among the
     * friends and follow-0 ones do not, as with u2 and u4.
     */
    private void channel(String id, int type, String name, String remark, int follow) {
        db.execSQL("INSERT INTO channel(channel_id, channel_type, channel_name, channel_remark, follow)"
                + " VALUES(?,?,?,?,?)", new Object[]{id, type, name, remark, follow});
    }

    /**
     * channelType is narrowed to the byte WKMsg holds. time becomes the message timestamp, which
     * sets the newest-first order of the results and is what the start and end bounds filter on.
     */
    private static WKMsg send(String channelId, int channelType, String from, int type, String text, long time) {
        WKMsg msg = new WKMsg();
        msg.channelID = channelId;
        msg.channelType = (byte) channelType;
        msg.fromUID = from;
        msg.type = type;
        msg.timestamp = time;
        msg.baseContentMsgModel = new WKMessageContent();
        msg.baseContentMsgModel.content = text;
        WKIM.getInstance().getMsgManager().sendMessage(msg);
        return msg;
    }

    /** Code, message and result of a search, once it is delivered on the main thread. */
    private static Object[] search(GlobalSearchReq req) throws InterruptedException {
        // An AtomicReference because the callback runs on another call stack than the waiting
        // loop, which polls it until it is set.
        AtomicReference<Object[]> delivered = new AtomicReference<>();
        GlobalSearcher.INSTANCE.searchAsync(req, (code, message, found) -> {
            delivered.set(new Object[]{code, message, found});
            return null;
        });
        assertTrue(waitUntil(() -> delivered.get() != null));
        return delivered.get();
    }

    private static GlobalSearch found(GlobalSearchReq req) throws InterruptedException {
        Object[] result = search(req);
        assertEquals((short) 200, result[0]);
        return (GlobalSearch) result[2];
    }

    private static GlobalSearchReq req(int onlyMessage, String keyword, String channelId, List<Integer> types,
                                       int page, int limit, long start, long end) {
        // Channel type 2 and the two empty strings are the same for every request; the tests vary
        // onlyMessage, keyword, channel id, message types, page, limit and the start/end window.
        return new GlobalSearchReq(onlyMessage, keyword, channelId, (byte) 2, "", "", types, page, limit, start, end);
    }

    private static List<String> texts(List<GlobalMessage> messages) {
        // Reduces each hit to its payload's content, so lists of hits compare as plain strings.
        return messages.stream().map(m -> String.valueOf(m.payload.get("content"))).collect(Collectors.toList());
    }

    /** Runs the main looper's clock on (the list's load-more animates) until the condition holds. */
    private static boolean animateUntil(BooleanSupplier condition) throws InterruptedException {
        // Adds 50 ms of fake time before each check so the refresh layout's load-more animation
        // moves on between checks.
        return waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private static String rowText(RecyclerView list, int position, int viewId) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId)).getText().toString();
    }

    @Test
    public void memberSearchListsTheMembersMessagesTwentyAPageAndTapOpensTheChat() throws Exception {
        channel("u2", 1, "Bob", "Bobby", 1);
        db.execSQL("INSERT INTO channel_members(channel_id, channel_type, member_uid, member_name) VALUES('g1',2,'u2','Bob W')");
        // Creates 25 text messages from u2 in g1, timed 1001 to 1025. The image-type message, the
        // 40 from u3 and the one from u2 in g2 must all stay out of u2's member search.
        for (int i = 1; i <= 25; i++) send("g1", 2, "u2", 1, "m" + i, 1000 + i);
        send("g1", 2, "u2", 2, "image", 2000);
        for (int i = 0; i < 40; i++) send("g1", 2, "u3", 1, "other member", 2001 + i);
        send("g2", 2, "u2", 1, "other group", 2050);
        waitUntil(() -> true);

        // The group's chat from the home's message page; its member list opens the member search.
        ChatActivity group = openChatFromHome(home, "g1");
        ArrayList<View> found = new ArrayList<>();
        group.findViewById(R.id.rightBar).findViewsWithText(found, "群成员", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        RecyclerView members = group.findViewById(R.id.suggestionList);
        found.clear();
        assertTrue(waitUntil(() -> {
            members.findViewsWithText(found, "Bob W", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        }));
        // Tapping u2's row in the member list is what starts SearchWithMemberActivity; the test
        // builds it from the intent that the group chat started.
        members.findContainingItemView(found.get(0)).performClick();
        SearchWithMemberActivity activity = Robolectric.buildActivity(SearchWithMemberActivity.class,
                shadowOf(group).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        SmartRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        // The first page holds 20 rows, newest first, so row 0 is m25. The sender is shown by the
        // channel remark Bobby, not by the channel name Bob or the member name Bob W.
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 20));
        assertEquals("Bobby", rowText(list, 0, R.id.nameTv));
        assertEquals("m25", rowText(list, 0, R.id.contentTv));

        // The first load-more adds the last 5 rows, making 25. The second finds nothing, after
        // which autoLoadMore returns false and the count stays at 25.
        assertTrue(refresh.autoLoadMore());
        assertTrue(animateUntil(() -> list.getAdapter().getItemCount() == 25 && refresh.getState() == RefreshState.None));
        assertTrue(refresh.autoLoadMore());
        assertTrue(animateUntil(() -> refresh.getState() == RefreshState.None));
        assertFalse(refresh.autoLoadMore());
        assertEquals(25, list.getAdapter().getItemCount());

        // The oldest hit opens the group's chat at that message, not at the latest.
        list.scrollToPosition(24);
        assertTrue(animateUntil(() -> list.findViewHolderForAdapterPosition(24) != null));
        list.findViewHolderForAdapterPosition(24).itemView.performClick();
        Intent hit = shadowOf(activity).getNextStartedActivity();
        WKMsg oldest = WKIM.getInstance().getMsgManager().getChannelMessages("g1", (byte) 2).get(0);
        // The click carries the orderSeq of the first message in g1's channel list as
        // tipsOrderSeq, so the chat can open at that message.
        assertEquals(oldest.orderSeq, hit.getLongExtra("tipsOrderSeq", 0));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, hit).setup().get();
        RecyclerView messages = chat.findViewById(R.id.messageList);
        assertTrue(waitUntil(() -> messages.getChildCount() > 0));
        // g1 holds 66 messages (25 + 1 + 40). Opening at the oldest hit shows position 0 at the
        // top, and fewer than 60 rows from there, rather than the newest ones at the end.
        assertEquals(0, ((LinearLayoutManager) messages.getLayoutManager()).findFirstVisibleItemPosition());
        assertTrue(((LinearLayoutManager) messages.getLayoutManager()).findLastVisibleItemPosition() < 60);
    }

    @Test
    public void globalSearchFindsFriendsGroupsAndFilteredMessagesAndPagesFinalResults() throws Exception {
        channel("u2", 1, "Bob", "Bobby", 1);
        channel("u4", 1, "Bobcat", "", 0);
        channel("g1", 2, "Bob fans", "", 0);
        send("u2", 1, "u1", 1, "bob said hi", 100);
        send("g1", 2, "u3", 1, "bob in group", 200);
        send("g1", 2, "u3", 2, "bob image", 300);
        WKMsg deleted = new WKMsg();
        deleted.isDeleted = 1;
        deleted.channelID = "g1";
        deleted.channelType = 2;
        deleted.type = 1;
        // The deleted message is searchable only through searchableWord; it must not show up among
        // the hits for bob.
        deleted.searchableWord = "bob deleted";
        WKIM.getInstance().getMsgManager().sendMessage(deleted);
        for (int i = 1; i <= 45; i++) send("g2", 2, "u3", 1, "page " + i, 1000 + i);

        // The surrounding spaces do not stop matches. Friends give only the followed u2, named by
        // its remark; groups give g1 by its name; the three bob messages come newest first, and
        // the deleted one is left out.
        GlobalSearch all = found(req(0, " bob ", "", List.of(), 1, 20, 0, 0));
        assertEquals(List.of("Bobby"), all.friends.stream().map(c -> c.channel_name).collect(Collectors.toList()));
        assertEquals(List.of("g1"), all.groups.stream().map(c -> c.channel_id).collect(Collectors.toList()));
        assertEquals(List.of("bob image", "bob in group", "bob said hi"), texts(all.messages));

        // onlyMessage 1 drops friends and groups, type list [1] drops the image (type 2), and
        // start 150 drops "bob said hi" at 100, which leaves "bob in group" at 200.
        GlobalSearch onlyMessages = found(req(1, "bob", "", List.of(1), 1, 20, 150, 0));
        assertTrue(onlyMessages.friends.isEmpty() && onlyMessages.groups.isEmpty());
        assertEquals(List.of("bob in group"), texts(onlyMessages.messages));
        // An empty keyword with no channel id finds no messages at all.
        assertTrue(found(req(0, "", "", List.of(), 1, 20, 0, 0)).messages.isEmpty());

        // 45 "page" hits, newest first and 20 per page: pages 1 and 2 cover page 45 down to page
        // 6, so page 3 holds the last five, page 5 down to page 1.
        assertEquals(List.of("page 5", "page 4", "page 3", "page 2", "page 1"),
                texts(found(req(1, "page", "", List.of(), 3, 20, 0, 0)).messages));
        // With a channel id, an empty keyword lists all 45 of g2's messages; page 0 with limit 500
        // returns them in one go.
        assertEquals(45, found(req(1, "", "g2", List.of(), 0, 500, 0, 0)).messages.size());
        // Page 4 would start at hit 61, beyond the 45 there are, so it is empty.
        assertTrue(found(req(1, "page", "g2", List.of(), 4, 20, 0, 0)).messages.isEmpty());

        // With the database closed, the search still answers through its callback: code 400, a
        // message and no result.
        ChatConfigHolder.getInstance().closeDatabase();
        Object[] failed = search(req(0, "bob", "", List.of(), 1, 20, 0, 0));
        assertEquals((short) 400, failed[0]);
        assertEquals("IM database is not open", failed[1]);
        assertNull(failed[2]);
    }
}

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

import core.ChatConfigHolder;
import event.EventBus;

/** Local search over the signed-in account's IM database. */
@RunWith(RobolectricTestRunner.class)
public class LocalSearchTest extends AppTestSupport {
    private SQLiteDatabase db;

    @Before
    public void signIn() {
        ChatConfigHolder.getInstance().closeDatabase();
        sp().putString("wk_uid", "u1");
        sp().putString("wk_token", "t1");
        sp().putString("wk_im_token", "im1");
        assertTrue(ChatUiKit.getInstance().tryRestoreDatabase());
        WKIM.getInstance().getConnectionManager().connection();
        db = WKIMApplication.getInstance().getDbHelper().getWritableDatabase();
    }

    private void channel(String id, int type, String name, String remark, int follow) {
        db.execSQL("INSERT INTO channel(channel_id, channel_type, channel_name, channel_remark, follow)"
                + " VALUES(?,?,?,?,?)", new Object[]{id, type, name, remark, follow});
    }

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

    private static GlobalSearch search(GlobalSearchReq req) throws InterruptedException {
        AtomicReference<GlobalSearch> result = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>();
        GlobalSearcher.INSTANCE.searchAsync(req, (code, message, found) -> {
            if (code == 200) result.set(found); else error.set(code + " " + message);
            return null;
        });
        assertTrue(waitUntil(() -> result.get() != null || error.get() != null));
        if (error.get() != null) throw new AssertionError(error.get());
        return result.get();
    }

    private static GlobalSearchReq req(int onlyMessage, String keyword, String channelId, List<Integer> types,
                                       int page, int limit, long start, long end) {
        return new GlobalSearchReq(onlyMessage, keyword, channelId, (byte) 2, "", "", types, page, limit, start, end);
    }

    private static List<String> texts(List<GlobalMessage> messages) {
        return messages.stream().map(m -> String.valueOf(m.payload.get("content"))).collect(Collectors.toList());
    }

    /** Runs the main looper's clock on (the list's load-more animates) until the condition holds. */
    private static boolean animateUntil(BooleanSupplier condition) throws InterruptedException {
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
        for (int i = 1; i <= 25; i++) send("g1", 2, "u2", 1, "m" + i, 1000 + i);
        send("g1", 2, "u2", 2, "image", 2000);
        send("g1", 2, "u3", 1, "other member", 2001);
        send("g2", 2, "u2", 1, "other group", 2002);
        waitUntil(() -> true);
        List<ChatViewParams> opened = new ArrayList<>();
        EventBus.getInstance().register("chat_show_chat_view", p -> opened.add((ChatViewParams) p));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchWithMemberActivity.class)
                .putExtra("channelID", "g1").putExtra("fromUID", "u2");
        SearchWithMemberActivity activity = Robolectric.buildActivity(SearchWithMemberActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        SmartRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 20));
        assertEquals("Bobby", rowText(list, 0, R.id.nameTv));
        assertEquals("m25", rowText(list, 0, R.id.contentTv));

        assertTrue(refresh.autoLoadMore());
        assertTrue(animateUntil(() -> list.getAdapter().getItemCount() == 25 && refresh.getState() == RefreshState.None));
        assertTrue(refresh.autoLoadMore());
        assertTrue(animateUntil(() -> refresh.getState() == RefreshState.None));
        assertFalse(refresh.autoLoadMore());
        assertEquals(25, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        assertTrue(animateUntil(() -> list.findViewHolderForAdapterPosition(0) != null));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        WKMsg newest = WKIM.getInstance().getMsgManager().searchWithChannel("m25", "g1", (byte) 2).get(0);
        assertEquals(1, opened.size());
        assertEquals("g1", opened.get(0).channelId);
        assertEquals(newest.messageSeq, opened.get(0).tipsOrderSeq);
    }
}

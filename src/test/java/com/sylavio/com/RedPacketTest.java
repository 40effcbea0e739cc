/*
 * Drives the red packet flow in Robolectric. Each test starts the app signed in, points it at an
 * AppServer, stores type-21 messages from u2, and opens u2's chat to check the rendered cards.
 * Packets the dialog must load are first created in server.redPackets. claimAs lets another
 * session claim over HTTP, which sets up already-claimed or finished states. The dialog, toasts
 * and records screen are then checked through their views, and list rows are read by child index
 * after relayout gives the list room.
 */
package com.sylavio.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.uikit.chat.ChatActivity;
import com.sylavio.com.redpacket.RedPacketDialogFragment;
import com.sylavio.com.redpacket.RedPacketRecordsActivity;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.redpacket.RedPacketMessage;
import core.ChatConfigHolder;
import stubs.AppServer;

/** Red packets from the program's start: AppInitManager registers type 21 and its chat item, shown in the chat. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest extends AppTestSupport {
    /**
     * One hour in milliseconds, added to System.currentTimeMillis() to give packets an expiry that
     * is still ahead during the test.
     */
    private static final long HOUR = 3_600_000L;
    private AppServer server;
    private Intent home;
    private ChatActivity chat;
    private RecyclerView list;

    @Before
    public void launch() throws Exception {
        ChatConfigHolder.getInstance().closeDatabase();
        signIn();
        server = new AppServer(0);
        // Tokens t1 and t2 belong to u1 and u2, and claimAs sends one of them to claim as that
        // user.
        server.addSession("t1", "u1");
        server.addSession("t2", "u2");
        // home is the activity that MainActivity leads to, as waitForNextActivity returns it. Only
        // after that is the app pointed at server.url(), where the tests create their packets.
        home = waitForNextActivity(Robolectric.buildActivity(MainActivity.class).setup().get());
        ServerConfigManager.INSTANCE.applyConfig(new ServerConfigManager.Config(server.url(), "", "", ""), sp());
    }

    @After
    public void stopServer() {
        // Each launch builds a new server, so each one is stopped after its test.
        server.stop();
    }

    /** Stores a type-21 message from u2 and reads it back as the chat list would. */
    private static WKMsg store(String no, String status, String packetType, String receiverName, String... receivedUids) {
        RedPacketMessage content = new RedPacketMessage();
        content.redpacketNo = no;
        content.greeting = "新年快乐";
        content.redpacketStatus = status;
        content.packetType = packetType;
        content.receiverName = receiverName;
        // An empty receivedUids gives a packet that no one has claimed.
        content.receivedUids = new ArrayList<>(List.of(receivedUids));
        WKMsg msg = new WKMsg();
        msg.channelID = "u2";
        msg.channelType = 1;
        msg.fromUID = "u2";
        msg.type = 21;
        msg.baseContentMsgModel = content;
        WKIM.getInstance().getMsgManager().sendMessage(msg);
        // The first test checks that this read-back content decodes as a RedPacketMessage with
        // receivedUids kept.
        return WKIM.getInstance().getMsgManager().getWithClientMsgNO(msg.clientMsgNO);
    }

    /** Opens u2's chat from the home's message page, where the stored packets show. */
    private void show(WKMsg... msgs) throws InterruptedException {
        chat = openChatFromHome(home, "u2");
        list = chat.findViewById(R.id.messageList);
        relayout();
    }

    private void relayout() {
        // An exact 1080 by 4000 measure and layout makes the list bind its rows, so the helpers
        // below can read stored messages by child index in stored order. It is rerun after a claim
        // to pick up the changed item.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    private String statusOf(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.redPacketStatusTv)).getText().toString();
    }

    private int cardColorOf(int row) {
        ImageView card = list.getChildAt(row).findViewById(R.id.redPacketBackgroundIv);
        // Cards are compared by solid color rather than by drawable: the card's GradientDrawable
        // default color is matched against color(res) of the expected resource.
        return ((GradientDrawable) card.getDrawable()).getColor().getDefaultColor();
    }

    private int color(int res) {
        return ((GradientDrawable) chat.getDrawable(res)).getColor().getDefaultColor();
    }

    private RedPacketDialogFragment openDialog(String no) throws InterruptedException {
        RedPacketDialogFragment dialog = RedPacketDialogFragment.Companion.newInstance(no);
        dialog.show(chat.getSupportFragmentManager(), "RedPacketDialog");
        // Waits until the sender line has changed from its initial text, so the packet's details
        // have reached the dialog before tests read it.
        waitUntil(() -> dialog.getView() != null && !text(dialog, R.id.redPacketSenderTv).equals("红包"));
        return dialog;
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.requireView().findViewById(id)).getText().toString();
    }

    private void claimAs(String token, String no) throws Exception {
        // POSTs to the receive endpoint with a session token, letting another user claim first.
        // Any reply other than 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "redpackets/" + no + "/receive").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("token", token);
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void storedTypeTwentyOneMessageDecodesAndItsItemShowsTheState() throws Exception {
        // receivedUids holds u1, so this active packet is expected to show as already claimed.
        WKMsg mine = store("rp-a", "active", "normal", "", "u1");
        assertTrue(mine.baseContentMsgModel instanceof RedPacketMessage);
        assertEquals(List.of("u1"), ((RedPacketMessage) mine.baseContentMsgModel).receivedUids);

        // Rows follow store order: claimed, upper-case FINISHED, expired, exclusive to Bob, and an
        // open one.
        show(mine, store("rp-b", "FINISHED", "normal", ""), store("rp-c", "expired", "normal", ""),
                store("rp-d", "active", "exclusive", "Bob"), store("rp-e", "active", "normal", ""));
        assertEquals("已领取", statusOf(0));
        assertEquals(color(R.drawable.red_packet_card_received), cardColorOf(0));
        assertEquals("已领完", statusOf(1));
        assertEquals("已过期", statusOf(2));
        // Expired uses the inactive card color, while row 0 uses the received color and row 4 the
        // active one.
        assertEquals(color(R.drawable.red_packet_card_inactive), cardColorOf(2));
        assertEquals("专属红包 · 仅Bob可领取", statusOf(3));
        assertEquals("领取红包", statusOf(4));
        assertEquals(color(R.drawable.red_packet_card_active), cardColorOf(4));
    }

    @Test
    public void openingTheItemClaimsThePacketAndTheRecordsListTheClaims() throws Exception {
        // The packet holds 300 split into 2, with expiry an hour ahead. The records later show
        // 3.00 in total, so amounts are in hundredths. After u2 claims, the current user's claim
        // is expected to be 1.50.
        server.redPackets.create("rp-1", "u2", "Bob", "恭喜发财", 300, 2, null, null, System.currentTimeMillis() + HOUR);
        claimAs("t2", "rp-1");
        show(store("rp-1", "active", "normal", ""));

        list.getChildAt(0).findViewById(R.id.redPacketView).performClick();
        // Passes through waitUntil with an always-true condition before the fragment is looked up
        // by the same tag openDialog uses.
        waitUntil(() -> true);
        RedPacketDialogFragment dialog = (RedPacketDialogFragment)
                chat.getSupportFragmentManager().findFragmentByTag("RedPacketDialog");
        // Waits for the open button to be enabled before clicking it.
        assertTrue(waitUntil(() -> dialog.requireView().findViewById(R.id.redPacketOpenTouchView).isEnabled()));
        assertEquals("Bob的红包", text(dialog, R.id.redPacketSenderTv));
        dialog.requireView().findViewById(R.id.redPacketOpenTouchView).performClick();

        // A records screen is started after the claim. Waiting for it means the claim's reply has
        // come back, so the toast and the item state can be read.
        assertTrue(waitUntil(() -> shadowOf(chat).peekNextStartedActivity() != null));
        assertEquals("已领取 ¥1.50", ShadowToast.getTextOfLatestToast());
        // Relayout so the list rebinds the claimed item.
        relayout();
        assertEquals("已领取", statusOf(0));

        Intent records = shadowOf(chat).getNextStartedActivity();
        // The records intent carries the packet number under redpacket_no, and building the
        // activity from it loads that packet's claims.
        assertEquals("rp-1", records.getStringExtra("redpacket_no"));
        RedPacketRecordsActivity screen = Robolectric.buildActivity(RedPacketRecordsActivity.class, records).setup().get();
        TextView amount = screen.findViewById(R.id.tvMyAmount);
        assertTrue(waitUntil(() -> amount.getText().length() > 0));
        assertEquals("1.50", amount.getText().toString());
        assertEquals("2 个红包，共 3.00 元，已领取 2 个", ((TextView) screen.findViewById(R.id.tvSummary)).getText().toString());
        ViewGroup rows = screen.findViewById(R.id.layoutRecords);
        // There are three children for two claims. Index 2 is the current user's row, claimed
        // after u2.
        assertEquals(3, rows.getChildCount());
        ViewGroup second = (ViewGroup) rows.getChildAt(2);
        assertEquals("用户（我）", ((TextView) ((ViewGroup) second.getChildAt(1)).getChildAt(0)).getText().toString());
        assertEquals("1.50", ((TextView) second.getChildAt(2)).getText().toString());
    }

    @Test
    public void expiredPacketCannotBeOpenedAndALostRaceShowsWhyAndTheFinishedState() throws Exception {
        // Expiry is one second in the past, yet the stored message still says active. The dialog
        // is expected to show the expired text and background and keep the open button disabled.
        server.redPackets.create("rp-old", "u2", "Bob", "", 100, 1, null, null, System.currentTimeMillis() - 1000);
        show(store("rp-old", "active", "normal", ""));
        RedPacketDialogFragment expired = openDialog("rp-old");
        assertEquals("该红包已超过24小时", text(expired, R.id.redPacketGreetingTv));
        assertFalse(expired.requireView().findViewById(R.id.redPacketOpenTouchView).isEnabled());
        ImageView background = expired.requireView().findViewById(R.id.redPacketDialogBackgroundIv);
        assertEquals(color(R.drawable.red_packet_dialog_expired), ((GradientDrawable) background.getDrawable()).getColor().getDefaultColor());
        // dismissNow removes the first dialog at once, before the second opens under the same tag.
        expired.dismissNow();

        server.redPackets.create("rp-last", "u2", "Bob", "", 100, 1, null, null, System.currentTimeMillis() + HOUR);
        RedPacketDialogFragment dialog = openDialog("rp-last");
        assertTrue(dialog.requireView().findViewById(R.id.redPacketOpenTouchView).isEnabled());
        // u2 claims the single packet while the dialog is open, so the current user's click loses
        // the race.
        claimAs("t2", "rp-last");
        dialog.requireView().findViewById(R.id.redPacketOpenTouchView).performClick();
        // The losing click is expected to switch the info line, raise a toast and disable the
        // button.
        assertTrue(waitUntil(() -> text(dialog, R.id.redPacketInfoTv).equals("该红包已领完，点击查看领取记录")));
        assertEquals("红包已领完", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.requireView().findViewById(R.id.redPacketOpenTouchView).isEnabled());
    }
}

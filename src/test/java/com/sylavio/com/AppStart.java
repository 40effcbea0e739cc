package com.sylavio.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.AppServer;
import stubs.ConfigServer;

/**
 * The program's start in the Robolectric host: launches MainActivity as a first install would,
 * fed by the config stand-in serving stubs/config/api.txt (its SERVER_IP names the app-server
 * stand-in started here on port 18080, with the accounts of stubs/config/accounts.json), goes
 * through the enterprise code, the connecting screen and the sign-in, and prints what each screen
 * shows down to the home screen; there it opens the chat with Bob and sends a message.
 * Run it with the README's start command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        String text = new String(Files.readAllBytes(Paths.get("stubs/config/api.txt")), StandardCharsets.UTF_8);
        ConfigServer configServer = new ConfigServer(text, 0);
        AppServer appServer = new AppServer(18080);
        System.setProperty("app.config.url", configServer.url());
        try {
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            print(activity);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                TextView message = dialog.findViewById(android.R.id.message);
                TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
                System.out.println("[dialog] " + title.getText() + "\n  " + message.getText());
                System.out.println("  buttons: " + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText()
                        + " | " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "  -> pressing the second");
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            appServer.accounts.load(Paths.get("stubs/config/accounts.json"));
            // Each screen in turn: the enterprise code (one of api.txt's), the connecting steps,
            // the sign-in (a seeded account of accounts.json), down to the home screen.
            while (true) {
                Intent next = AppTestSupport.waitForNextActivity(activity);
                if (next == null) {
                    System.out.println("[route] none; the screen stays");
                    print(activity);
                    return;
                }
                System.out.println("[route] " + next.getComponent().getClassName());
                if (next.getComponent().getClassName().equals(com.chat.uikit.TabActivity.class.getName())) {
                    seedIm();
                }
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                Thread.sleep(1500);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                print(activity);
                if (activity instanceof EnterpriseCodeActivity) {
                    System.out.println("  typing the code 100200 and connecting");
                    activity.<TextView>findViewById(R.id.codeInput).setText("100200");
                    activity.findViewById(R.id.connectButton).performClick();
                } else if (activity instanceof EnterpriseConnectingActivity) {
                    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(4800));
                } else if (activity instanceof com.chat.login.ui.WKLoginActivity) {
                    System.out.println("  signing in as ann / ann-pass");
                    activity.<TextView>findViewById(R.id.accountInput).setText("ann");
                    activity.<TextView>findViewById(R.id.passwordInput).setText("ann-pass");
                    activity.findViewById(R.id.loginButton).performClick();
                } else {
                    System.out.println("  tapping the conversation with Bob");
                    com.chat.uikit.chat.ChatActivity chat = AppTestSupport.openChatFromHome(next, "Bob");
                    Thread.sleep(500);
                    shadowOf(android.os.Looper.getMainLooper()).idle();
                    print(chat);
                    System.out.println("  typing 在吗 and sending");
                    chat.<TextView>findViewById(R.id.inputEdit).setText("在吗");
                    chat.findViewById(R.id.sendContainer).performClick();
                    Thread.sleep(500);
                    shadowOf(android.os.Looper.getMainLooper()).idle();
                    print(chat);
                    return;
                }
            }
        } finally {
            configServer.stop();
            appServer.stop();
        }
    }

    /**
     * What the IM server would sync to ann's device (the IM stand-in has none): contact Bob, the
     * group 项目群 with Bob in it, and a message from Bob in each.
     */
    private static void seedIm() throws Exception {
        android.database.sqlite.SQLiteDatabase db =
                com.xinbida.wukongim.WKIMApplication.getInstance().getDbHelper().getWritableDatabase();
        db.execSQL("INSERT OR REPLACE INTO channel(channel_id, channel_type, channel_name, follow) VALUES('u2',1,'Bob',1)");
        db.execSQL("INSERT OR REPLACE INTO channel(channel_id, channel_type, channel_name) VALUES('g1',2,'项目群')");
        db.execSQL("INSERT OR REPLACE INTO channel_members(channel_id, channel_type, member_uid, member_name) VALUES('g1',2,'u2','Bob')");
        for (String[] m : new String[][]{{"u2", "1", "你好，我是Bob"}, {"g1", "2", "大家好"}}) {
            com.xinbida.wukongim.entity.WKMsg msg = new com.xinbida.wukongim.entity.WKMsg();
            msg.channelID = m[0];
            msg.channelType = Byte.parseByte(m[1]);
            msg.fromUID = "u2";
            msg.type = 1;
            msg.timestamp = System.currentTimeMillis() / 1000;
            msg.content = new com.xinbida.wukongim.msgmodel.WKTextContent(m[2]).encodeMsg().put("type", 1).toString();
            com.xinbida.wukongim.WKIM.getInstance().getMsgManager().saveAndUpdateConversationMsg(msg, true);
        }
    }

    private static void print(Activity activity) {
        System.out.println("[screen] " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView(), "  ");
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String shown = textView.getText().length() > 0 ? textView.getText().toString()
                    : textView.getHint() == null ? "" : "(hint) " + textView.getHint();
            if (!shown.isEmpty()) System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
        }
    }
}

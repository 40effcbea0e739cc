/*
 * Runs the moments and discover screens against a local AppServer that holds sessions t1 for u1
 * (Ann) and t2 for u2 (Bob), plus the moments data. Setup signs in, lets the launcher route to
 * TabActivity, then points the API config at this server before building the home screen. Screen
 * actions run as u1, while the as helper sends raw HTTP requests with t2 to play Bob. Most checks
 * poll with waitUntil and read both the screen and the server's stored posts. The tall screen in
 * @Config lets more list rows be laid out, which matters because row only searches attached
 * children.
 */
package com.sylavio.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.uikit.TabActivity;
import com.chat.uikit.moments.MomentDetailActivity;
import com.chat.uikit.moments.MomentNotificationsActivity;
import com.chat.uikit.moments.MomentProfileActivity;
import com.chat.uikit.moments.MomentPublishActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import core.ChatConfigHolder;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubs.AppServer;

/** Moments and discover from the home screen the launcher routes a signed-in user to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class MomentsTest extends AppTestSupport {
    private AppServer server;
    private org.robolectric.android.controller.ActivityController<TabActivity> homeController;
    private TabActivity home;

    @Before
    public void launch() throws Exception {
        ChatConfigHolder.getInstance().closeDatabase();
        signIn();
        server = new AppServer(0);
        server.addSession("t1", "u1");
        server.addSession("t2", "u2");
        server.moments.user("u1", "Ann");
        server.moments.user("u2", "Bob");
        // The launcher must route the signed-in user to TabActivity before the API config is
        // changed.
        Intent next = waitForNextActivity(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        // Points the base URL at this server and leaves the other three values empty, so the home
        // screen built next calls this server.
        ServerConfigManager.INSTANCE.applyConfig(new ServerConfigManager.Config(server.url(), "", "", ""), sp());
        // The controller is kept so a test can pause and resume the home screen later.
        homeController = Robolectric.buildActivity(TabActivity.class, next).setup();
        home = homeController.get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void click(Activity activity, String text) {
        // Matches views by visible text and clicks the first match; the assertion message names
        // the missing text.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(text, !found.isEmpty());
        found.get(0).performClick();
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) throws InterruptedException {
        // Reads the Intent that from started, checks its target class, and builds that activity
        // with setup().
        Intent intent = waitForNextActivity(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The row of the feed showing this text. */
    private static View row(RecyclerView list, String text) {
        // Only children attached to the RecyclerView are searched. The method returns null when
        // none shows the text, which keeps the waitUntil conditions false.
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return list.getChildAt(i);
        }
        return null;
    }

    private static AlertDialog dialog() {
        // Returns the latest dialog, whichever screen opened it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A request of another signed-in user, as that user's app would send it. */
    private void as(String token, String method, String path, String json) throws Exception {
        // A null body string becomes an empty body with no media type, since OkHttp needs a body
        // for POST.
        RequestBody body = json == null ? RequestBody.create("", null) : RequestBody.create(json, MediaType.parse("application/json"));
        // The other user's token goes in the token header; the response is closed without being
        // read.
        new OkHttpClient().newCall(new Request.Builder().url(server.url() + path).header("token", token)
                .method(method, body).build()).execute().close();
    }

    @Test
    public void profileFeedLikesCommentsDeletesAndSetsTheVisibleRange() throws Exception {
        // The first post is 60 seconds older than the second.
        long first = server.moments.post("u1", "第一条", System.currentTimeMillis() - 60_000);
        long second = server.moments.post("u1", "第二条", System.currentTimeMillis());
        click(home, "朋友圈");
        MomentProfileActivity profile = open(home, MomentProfileActivity.class);
        RecyclerView list = profile.findViewById(app.resources.R.id.recycler_view);
        assertTrue(waitUntil(() -> row(list, "第一条") != null && row(list, "第二条") != null));

        row(list, "第二条").findViewById(app.resources.R.id.like_layout).performClick();
        // Liking the second post must record one like on the server and show Ann's like row.
        assertTrue(waitUntil(() -> ((List<?>) server.moments.postOf(second).get("likes")).size() == 1
                && row(list, "♥ Ann") != null));

        row(list, "第二条").findViewById(app.resources.R.id.comment_layout).performClick();
        // Finds the dialog's text field by searching its views, since no ID is used.
        findEdit(dialog().getWindow().getDecorView()).setText("好看");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A server-side comment and a row reading "Ann：好看" must both appear.
        assertTrue(waitUntil(() -> ((List<?>) server.moments.postOf(second).get("comments")).size() == 1
                && row(list, "Ann：好看") != null));

        row(list, "第一条").findViewById(app.resources.R.id.delete_view).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting the first post after confirming removes it from the server and leaves one item
        // in the feed.
        assertTrue(waitUntil(() -> server.moments.postOf(first) == null && list.getAdapter().getItemCount() == 1));

        // The range choice goes to the server with the cover kept; the label follows.
        profile.findViewById(app.resources.R.id.footer_layout).performClick();
        // List position 3 maps to three visible days, as the server check below shows.
        dialog().getListView().performItemClick(null, 3, 0);
        assertTrue(waitUntil(() -> server.moments.visibleDaysOf("u1") == 3));
        // The empty-text view then shows the three-day label.
        assertTrue(waitUntil(() -> "最近三天".equals(((TextView) profile.findViewById(app.resources.R.id.empty_text_view)).getText().toString())));
    }

    private static EditText findEdit(View view) {
        // Depth-first search that returns the first EditText found, or null if there is none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText edit = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (edit != null) return edit;
            }
        }
        return null;
    }

    @Test
    public void publishingKeepsTheMediaRulesAndCreatesThePost() throws Exception {
        click(home, "朋友圈");
        MomentProfileActivity profile = open(home, MomentProfileActivity.class);
        // The publish entry is clicked only once it is visible.
        assertTrue(waitUntil(() -> profile.findViewById(app.resources.R.id.list_subtitle_view).getVisibility() == View.VISIBLE));
        profile.findViewById(app.resources.R.id.list_subtitle_view).performClick();
        MomentPublishActivity publish = open(profile, MomentPublishActivity.class);
        // Maps the jpg and mp4 extensions so the picked files' types resolve.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");

        // A video together with images is refused and nothing is kept.
        pick(publish, "a.mp4", "b.jpg");
        // Mixing a video with images is refused with the media-limit toast.
        assertTrue(waitUntil(() -> "最多选择9张图片或1个视频".equals(ShadowToast.getTextOfLatestToast())));
        // After the refused pick, the grid keeps no fields.
        assertEquals(0, ((android.view.ViewGroup) publish.findViewById(R.id.fieldGrid)).getChildCount());

        // Ten images: nine are kept and the add cell goes away.
        String[] ten = new String[10];
        for (int i = 0; i < 10; i++) ten[i] = "p" + i + ".jpg";
        pick(publish, ten);
        // Ten picked images are cut to nine.
        assertTrue(waitUntil(() -> ((android.view.ViewGroup) publish.findViewById(R.id.fieldGrid)).getChildCount() == 9));
        // The add cell is hidden once nine are kept.
        assertEquals(View.GONE, publish.findViewById(R.id.formContainer).getVisibility());

        // Over 2000 characters is refused before any upload.
        EditText content = publish.findViewById(R.id.nameEdit);
        // 2001 characters, one over the limit.
        content.setText("长".repeat(2001));
        publish.findViewById(base.R.id.rightTv).performClick();
        assertEquals("内容不能超过2000字", ShadowToast.getTextOfLatestToast());
        // The refusal happens before any upload, so the server has no post for u1.
        assertTrue(server.moments.postIds("u1").isEmpty());

        content.setText("今天的照片");
        publish.findViewById(base.R.id.rightTv).performClick();
        // A valid post finishes the publish screen and shows the success toast.
        assertTrue(waitUntil(() -> publish.isFinishing()));
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> post = server.moments.postOf(server.moments.postIds("u1").get(0));
        assertEquals("今天的照片", post.get("content"));
        List<?> images = (List<?>) post.get("images");
        // All nine kept images reach the server.
        assertEquals(9, images.size());
        // pick wrote "image-0" into p0.jpg, so the first stored image's bytes must start with that
        // text.
        assertEquals("image-0", new String(server.file((String) images.get(0)), "UTF-8").substring(0, 7));
    }

    /** The system picker hands back these files. */
    private static void pick(MomentPublishActivity publish, String... names) throws Exception {
        // Clicks the add cell, takes the picker Intent it started for a result, and answers it
        // with the named files.
        publish.findViewById(R.id.formContainer).performClick();
        Intent request = shadowOf(publish).getNextStartedActivityForResult().intent;
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        ClipData clip = null;
        for (int i = 0; i < names.length; i++) {
            File file = new File(dir, names[i]);
            // Each file holds "image-" or "video-" plus its index in names. For example, a.mp4 and
            // b.jpg hold "video-0" and "image-1".
            Files.write(file.toPath(), ((names[i].endsWith("jpg") ? "image-" : "video-") + i).getBytes("UTF-8"));
            ClipData.Item item = new ClipData.Item(Uri.fromFile(file));
            if (clip == null) clip = new ClipData("picked", new String[]{"*/*"}, item);
            else clip.addItem(item);
        }
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(publish).receiveResult(request, Activity.RESULT_OK, data);
    }

    @Test
    public void notificationsListMarkReadAndOpenTheirPost() throws Exception {
        long id = server.moments.post("u1", "周末爬山", System.currentTimeMillis());
        // Bob likes and comments on Ann's post through the server, as his own app would.
        as("t2", "POST", "moments/posts/" + id + "/like", null);
        as("t2", "POST", "moments/posts/" + id + "/comments", "{\"content\":\"在哪里\",\"parent_id\":0}");
        // Pausing and resuming the home screen runs its resume code again, so it refetches the
        // unread count.
        homeController.pause().resume();
        assertTrue(waitUntil(() -> {
            ArrayList<View> found = new ArrayList<>();
            // The entry must be visible with count 2, one like plus one comment.
            home.getWindow().getDecorView().findViewsWithText(found, "朋友圈消息 2", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty() && found.get(0).getVisibility() == View.VISIBLE;
        }));
        click(home, "朋友圈消息 2");
        MomentNotificationsActivity notifications = open(home, MomentNotificationsActivity.class);
        RecyclerView list = notifications.findViewById(app.resources.R.id.recycler_view);
        assertTrue(waitUntil(() -> row(list, "Bob 评论：在哪里") != null && row(list, "Bob 赞了你的动态") != null));
        // Shown means read: the home entry goes away once the server counts none unread.
        assertTrue(waitUntil(() -> {
            ArrayList<View> found = new ArrayList<>();
            home.getWindow().getDecorView().findViewsWithText(found, "朋友圈消息", View.FIND_VIEWS_WITH_TEXT);
            // The entry counts as gone whether it is removed from the views or set to GONE.
            return found.isEmpty() || found.get(0).getVisibility() == View.GONE;
        }));

        // Clicking the comment notification opens that post's detail with the comment shown.
        row(list, "在哪里").performClick();
        MomentDetailActivity detail = open(notifications, MomentDetailActivity.class);
        RecyclerView posts = detail.findViewById(R.id.recyclerView);
        assertTrue(waitUntil(() -> posts.getAdapter().getItemCount() == 1 && row(posts, "周末爬山") != null
                && row(posts, "Bob：在哪里") != null));
    }

    @Test
    public void discoverTabLoadsTheServersDiscoverPage() throws Exception {
        click(home, "发现");
        // The discover page's web view appears only after the tab is opened.
        assertTrue(waitUntil(() -> home.findViewById(app.resources.R.id.web_view) != null));
        WebView web = home.findViewById(app.resources.R.id.web_view);
        // The web view must load the server's discover path under its base URL.
        assertEquals(server.url() + "discover", shadowOf(web).getLastLoadedUrl());
    }
}

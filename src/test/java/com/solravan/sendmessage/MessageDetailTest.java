/*
 * Drives the message detail screen under Robolectric against the backend reached through the
 * inherited signIn, post and server helpers. Each test seeds a message, files or comments, builds
 * MessageDetailActivity from an intent, then waits and idles the main looper before reading views.
 * open must run before the view helpers, because it sets the screen field they all read. It leaves
 * the viewer signed in as a second user, not the poster. Screens that a tap starts are checked
 * through the intent the shadow records, and some are then built from that intent.
 */
package com.solravan.sendmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.solravan.sendmessage.activity.LookPhotoActivity;
import com.solravan.sendmessage.activity.MessageDetailActivity;
import com.solravan.sendmessage.activity.PlayVideoWebViewActivity;
import com.solravan.sendmessage.activity.seeImages.PictureDisplayActivityTwo;
import com.solravan.sendmessage.activity.seeImages.VideoDisplayActivityTwo;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.util.addimage.UpFileUtil;
import com.solravan.sendmessage.util.httpUtil.HYContent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** The message detail screen: the message, its comments and replies, photos, video and the poster's page. */
public class MessageDetailTest extends AppTestCase {
    /**
     * User id of the poster from the latest open call; it goes into the intent as the creator
     * extra.
     */
    private String poster;
    /**
     * Set by open, or directly by the removed-message test; text, list, row and send all read it,
     * so they fail before either has run.
     */
    private MessageDetailActivity screen;

    /** Stores a file at the backend the way the app uploads; gives its upload id. */
    private static String upload(String ext, String fileName) throws Exception {
        // The temporary file's suffix comes from ext, and its content is three arbitrary bytes;
        // fileName, when not null, is the name sent to the backend.
        File f = File.createTempFile("upload", ext);
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        // Keeps only the first reply: compareAndSet from null ignores any later message, so the
        // wait below ends on the first body the handler sees.
        AtomicReference<String> body = new AtomicReference<>();
        // The upload reports back through a Handler on the main looper, and the response body
        // arrives as the message's obj.
        UpFileUtil.upFile(new HYContent().ADD_HEAD_FILE_URL, null, f, fileName,
                new Handler(Looper.getMainLooper(), m -> body.compareAndSet(null, String.valueOf(m.obj))));
        waitFor(() -> body.get() != null);
        // The reply is JSON, and only its uploadFileId is returned; open joins several of these
        // with commas into imgUrlIds.
        return JSON.parseObject(body.get()).getString("uploadFileId");
    }

    /** Publishes a message by a new poster with the files and comments, then opens it as another user. */
    private String open(String phone, String imgUrlIds, int comments) {
        // The poster signs in first, so the message and every seeded comment belong to that user.
        poster = signIn(phone).getUserId();
        // imgUrlIds is a comma-separated list of upload ids, or an empty string for a message
        // without files.
        String id = post("SEND_MESSAGE_URL", "releaseUserId", poster, "content", "出租两室一厅，近地铁",
                "articleCategoryId", "2", "contactPhone", phone, "regionCode", "330106", "regionName", "西湖区",
                "longitudeStr", "120.13", "latitudeStr", "30.27", "address", "杭州市西湖区文三路",
                "imgUrlIds", imgUrlIds).getJSONObject("obj").getString("id");
        // Comments are posted in order, so comment i reads 评论i and the last is newest; with 12
        // comments the list's top row is 评论11.
        for (int i = 0; i < comments; i++) {
            post("SEND_PINGJIA_URL", "articleId", id, "commentUserId", poster, "commentContent", "评论" + i);
        }
        // Signs in a second user whose phone differs in one digit group, e.g. 13700080001 becomes
        // 13700180001, so the screen is seen by a reader rather than the poster.
        signIn(phone.replace("0008", "0018"));
        // Stored position the distance label is measured from; against the message's 30.27,120.13
        // the first test expects 2.2km.
        MyApplication.editor.putString("la_lo_location", "30.28,120.15").commit();
        screen = Robolectric.buildActivity(MessageDetailActivity.class, new Intent()
                .putExtra("articleId", id).putExtra("creator", poster)).setup().get();
        // A non-empty title shows the detail request has returned; settle then lets the work
        // posted after it, such as the comment list, finish.
        waitFor(() -> text(R.id.tv_title).length() > 0);
        settle();
        return id;
    }

    /**
     * Advances the main looper's clock by one second, running every task posted or delayed within
     * that time.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private RecyclerView list() {
        return screen.findViewById(R.id.recycleView);
    }

    /**
     * Works only for rows the RecyclerView has laid out; for any other position
     * findViewHolderForAdapterPosition gives null and this throws.
     */
    private View row(int i) {
        return list().findViewHolderForAdapterPosition(i).itemView;
    }

    private String rowText(int i) {
        return ((TextView) row(i).findViewById(R.id.tv_content)).getText().toString();
    }

    /**
     * The backend's comment list for the message, newest first, as the reply test relies on when
     * it picks indexes 0 and 2.
     */
    private JSONArray commentsAtBackend(String id) {
        return post("GET_FABU_Detail_URL", "articleId", id).getJSONObject("obj").getJSONArray("commentList");
    }

    /**
     * Sets the box and then taps the send button, so an empty string exercises the refusal path.
     */
    private void send(String comment) {
        ((EditText) screen.findViewById(R.id.et_pinglun)).setText(comment);
        screen.findViewById(R.id.btn_pingjia).performClick();
    }

    @Test
    public void opensTheMessageWithPosterPhotosAndFirstComments() throws Exception {
        open("13700080001", upload(".jpg", null) + "," + upload(".png", null) + "," + upload(".jpg", null), 12);
        assertEquals("用户0001", text(R.id.tv_title));
        assertEquals("出租两室一厅，近地铁", text(R.id.tv_content));
        assertEquals("杭州市西湖区文三路", text(R.id.tv_top_location));
        assertEquals("刚刚", text(R.id.tv_time));
        assertEquals("2.2km", text(R.id.tv_juli));
        assertEquals("全部评论（12）", text(R.id.tv_pinglun_number));
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.rl_images)).getAdapter().getItemCount());
        assertEquals(10, list().getAdapter().getItemCount());
        assertEquals("评论11", rowText(0));
        assertEquals(View.GONE, screen.findViewById(R.id.noresult_view).getVisibility());
    }

    @Test
    public void aRemovedMessageSaysSoAndShowsNoComments() {
        // No intent carries a creator here, and the id names no message, so the screen must report
        // it with a toast and show its empty view.
        screen = Robolectric.buildActivity(MessageDetailActivity.class, new Intent().putExtra("articleId", "0")).setup().get();
        waitFor(() -> "信息不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noresult_view).getVisibility());
    }

    @Test
    public void pullUpLoadsMoreCommentsUntilNoneAndPullDownReloads() {
        open("13700080002", "", 12);
        SmartRefreshLayout refresh = screen.findViewById(R.id.list_refresh);
        refresh.autoLoadMore();
        settle();
        waitFor(() -> list().getAdapter().getItemCount() == 12);
        settle();
        assertEquals("评论0", rowText(11));
        refresh.autoLoadMore();
        settle();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        settle();
        // This toast's text is read from its own view's message field rather than through
        // getTextOfLatestToast.
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("没有更多评论", ((TextView) toast.findViewById(android.R.id.message)).getText().toString());
        assertEquals(12, list().getAdapter().getItemCount());
        refresh.autoRefresh();
        settle();
        waitFor(() -> list().getAdapter().getItemCount() == 10);
        settle();
        assertEquals("评论11", rowText(0));
    }

    @Test
    public void aCommentShowsAtOnceAndAnEmptyOneIsRefused() {
        // With no comments the empty view shows; an empty comment is refused at once, while a real
        // one raises the count, fills row 0, hides the empty view, clears the box and reaches the
        // backend.
        String id = open("13700080003", "", 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noresult_view).getVisibility());
        send("");
        assertEquals("请先输入评论内容哦", ShadowToast.getTextOfLatestToast());
        send("还有房吗？");
        waitFor(() -> text(R.id.tv_pinglun_number).equals("全部评论（1）"));
        settle();
        assertEquals("还有房吗？", rowText(0));
        assertEquals(View.GONE, screen.findViewById(R.id.noresult_view).getVisibility());
        assertEquals("", text(R.id.et_pinglun));
        assertEquals(1, commentsAtBackend(id).size());
    }

    @Test
    public void aReplyAnswersTheTappedCommentAndTappingElsewhereLeavesReplyMode() {
        // With two comments, row 0 is 评论1 and row 1 is 评论0, so tapping row 1 answers the comment
        // 评论0, written by the poster.
        String id = open("13700080004", "", 2);
        row(1).findViewById(R.id.ll_item).performClick();
        EditText box = screen.findViewById(R.id.et_pinglun);
        assertEquals("回复用户0004:", box.getHint().toString());
        assertEquals("回复", text(R.id.btn_pingjia));
        ((ViewGroup) screen.findViewById(R.id.tv_content).getParent()).performClick();
        assertEquals("评论", text(R.id.btn_pingjia));
        assertEquals("请输入你的内容", box.getHint().toString());

        row(1).findViewById(R.id.ll_item).performClick();
        send("什么时候方便看房");
        waitFor(() -> text(R.id.tv_pinglun_number).equals("全部评论（3）"));
        settle();
        assertEquals("回复用户0004:什么时候方便看房", rowText(0));
        assertEquals("评论", text(R.id.btn_pingjia));
        // Newest first at the backend: index 0 is the new reply and index 2 is 评论0, whose
        // commentMsgId the reply must carry as toCommentMsgId.
        JSONArray all = commentsAtBackend(id);
        JSONObject reply = all.getJSONObject(0), answered = all.getJSONObject(2);
        assertEquals("评论0", answered.getString("commentContent"));
        assertEquals(answered.getString("commentMsgId"), reply.getString("toCommentMsgId"));
    }

    @Test
    public void photosOpenFullSizeFromTheTappedOneAndAVideoOpensItsPlayer() throws Exception {
        open("13700080005", upload(".jpg", null) + "," + upload(".jpg", null) + "," + upload(".jpg", null), 0);
        RecyclerView images = screen.findViewById(R.id.rl_images);
        // Tapping the second photo opens the viewer on it, so its index reads 2/3; moving the
        // pager to item 2 makes it 3/3.
        images.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent shown = shadowOf(screen).getNextStartedActivity();
        assertEquals(PictureDisplayActivityTwo.class.getName(), shown.getComponent().getClassName());
        assertEquals(3, shown.getStringArrayListExtra("uris").size());
        PictureDisplayActivityTwo viewer = Robolectric.buildActivity(PictureDisplayActivityTwo.class, shown).setup().get();
        TextView index = viewer.findViewById(R.id.tv_index);
        assertEquals("2/3", index.getText().toString());
        ((ViewPager) viewer.findViewById(R.id.vp_images)).setCurrentItem(2);
        assertEquals("3/3", index.getText().toString());

        // A png with the same base name is uploaded but not attached; the video's address must
        // still end in the mp4 name.
        upload(".png", "clip8005.png");
        open("13700080006", upload(".mp4", "clip8005.mp4"), 0);
        ((RecyclerView) screen.findViewById(R.id.rl_images)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoDisplayActivityTwo.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("img_url").endsWith("/files/clip8005.mp4"));
        Robolectric.buildActivity(VideoDisplayActivityTwo.class, video).setup();

        // The web player shows the title extra and loads the webUrl extra unchanged.
        String page = server.baseUrl() + "update.html";
        PlayVideoWebViewActivity web = Robolectric.buildActivity(PlayVideoWebViewActivity.class,
                new Intent().putExtra("title", "视频").putExtra("webUrl", page)).setup().get();
        assertEquals("视频", ((TextView) web.findViewById(R.id.title)).getText().toString());
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.address_wv)).getLastLoadedUrl());
    }

    @Test
    public void thePostersAvatarOpensThePostersPage() {
        open("13700080007", "", 0);
        screen.findViewById(R.id.iv_head_image).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(LookPhotoActivity.class.getName(), intent.getComponent().getClassName());
        LookPhotoActivity page = Robolectric.buildActivity(LookPhotoActivity.class, intent).setup().get();
        RecyclerView messages = page.findViewById(R.id.rv_message);
        // The poster's page counts as loaded once its message list holds two entries; the title
        // then shows the poster's name.
        waitFor(() -> messages.getAdapter().getItemCount() == 2);
        assertEquals("用户0007", ((TextView) page.findViewById(R.id.title)).getText().toString());
    }
}

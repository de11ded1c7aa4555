/*
 * Exercises MainActivity's my tab and each screen reached from it under Robolectric. Data is
 * seeded through the inherited signIn and post calls, and the tests check both the views and what
 * the backend stores afterwards. Navigation is done by hand: a click records an intent, start
 * builds the activity from it and remembers the intent in startedBy, and back later hands the
 * child's result code and data to the parent together with that intent. back therefore only works
 * for screens built by start. Pulls, dialogs, the gallery and the clipboard are reached through
 * Robolectric shadows, and offline and online wrap single requests to reach the failure paths.
 */
package com.solravan.sendmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.DraweeView;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.engine.ExtendLoaderEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;
import com.luck.picture.lib.interfaces.OnQueryAlbumListener;
import com.luck.picture.lib.interfaces.OnQueryAllAlbumListener;
import com.luck.picture.lib.interfaces.OnQueryDataResultListener;
import com.solravan.sendmessage.activity.AboutActivity;
import com.solravan.sendmessage.activity.ImagePickerActivity;
import com.solravan.sendmessage.activity.MainActivity;
import com.solravan.sendmessage.activity.MessageListActivity;
import com.solravan.sendmessage.activity.PlayVideoWebViewActivity;
import com.solravan.sendmessage.activity.SendMessageActivity;
import com.solravan.sendmessage.adapter.MyMessageAdapter;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.bean.HealthyRegimenList;
import com.solravan.sendmessage.bean.HuoYunBean;
import com.solravan.sendmessage.bean.LocationBean;
import com.solravan.sendmessage.fragment.MyFragment;
import com.solravan.sendmessage.util.Utils;
import com.solravan.sendmessage.util.httpUtil.HYContent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The my tab and the screens it opens: profile, avatar, my messages and editing one, payment records,
 * customer service, feedback, help and about; and the screens nothing starts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyTabTest extends AppTestCase {

    /**
     * Set by openMyTab; my and every open(main, …) call read it, so openMyTab comes first in each
     * test that uses them.
     */
    private MainActivity main;
    /**
     * Each screen built by start, mapped to the intent that started it; back looks the intent up
     * here so the parent receives the result as the answer to that request.
     */
    private final Map<Activity, Intent> startedBy = new HashMap<>();

    private void openMyTab() {
        // The storage permissions are granted before MainActivity is built, so the tab starts with
        // them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.mainTabBarView)).getChildAt(2).performClick();
        // A name with the default prefix shows the profile has arrived from the backend.
        waitFor(() -> my(R.id.tv_name).startsWith("用户"));
    }

    /** A text on the my tab (the other tabs reuse some of its ids). */
    private String my(int id) {
        // The lookup is limited to MyFragment's own view because other tabs use some of the same
        // ids; it throws AssertionError when no MyFragment is attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                return ((TextView) f.requireView().findViewById(id)).getText().toString();
            }
        }
        throw new AssertionError();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Starts the screen last asked for, as Android would. */
    @SuppressWarnings("unchecked")
    private Activity start() throws ReflectiveOperationException {
        // Takes the oldest pending started intent and consumes it, so calling start without a new
        // click gets null and fails.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The activity class is loaded by name from the intent's component, so any screen can be
        // built from whatever the app asked to start.
        Activity screen = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        startedBy.put(screen, intent);
        return screen;
    }

    private Activity open(View v) throws ReflectiveOperationException {
        v.performClick();
        return start();
    }

    private Activity open(Activity from, int id) throws ReflectiveOperationException {
        return open(from.findViewById(id));
    }

    /** Hands the finished screen's result to the screen that started it. */
    private void back(Activity parent, Activity child) {
        // The child's recorded intent, result code and result data are delivered as Android would
        // on return; a child not built by start has no entry and gives a null intent.
        shadowOf(parent).receiveResult(startedBy.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static <T extends View> T inSheet(int id) {
        // Dialogs that are no longer showing are skipped, so an older sheet with the same view ids
        // is not matched; nothing found throws AssertionError.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d.findViewById(id);
            }
        }
        throw new AssertionError();
    }

    private static void pick(int listId, String name) {
        ListView list = inSheet(listId);
        // Waits for the address list to load, then clicks every row whose LocationBean name equals
        // name, using the position as the item id; a missing name clicks nothing.
        waitFor(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((LocationBean) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, i);
            }
        }
    }

    /** A second of the app's time passes. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void answerAlert(int button) {
        // Clicks the given button (e.g. AlertDialog.BUTTON_POSITIVE) on the latest alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recycleView);
    }

    private static View row(Activity a, int position) {
        // Runs pending main-looper work first so layout is current; findViewByPosition still gives
        // null for a row not laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return list(a).getLayoutManager().findViewByPosition(position);
    }

    private static String rowText(Activity a, int position) {
        return ((TextView) row(a, position).findViewById(R.id.tv_content)).getText().toString();
    }

    /** A finger pull: dy > 0 pulls down (refresh), dy < 0 pulls up (load more). */
    private static void pull(View v, float dy) {
        // Sends twelve events ten milliseconds apart from the view's centre: DOWN, ten MOVEs each
        // a tenth further, and UP; with dy = -400 the event at i = 5 is 200 pixels above the
        // start.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Math.min keeps the UP at i = 11 on the same point as the last MOVE, at the full
            // offset.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y + dy * Math.min(i, 10) / 10, 0));
        }
    }

    /** Scrolls the list to its end and pulls up, as a user loads more. */
    private static void loadMore(Activity a) {
        // Screens with a ListView have R.id.listView; without one the RecyclerView recycleView is
        // scrolled to its last item instead.
        View list = a.findViewById(R.id.listView);
        if (list == null) {
            list(a).scrollToPosition(list(a).getAdapter().getItemCount() - 1);
        } else {
            ((ListView) list).setSelection(((ListView) list).getCount() - 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Pulls up by 400 pixels on the refresh layout, after the scroll has reached the last row.
        pull(a.findViewById(R.id.list_refresh), -400);
    }

    /** Grants the storage permissions the screen asked for (code 11) and hands it the answer. */
    private static void grantAskedStorage(Activity a) {
        // The permissions come from the screen's own last request, so whatever set it asked for is
        // granted; the grant results always hold two entries.
        String[] storage = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The screen's callback is called directly with request code 11, after the application
        // shadow already holds the permissions.
        a.onRequestPermissionsResult(11, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    /** The payment records of a user with twelve orders, first page shown. */
    private Activity paymentRecords(String phone) throws ReflectiveOperationException {
        HuoYunBean me = signIn(phone);
        // Twelve orders of 2.50 each, two more than the first page of 10 the records screen shows.
        for (int i = 0; i < 12; i++) {
            post("WX_PAY_URL", "userId", me.getUserId(), "total_yuan", "2.50", "chargingStandardConfigurationId", "2");
        }
        openMyTab();
        Activity log = open(main, R.id.ll_pay_log);
        waitFor(() -> ((ListView) log.findViewById(R.id.listView)).getAdapter().getCount() == 10);
        return log;
    }

    private static String clipboard() {
        ClipboardManager clip = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // Text of the primary clip's first item; fails when nothing has been copied.
        return clip.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String publish(HuoYunBean user, String content, String order) {
        // toppingIsNo is "true" only when an order id is given, so an empty order publishes a
        // plain message and a paid order a pinned one; the new message's id is returned.
        return post("SEND_MESSAGE_URL", "releaseUserId", user.getUserId(), "content", content, "articleCategoryId", "1",
                "regionCode", "110101", "address", "北京市东城区王府井", "orderId", order, "toppingIsNo", "" + !order.isEmpty())
                .getJSONObject("obj").getString("id");
    }

    /** A photo in the device's camera folder, and PictureSelector's gallery listing it. */
    private static void galleryHolds(int width, int height, int color) throws IOException {
        // A JPEG at quality 90 of the given size and colour, written to DCIM/photo.jpg on external
        // storage.
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        picture.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Edits the selector config current at the time of the call; both tests call this after
        // the screen has asked for the gallery and before start builds it.
        SelectorConfig config = SelectorProviders.getInstance().getSelectorConfig();
        LocalMedia media = LocalMedia.generateLocalMedia(RuntimeEnvironment.getApplication(), picture.getPath());
        config.isPreloadFirst = false;
        // The replacement loader makes the gallery list exactly one photo: one empty folder, a
        // first page holding only the generated photo whatever bucket, page or size is asked for,
        // and empty later pages.
        config.loaderDataEngine = new ExtendLoaderEngine() {
            @Override
            public void loadAllAlbumData(Context c, OnQueryAllAlbumListener<LocalMediaFolder> call) {
                call.onComplete(Collections.singletonList(new LocalMediaFolder()));
            }

            @Override
            public void loadOnlyInAppDirAllMediaData(Context c, OnQueryAlbumListener<LocalMediaFolder> call) {
            }

            @Override
            public void loadFirstPageMediaData(Context c, long bucket, int page, int size, OnQueryDataResultListener<LocalMedia> call) {
                call.onComplete(new ArrayList<>(Collections.singletonList(media)), false);
            }

            @Override
            public void loadMoreMediaData(Context c, long bucket, int page, int limit, int size, OnQueryDataResultListener<LocalMedia> call) {
                call.onComplete(new ArrayList<>(), false);
            }
        };
    }

    private static RecyclerView galleryGrid(Activity gallery) {
        // One second passes first so the gallery can fill its grid.
        settle();
        return gallery.findViewById(com.luck.picture.lib.R.id.recycler);
    }

    /** True if the view's middle shows blue (drawn twice a second apart: Fresco fades images in). */
    private static boolean showsBlue(Activity a, View v) {
        View decor = a.getWindow().getDecorView();
        // The whole window is drawn into a bitmap; the second draw, a second later, catches
        // Fresco's image after its fade-in.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        settle();
        decor.draw(new Canvas(shot));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The pixel is taken at the view's centre, in window coordinates, which match the decor
        // view's bitmap.
        int color = shot.getPixel(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
        // color & 0xff is the blue channel and color >> 16 & 0xff the red one; 0xff3366ee gives
        // blue 0xee above 0xb0 and red 0x33 below 0x70, so true, while 0xffcc3333 gives red 0xcc,
        // so false.
        return (color & 0xff) > 0xb0 && (color >> 16 & 0xff) < 0x70;
    }

    @Test
    public void myTabShowsTheProfileSummary() {
        // Before the tab opens, this seeds a signature, one message of mine and one comment on it
        // by another user; the summary assertions read what these produce.
        HuoYunBean other = signIn("13910000001");
        HuoYunBean me = signIn("13910000002");
        post("EDIT_USER_INFO", "userId", me.getUserId(), "personalizedSignature", "认真生活");
        post("SEND_PINGJIA_URL", "articleId", publish(me, "出售旧自行车", ""), "commentUserId", other.getUserId(),
                "commentContent", "还在吗");
        openMyTab();
        assertEquals("用户0002", my(R.id.tv_name));
        assertEquals("认真生活", my(R.id.tv_gexing));
        assertEquals("1次", my(R.id.tv_dingzhi_number));
        assertEquals("10080分钟", my(R.id.tv_fabu_number));
    }

    @Test
    public void profileEditsShowAtOnceAndAfterAReload() throws Exception {
        signIn("13910000003");
        openMyTab();
        // Each editor below is confirmed and then handed back to the home screen through back; the
        // home field updates before the save toast is awaited.
        Activity home = open(main, R.id.ll_my_home);
        waitFor(() -> text(home, R.id.tv_user_name).equals("用户0003"));
        Activity name = open(home, R.id.re_name);
        // Only the input class is compared; TYPE_MASK_CLASS drops the variation and flag bits.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((TextView) name.findViewById(R.id.et_user_name)).getInputType() & InputType.TYPE_MASK_CLASS);
        ((TextView) name.findViewById(R.id.et_user_name)).setText("老王");
        name.findViewById(R.id.btn_confirm).performClick();
        back(home, name);
        assertEquals("老王", text(home, R.id.tv_user_name));
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        Activity sign = open(home, R.id.re_qianming);
        assertEquals(InputType.TYPE_CLASS_TEXT, ((TextView) sign.findViewById(R.id.et_qm_name)).getInputType() & InputType.TYPE_MASK_CLASS);
        ((TextView) sign.findViewById(R.id.et_qm_name)).setText("有事请留言");
        sign.findViewById(R.id.btn_confirm).performClick();
        back(home, sign);
        // Toasts are counted here: the signature save is confirmed when the second toast of the
        // test appears, and the sex save when the third does.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        Activity sex = open(home, R.id.re_sex);
        // No sex has been chosen for a new user, so the male mark starts hidden.
        assertEquals(View.GONE, sex.findViewById(R.id.iv_nan_select).getVisibility());
        sex.findViewById(R.id.re_nv).performClick();
        sex.findViewById(R.id.btn_confirm).performClick();
        back(home, sex);
        assertEquals("女", text(home, R.id.tv_sex));
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        // The address sheet is picked in three levels (province, city, district), then confirmed
        // with its ok button.
        home.findViewById(R.id.re_location).performClick();
        pick(R.id.listView, "北京市");
        pick(R.id.listView1, "北京市");
        pick(R.id.listView2, "朝阳区");
        inSheet(R.id.btn_ok).performClick();
        waitFor(() -> text(home, R.id.tv_location).equals("北京市 朝阳区"));

        // Finishing home and handing its result to main makes the my tab show the new name and
        // signature; opening home again checks that each field is reloaded.
        home.finish();
        back(main, home);
        waitFor(() -> my(R.id.tv_name).equals("老王"));
        assertEquals("有事请留言", my(R.id.tv_gexing));
        Activity again = open(main, R.id.ll_my_home);
        waitFor(() -> text(again, R.id.tv_sex).equals("女"));
        assertEquals("老王", text(again, R.id.tv_user_name));
        assertEquals("有事请留言", text(again, R.id.tv_qianming));
        assertEquals("北京市 朝阳区", text(again, R.id.tv_location));
        Activity sexAgain = open(again, R.id.re_sex);
        assertEquals(View.VISIBLE, sexAgain.findViewById(R.id.iv_nv_select).getVisibility());
        assertEquals(View.GONE, sexAgain.findViewById(R.id.iv_nan_select).getVisibility());
    }

    @Test
    public void wrongProfileEditsAreRefused() throws Exception {
        signIn("13910000004");
        openMyTab();
        Activity home = open(main, R.id.ll_my_home);
        Activity name = open(home, R.id.re_name);
        ((TextView) name.findViewById(R.id.et_user_name)).setText("王");
        name.findViewById(R.id.btn_confirm).performClick();
        assertEquals("姓名长度必须大于2位", ShadowToast.getTextOfLatestToast());
        ((TextView) name.findViewById(R.id.et_user_name)).setText("  ");
        name.findViewById(R.id.btn_confirm).performClick();
        back(home, name);
        waitFor(() -> "昵称不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("用户0004", MyApplication.mSettings.getString(HYContent.NickName, ""));
        // Confirming the sex editor without a choice is refused.
        open(home, R.id.re_sex).findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择后再提交哦", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.re_location).performClick();
        // Only a province is chosen; once the city list has loaded, confirming is refused, and the
        // backend's nickname is still unchanged at the end.
        pick(R.id.listView, "上海市");
        waitFor(() -> ((ListView) inSheet(R.id.listView1)).getAdapter().getCount() > 0);
        inSheet(R.id.btn_ok).performClick();
        assertEquals("请选择到区后再试", ShadowToast.getTextOfLatestToast());
        JSONObject stored = post("MY_HOME_DATA_URL", "userId", MyApplication.mSettings.getString("UserId", ""));
        assertEquals("用户0004", stored.getJSONObject("obj").getString("nick"));
    }

    @Test
    public void newAvatarIsCroppedSquareUploadedAndShown() throws Exception {
        signIn("13910000005");
        openMyTab();
        Activity home = open(main, R.id.ll_my_home);
        Activity head = open(home, R.id.re_user_head);
        // Write permission is denied here so the screen must ask for storage, and
        // grantAskedStorage answers that request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        head.findViewById(R.id.titleLayRight).performClick();
        settle();
        // The sheet's album entry leads to the gallery once storage is granted.
        inSheet(R.id.tv_xiangce).performClick();
        grantAskedStorage(head);
        // A 600 by 300 blue photo becomes the gallery's only item.
        galleryHolds(600, 300, 0xff3366ee);
        Activity gallery = start();
        RecyclerView grid = galleryGrid(gallery);
        // Tapping the last grid cell opens the crop screen, whose result goes back to the gallery.
        Activity crop = open(grid.getChildAt(grid.getChildCount() - 1));
        back(gallery, crop);
        String userId = MyApplication.mSettings.getString("UserId", "");
        // The avatar counts as uploaded once the backend's imgUrl points into the stored files.
        waitFor(() -> post("MY_HOME_DATA_URL", "userId", userId).getJSONObject("obj").getString("imgUrl").contains("/files/"));
        String url = post("MY_HOME_DATA_URL", "userId", userId).getJSONObject("obj").getString("imgUrl");
        try (InputStream in = new URL(url).openStream()) {
            Bitmap stored = BitmapFactory.decodeStream(in);
            // The 600 by 300 source is stored cropped square, at 300 by 300.
            assertEquals(300, stored.getWidth());
            assertEquals(300, stored.getHeight());
        }
        // The new avatar shows blue on the avatar screen, then on the tab's own head image after
        // each screen is finished and handed back in turn.
        waitFor(() -> showsBlue(head, head.findViewById(R.id.phone_drawee_view)));
        head.finish();
        back(home, head);
        home.finish();
        back(main, home);
        waitFor(() -> showsBlue(main, main.findViewById(R.id.sdv_head)));
    }

    @Test
    public void currentAvatarIsSavedToThePicturesFolder() throws Exception {
        signIn("13910000006");
        openMyTab();
        Activity head = open(open(main, R.id.ll_my_home), R.id.re_user_head);
        // The current avatar's address has come once the screen hands it to its image view.
        waitFor(() -> ((DraweeView<?>) head.findViewById(R.id.phone_drawee_view)).getController() != null);
        head.findViewById(R.id.titleLayRight).performClick();
        // A folder in the picture's place: the save fails and says so.
        File saved = new File(Utils.getTakePhotoPath(), "sendMessageHead.jpg");
        // mkdir succeeds only when nothing is at that path, so this also shows no earlier save is
        // there.
        assertTrue(saved.mkdir());
        inSheet(R.id.tv_save).performClick();
        waitFor(() -> "保存失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(saved.delete());
        head.findViewById(R.id.titleLayRight).performClick();
        inSheet(R.id.tv_save).performClick();
        waitFor(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The saved file's first three bytes are read and compared, as hex, with a fixed header.
        byte[] start = new byte[3];
        try (InputStream in = new FileInputStream(saved)) {
            assertEquals(3, in.read(start));
        }
        assertEquals("ffd8ff", String.format("%02x%02x%02x", start[0], start[1], start[2]));
    }

    @Test
    public void myMessagesListInPagesDeleteAfterConfirmAndOpen() throws Exception {
        // Eleven plain messages and one pinned message paid by an order: the published list shows
        // only the plain ones, newest first, 10 to a page.
        HuoYunBean me = signIn("13920000001");
        for (int i = 1; i <= 11; i++) {
            publish(me, "普通信息" + i, "");
        }
        String order = post("WX_PAY_URL", "userId", me.getUserId(), "total_yuan", "1.00",
                "chargingStandardConfigurationId", "1").getJSONObject("obj").getString("orderId");
        publish(me, "置顶信息", order);
        openMyTab();
        Activity mine = open(main, R.id.my_fabu);
        waitFor(() -> list(mine).getAdapter().getItemCount() == 10);
        assertEquals("普通信息11", rowText(mine, 0));
        // A load-more while offline ends when the loading dialog closes; the list stays shown with
        // its 10 rows, and the next load-more, online, brings the eleventh.
        offline();
        loadMore(mine);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        online();
        assertTrue(list(mine).isShown());
        assertEquals(10, list(mine).getAdapter().getItemCount());
        loadMore(mine);
        waitFor(() -> list(mine).getAdapter().getItemCount() == 11);
        loadMore(mine);
        waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        // The other tab shows only the pinned message; switching back reloads the first page of
        // 10.
        mine.findViewById(R.id.re_over_fabu).performClick();
        waitFor(() -> list(mine).getAdapter().getItemCount() == 1);
        assertEquals("置顶信息", rowText(mine, 0));
        mine.findViewById(R.id.re_in_yunshu).performClick();
        waitFor(() -> list(mine).getAdapter().getItemCount() == 10);

        // The negative answer keeps the row; the second attempt, confirmed, deletes 普通信息11, so
        // 普通信息10 moves to the top and the backend holds 10 plain messages.
        row(mine, 0).findViewById(R.id.ll_delete).performClick();
        answerAlert(AlertDialog.BUTTON_NEGATIVE);
        row(mine, 0).findViewById(R.id.ll_delete).performClick();
        answerAlert(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> rowText(mine, 0).equals("普通信息10"));
        assertEquals(10, post("MY_FABU_LIST_URL", "userId", me.getUserId(), "toppingIsNo", "false").getJSONArray("obj").size());
        assertEquals(0, rowChecks(MyMessageAdapter.class, list(mine)));
        // Tapping a row opens that message's detail screen.
        Activity detail = open(row(mine, 0));
        waitFor(() -> text(detail, R.id.tv_content).equals("普通信息10"));
    }

    @Test
    public void editingAMessageUpdatesTheListTheDetailAndTheHomeFeed() throws Exception {
        HuoYunBean me = signIn("13920000002");
        String other = publish(me, "另一条信息", "");
        String id = publish(me, "招聘司机", "");
        openMyTab();
        // Location permission and a last known GPS fix are set before the list opens, for the map
        // screen later in the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2317);
        here.setLongitude(121.4846);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Activity mine = open(main, R.id.my_fabu);
        waitFor(() -> list(mine).getAdapter().getItemCount() == 2);
        // Row 0 is the newest message, 招聘司机, so its edit button opens the editor on that message.
        Activity edit = open(row(mine, 0).findViewById(R.id.ll_bianji));
        waitFor(() -> text(edit, R.id.et_detail).equals("招聘司机"));
        assertEquals("北京市东城区王府井", text(edit, R.id.tv_weizhi));
        ((TextView) edit.findViewById(R.id.et_detail)).setText("招聘货车司机");

        edit.findViewById(R.id.btn_catogry).performClick();
        RecyclerView types = inSheet(R.id.recycleView);
        // The category sheet lists 8 entries; the row at position 4 sets the category label.
        waitFor(() -> types.getAdapter().getItemCount() == 8);
        shadowOf(Looper.getMainLooper()).idle();
        types.getLayoutManager().findViewByPosition(4).performClick();
        assertEquals("车辆交易", text(edit, R.id.tv_catgroy));

        // The map screen's list loads before its ok button returns a place; back hands it to the
        // editor, whose location label must read the expected address.
        Activity map = open(edit, R.id.btn_dingwei);
        waitFor(() -> ((ListView) map.findViewById(R.id.listView)).getAdapter().getCount() > 0);
        map.findViewById(R.id.btn_ok).performClick();
        back(edit, map);
        assertEquals("上海市上海市黄浦区南京路步行街", text(edit, R.id.tv_weizhi));

        RecyclerView photos = list(edit);
        settle();
        // Denying write permission makes the first photo cell ask for storage before the gallery
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        photos.getLayoutManager().findViewByPosition(0).performClick();
        grantAskedStorage(edit);
        galleryHolds(400, 300, 0xffcc3333);
        Activity gallery = start();
        RecyclerView grid = galleryGrid(gallery);
        // The last cell's check box selects the photo, and the complete button returns it to the
        // editor.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(com.luck.picture.lib.R.id.btnCheck).performClick();
        settle();
        gallery.findViewById(com.luck.picture.lib.R.id.ps_complete_select).performClick();
        // The added photo counts as done once the progress dialog has closed and the photo list
        // holds two items.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && photos.getAdapter().getItemCount() == 2);

        edit.findViewById(R.id.btn_submit).performClick();
        waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The backend stores the new text, the category, the region code of the map's place and
        // one image.
        JSONObject stored = post("GET_FABU_Detail_URL", "articleId", id).getJSONObject("obj");
        assertEquals("招聘货车司机", stored.getString("smsContent"));
        assertEquals("车辆交易", stored.getString("articleCategoryName"));
        assertEquals("310101", stored.getString("regionCode"));
        assertEquals(1, stored.getJSONArray("imgUrlList").size());

        // Handing the finished editor back to the list makes it show the edited text.
        back(mine, edit);
        waitFor(() -> rowText(mine, 0).equals("招聘货车司机"));
        // Deleting row 1, the other message, leaves one row; the backend then answers fail for
        // that message's detail.
        row(mine, 1).findViewById(R.id.ll_delete).performClick();
        answerAlert(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> list(mine).getAdapter().getItemCount() == 1);
        assertEquals("招聘货车司机", rowText(mine, 0));
        assertEquals("fail", post("GET_FABU_Detail_URL", "articleId", other).getString("status"));
        Activity detail = open(row(mine, 0));
        waitFor(() -> text(detail, R.id.tv_content).equals("招聘货车司机"));
        // The home feed in MainActivity must also pick up the edited text.
        RecyclerView feed = main.findViewById(R.id.rv_message);
        waitFor(() -> ((BaseQuickAdapter<?, ?>) feed.getAdapter()).getData().stream()
                .anyMatch(m -> "招聘货车司机".equals(((HealthyRegimenList) m).getSmsContent())));
    }

    @Test
    public void anEmptyMessageIsNotSaved() throws Exception {
        HuoYunBean me = signIn("13920000003");
        openMyTab();
        Activity mine = open(main, R.id.my_fabu);
        // The empty view shows before any message exists; the message published afterwards appears
        // only after a pull-down refresh.
        waitFor(() -> mine.findViewById(R.id.noresult_view).getVisibility() == View.VISIBLE);
        String id = publish(me, "出租车位", "");
        pull(mine.findViewById(R.id.list_refresh), 400);
        waitFor(() -> list(mine).getAdapter().getItemCount() == 1);
        Activity edit = open(row(mine, 0).findViewById(R.id.ll_bianji));
        waitFor(() -> text(edit, R.id.et_detail).length() > 0);
        ((TextView) edit.findViewById(R.id.et_detail)).setText("");
        // Empty content is refused at once: the editor stays open and the backend keeps the old
        // text.
        edit.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals("出租车位", post("GET_FABU_Detail_URL", "articleId", id).getJSONObject("obj").getString("smsContent"));

        // An editor opened while offline never loads the message; back online, submitting from it
        // is refused with the network toast and the backend keeps the old text.
        offline();
        Activity unloaded = open(row(mine, 0).findViewById(R.id.ll_bianji));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        online();
        ((TextView) unloaded.findViewById(R.id.et_detail)).setText("出租车位两个");
        unloaded.findViewById(R.id.btn_catogry).performClick();
        RecyclerView types = inSheet(R.id.recycleView);
        waitFor(() -> types.getAdapter().getItemCount() == 8);
        shadowOf(Looper.getMainLooper()).idle();
        types.getLayoutManager().findViewByPosition(4).performClick();
        unloaded.findViewById(R.id.btn_submit).performClick();
        assertEquals("网络请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(unloaded.isFinishing());
        assertEquals("出租车位", post("GET_FABU_Detail_URL", "articleId", id).getJSONObject("obj").getString("smsContent"));
    }

    @Test
    public void paymentRecordsListInPagesAndCopyTheOrderNumber() throws Exception {
        Activity log = paymentRecords("13930000001");
        ListView list = log.findViewById(R.id.listView);
        // One load-more brings the remaining 2 of the 12 orders; a second only toasts that there
        // are no more.
        loadMore(log);
        waitFor(() -> list.getAdapter().getCount() == 12);
        loadMore(log);
        waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        View first = list.getChildAt(0);
        assertEquals("未支付", ((TextView) first.findViewById(R.id.tv_pay_state)).getText().toString());
        assertEquals("2.50", ((TextView) first.findViewById(R.id.tv_pay_money)).getText().toString());
        // Copying puts the order number on the clipboard; the row shows that same number after its
        // prefix, and it must be at least 15 digits.
        first.findViewById(R.id.btn_copy_order_number).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals("订单编号：" + clipboard(), ((TextView) first.findViewById(R.id.tv_order_id)).getText().toString());
        assertTrue(clipboard().matches("\\d{15,}"));
    }

    @Test
    public void failedPullsOnPaymentRecordsKeepTheRowsAndCanBeRepeated() throws Exception {
        Activity log = paymentRecords("13930000006");
        ListView list = log.findViewById(R.id.listView);
        // A failed load-more while offline toasts; repeating it online still brings the rows to
        // 12.
        offline();
        loadMore(log);
        waitFor(() -> "网络请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        online();
        loadMore(log);
        waitFor(() -> list.getAdapter().getCount() == 12);

        // Back at the top, the next pull refreshes; the toast record is cleared so the wait below
        // cannot match the earlier failure toast.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset();
        offline();
        pull(log.findViewById(R.id.list_refresh), 400);
        waitFor(() -> "网络请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        online();
        pull(log.findViewById(R.id.list_refresh), 400);
        // A repeated pull-down online reloads the first page, so the list returns to 10 rows.
        waitFor(() -> list.getAdapter().getCount() == 10);

        // After this backend call for the current user, the next refresh ends with the
        // user-missing toast while the 10 rows stay in the list and visible.
        post("ZHUXIAO_URL", "userId", MyApplication.mSettings.getString(HYContent.UserId, ""));
        pull(log.findViewById(R.id.list_refresh), 400);
        waitFor(() -> "用户不存在，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, list.getAdapter().getCount());
        assertTrue(list.getChildAt(0).isShown());
    }

    @Test
    public void noPaymentRecordsShowTheEmptyView() throws Exception {
        signIn("13930000002");
        openMyTab();
        Activity log = open(main, R.id.ll_pay_log);
        waitFor(() -> log.findViewById(R.id.noresult_view).getVisibility() == View.VISIBLE);
        assertEquals("这里什么也没有", text(log, R.id.tv_no_text));
    }

    @Test
    public void customerServiceCallsAndCopiesTheWeChatId() throws Exception {
        signIn("13930000003");
        openMyTab();
        // The tab stores the service hours in settings; the wait makes sure they are there before
        // the service screen opens.
        waitFor(() -> MyApplication.mSettings.contains(HYContent.ServiceHours));
        Activity service = open(main, R.id.ll_kefu);
        assertEquals("工作时间：周一至周日 9:00-21:00", text(service, R.id.tv_work_time));
        service.findViewById(R.id.btn_call).performClick();
        // Without the permission, the first tap asks for CALL_PHONE.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(service).getLastRequestedPermission().requestedPermissions[0]);
        // Drops whatever intent the first tap started, so the later getNextStartedActivity returns
        // the call.
        shadowOf(service).getNextStartedActivity();
        // A denial delivered with request code 14 shows the permission toast.
        service.onRequestPermissionsResult(14, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请允许拨号权限后再试", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        service.findViewById(R.id.btn_call).performClick();
        // With the permission held, a tap shows a confirm dialog; its positive button starts
        // ACTION_CALL on the number without dashes.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定给400-800-1234打电话吗?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());

        // With checkActivities(true), starting an activity that nothing installed handles throws,
        // so the WeChat jump fails; the id is still copied and the not-installed toast shown.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        service.findViewById(R.id.tbn_jump_weixin).performClick();
        assertEquals("bendixinxi_kefu", clipboard());
        assertEquals("检查到您手机没有安装微信，请安装后使用该功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackNeedsTenToTwoHundredCharacters() throws Exception {
        signIn("13930000004");
        openMyTab();
        Activity feedback = open(main, R.id.ll_jianyi);
        TextView input = feedback.findViewById(R.id.et_des);
        // Nine characters are refused as too short.
        input.setText("太慢了太慢了太慢了");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals("描述信息需要大于10个字哦", ShadowToast.getTextOfLatestToast());
        // 201 characters: the counter shows 200, so the input is capped at 200.
        input.setText(new String(new char[201]).replace('\0', '好'));
        assertEquals("200", text(feedback, R.id.tv_zishu));
        // Valid text submits, finishes the screen and shows the thanks toast.
        input.setText("首页加载太慢了，希望能快一些");
        feedback.findViewById(R.id.btn_submit).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    private static void showsText(Activity page, String title, String content) {
        assertEquals(title, text(page, R.id.title));
        WebView web = page.findViewById(R.id.address_wv);
        // The page text is loaded with loadDataWithBaseURL rather than from a URL, and mixed
        // content must be refused.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(content));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    @Test
    public void helpAboutAndAgreementPagesShowTheirTexts() throws Exception {
        signIn("13930000005");
        openMyTab();
        Activity help = open(main, R.id.ll_bangzhu);
        showsText(help, "帮助中心", "使用帮助");
        // The volume key leaves the help page open; the back key is consumed and finishes it.
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        help.onKeyDown(volume.getKeyCode(), volume);
        assertFalse(help.isFinishing());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(help.onKeyDown(back.getKeyCode(), back));
        assertTrue(help.isFinishing());
        showsText(open(main, R.id.ll_guanyu), "关于我们", "关于我们");

        // AboutActivity is built directly to reach its version label, agreement links and update
        // check.
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("版本：3.0.0", text(about, R.id.tv_versionName));
        showsText(open(about, R.id.ll_fuwu), "服务协议", "用户服务协议");
        showsText(open(about, R.id.ll_yinsi), "隐私政策", "隐私政策");
        about.findViewById(R.id.ll_about).performClick();
        assertEquals("已经是最新版本了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screensNothingStartsOpenByIntent() {
        // Screens that nothing in the tab starts are built straight from intents to check that
        // they open and show their extras.
        Activity list = Robolectric.buildActivity(MessageListActivity.class,
                new Intent().putExtra("title", "招聘求职").putExtra("id", "1")).setup().get();
        assertEquals("招聘求职", text(list, R.id.title));
        Activity send = Robolectric.buildActivity(SendMessageActivity.class).setup().get();
        assertTrue(send.findViewById(R.id.et_detail).isShown());
        // The left title button finishes the send screen.
        send.findViewById(R.id.titleLayLeft).performClick();
        assertTrue(send.isFinishing());
        assertTrue(Robolectric.buildActivity(ImagePickerActivity.class).setup().get().getWindow().getDecorView().isShown());

        Activity video = Robolectric.buildActivity(PlayVideoWebViewActivity.class,
                new Intent().putExtra("title", "视频").putExtra("webUrl", server.baseUrl() + "update.html")).setup().get();
        WebView page = video.findViewById(R.id.address_wv);
        assertEquals(server.baseUrl() + "update.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        // The video page does not consume the volume key and stays open; the back key is consumed
        // and finishes it.
        assertFalse(video.onKeyDown(volume.getKeyCode(), volume));
        assertFalse(video.isFinishing());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(video.onKeyDown(back.getKeyCode(), back));
        assertTrue(video.isFinishing());
    }
}

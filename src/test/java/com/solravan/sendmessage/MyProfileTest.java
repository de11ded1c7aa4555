package com.solravan.sendmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.engine.ExtendLoaderEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;
import com.luck.picture.lib.interfaces.OnQueryAlbumListener;
import com.luck.picture.lib.interfaces.OnQueryAllAlbumListener;
import com.luck.picture.lib.interfaces.OnQueryDataResultListener;
import com.solravan.sendmessage.activity.MainActivity;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.bean.HuoYunBean;
import com.solravan.sendmessage.bean.LocationBean;
import com.solravan.sendmessage.util.DialogUtil;
import com.solravan.sendmessage.fragment.MyFragment;
import com.solravan.sendmessage.util.Utils;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The my tab and the profile screens it opens: summary, nickname, signature, sex, area, avatar. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyProfileTest extends AppTestCase {

    private MainActivity main;
    private final Map<Activity, Intent> startedBy = new HashMap<>();

    /** The progress dialog is kept in a static field: none may outlive its test. */
    @After
    public void hideProgress() {
        DialogUtil.hideProgress();
    }

    /** Opens the main screen on the my tab and waits for the summary. */
    private void openMyTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.mainTabBarView)).getChildAt(2).performClick();
        waitFor(() -> my(R.id.tv_name).startsWith("用户"));
    }

    /** A text on the my tab (the other tabs reuse some of its ids). */
    private String my(int id) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                return ((TextView) f.requireView().findViewById(id)).getText().toString();
            }
        }
        throw new AssertionError("no my tab");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the view and starts the screen that click asked for, as Android would. */
    @SuppressWarnings("unchecked")
    private Activity open(Activity from, int id) throws ReflectiveOperationException {
        from.findViewById(id).performClick();
        Intent started = shadowOf(from).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(started.getComponent().getClassName()), started).setup().get();
        startedBy.put(screen, started);
        return screen;
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(startedBy.get(child),
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static <T extends View> T inSheet(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d.findViewById(id);
            }
        }
        throw new AssertionError("no dialog shows the view");
    }

    private static void pick(ListView list, String name) {
        waitFor(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((LocationBean) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void myTabShowsTheProfileSummary() throws Exception {
        HuoYunBean other = signIn("13910000001");
        HuoYunBean me = signIn("13910000002");
        post("EDIT_USER_INFO", "userId", me.getUserId(), "personalizedSignature", "认真生活");
        String article = post("SEND_MESSAGE_URL", "releaseUserId", me.getUserId(), "content", "出售旧自行车",
                "articleCategoryId", "3", "regionCode", "110101").getJSONObject("obj").getString("id");
        post("SEND_PINGJIA_URL", "articleId", article, "commentUserId", other.getUserId(), "commentContent", "还在吗");
        openMyTab();
        assertEquals("用户0002", my(R.id.tv_name));
        assertEquals("认真生活", my(R.id.tv_gexing));
        assertEquals("1次", my(R.id.tv_dingzhi_number));
        assertEquals("10080分钟", my(R.id.tv_fabu_number));
    }

    @Test
    public void editsShowAtOnceAndAfterAReload() throws Exception {
        signIn("13910000003");
        openMyTab();
        Activity home = open(main, R.id.ll_my_home);
        waitFor(() -> text(home, R.id.tv_user_name).equals("用户0003"));
        assertEquals("未知", text(home, R.id.tv_sex));

        Activity name = open(home, R.id.re_name);
        ((TextView) name.findViewById(R.id.et_user_name)).setText("老王");
        name.findViewById(R.id.btn_confirm).performClick();
        back(home, name);
        assertEquals("老王", text(home, R.id.tv_user_name));
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        Activity sign = open(home, R.id.re_qianming);
        ((TextView) sign.findViewById(R.id.et_qm_name)).setText("有事请留言");
        sign.findViewById(R.id.btn_confirm).performClick();
        back(home, sign);
        waitFor(() -> ShadowToast.shownToastCount() == 2);

        Activity sex = open(home, R.id.re_sex);
        assertEquals(View.GONE, sex.findViewById(R.id.iv_nan_select).getVisibility());
        sex.findViewById(R.id.re_nv).performClick();
        sex.findViewById(R.id.btn_confirm).performClick();
        back(home, sex);
        assertEquals("女", text(home, R.id.tv_sex));
        waitFor(() -> ShadowToast.shownToastCount() == 3);

        home.findViewById(R.id.re_location).performClick();
        pick(inSheet(R.id.listView), "北京市");
        pick(inSheet(R.id.listView1), "北京市");
        pick(inSheet(R.id.listView2), "朝阳区");
        inSheet(R.id.btn_ok).performClick();
        waitFor(() -> text(home, R.id.tv_location).equals("北京市 朝阳区"));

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
    public void wrongEditsAreRefused() throws Exception {
        signIn("13910000004");
        openMyTab();
        Activity home = open(main, R.id.ll_my_home);
        waitFor(() -> text(home, R.id.tv_user_name).equals("用户0004"));
        Activity name = open(home, R.id.re_name);
        ((TextView) name.findViewById(R.id.et_user_name)).setText("王");
        name.findViewById(R.id.btn_confirm).performClick();
        assertEquals("姓名长度必须大于2位", ShadowToast.getTextOfLatestToast());
        assertTrue(!name.isFinishing());
        ((TextView) name.findViewById(R.id.et_user_name)).setText("  ");
        name.findViewById(R.id.btn_confirm).performClick();
        back(home, name);
        waitFor(() -> "昵称不能为空".equals(ShadowToast.getTextOfLatestToast()));

        Activity sex = open(home, R.id.re_sex);
        sex.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择后再提交哦", ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.re_location).performClick();
        pick(inSheet(R.id.listView), "上海市");
        waitFor(() -> ((ListView) inSheet(R.id.listView1)).getAdapter().getCount() > 0);
        inSheet(R.id.btn_ok).performClick();
        assertEquals("请选择到区后再试", ShadowToast.getTextOfLatestToast());
        assertEquals("用户0004", post("MY_HOME_DATA_URL", "userId", MyApplication.mSettings.getString("UserId", ""))
                .getJSONObject("obj").getString("nick"));
    }

    /** Lets PictureSelector's gallery list this one picture, as the device's media store would. */
    private static void galleryHolds(File picture) {
        SelectorConfig config = SelectorProviders.getInstance().getSelectorConfig();
        LocalMedia media = LocalMedia.generateLocalMedia(RuntimeEnvironment.getApplication(), picture.getPath());
        config.isPreloadFirst = false;
        config.loaderDataEngine = new ExtendLoaderEngine() {
            @Override
            public void loadAllAlbumData(android.content.Context c, OnQueryAllAlbumListener<LocalMediaFolder> call) {
                LocalMediaFolder folder = new LocalMediaFolder();
                folder.setBucketId(-1);
                folder.setFolderName("Camera");
                folder.setFirstImagePath(media.getPath());
                call.onComplete(Collections.singletonList(folder));
            }

            @Override
            public void loadOnlyInAppDirAllMediaData(android.content.Context c, OnQueryAlbumListener<LocalMediaFolder> call) {
            }

            @Override
            public void loadFirstPageMediaData(android.content.Context c, long bucket, int page, int size,
                                               OnQueryDataResultListener<LocalMedia> call) {
                call.onComplete(new ArrayList<>(Collections.singletonList(media)), false);
            }

            @Override
            public void loadMoreMediaData(android.content.Context c, long bucket, int page, int limit, int size,
                                          OnQueryDataResultListener<LocalMedia> call) {
                call.onComplete(new ArrayList<>(), false);
            }
        };
    }

    /** Draws the screen twice a second apart (Fresco fades images in) and reads one pixel. */
    private static int pixel(Activity a, View v) {
        View decor = a.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        decor.draw(new Canvas(shot));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return shot.getPixel(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
    }

    private static boolean blue(int color) {
        return (color & 0xff) > 0xb0 && (color >> 16 & 0xff) < 0x70;
    }

    @Test
    public void newAvatarIsCroppedSquareUploadedAndShown() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/wide.jpg");
        picture.getParentFile().mkdirs();
        Bitmap wide = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        wide.eraseColor(0xff3366ee);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            wide.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        signIn("13910000005");
        openMyTab();
        Activity home = open(main, R.id.ll_my_home);
        Activity head = open(home, R.id.re_user_head);
        head.findViewById(R.id.titleLayRight).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        inSheet(R.id.tv_xiangce).performClick();
        galleryHolds(picture);
        Activity gallery = Robolectric.buildActivity(PictureSelectorSupporterActivity.class,
                shadowOf(head).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView grid = gallery.findViewById(com.luck.picture.lib.R.id.recycler);
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        IntentForResult crop = shadowOf(gallery).getNextStartedActivityForResult();
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(gallery).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        String userId = MyApplication.mSettings.getString("UserId", "");
        waitFor(() -> post("MY_HOME_DATA_URL", "userId", userId).getJSONObject("obj").getString("imgUrl").contains("/files/"));
        String url = post("MY_HOME_DATA_URL", "userId", userId).getJSONObject("obj").getString("imgUrl");
        try (InputStream in = new URL(url).openStream()) {
            Bitmap stored = BitmapFactory.decodeStream(in);
            assertEquals(300, stored.getWidth());
            assertEquals(300, stored.getHeight());
        }
        waitFor(() -> blue(pixel(head, head.findViewById(R.id.phone_drawee_view))));

        head.finish();
        back(home, head);
        waitFor(() -> url.equals(MyApplication.mSettings.getString("AvatarUrl", "")));
        home.finish();
        back(main, home);
        waitFor(() -> blue(pixel(main, main.findViewById(R.id.sdv_head))));
    }

    @Test
    public void currentAvatarIsSavedToThePicturesFolder() throws Exception {
        signIn("13910000006");
        openMyTab();
        Activity home = open(main, R.id.ll_my_home);
        Activity head = open(home, R.id.re_user_head);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        head.findViewById(R.id.titleLayRight).performClick();
        inSheet(R.id.tv_save).performClick();
        waitFor(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
        byte[] start = new byte[3];
        try (InputStream in = new FileInputStream(new File(Utils.getTakePhotoPath(), "sendMessageHead.jpg"))) {
            assertEquals(3, in.read(start));
        }
        assertEquals("ffd8ff", String.format("%02x%02x%02x", start[0], start[1], start[2]));
    }
}

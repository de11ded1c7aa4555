/*
 * Robolectric tests drive the post tab of the main screen through its views, then check what the
 * signed-in user's message list, read back through post, holds. Each test starts with openForm,
 * which signs in with its own phone number, builds MainActivity, switches to tab 1 and keeps the
 * SendFragment root view in form; the view helpers read and write through that field. Gallery
 * answers are injected through the picture selector's shared SelectorConfig callbacks, and
 * positions come from Robolectric's ShadowLocationManager. Asynchronous work is awaited with
 * waitFor or by idling the main looper, and each outcome is read from the latest toast or dialog.
 */
package com.solravan.sendmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.solravan.sendmessage.activity.DingWeiActivity;
import com.solravan.sendmessage.activity.MainActivity;
import com.solravan.sendmessage.activity.MessageDetailActivity;
import com.solravan.sendmessage.adapter.GridImageAdapter;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.bean.HealthyRegimenList;
import com.solravan.sendmessage.bean.LocationInfo;
import com.solravan.sendmessage.fragment.HomeFragment2;
import com.solravan.sendmessage.fragment.SendFragment;
import com.solravan.sendmessage.util.httpUtil.HYContent;
import com.solravan.sendmessage.util.wxPayUtil.PayListenerUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** Publishing from the post tab: plain, with a place, photos or a video, and paid top messages. */
public class PublishTest extends AppTestCase {
    /**
     * Set by openForm and read by most helpers; a helper that touches form or main before openForm
     * has run throws NullPointerException.
     */
    private MainActivity main;
    private View form;
    private String userId;

    @Test
    public void plainMessageIsPublishedAndShownInTheFeed() {
        // Each test signs in with a different number, because later checks read getJSONObject(0)
        // as this test's message and paidTopMessage expects the list to start empty.
        openForm("13700000001");
        type(R.id.et_detail, "出租一室一厅，近地铁");
        type(R.id.et_phone, "13700000001");
        // Index 1 of the category sheet; the next assertion pins the label that row yields.
        pickCategory(1);
        assertEquals("房屋租售", text(R.id.tv_catgroy));
        submit();
        JSONObject sent = myMessages().getJSONObject(0);
        assertEquals("出租一室一厅，近地铁", sent.getString("smsContent"));
        assertEquals("房屋租售", sent.getString("articleCategoryName"));
        assertEquals("13700000001", sent.getString("contactPhone"));
        // fastjson's getBooleanValue gives false for a missing key as well, so this holds whether
        // the flag is sent as false or left out.
        assertFalse(sent.getBooleanValue("toppingIsNo"));
        // A successful submit resets the content and category, so the form is ready for the next
        // post.
        assertEquals("", text(R.id.et_detail));
        assertEquals("", text(R.id.tv_catgroy));

        // Tab 0 shows the home feed, which loads on its own, hence the wait rather than a direct
        // check.
        tab(0);
        HomeFragment2 home = fragment(HomeFragment2.class);
        waitFor(() -> feed(home).stream().anyMatch(m -> "出租一室一厅，近地铁".equals(m.getSmsContent())));
    }

    @Test
    public void formRules() {
        openForm("13700000002");
        // An empty form is rejected on content first; only with content present does the missing
        // category toast appear, so the two checks show the order of validation.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        type(R.id.et_detail, "x");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择类目", ShadowToast.getTextOfLatestToast());

        // A char array starts as 3005 '\0' characters, so replace yields 3005 copies of one
        // character; the field keeps 3000, the counter reads 3000/3000, and a toast reports the
        // cut.
        type(R.id.et_detail, new String(new char[3005]).replace('\0', '字'));
        assertEquals(3000, text(R.id.et_detail).length());
        assertEquals("3000/3000", text(R.id.tv_number));
        assertEquals("文字最多允许输入3000字符噢", ShadowToast.getTextOfLatestToast());
        // 19 digits are cut to the first 15, so the field keeps 123456789012345.
        type(R.id.et_phone, "1234567890123456789");
        assertEquals("123456789012345", text(R.id.et_phone));
        assertEquals("电话位数不能超过15位", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photosAreUploadedAndSentWithTheMessage() throws IOException {
        openForm("13700000003");
        // Granting storage first lets the add tile open the gallery directly; without it the tile
        // asks for permission, as storagePermissionThenPicker shows.
        grantStorage();
        pick(image("red", 0xFFFF0000), image("green", 0xFF00FF00));
        RecyclerView grid = form.findViewById(R.id.recycleView);
        assertEquals(3, grid.getAdapter().getItemCount()); // two pictures and the add tile

        // Preview the first picture and delete it there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Tapping a picture tile opens the external preview; onPreviewDelete(0) then runs the
        // preview's delete path for index 0, the red picture.
        grid.getChildAt(0).performClick();
        selector().onExternalPreviewEventListener.onPreviewDelete(0);
        assertEquals(2, grid.getAdapter().getItemCount());

        // postedPicture uses category 2, submits, and returns a pixel of the only picture the
        // message carries.
        int pixel = postedPicture("两张图片，删了一张");
        assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 60); // the green one is left
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void storagePermissionThenPicker() {
        // The grid is empty here, so child 0 is the add tile; with storage not granted, tapping it
        // asks for permission with request code 11.
        openForm("13700000004");
        RecyclerView grid = form.findViewById(R.id.recycleView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.getChildAt(0).performClick();
        assertEquals(11, shadowOf(main).getLastRequestedPermission().requestCode);
        // Earlier launches are cleared so getNextStartedActivity below returns only the activity
        // started by the permission result.
        shadowOf(main).clearNextStartedActivities();
        grantStorage();
        // Robolectric shows no permission dialog, so the result is delivered by hand; the two
        // grant codes line up with the two permission names by position.
        main.onRequestPermissionsResult(11, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(PictureSelectorSupporterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName()); // the gallery opens
        // The gallery is configured for at most 6 items.
        assertEquals(6, selector().maxSelectNum);
        assertEquals(".mp4", selector().cameraVideoFormat); // a video recorded there is saved as a video
    }

    @Test
    public void picturesDeletedWhileUploadingOrFailingAreNotSent() throws IOException {
        openForm("13700000010");
        grantStorage();
        RecyclerView grid = form.findViewById(R.id.recycleView);
        // answerGallery does not wait, so both uploads are still running when the delete below is
        // tapped.
        answerGallery(image("red", 0xFFFF0000), image("green", 0xFF00FF00));
        // Measuring and laying out the grid creates its child views; without this getChildAt(1)
        // would be null.
        grid.measure(0, 0);
        grid.layout(0, 0, 720, 1000);
        grid.getChildAt(1).findViewById(R.id.iv_del).performClick(); // the green one, before the uploads end
        // The latest dialog closing marks the end of the uploads; the deleted green picture must
        // not come back once its upload finishes.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, grid.getAdapter().getItemCount()); // the red one and the add tile

        // With the network down the blue upload fails; the failure toast shows, and the count
        // stays 2, so a failed picture is not added to the grid.
        offline(); // the network is down
        answerGallery(image("blue", 0xFF0000FF));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertEquals(2, grid.getAdapter().getItemCount());

        online();
        // Only the red picture is sent; JPEG compression shifts colours slightly, hence thresholds
        // instead of exact values.
        int pixel = postedPicture("只剩红色的一张");
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
    }

    /** The device's decoder stand-in: every video's first frame is a blue picture. */
    @Implements(MediaMetadataRetriever.class)
    public static class BlueFirstFrame extends ShadowMediaMetadataRetriever {
        @Implementation
        protected Bitmap getFrameAtTime() {
            // 32 by 18 ARGB frame filled with opaque blue; the video test decodes the uploaded PNG
            // and compares pixel (1,1) with exactly 0xFF0000FF, so both values must stay equal.
            Bitmap frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
            frame.eraseColor(0xFF0000FF);
            return frame;
        }
    }

    @Test
    @Config(shadows = BlueFirstFrame.class)
    public void videoIsUploadedBesideItsFirstFrame() throws IOException {
        openForm("13700000005");
        grantStorage();
        // The file's bytes are plain text, not a video; the test later downloads the uploaded file
        // and expects these same bytes back.
        File video = new File(main.getExternalFilesDir(null), "clip.mp4");
        Files.write(video.toPath(), "a short clip".getBytes(StandardCharsets.UTF_8));
        LocalMedia media = LocalMedia.generateLocalMedia(main, video.getAbsolutePath());
        // The size is set on the media directly instead of being read from the file, whose content
        // is not a real video.
        media.setWidth(1920);
        media.setHeight(1080);
        // The media's MIME type is not an image, so pick skips the compress engine and hands it
        // straight to the result callback.
        pick(media);
        type(R.id.et_detail, "一段视频");
        pickCategory(3);
        submit();
        JSONObject sent = myMessages().getJSONObject(0);
        // Here imgUrlList holds plain URL strings in the list response, unlike the detail response
        // read by postedPicture, where entries are objects with imgUrl.
        String url = sent.getJSONArray("imgUrlList").getString(0);
        assertTrue(url.endsWith(".mp4"));
        assertEquals("a short clip", new String(get(url), StandardCharsets.UTF_8));
        // The first frame is uploaded beside the video under the same name with .png in place of
        // .mp4.
        byte[] png = get(url.replace(".mp4", ".png"));
        assertEquals(0xFF0000FF, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(1, 1));

        // The detail screen is opened the way the app opens it, with the article id and the
        // creator's user id, and must show the play icon for a video post.
        Intent open = new Intent(main, MessageDetailActivity.class)
                .putExtra("articleId", sent.getString("id")).putExtra("creator", userId);
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
        waitFor(() -> {
            View play = detail.findViewById(R.id.img_play);
            return play != null && play.getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void paidTopMessage() {
        openForm("13700000006");
        type(R.id.et_detail, "置顶招聘");
        pickCategory(0);
        // re_dingzhi switches the form to a paid top post, so submitting without an amount row is
        // refused with a toast.
        form.findViewById(R.id.re_dingzhi).performClick();
        form.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "请先选择支付金额".equals(ShadowToast.getTextOfLatestToast()));
        // Picks the amount in row 1 of the payment list.
        tapRow(form.findViewById(R.id.payRecycleView), 1);

        // No WeChat app here: the payment fails and nothing is published.
        form.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(myMessages().isEmpty());

        // notifySuccess on the shared pay listener runs the success path after the failed attempt;
        // only then is the message published, with toppingIsNo set.
        PayListenerUtils.getInstance(main).notifySuccess();
        waitFor(() -> "信息发布成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject top = myMessages().getJSONObject(0);
        assertEquals("置顶招聘", top.getString("smsContent"));
        assertTrue(top.getBooleanValue("toppingIsNo"));
    }

    @Test
    public void plainPostAfterAnUnpaidOrderIsNotTop() {
        openForm("13700000007");
        type(R.id.et_detail, "先选定制，没付成");
        pickCategory(0);
        form.findViewById(R.id.re_dingzhi).performClick();
        tapRow(form.findViewById(R.id.payRecycleView), 0);
        form.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        // re_fabu switches back to a plain post; the unpaid top order chosen before must not mark
        // this message as top.
        form.findViewById(R.id.re_fabu).performClick();
        submit();
        assertFalse(myMessages().getJSONObject(0).getBooleanValue("toppingIsNo"));
    }

    @Test
    public void placePickedOnTheMapGoesWithTheMessage() {
        openForm("13700000008");
        // GPS on: openPicker sets the device near a fixed point and returns the picker the main
        // screen started.
        DingWeiActivity picker = openPicker(true);
        ListView places = picker.findViewById(R.id.listView);
        waitFor(() -> places.getCount() > 0);
        assertEquals("海岸城", row(places, 0).getTitle()); // the nearest place to the device
        assertTrue(row(places, 0).isSelect());

        ((EditText) picker.findViewById(R.id.et_search)).setText("图书馆");
        picker.findViewById(R.id.tv_search).performClick();
        // The search is done once the list shows two rows and the second row's title contains the
        // search word.
        waitFor(() -> places.getCount() == 2 && row(places, 1).getTitle().contains("图书馆"));
        String tapped = row(places, 1).getTitle();
        // Selecting row 1 moves the selection there; the map animation needs the looper advanced
        // before confirming.
        shadowOf(places).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the map moves to it
        picker.findViewById(R.id.btn_ok).performClick();
        // The picker returns result code 90, and the address it sends ends with the tapped row's
        // title.
        assertEquals(90, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertTrue(result.getStringExtra("address").endsWith(tapped));

        // Hands the picker's result back to the main screen as if the picker had closed, so the
        // form shows the address.
        shadowOf(main).receiveResult(new Intent(main, DingWeiActivity.class), 90, result);
        assertEquals(result.getStringExtra("address"), text(R.id.tv_weizhi));
        type(R.id.et_detail, "图书馆门口捡到钥匙");
        pickCategory(5);
        submit();
        JSONObject sent = myMessages().getJSONObject(0);
        // Mapping checked here: adCode becomes regionCode, qu becomes regionName, and latlugStr is
        // "longitude,latitude", longitude first.
        assertEquals(result.getStringExtra("adCode"), sent.getString("regionCode"));
        assertEquals(result.getStringExtra("qu"), sent.getString("regionName"));
        assertEquals(result.getStringExtra("latlugStr"), sent.getString("longitudeStr") + "," + sent.getString("latitudeStr"));
        // A successful submit also clears the chosen place.
        assertEquals("", text(R.id.tv_weizhi));
    }

    @Test
    public void placePickerAsksToTurnOnGps() {
        openForm("13700000009");
        // GPS off with the network provider on: the picker asks to turn GPS on, and the positive
        // button opens the system location settings.
        DingWeiActivity picker = openPicker(false);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("打开GPS更好的体验应用哦", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the button's click handler start the settings screen before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(picker).getNextStartedActivity().getAction());
    }

    @Test
    public void placePickerWithoutAFixSearchesAroundTheMapCentreAndStopsLocatingWhenLeft() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager device = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        // GPS is enabled but no position is simulated yet, so the fix fails and no latitude is
        // stored.
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The device knows no location yet: the fix fails, and no point is stored.
        DingWeiActivity picker = Robolectric.buildActivity(DingWeiActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", MyApplication.mSettings.getString(HYContent.Latitude, ""));
        ListView places = picker.findViewById(R.id.listView);
        ((EditText) picker.findViewById(R.id.et_search)).setText("公园");
        picker.findViewById(R.id.tv_search).performClick();
        waitFor(() -> places.getCount() > 0);
        assertTrue(row(places, 0).getTitle().contains("公园"));

        // A picker left before its fix comes takes none.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5178);
        here.setLongitude(113.9365);
        here.setTime(System.currentTimeMillis());
        device.simulateLocation(here);
        ActivityController<DingWeiActivity> left = Robolectric.buildActivity(DingWeiActivity.class).create();
        left.get().findViewById(R.id.iv_return).performClick();
        left.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling after destroy delivers any pending fix; the stored latitude staying empty shows
        // the closed picker did not save it.
        assertEquals("", MyApplication.mSettings.getString(HYContent.Latitude, ""));
    }

    // ------------------------------------------------------------------ helpers

    private void openForm(String phone) {
        // Signs in first, so MainActivity starts with this user; userId is kept for the list and
        // detail queries.
        userId = signIn(phone).getUserId();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 1 is the post tab; its SendFragment view becomes form.
        tab(1);
        form = fragment(SendFragment.class).getView();
    }

    private void tab(int index) {
        ((ViewGroup) main.findViewById(R.id.mainTabBarView)).getChildAt(index).performClick();
        // Idling runs the fragment transaction the tab click starts, so fragment() finds the new
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // Returns the first attached fragment of the given type and fails the test with
        // AssertionError if none is attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /** Opens the category sheet and taps the entry at index once the list has come. */
    private void pickCategory(int index) {
        form.findViewById(R.id.btn_catogry).performClick();
        // Earlier sheets stay in getShownDialogs, so the loop keeps the last BottomSheetDialog
        // still showing; if none is found, sheet stays null and findViewById throws.
        Dialog sheet = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof BottomSheetDialog && d.isShowing()) {
                sheet = d;
            }
        }
        tapRow(sheet.findViewById(R.id.recycleView), index);
    }

    /** Taps the row at index once the list has it. */
    private static void tapRow(RecyclerView list, int index) {
        // Waits for the list to load at least index + 1 rows, then lays it out 720 by 1000 so
        // child views exist; child index matches the row only while the list is unscrolled and the
        // row fits that height.
        waitFor(() -> list.getAdapter().getItemCount() > index);
        list.measure(0, 0);
        list.layout(0, 0, 720, 1000);
        list.getChildAt(index).performClick();
    }

    private void submit() {
        // Resetting toasts first keeps a success toast from an earlier submit from ending the wait
        // at once.
        ShadowToast.reset();
        form.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "信息发布成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    private void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static SelectorConfig selector() {
        // The selector's config is a shared singleton, holding the callbacks set by the last
        // gallery opening, so call this after tapping a tile.
        return SelectorProviders.getInstance().getSelectorConfig();
    }

    /**
     * Taps the add tile and answers the gallery with the given files: pictures go through the
     * screen's compress engine first, as the gallery does; then the uploads run to their end.
     */
    private void pick(LocalMedia... picked) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the gallery ignores quick taps
        RecyclerView grid = form.findViewById(R.id.recycleView);
        // shown is the adapter's own list, which grows as uploads finish; count is its expected
        // size, for example 0 shown plus 2 picked makes 2.
        ArrayList<LocalMedia> shown = ((GridImageAdapter) grid.getAdapter()).getData();
        int count = shown.size() + picked.length;
        // The last child of the grid is the add tile.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        SelectorConfig config = selector();
        ArrayList<LocalMedia> list = new ArrayList<>();
        java.util.Collections.addAll(list, picked);
        // Only the first item's MIME type is checked, so a call must not mix pictures and videos,
        // and picked must not be empty.
        if (picked[0].getMimeType().startsWith("image")) {
            config.compressEngine.onStartCompress(main, list, config.onResultCallListener::onResult);
        } else {
            config.onResultCallListener.onResult(list);
        }
        // Waits for every picked item to be in the grid and for the progress dialog to close.
        waitFor(() -> shown.size() == count && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the add tile and answers the gallery with the given files at once; their uploads start. */
    private void answerGallery(LocalMedia... picked) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the gallery ignores quick taps
        RecyclerView grid = form.findViewById(R.id.recycleView);
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        ArrayList<LocalMedia> list = new ArrayList<>();
        java.util.Collections.addAll(list, picked);
        // Unlike pick, no compression and no wait: the result callback runs and its uploads are
        // still going on return.
        selector().onResultCallListener.onResult(list);
    }

    private LocalMedia image(String name, int color) {
        File file = new File(main.getExternalFilesDir(null), name + ".jpg");
        // 400 by 300 bitmap of one colour saved as JPEG at quality 90; decoded pixels come back
        // near that colour, not exactly equal to it.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return LocalMedia.generateLocalMedia(main, file.getAbsolutePath());
    }

    /**
     * Puts the device near Shenzhen's Haiancheng mall, taps the location button and opens the map
     * picker that the main screen starts after the fix.
     */
    private DingWeiActivity openPicker(boolean gps) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS");
        ShadowLocationManager device = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        // GPS follows the argument while the network provider is always on, so a fix comes from
        // the network even with GPS off.
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(22.5178);
        here.setLongitude(113.9365);
        here.setTime(System.currentTimeMillis());
        device.simulateLocation(here);
        form.findViewById(R.id.btn_dingwei).performClick();
        // peek leaves the launch in the queue until a started-for-result activity appears; get
        // then takes it and its intent.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DingWeiActivity.class.getName(), intent.getComponent().getClassName());
        // The picker is built with the same intent the main screen sent.
        return Robolectric.buildActivity(DingWeiActivity.class, intent).setup().get();
    }

    private static LocationInfo row(ListView list, int index) {
        // The place list's adapter items are LocationInfo rows.
        return (LocationInfo) list.getAdapter().getItem(index);
    }

    /** Posts the form with this text; the message must hold one picture, whose colour is returned. */
    private int postedPicture(String content) throws IOException {
        type(R.id.et_detail, content);
        pickCategory(2);
        submit();
        // The detail response is read, not the list, because there each imgUrlList entry is an
        // object with an imgUrl field.
        JSONArray images = detail(myMessages().getJSONObject(0)).getJSONArray("imgUrlList");
        assertEquals(1, images.size());
        byte[] jpeg = get(images.getJSONObject(0).getString("imgUrl"));
        // Pixel (5,5) lies inside the one-colour picture, so its colour shows which picture was
        // sent.
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(5, 5);
    }

    private JSONArray myMessages() {
        // Reads the "obj" array of page 1 of this user's messages; getJSONObject(0) in the tests
        // treats its first entry as the latest post.
        return post("MY_FABU_LIST_URL", "userId", userId, "page", "1").getJSONArray("obj");
    }

    private static JSONObject detail(JSONObject message) {
        return post("GET_FABU_Detail_URL", "articleId", message.getString("id")).getJSONObject("obj");
    }

    @SuppressWarnings("unchecked")
    private static java.util.List<HealthyRegimenList> feed(HomeFragment2 home) {
        RecyclerView list = home.getView().findViewById(R.id.rv_message);
        // The feed's adapter is a BaseQuickAdapter whose data list holds the shown messages.
        return ((BaseQuickAdapter<HealthyRegimenList, ?>) list.getAdapter()).getData();
    }


    private static byte[] get(String url) throws IOException {
        // Reads the whole response body from the URL; the stream is closed by try-with-resources.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}

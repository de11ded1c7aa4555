/*
 * Robolectric UI tests drive the app's main screen, category lists, search screen and poster page
 * against a backend server, and check what the lists show. Each test signs in, seeds messages at
 * the backend with publish, builds an activity and waits for its adapter to fill. The helpers
 * data, contents and row read either list adapter the same way, so the same assertions work for
 * the home feed and the other lists. started consumes the shadow application's queue of started
 * activities to find one intent. Two tests run inside onOwnServer, which swaps the shared server
 * field and restores it afterwards.
 */
package com.solravan.sendmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.solravan.sendmessage.activity.HtmlWebViewActivity;
import com.solravan.sendmessage.activity.LookPhotoActivity;
import com.solravan.sendmessage.activity.MainActivity;
import com.solravan.sendmessage.activity.MessageDetailActivity;
import com.solravan.sendmessage.activity.MoreMessageActivity;
import com.solravan.sendmessage.activity.SearchActivity;
import com.solravan.sendmessage.adapter.HomeMessageAdapter;
import com.solravan.sendmessage.adapter.MessageAdapter;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.bean.HealthyRegimenList;
import com.solravan.sendmessage.bean.HuoYunBean;
import com.solravan.sendmessage.util.addimage.UpFileUtil;
import com.solravan.sendmessage.util.httpUtil.HYContent;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import server.BackendServer;

/** The main screen and the browsing features: tabs, home feed, banners, city, categories, search, poster page, calling. */
public class HomeTest extends AppTestCase {

    /**
     * The nickname is changed at the backend only after the first load has shown the old one. The
     * second wait can then pass only if selecting the 我的 tab fetches the user info again. The tabs
     * map to pager pages 首页 0, 发布 1 and 我的 2.
     */
    @Test
    public void tabBarSwitchesPagesAndTheMyTabReloads() {
        HuoYunBean u = signIn("13700070001");
        MainActivity main = main();
        ViewPager pager = main.findViewById(R.id.mainViewpager);
        TextView nick = main.findViewById(R.id.tv_name);
        waitFor(() -> nick.getText().toString().equals(u.getNickName()));
        post("EDIT_USER_INFO", "userId", u.getUserId(), "nick", "换了昵称");
        tab(main, "我的");
        waitFor(() -> nick.getText().toString().equals("换了昵称"));
        assertEquals(2, pager.getCurrentItem());
        tab(main, "发布");
        assertEquals(1, pager.getCurrentItem());
        tab(main, "首页");
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void feedPagesToTheEndRefreshesAndOpensAMessage() {
        HuoYunBean u = signIn("13700070002");
        List<String> photos = new ArrayList<>();
        // The handler runs on the main looper and gets each upload's JSON reply as a String in
        // msg.obj. It keeps the reply's uploadFileId, so photos ends up holding the two ids.
        Handler uploaded = new Handler(Looper.getMainLooper(), m -> photos.add(JSON.parseObject((String) m.obj).getString("uploadFileId")));
        for (int i = 0; i < 2; i++) {
            UpFileUtil.upFile(new HYContent().ADD_HEAD_FILE_URL, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), null, null, uploaded);
        }
        waitFor(() -> photos.size() == 2);
        List<String> mine = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // Only message 11 carries both photo ids, joined with a comma, so its row is the one
            // expected to show a two-item image grid.
            publish(u, "家教" + i, "4", "regionCode", "440305", "regionName", "深圳市", "imgUrlIds", i == 11 ? String.join(",", photos) : "");
            mine.add("家教" + i);
        }
        MainActivity main = main();
        RecyclerView rv = main.findViewById(R.id.rv_message);
        SmartRefreshLayout refresh = main.findViewById(R.id.refresh);
        waitFor(() -> contents(rv).contains("家教11"));
        View row = row(rv, "家教11");
        assertEquals(u.getNickName(), text(row, R.id.tv_title));
        assertEquals("深圳", text(row, R.id.tv_leimu));
        assertEquals("刚刚", text(row, R.id.tv_time));
        RecyclerView grid = row.findViewById(R.id.rl_images);
        assertTrue(grid.isShown());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertTrue(main.findViewById(R.id.banner_normal).isShown());
        assertTrue(shown(main.findViewById(R.id.rv_menu), "招聘求职"));
        int before;
        // Loads more until a pass adds no items. Each pass waits for the refresh layout to settle
        // back to RefreshState.None before the next count is taken.
        do {
            before = rv.getAdapter().getItemCount();
            refresh.autoLoadMore();
            until(() -> refresh.getState() == RefreshState.None);
        } while (rv.getAdapter().getItemCount() > before);
        assertEquals("没有更多了", toast());
        List<String> all = contents(rv);
        assertTrue(all.containsAll(mine));
        // Putting the ids into a HashSet drops duplicates, so equal sizes mean no message was
        // listed twice across the pages.
        assertEquals(all.size(), new HashSet<>(data(rv).stream().map(HealthyRegimenList::getId).collect(Collectors.toList())).size());

        publish(u, "家教新", "4");
        // A refresh goes back to the first page, so the list is expected to shrink to 10 items and
        // start with the newest message.
        refresh.autoRefresh();
        until(() -> refresh.getState() == RefreshState.None);
        assertEquals(10, data(rv).size());
        opensDetail(rv, "家教新");
    }

    @Test
    public void feedComesAfterAFailedFirstLoadAndEmptyPagesClearIt() {
        onOwnServer(() -> {
            HuoYunBean u = signIn("13700070014");
            // Going offline before the activity is built makes its first load fail, and online
            // comes back only after the views exist.
            offline();
            MainActivity main = main(); // the first load fails: no banner, no menu
            RecyclerView rv = main.findViewById(R.id.rv_message);
            SmartRefreshLayout refresh = main.findViewById(R.id.refresh);
            online();
            refresh.autoRefresh();
            until(() -> refresh.getState() == RefreshState.None);
            assertTrue(shown(rv, "暂无信息"));
            publish(u, "第一条消息", "4");
            refresh.autoRefresh();
            until(() -> refresh.getState() == RefreshState.None);
            assertEquals(Arrays.asList("第一条消息"), contents(rv));
            assertTrue(row(rv, "第一条消息").isShown());
            assertFalse(shown(rv, "暂无信息"));

            // A message that came by load-more under the empty view goes when a refresh finds none.
            delete(u, data(rv).get(0).getId());
            refresh.autoRefresh();
            until(() -> refresh.getState() == RefreshState.None);
            assertTrue(shown(rv, "暂无信息"));
            publish(u, "第二条消息", "4");
            refresh.autoLoadMore();
            until(() -> refresh.getState() == RefreshState.None);
            assertTrue(row(rv, "第二条消息").isShown());
            delete(u, data(rv).get(0).getId());
            refresh.autoRefresh();
            until(() -> refresh.getState() == RefreshState.None);
            // After the last message is deleted, the refresh must empty the data. A missing view
            // holder at position 1 shows that no stale message row is still laid out.
            assertTrue(data(rv).isEmpty());
            assertNull(rv.findViewHolderForAdapterPosition(1));

            // With no spinner (it sits in the banner), a picked city still lists its messages.
            publish(u, "西湖消息", "4", "regionCode", "330106", "regionName", "杭州市", "longitudeStr", "120.13", "latitudeStr", "30.26");
            // The city sheet's location button needs a known fix, so permissions and a last known
            // location are set up before the city is picked.
            locatedInShenzhen();
            pickHangzhou(main);
            until(() -> contents(rv).contains("西湖消息"));
        });
    }

    /** Location is allowed and the device is in 深圳市. */
    private static void locatedInShenzhen() {
        // All three location permissions are granted to the shadow application, so a permission
        // check by the app finds them held.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.53);
        here.setLongitude(113.93);
        here.setTime(System.currentTimeMillis());
        // The shadow LocationManager returns this fix, timestamped now, as the GPS provider's last
        // known location.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Picks 杭州市 in the city sheet that the top-left city name opens. */
    private static void pickHangzhou(MainActivity main) {
        main.findViewById(R.id.ll_weizhi).performClick();
        // The sheet is shown asynchronously, so this waits until the latest dialog exists and has
        // inflated its province list.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView provinces = sheet.findViewById(R.id.listView);
        ListView cities = sheet.findViewById(R.id.listView1);
        // The test expects four provinces with Hangzhou's at index 3. Picking it fills the city
        // list, which is expected to have two entries with 杭州市 first.
        waitFor(() -> provinces.getCount() == 4);
        shadowOf(provinces).performItemClick(3);
        waitFor(() -> cities.getCount() == 2);
        shadowOf(cities).performItemClick(0);
        sheet.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void loadMoreAfterAFailedOneBringsTheNextPage() {
        onOwnServer(() -> {
            HuoYunBean u = signIn("13700070015");
            List<String> newest = new ArrayList<>();
            for (int i = 0; i < 25; i++) {
                publish(u, "招聘" + i, "1");
                // Inserting at index 0 gives newest-first order. After 25 posts the list runs 招聘24
                // down to 招聘0, so subList(0, 20) is 招聘24 to 招聘5, the expected first two pages.
                newest.add(0, "招聘" + i);
            }
            MainActivity main = main();
            RecyclerView rv = main.findViewById(R.id.rv_message);
            SmartRefreshLayout refresh = main.findViewById(R.id.refresh);
            waitFor(() -> data(rv).size() == 10);
            offline();
            refresh.autoLoadMore();
            until(() -> refresh.getState() == RefreshState.None);
            // A load-more that fails while offline must leave the first page untouched.
            assertEquals(10, data(rv).size());
            online();
            refresh.autoLoadMore();
            until(() -> refresh.getState() == RefreshState.None);
            // The retry must bring page two, not page three, so the failed attempt must not have
            // moved the page counter.
            assertEquals(newest.subList(0, 20), contents(rv));
        });
    }

    @Test
    public void longTextExpandsAndCollapses() throws Exception {
        HuoYunBean u = signIn("13700070003");
        // Two characters plus 500 copies of a five-character phrase give 2502 characters, far more
        // than three lines, so the expand control has to appear.
        String text = "长文" + "很长的文字".repeat(500);
        publish(u, text, "4");
        MainActivity main = main();
        RecyclerView rv = main.findViewById(R.id.rv_message);
        waitFor(() -> contents(rv).contains(text));
        // The 展开 control shows only after the text has been laid out and measured, hence the
        // looper is run until it is visible.
        until(() -> row(rv, text).findViewById(R.id.tv_show_more).isShown());
        assertEquals("展开", text(row(rv, text), R.id.tv_show_more));
        row(rv, text).findViewById(R.id.tv_show_more).performClick();
        idle(100);
        View row = row(rv, text);
        assertEquals("收起", text(row, R.id.tv_show_more));
        // Expanded means an unlimited line count. Collapsing below restores the three-line limit.
        assertEquals(Integer.MAX_VALUE, ((TextView) row.findViewById(R.id.tv_content)).getMaxLines());
        row.findViewById(R.id.tv_show_more).performClick();
        idle(100);
        assertEquals("展开", text(row(rv, text), R.id.tv_show_more));
        assertEquals(3, ((TextView) row(rv, text).findViewById(R.id.tv_content)).getMaxLines());
        assertEquals(0, rowChecks(HomeMessageAdapter.class, rv));
    }

    @Test
    public void bannerTapOpensItsPage() {
        signIn("13700070004");
        MainActivity main = main();
        waitFor(() -> main.findViewById(R.id.banner_normal) != null);
        idle(100);
        // A ViewPager2 holds its pages in an inner RecyclerView, its first child, whose child 0 is
        // the first laid-out banner page.
        ViewGroup pages = (ViewGroup) ((Banner<?, ?>) main.findViewById(R.id.banner_normal)).getViewPager2().getChildAt(0);
        pages.getChildAt(0).performClick();
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Activity web = open(HtmlWebViewActivity.class);
        String html = web.getIntent().getStringExtra("html");
        assertTrue(html.startsWith("<h3>"));
        // The WebView must have received exactly the intent's html through loadDataWithBaseURL.
        assertEquals(html, shadowOf((WebView) web.findViewById(R.id.wb)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void locatedAtStartThenAPickedCityAndMyLocationLeadTheTitleAndFeed() {
        HuoYunBean u = signIn("13700070005");
        publish(u, "南山消息", "4", "regionCode", "440305", "regionName", "深圳市", "longitudeStr", "113.95", "latitudeStr", "22.52");
        publish(u, "西湖消息", "4", "regionCode", "330106", "regionName", "杭州市", "longitudeStr", "120.13", "latitudeStr", "30.26");
        locatedInShenzhen();
        MainActivity main = main();
        TextView title = main.findViewById(R.id.tv_title);
        RecyclerView rv = main.findViewById(R.id.rv_message);
        waitFor(() -> title.getText().toString().equals("深圳市") && contents(rv).containsAll(Arrays.asList("南山消息", "西湖消息")));
        waitFor(() -> !text(row(rv, "南山消息"), R.id.tv_juli).isEmpty());
        // From the fix at 22.53, 113.93 to the message at 22.52, 113.95 is about 1.1 km
        // north-south and 2.05 km east-west. The straight line comes to roughly 2.3 km, shown as
        // 2.3km.
        assertEquals("2.3km", text(row(rv, "南山消息"), R.id.tv_juli));
        Spinner sp = main.findViewById(R.id.sp);
        // Spinner position 1 limits the feed to the current city, and position 0 shows every
        // city's messages.
        sp.setSelection(1);
        until(() -> contents(rv).contains("南山消息") && !contents(rv).contains("西湖消息"));
        sp.setSelection(0);
        until(() -> contents(rv).containsAll(Arrays.asList("南山消息", "西湖消息")));

        pickHangzhou(main);
        until(() -> contents(rv).contains("西湖消息") && !contents(rv).contains("南山消息"));
        assertEquals("杭州市", title.getText().toString());
        // Picking a city from the sheet also moves the spinner to its city-only position 1.
        assertEquals(1, sp.getSelectedItemPosition());

        main.findViewById(R.id.ll_weizhi).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_location) != null);
        TextView mine = ShadowDialog.getLatestDialog().findViewById(R.id.btn_location);
        // Even while 杭州市 is picked, the sheet's location button names the located city. Tapping it
        // brings both the title and the feed back to 深圳市.
        assertEquals("深圳市", mine.getText().toString());
        mine.performClick();
        until(() -> contents(rv).contains("南山消息") && !contents(rv).contains("西湖消息"));
        assertEquals("深圳市", title.getText().toString());

        sp.setSelection(0);
        until(() -> contents(rv).containsAll(Arrays.asList("南山消息", "西湖消息")));
    }

    @Test
    public void aFailedFixKeepsTheLastLocation() {
        signIn("13700070201");
        // commit writes the stored city and coordinates synchronously, so they are in place before
        // the activity's start-up fix runs.
        MyApplication.editor.putString("city", "深圳市").putString(HYContent.Latitude, "22.53")
                .putString(HYContent.Longitude, "113.93").commit();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        main(); // the device knows no location: the fix at start fails
        idle(100);
        // With no device location the failed fix must leave the stored city and latitude as they
        // were.
        assertEquals("深圳市", MyApplication.mSettings.getString("city", ""));
        assertEquals("22.53", MyApplication.mSettings.getString(HYContent.Latitude, ""));
    }

    @Test
    public void deniedLocationAsksToOpenTheSettings() {
        signIn("13700070006");
        MainActivity main = main();
        waitFor(() -> main.findViewById(R.id.sp) != null);
        Spinner sp = main.findViewById(R.id.sp);
        // Choosing the city-only filter without location permission is expected to start a
        // separate activity that asks for it.
        sp.setSelection(1);
        idle(100);
        Intent ask = shadowOf(app()).getNextStartedActivity();
        // The prompt activity is built from the class named in the started intent, so its
        // permission request can be answered.
        Activity prompt = Robolectric.buildActivity(activityClass(ask), ask).setup().get();
        PermissionsRequest request = shadowOf(prompt).getLastRequestedPermission();
        // Every permission the prompt requested is answered as denied.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        prompt.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("应用获取位置权限", shadowOf(dialog).getTitle().toString());
        // After the denial the spinner falls back to showing all cities.
        assertEquals(0, sp.getSelectedItemPosition());
        // Registers a settings-package resolver for the app-details intent, so the PackageManager
        // reports a handler for it when the dialog's button starts it.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + app().getPackageName())), settings);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("package:" + app().getPackageName(), started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).getDataString());
    }

    @Test
    public void callingAPosterAsksForThePermissionThenConfirms() {
        HuoYunBean u = signIn("13700070007");
        publish(u, "请来电", "4");
        MainActivity main = main();
        RecyclerView rv = main.findViewById(R.id.rv_message);
        waitFor(() -> contents(rv).contains("请来电"));
        row(rv, "请来电").findViewById(R.id.iv_phone).performClick();
        // The first answer is a denial, which must toast and start no call. asksToCall then
        // repeats the tap with the permission granted.
        answer(main, PackageManager.PERMISSION_DENIED);
        assertEquals("请允许拨号权限后再试", toast());
        assertNull(started(Intent.ACTION_CALL));
        asksToCall(main, row(rv, "请来电"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The number is the contactPhone that publish sends with every message.
        assertEquals("tel:13912345678", started(Intent.ACTION_CALL).getDataString());
    }

    @Test
    public void categoryListPagesToTheEndRefreshesAndOpensAMessage() throws Exception {
        HuoYunBean u = signIn("13700070008");
        List<String> mine = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            publish(u, "寻物" + i, "6");
            mine.add("寻物" + i);
        }
        MainActivity main = main();
        waitFor(() -> main.findViewById(R.id.rv_menu) != null);
        idle(10);
        ((RecyclerView) main.findViewById(R.id.rv_menu)).getChildAt(5).performClick();
        Activity more = open(MoreMessageActivity.class);
        assertEquals("寻人寻物", text(more, R.id.title));
        RecyclerView rv = more.findViewById(R.id.recycleView);
        View list = more.findViewById(R.id.list_refresh);
        waitFor(() -> data(rv).size() == 10);
        int before;
        do {
            before = data(rv).size();
            // last copies before into an effectively final variable so the lambda below can read
            // it.
            int last = before;
            // Clearing old toasts lets toast() report only what this pull produced.
            ShadowToast.reset();
            // Scrolling to the last row puts the list at its end, so an upward drag asks for the
            // next page.
            rv.scrollToPosition(before - 1);
            idle(10);
            // A negative dy drags the finger upward, which loads more. The positive pull further
            // down refreshes from the top.
            pull(list, -400);
            waitFor(() -> data(rv).size() > last || toast() != null);
        } while (data(rv).size() > before);
        assertEquals("没有更多了", toast());
        assertTrue(contents(rv).containsAll(mine));
        assertTrue(data(rv).stream().allMatch(m -> m.getArticleCategoryName().equals("寻人寻物")));

        publish(u, "寻物新", "6");
        rv.scrollToPosition(0);
        idle(10);
        pull(list, 400);
        waitFor(() -> contents(rv).contains("寻物新"));
        assertEquals(10, data(rv).size());
        assertEquals(0, rowChecks(MessageAdapter.class, rv));
        opensDetail(rv, "寻物新");
        asksToCall(more, row(rv, "寻物新"));

        // ll_more_tongcheng opens the list titled 友来直信, which is expected to include the 寻物
        // message just published.
        main.findViewById(R.id.ll_more_tongcheng).performClick();
        Activity all = open(MoreMessageActivity.class);
        assertEquals("友来直信", text(all, R.id.title));
        waitFor(() -> contents(all.findViewById(R.id.recycleView)).contains("寻物新"));
    }

    @Test
    public void aPageThatFailedToLoadComesOnTheNextPullInTheCategoryListAndThePostersPage() {
        HuoYunBean u = signIn("13700070014");
        for (int i = 0; i < 12; i++) {
            publish(u, "本地小店" + i, "7");
        }
        // The list is opened directly with source, typeId and typeName extras rather than through
        // the home menu.
        Activity more = Robolectric.buildActivity(MoreMessageActivity.class, new Intent(app(), MoreMessageActivity.class)
                .putExtra("source", "my").putExtra("typeId", "7").putExtra("typeName", "本地商家")).setup().get();
        RecyclerView rv = more.findViewById(R.id.recycleView);
        View list = more.findViewById(R.id.list_refresh);
        waitFor(() -> data(rv).size() == 10);
        offline();
        rv.scrollToPosition(9);
        idle(10);
        pull(list, -400);
        // The failed load is over once the latest dialog is no longer showing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        online();
        pull(list, -400);
        // Twelve items mean the pull after the failure fetched the second page.
        waitFor(() -> data(rv).size() == 12);

        Activity page = Robolectric.buildActivity(LookPhotoActivity.class, new Intent(app(), LookPhotoActivity.class)
                .putExtra("creator", u.getUserId()).putExtra("name", u.getNickName())).setup().get();
        RecyclerView mine = page.findViewById(R.id.rv_message);
        SmartRefreshLayout refresh = page.findViewById(R.id.refresh);
        waitFor(() -> data(mine).size() == 10);
        offline();
        refresh.autoLoadMore();
        until(() -> refresh.getState() == RefreshState.None);
        online();
        refresh.autoLoadMore();
        until(() -> refresh.getState() == RefreshState.None);
        assertEquals(12, data(mine).size());
        assertEquals("本地小店0", text(row(mine, "本地小店0"), R.id.tv_content));
    }

    @Test
    public void moreListTabsSplitTopAndPlainMessagesAndAvatarsOpenThePoster() {
        HuoYunBean u = signIn("13700070009");
        // The payment order call returns an orderId. Sent along with toppingIsNo true, it makes
        // the first car message a top message.
        String order = post("WX_PAY_URL", "userId", u.getUserId(), "chargingStandardConfigurationId", "1", "total_yuan", "1.00")
                .getJSONObject("obj").getString("orderId");
        publish(u, "置顶的车", "5", "toppingIsNo", "true", "orderId", order);
        publish(u, "普通的车", "5");
        Activity more = Robolectric.buildActivity(MoreMessageActivity.class, new Intent(app(), MoreMessageActivity.class)
                .putExtra("source", "my").putExtra("typeId", "5").putExtra("typeName", "车辆交易")).setup().get();
        RecyclerView rv = more.findViewById(R.id.recycleView);
        waitFor(() -> contents(rv).contains("普通的车"));
        // The list opens on plain messages, and re_over_fabu switches it to top messages only.
        assertFalse(contents(rv).contains("置顶的车"));
        more.findViewById(R.id.re_over_fabu).performClick();
        waitFor(() -> contents(rv).contains("置顶的车") && !contents(rv).contains("普通的车"));
        String id = data(rv).get(contents(rv).indexOf("置顶的车")).getId();
        row(rv, "置顶的车").findViewById(R.id.iv_head_image).performClick();
        Intent poster = started(LookPhotoActivity.class.getName());
        assertEquals(u.getUserId(), poster.getStringExtra("creator"));
        assertEquals(u.getNickName(), poster.getStringExtra("name"));
        // Removes the top message at the backend through DELETE_FABU_URL.
        post("DELETE_FABU_URL", "articleId", id, "clientPublicParam", "{\"userId\":\"" + u.getUserId() + "\"}");
    }

    @Test
    public void searchFindsTheKeywordInPagesAndShowsTheEmptyView() {
        HuoYunBean u = signIn("13700070010");
        // Eleven matching messages make a full first page of 10, a second page of 1, and then an
        // empty load that toasts.
        for (int i = 0; i < 11; i++) {
            publish(u, "整租公寓" + i + "号", "2");
        }
        MainActivity main = main();
        main.findViewById(R.id.tv_search_1).performClick();
        Activity search = open(SearchActivity.class);
        RecyclerView rv = search.findViewById(R.id.recycleView);
        View list = search.findViewById(R.id.list_refresh);
        EditText keyword = search.findViewById(R.id.et_search);
        // The search screen fills its list before any keyword is entered.
        waitFor(() -> !data(rv).isEmpty());
        keyword.setText("整租公寓");
        // Sending IME_ACTION_SEARCH to the field runs the same search as the keyboard's search
        // key.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> data(rv).size() == 10 && contents(rv).stream().allMatch(c -> c.startsWith("整租公寓")));
        rv.scrollToPosition(9);
        idle(10);
        pull(list, -400);
        waitFor(() -> data(rv).size() == 11);
        ShadowToast.reset();
        rv.scrollToPosition(10);
        idle(10);
        pull(list, -400);
        waitFor(() -> "没有更多了".equals(toast()));
        opensDetail(rv, "整租公寓0号");
        asksToCall(search, row(rv, "整租公寓0号"));

        keyword.setText("没有这样的信息");
        search.findViewById(R.id.iv_search).performClick();
        waitFor(() -> data(rv).isEmpty() && search.findViewById(R.id.noresult_view).isShown() && !rv.isShown());

        // An offline search must hide the list container, and the next search while online must
        // bring it back with a full page.
        offline();
        keyword.setText("整租公寓");
        search.findViewById(R.id.iv_search).performClick();
        waitFor(() -> !search.findViewById(R.id.ll_list).isShown());
        online();
        search.findViewById(R.id.iv_search).performClick();
        waitFor(() -> data(rv).size() == 10 && rv.isShown());
    }

    @Test
    public void posterPageShowsTheirSignatureNameAndOnlyTheirMessages() {
        HuoYunBean u = signIn("13700070011");
        post("EDIT_USER_INFO", "userId", u.getUserId(), "personalizedSignature", "诚信为本");
        publish(u, "海报主的消息", "3");
        // A message by a second user in the same category must not show on the first user's poster
        // page.
        publish(signIn("13700070012"), "别人的消息", "3");
        MainActivity main = main();
        RecyclerView rv = main.findViewById(R.id.rv_message);
        waitFor(() -> contents(rv).contains("海报主的消息"));
        row(rv, "海报主的消息").findViewById(R.id.iv_head_image).performClick();
        Activity page = open(LookPhotoActivity.class);
        RecyclerView list = page.findViewById(R.id.rv_message);
        waitFor(() -> !data(list).isEmpty());
        assertEquals(u.getNickName(), text(page, R.id.title));
        // The signature is shown after the prefix 个性签名：.
        assertTrue(shown(list, "个性签名：诚信为本"));
        assertEquals(Arrays.asList("海报主的消息"), contents(list));
        opensDetail(list, "海报主的消息");
        asksToCall(page, row(list, "海报主的消息"));
    }

    @Test
    public void posterPageWithoutMessagesShowsThemAfterARefresh() {
        HuoYunBean u = signIn("13700070013");
        Activity page = Robolectric.buildActivity(LookPhotoActivity.class, new Intent(app(), LookPhotoActivity.class)
                .putExtra("creator", u.getUserId()).putExtra("name", u.getNickName())).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_message);
        // With no messages yet, the page shows its empty view until a refresh finds the new one.
        waitFor(() -> shown(list, "暂无信息"));
        publish(u, "新来的消息", "3");
        SmartRefreshLayout refresh = page.findViewById(R.id.refresh);
        refresh.autoRefresh();
        until(() -> refresh.getState() == RefreshState.None);
        assertEquals(Arrays.asList("新来的消息"), contents(list));
        assertTrue(row(list, "新来的消息").isShown());
        assertFalse(shown(list, "暂无信息"));
    }

    private static MainActivity main() {
        // setup runs the activity through create, start, resume and becoming visible, so its first
        // loads begin here.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static <T extends Activity> T open(Class<T> type) {
        // The started intent is taken from the queue, so the activity receives the extras the app
        // put on it.
        return Robolectric.buildActivity(type, started(type.getName())).setup().get();
    }

    /** The next started activity with this action or class name, skipping others; null if none. */
    private static Intent started(String what) {
        // Running the looper first lets starts posted by a click reach the queue.
        idle(10);
        // Each getNextStartedActivity call removes the intent, so skipped intents are consumed and
        // later calls see only newer starts.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            // && binds tighter than ||, so an intent matches by its action, or by a component
            // whose class name equals the argument.
            if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    private static void opensDetail(RecyclerView rv, String content) {
        // The id is looked up at the content's index in the same data list that row uses, so it is
        // the tapped message's id.
        String id = data(rv).get(contents(rv).indexOf(content)).getId();
        row(rv, content).performClick();
        assertEquals(id, started(MessageDetailActivity.class.getName()).getStringExtra("articleId"));
    }

    /** Taps the row's phone, grants the permission at the prompt and sees the confirmation. */
    private static void asksToCall(Activity screen, View row) {
        row.findViewById(R.id.iv_phone).performClick();
        // The permission is granted in the shadow application before the prompt is answered, so
        // the app's later check finds it held.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        answer(screen, PackageManager.PERMISSION_GRANTED);
        assertEquals("您确定给13912345678打电话吗?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    /** Answers the call permission prompt (request 102) the screen raised. */
    private static void answer(Activity activity, int result) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Asserting the request code makes sure the call prompt, not some other permission
        // request, is being answered.
        assertEquals(102, request.requestCode);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        idle(10);
    }

    /** A finger pull on the view: down, ten moves by dy in all, up. */
    private static void pull(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        // The gesture starts at the view's centre, in the view's own coordinates.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle(10);
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // asSubclass throws ClassCastException when the named class is not an Activity.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // A missing class becomes an AssertionError, so the test fails without a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private static void tab(MainActivity main, String name) {
        ((View) find(main.findViewById(R.id.mainTabBarView), name).getParent()).performClick();
        idle(10);
    }

    /** A message by u at the backend, with its category and any further form fields. */
    private static void publish(HuoYunBean u, String content, String category, String... fields) {
        // The form is a flat list of alternating names and values. The extra fields follow the
        // same pattern and are appended after the fixed ones.
        List<String> form = new ArrayList<>(Arrays.asList("releaseUserId", u.getUserId(), "content", content,
                "articleCategoryId", category, "contactPhone", "13912345678"));
        form.addAll(Arrays.asList(fields));
        // Publishing must succeed, or the test stops here before any screen is checked.
        assertEquals("success", post("SEND_MESSAGE_URL", form.toArray(new String[0])).getString("status"));
    }

    private static void delete(HuoYunBean u, String id) {
        // The deleting user is passed as JSON inside clientPublicParam.
        assertEquals("success", post("DELETE_FABU_URL", "articleId", id,
                "clientPublicParam", "{\"userId\":\"" + u.getUserId() + "\"}").getString("status"));
    }

    /** Runs the steps against a backend of their own, which holds no other test's messages. */
    private static void onOwnServer(Runnable steps) {
        BackendServer shared = server;
        // The new server replaces the shared field for the length of the steps, and online runs
        // after the swap.
        server = BackendServer.start(0);
        online();
        try {
            steps.run();
        } finally {
            server.stop();
            server = shared;
        }
    }

    /** Idles the main looper with its clock moving (animations, refresh layouts) until the condition holds. */
    private static void until(BooleanSupplier condition) {
        // The condition is checked before each wait, against a 10 second wall-clock limit, and
        // failing it fails the test.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); ) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // Each pass moves the looper clock 50 ms, then sleeps 10 ms of real time so work on
            // other threads can post its results.
            idle(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void idle(long ms) {
        // idleFor moves the paused main looper's clock ahead and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static List<HealthyRegimenList> data(RecyclerView rv) {
        RecyclerView.Adapter<?> adapter = rv.getAdapter();
        // Any adapter other than the two message adapters fails here with a ClassCastException.
        return adapter instanceof MessageAdapter ? ((MessageAdapter) adapter).getmList() : ((HomeMessageAdapter) adapter).getData();
    }

    private static List<String> contents(RecyclerView rv) {
        return data(rv).stream().map(HealthyRegimenList::getSmsContent).collect(Collectors.toList());
    }

    /** The row showing the message with this text, scrolled into view. */
    private static View row(RecyclerView rv, String content) {
        RecyclerView.Adapter<?> adapter = rv.getAdapter();
        // Home feed rows come after its header views, so the header count is added. With one
        // header, message index 0 sits at adapter position 1.
        int position = contents(rv).indexOf(content)
                + (adapter instanceof HomeMessageAdapter ? ((HomeMessageAdapter) adapter).getHeaderLayoutCount() : 0);
        // A view holder exists only for a laid-out position, hence the scroll and the looper run
        // before the lookup.
        rv.scrollToPosition(position);
        idle(10);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View find(View view, String text) {
        // A depth-first search returns the first TextView whose whole text equals the argument, or
        // null.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shown(View parent, String text) {
        View view = find(parent, text);
        // isShown also needs every ancestor to be visible, so a match inside a hidden parent
        // counts as not shown.
        return view != null && view.isShown();
    }

    /** The text of the latest toast (blankj's toasts carry it in their own view). */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns the shadow's own text when there is one, and null when no toast was made.
        if (toast == null || ShadowToast.getTextOfLatestToast() != null) {
            return ShadowToast.getTextOfLatestToast();
        }
        // Otherwise every TextView text in the toast's custom view is joined, in tree order.
        List<String> texts = new ArrayList<>();
        collect(toast.getView(), texts);
        return String.join("", texts);
    }

    private static void collect(View view, List<String> out) {
        // Pre-order: a view's own text is added before its children's.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}

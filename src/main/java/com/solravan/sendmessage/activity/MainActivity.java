/*
 * Hosts the main screen, which is a tab bar bound to a view pager of three fragments, and also
 * runs an update check and one-shot location lookups. onCreate runs initView (pager, fragments,
 * tab listeners and an automatic location lookup when the app-op check allows it), then initData,
 * which posts device and version parameters. If the reply reports an update, storage permission is
 * requested, and the update dialog is shown either at once or from onRequestPermissionsResult once
 * request code 10 is granted. Location requests carry a join key: getLocation stores the fix
 * through MyApplication's shared editor, then uses the same key to pick a fragment action. upBean
 * is filled only by the network callback, so the update dialogs rely on it having arrived first.
 */
package com.solravan.sendmessage.activity;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.AppOpsManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.base.BaseActivity;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.bean.UpDataVersionBean;
import com.solravan.sendmessage.fragment.HomeFragment2;
import com.solravan.sendmessage.fragment.MyFragment;
import com.solravan.sendmessage.fragment.SendFragment;
import com.solravan.sendmessage.fragment.util.FrgManager;
import com.solravan.sendmessage.util.APKVersionCodeUtils;
import com.solravan.sendmessage.util.ClientPublicParamUtil;
import com.solravan.sendmessage.util.DialogUtil;
import com.solravan.sendmessage.util.OnTouchListener;
import com.solravan.sendmessage.util.StringUtils;
import com.solravan.sendmessage.util.ToastUtils;
import com.solravan.sendmessage.util.httpUtil.HYContent;
import com.solravan.sendmessage.util.httpUtil.IModel;
import com.solravan.sendmessage.util.upData.UpdateManager;
import com.solravan.sendmessage.view.bottomView.UpDataBottomDialog;
import com.solravan.sendmessage.view.tableView.FragmentViewPagerAdapter;
import com.solravan.sendmessage.view.tableView.MainScrollViewPager;
import com.solravan.sendmessage.view.tableView.TabBarView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {

    private TabBarView mainTabBarView;
    private FrgManager frgManager;
    private MainScrollViewPager mainViewpager;


    /**
     * Tab indices follow insertion order in initFragmentView: 0 home, 1 send, 2 my. The tab
     * listener's tabIndex == 0 check relies on this order.
     */
    private List<Fragment> frgs = new ArrayList<>();
    private FragmentViewPagerAdapter fragmentPagerAdapter;
    private FragmentManager fm;
    /**
     * Set through setOnHideKeyboardListener and invoked by dispatchTouchEvent for every touch this
     * activity receives.
     */
    private OnTouchListener onHideKeyboardListener;
    private HomeFragment2 homeFragment2;
    private SendFragment sendFragment;
    private static Geocoder geocoder;
    private LocationManager lm;
    private UpDataBottomDialog upDataBottomDialog;
    /**
     * Assigned only in initData's success callback, then read by requestPermission,
     * onRequestPermissionsResult and both update dialogs.
     */
    private UpDataVersionBean upBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initView and initData because they, and the callbacks they register, use
        // mContext for dialogs, toasts and location clients.
        mContext = this;
        setContentView(R.layout.activity_main);
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {
        mainTabBarView = findViewById(R.id.mainTabBarView);
        mainViewpager = findViewById(R.id.mainViewpager);
        mainTabBarView.setViewPager(mainViewpager);

        fm = getSupportFragmentManager();
        frgManager = new FrgManager(this);
        initFragmentView();

        initEvent();

    }

    /**
     * 获取版本信息
     */
    private void initData() {
        // Falls back to an empty string when no user id has been stored, so the request still goes
        // out.
        String userId = MyApplication.mSettings.getString(HYContent.UserId,"");
        Map<String, String> params = new HashMap<>();

        params.put("clientType","Android");
        params.put("userId",userId);
        params.put("equipmentNumber",APKVersionCodeUtils.getDivece(mContext));
        params.put("versionName",APKVersionCodeUtils.getVerName(mContext));
        // Prefixing with an empty string turns the int version code into the String the params map
        // requires.
        params.put("versionCode",""+ClientPublicParamUtil.getVerCode(mContext));
        params.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        // The tag lets OkGo cancel this request by the name "PHONE_UP_VERSION".
        OkGo.<String>post(new HYContent().PHONE_UP_VERSION)
                .tag("PHONE_UP_VERSION")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A code above zero counts as success. The data is serialised back to JSON
                        // and parsed again to turn whatever getData returns into an
                        // UpDataVersionBean.
                        IModel.AjaxResult ajaxResult = new IModel.AjaxResult(response.body(),false);
                        Log.d("user", response.body());
                        if (ajaxResult.getCode()>0){
                            upBean = JSON.parseObject(JSON.toJSONString(ajaxResult.getData()),UpDataVersionBean.class);
                            // Nothing is shown directly here: the storage-permission step runs
                            // first and decides when the dialog appears.
                            if (upBean.isUpdate()){
                                requestPermission();
                            }
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        // A failed request only shows a toast. No retry is made and upBean stays
                        // unset.
                        ToastUtils.show(mContext,R.string.http_error);
                    }
                });
    }


    /**
     * Type 1 is an optional update and type 2 a forced one; any other value shows nothing. For
     * example, isForceUpdate() true gives 2, which leads to showMustUpDialog.
     */
    private void showUpDataDialog(int updateType) {
        switch (updateType){
            case 1:
                showUpDialog();
                break;
            case 2:
                showMustUpDialog();
                break;
        }
    }

    /**
     * The negative button calls finishApp, so the user cannot keep using the app without taking
     * the update.
     */
    private void showMustUpDialog() {
        DialogUtil.showAlertDialog(mContext, "版本更新", "您有新版本请及时更新",new DialogUtil.OnDialogListener<Void>() {

            @Override
            public void onPositiveButtonClick(Void data) {
                goUpDataing(2,upBean);
            }

            @Override
            public void onNegativeButtonClick(Void data) {
                finishApp();
            }
        });
    }

    /**
     * Builds an UpdateManager from the bean's app URL and runs its checkUpdate. versionBean must
     * be non-null because getAppURL is called on it.
     */
    public void goUpDataing(int type,UpDataVersionBean versionBean) {
        /***** 更新版本 *****/
        UpdateManager updateManager = new UpdateManager(mContext, null, versionBean.getAppURL());
        //调用检查更新
        updateManager.checkUpdate();
    }
    /**
     * Cancelling the optional update only closes the dialog, and it is not offered again until
     * initData runs again.
     */
    private void showUpDialog() {
        DialogUtil.showConfirmDialog(mContext, "版本更新", "您有新版本请及时更新",new DialogUtil.OnDialogListener<Void>() {

            @Override
            public void onPositiveButtonClick(Void data) {
                goUpDataing(1,upBean);
            }

            @Override
            public void onNegativeButtonClick(Void data) {
            }
        });
    }

    public void setOnHideKeyboardListener(OnTouchListener onHideKeyboardListener) {
        this.onHideKeyboardListener = onHideKeyboardListener;
    }

    /**
     * The listener fires before the event reaches the view tree, for every event including moves
     * and lifts.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (onHideKeyboardListener != null) {
            onHideKeyboardListener.onTouchClick();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builds the three fragments once, attaches them through FragmentViewPagerAdapter and selects
     * tab 0 in both the pager and the tab bar so the two stay in sync.
     */
    private void initFragmentView() {
        mainTabBarView.setVisibility(View.VISIBLE);
        mainViewpager.setVisibility(View.VISIBLE);
        
        homeFragment2 = new HomeFragment2();
        frgs.add(homeFragment2);

        sendFragment = new SendFragment();
        frgs.add(sendFragment);

        MyFragment myFragment = new MyFragment();
        frgs.add(myFragment);

        fragmentPagerAdapter = new FragmentViewPagerAdapter(fm, mainViewpager, frgs);

        mainViewpager.setAdapter(fragmentPagerAdapter);
        mainTabBarView.setViewPager(mainViewpager);
        mainViewpager.setCurrentItem(0);
        mainTabBarView.selectedTabUI(0);

        try {
            // Only a result equal to MODE_ALLOWED starts the automatic lookup, without a progress
            // dialog. A result of -1 or any other mode skips it, and any exception is logged so
            // that startup continues.
            if (checkOp(this, 2, AppOpsManager.OPSTR_FINE_LOCATION) == AppOpsManagerCompat.MODE_ALLOWED) {
                getLocation("自动定位", false);
            }
        }catch (Exception e){
            LogUtils.e("GGG getLocation error", e);
        }


    }

    /**
     * 获取位置信息是否开启
     * @return true 或 false
     */
    public boolean isLocationEnabled() {
        // Zero matches LOCATION_MODE_OFF, so the starting value would mean "off" if it were ever
        // read unset.
        int locationMode = 0;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // On KitKat and later, any mode other than off (battery saving, sensors only or
                // high accuracy) counts as enabled. A missing setting returns false.
                locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            // Before KitKat the allowed-providers list is read instead. For example "gps,network"
            // gives true, and an empty or null string gives false.
            locationProviders = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    private void initEvent() {
        mainTabBarView.setOnTabClickListener(new TabBarView.OnTabClickListener() {
            @Override
            public boolean onTabClick(View v) {
                // Every tab click calls popAllFrg on the FrgManager before the selection listener
                // runs.
                frgManager.popAllFrg();
                return false;
            }
        });
        // Keeps the pager and tab UI in step. Returning to tab 0 after SendFragment set isSend
        // refreshes home with upData(0), and resetting the flag makes this happen once per send.
        mainTabBarView.setOnTabSelectedListener(tabIndex -> {
            initTabSelect(tabIndex);
            if (tabIndex==0&&sendFragment.isSend){
                homeFragment2.upData(0);
                sendFragment.isSend = false;
            }
            // The broadcast goes out on every selection, carrying the new tab index as "position".
            Intent intent = new Intent("com.huoyun.tabbar.itemclick");
            intent.putExtra("position", tabIndex);
            sendBroadcast(intent);

        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is checked on every resume, so clearing isloginac elsewhere closes this screen
        // the next time it comes to the front.
        if (!MyApplication.mSettings.getBoolean("isloginac",false)){
            finish();
        }
    }

    private void initTabSelect(int tabIndex) {
        mainViewpager.setCurrentItem(tabIndex);
        mainTabBarView.selectedTabUI(tabIndex);
    }

    /**
     * Records whether the Q-and-later request was last granted. onGranted calls getLocation in
     * either case, and onDenied resets the flag to false.
     */
    private boolean isAllow = false;

    public void requestLocationPermission2(String join) {
        // On Android Q and later a SimpleCallback is used, and on earlier versions a FullCallback.
        // In both, a grant starts getLocation with a progress dialog and a denial goes to
        // noPermissionDialog with the same join key.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            PermissionUtils.permission("android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS")
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            if (isAllow){
                                getLocation(join, true);
                            }else {
                                isAllow = true;
                                getLocation(join, true);

                            }
                        }

                        @Override
                        public void onDenied() {
                            isAllow = false;
                            noPermissionDialog(join);
                        }
                    }).request();
        }else {
            PermissionUtils.permission("android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION","android.permission.ACCESS_LOCATION_EXTRA_COMMANDS")
                    .callback(new PermissionUtils.FullCallback() {
                        @Override
                        public void onGranted(List<String> granted) {
                            getLocation(join, true);

                        }

                        @Override
                        public void onDenied(List<String> deniedForever, List<String> denied) {
                            noPermissionDialog(join);
                        }
                    }).request();
        }

    }

    private void noPermissionDialog(String join) {

        // For the "首页_同城信息" key, home's updateAllData runs before the prompt, so that screen still
        // loads without a location.
        switch (join){
            case "首页_同城信息":
                homeFragment2.updateAllData();
                break;
            default:
                break;
        }
        // Tapping outside cannot dismiss the popup, so a button must be chosen. Confirm opens the
        // app's system settings page, and cancel does nothing.
        new XPopup.Builder(mContext)
                .dismissOnTouchOutside(false)
                .asConfirm("应用获取位置权限", "友来直信需要使用您的位置信息，以便于为您提供更加精准和优质的服务。", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        PermissionUtils.launchAppDetailsSettings();
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                })
                .show();
    }

    /**
     * First tries AppOpsManager.checkOp(int, int, String) by reflection, using the calling uid. If
     * that throws, Android M and later fall back to AppOpsManagerCompat.noteOp with the string op
     * and the app's own uid. It returns -1 before KitKat, or when reflection fails below M.
     */
    public static int checkOp( Context context, int op,String opString) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.KITKAT) {
            Object appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE);
            Class appOpsClass = appOpsManager.getClass();
            try {
                Class[] paramTypes = new Class[3];
                paramTypes[0] = int.class;
                paramTypes[1] = int.class;
                paramTypes[2] = String.class;
                Method checkOpMethod = appOpsClass.getDeclaredMethod("checkOp", paramTypes);
                // The boxed Integer result is unboxed to the mode value the caller compares
                // against MODE_ALLOWED.
                return (Integer) checkOpMethod.invoke(appOpsManager, op, Binder.getCallingUid(), context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            int mode = -1;
            if (version >= Build.VERSION_CODES.M) {
                // 反射失败时改用noteOp
                mode = AppOpsManagerCompat.noteOp(context, opString, context.getApplicationInfo().uid,context.getPackageName());
            }
            return mode;
        } else {
            return -1;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 123 is only logged here.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            LogUtils.d("GGG onActivityResult 123");
        }
        // 101 is the request code getLocation uses to launch DingWeiActivity. Only result code 90
        // with an "address" extra is handed to sendFragment.
        if (requestCode==101&&resultCode==90&&data!=null&&data.hasExtra("address")){
            sendFragment.updateLocation(data);
        }
    }

    /**
     * join selects what happens after a successful fix, and showProgress controls whether a
     * progress dialog covers the wait. Every exit path from the callback hides the dialog if one
     * was shown.
     */
    private void getLocation(String join, boolean showProgress) {
        LogUtils.d("GGG getLocation join: "+join);
        if (showProgress) {
            DialogUtil.showProgress(this);
        }
        AMapLocationClient locationClient; //声明AMapLocationClient类对象
        // A new client is created on each call, configured for a single fix and destroyed once
        // it has answered.
        locationClient = new AMapLocationClient(mContext);
        locationClient.setLocationListener(aMapLocation -> {
            // The client is destroyed as soon as the first answer arrives, whether or not that
            // answer succeeded.
            locationClient.onDestroy();
            // A failed fix (non-zero error code) keeps the last stored location.
            if (aMapLocation.getErrorCode() != 0) {
                if (showProgress) {
                    DialogUtil.hideProgress();
                }
                return;
            }

            // The whole location object is stored as JSON alongside the individual fields.
            String locationJson = JSONObject.toJSONString(aMapLocation);
            // Concatenating with an empty string turns a null city into the text "null" rather
            // than storing a null.
            MyApplication.editor.putString("city", aMapLocation.getCity()+"");
            MyApplication.editor.putString("city_code", aMapLocation.getCityCode());
            MyApplication.editor.putString("ad_code", aMapLocation.getAdCode());
            MyApplication.editor.putString(HYContent.Latitude,""+aMapLocation.getLatitude());
            MyApplication.editor.putString(HYContent.Longitude, ""+aMapLocation.getLongitude());
            // The display text joins city and district with two spaces, for example "City
            // District".
            MyApplication.editor.putString("location",aMapLocation.getCity()+"  "+aMapLocation.getDistrict());
            MyApplication.editor.putString("la_lo_location",aMapLocation.getLatitude()+","+aMapLocation.getLongitude());
            MyApplication.editor.putString("location_json_str",locationJson);
            MyApplication.editor.putString(HYContent.SCOPE,"city");
            // commit writes synchronously, so the stored fields are in place before the fragment
            // actions below read them.
            MyApplication.editor.commit();

            // The stored values update even when the city is empty, but the join action only runs
            // when a city name came back.
            if (!StringUtils.isEmpty(aMapLocation.getCity())) {
                switch (join) {
                    case "自动定位":
                        homeFragment2.setLocationCity(""+aMapLocation.getCity());
                        homeFragment2.refreshData();
                        break;
                    case "发布_定位":
                        // DingWeiActivity's result returns through onActivityResult under request
                        // code 101.
                        startActivityForResult(new Intent(mContext, DingWeiActivity.class),101);
                        break;
                    case "首页_读取城市":
                        homeFragment2.openSelectCity();
                        break;
                    case "首页_同城信息":
                        homeFragment2.updateCityData();
                        break;
                    default:
                        break;
                }
            }
            if (showProgress) {
                DialogUtil.hideProgress();
            }

        });//设置定位回调监听函数
        // High accuracy with address lookup enabled provides the city, district and codes stored
        // above. Mock locations are refused.
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        locationOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        locationOption.setOnceLocation(true);//设置是否单次定位
        locationOption.setWifiActiveScan(true);//设置是否开启wifi扫描
        locationOption.setMockEnable(false);//设置是否使用模拟位置
        locationOption.setInterval(2000);//设置定位间隔
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();

    }


    /**
     * Only WRITE_EXTERNAL_STORAGE is checked, but READ and WRITE are requested together under code
     * 10, whose result is handled in onRequestPermissionsResult.
     */
    private void requestPermission() {
        //申请的权限
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //申请READ和WRITE权限
            String[] permissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            //启动权限申请
            ActivityCompat.requestPermissions(((BaseActivity) mContext), permissions, 10);
        }else {
            // A forced update shows the dialog whose cancel button calls finishApp. A normal
            // update's cancel only closes the dialog.
            showUpDataDialog(upBean.isForceUpdate()?2:1);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Each permission result, including code 10, reaches this override, which also relays it
        // to the fragments.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FragmentManager fragmentManager = getSupportFragmentManager();

        // 获取到所有的Fragment
        List<Fragment> fragments = fragmentManager.getFragments();

        // Returns early when the fragment list is null.
        if (fragments == null) {
            return;
        }
        // For code 10, a single denial shows a toast and returns before the fragment loop. The
        // update dialog appears only when every requested permission was granted.
        if (requestCode==10) {
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    //这里做出申请失败的操作
                    Toast.makeText(this, "请同意权限后重试", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            //申请成功之后的操作
            showUpDataDialog(upBean.isForceUpdate()?2:1);
        }

        // 通过遍历，将回调分发给每个Fragment
        for (Fragment fragment : fragments) {
            // Null entries in the fragment list are skipped, and every other fragment receives the
            // result unchanged.
            if (fragment == null) {
                continue;
            }
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }


}

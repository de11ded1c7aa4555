/*
 * Lets the user pick an address on a map and hands it back to the screen that opened it. On start
 * it centres the map on coordinates saved in settings or, when none are stored, takes one AMap
 * location fix; both paths reverse-geocode the point, place the pin marker and run a POI search
 * around it. Each finished camera move repeats the reverse geocode and the POI search at the new
 * centre, and the fields latLng, keyword, addressName and adCode carry that state between the
 * callbacks. POI results fill the list with the first row selected, tapping a row moves the
 * selection and the camera, and the confirm button returns the selected row.
 */
package com.solravan.sendmessage.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.nostra13.universalimageloader.utils.L;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.adapter.AddressAdapter;
import com.solravan.sendmessage.base.BaseActivity;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.bean.LocationInfo;
import com.solravan.sendmessage.util.DialogUtil;
import com.solravan.sendmessage.util.ObjectUtils;
import com.solravan.sendmessage.util.PermissionUtils;
import com.solravan.sendmessage.util.StringUtils;
import com.solravan.sendmessage.util.ToastUtils;
import com.solravan.sendmessage.util.httpUtil.HYContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for map clicks, marker clicks, map loading, the location source, POI
 * search, geocoding and camera movement, so all results come back to the methods below.
 */
public class DingWeiActivity extends BaseActivity implements AMap.OnMarkerClickListener,
        AMap.OnMapLoadedListener, AMap.OnMapClickListener, LocationSource,PoiSearch.OnPoiSearchListener,GeocodeSearch.OnGeocodeSearchListener,AMap.OnCameraChangeListener {
    /**
     * Created only by setLocation, so it stays null when the saved-point path is taken; deactivate
     * and onDestroy check for null before stopping it.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    RelativeLayout bottomSheet;

    private AMap mAMap;
    private MapView mMapView;
    private ArrayList<LocationInfo> mList;
    private ListView mListView;
    private AddressAdapter mAdapter;
    private BottomSheetBehavior mBehavior;
    private String deepType = "";
    /**
     * Comma-joined coordinate pair of the latest point, written on startup, on a fix and on each
     * finished camera move.
     */
    private String latlugStr;
    /**
     * Updated by a row tap, by a location fix and by each successful reverse geocode, whichever
     * came last.
     */
    private String adCode = "";
    private String addressName;
    private String city;
    /**
     * Search text for doSearchQuery, kept in step with the search box by the text watcher and
     * overwritten with addressName on startup and on a location fix.
     */
    private String keyword;
    /**
     * Point the searches are centred on; null until a saved point, a fix or a camera move sets it.
     */
    private LatLng latLng;
    private PoiSearch.Query query;
    private List<PoiItem> poiItemList = new ArrayList<>();
    /**
     * The single pin on the map; setMarket removes the previous one before adding a new one, so at
     * most one exists.
     */
    private Marker mGPSMarker;
    private LocationSource.OnLocationChangedListener mListener;
    private MarkerOptions markOptions;
    private PoiSearch poiSearch;
    private GeocodeSearch geocoderSearch;
    private PoiItem poiItem = null;
    Button ivReturn;
    private EditText et_search;
    private TextView tvSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dina_wei);
        mContext = this;
        ButterKnife.bind(this);

        tvSearch = this.findViewById(R.id.tv_search);
        // Unlike the keyboard search action, the button runs the search even when keyword is
        // empty.
        tvSearch.setOnClickListener(view -> {
            ObjectUtils.hideKeyboard(et_search);
            doSearchQuery("1");
        });
        initMap(savedInstanceState);
        checkLocation(0);
    }

    /**
     * Handles the return and confirm buttons; confirm needs a selected row in mList, which is
     * filled only by onPoiSearched.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.btn_ok: {
                Intent intent = new Intent();
                LocationInfo info = null;
                // Takes the last selected row; a row tap clears every other selection first, so
                // normally only one row is selected.
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).isSelect())
                        info = mList.get(i);
                }
                // An empty list or a list with no selection shows a toast and keeps the screen
                // open.
                if (info == null) {
                    ToastUtils.show(mContext, "请先选择地址后重试！");
                    return;
                }
                // With province P, city C and district D, allAddress is "PCD", so a title T gives
                // "PCDT".
                String address = info.getAllAddress() + info.getTitle();
                intent.putExtra("address", address);
                // Longitude comes first, then latitude.
                intent.putExtra("latlugStr", info.getLonTitude() + "," + info.getLatitude());
                intent.putExtra("adCode", info.getAdCode());
                intent.putExtra("qu", info.getQu());
                // The caller receives result code 90 together with the address, coordinates,
                // adCode and district extras.
                setResult(90, intent);
                finish();
            }
            break;
        }
    }

    /**
     * Wires the search box, the result list and the map listeners and style, then picks the
     * startup path from the saved coordinates.
     */
    private void initMap(Bundle savedInstanceState) {
        ivReturn = this.findViewById(R.id.iv_return);
        et_search = this.findViewById(R.id.et_search);
        et_search.setOnEditorActionListener((v, actionId, event) -> {
            // Only the IME search action is handled. An empty keyword returns false so the
            // keyboard keeps its default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                ObjectUtils.hideKeyboard(et_search);
                // keyword is kept by the text watcher below, so text made only of spaces counts as
                // empty here.
                if (StringUtils.isEmpty(keyword))
                    return false;
                doSearchQuery("1");
                return true;
            }
            return false;
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank text is stored as "" so the keyboard search path above refuses to search
                // with it.
                if (s == null || StringUtils.isBlank(s.toString())) {
                    keyword = "";
                } else {
                    keyword = s.toString();
                }
            }
        });

        mList = new ArrayList<>();
        mListView = this.findViewById(R.id.listView);
        mAdapter = new AddressAdapter(mContext, mList);
        mListView.setAdapter(mAdapter);

        // The camera animation started here ends in onCameraChangeFinish, which reverse-geocodes
        // the tapped place and reloads the list around it.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).isSelect())
                    mList.get(i).setSelect(false);
            }
            mList.get(position).setSelect(true);
            mAdapter.setList(mList);
            mAdapter.notifyDataSetChanged();

            LatLng latLng = new LatLng(mList.get(position).getLatitude(),
                    mList.get(position).getLonTitude());
            adCode = mList.get(position).getAdCode();
            // Zoom level 14, animated over 1000 ms, with no completion callback.
            mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14), 1000, null);
        });
        //显示地图
        mMapView = findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        // A failure to build the geocoder is only printed; the listener is attached to it further
        // down.
        try {
            geocoderSearch = new GeocodeSearch(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mAMap = mMapView.getMap();
        mAMap.setOnMapLoadedListener(this);
        mAMap.setOnMarkerClickListener(this);
        mAMap.setOnMapClickListener(this);
        mAMap.setLocationSource(this);
        mAMap.setOnCameraChangeListener(this);// 对amap添加移动地图事件监听器
        geocoderSearch.setOnGeocodeSearchListener(this);

        // Custom location icon, a translucent blue accuracy fill (alpha 100 of 255) with no
        // outline, and the location dot itself hidden.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.navi_map_gps_locked));
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
        myLocationStyle.strokeWidth(0);
        myLocationStyle.anchor(0.5f, 0.7f);
        myLocationStyle.showMyLocation(false);
        mAMap.setMyLocationStyle(myLocationStyle);
        CircleOptions centerCircle = new CircleOptions();
        centerCircle.radius(20);
        mAMap.addCircle(centerCircle);

        UiSettings uiSettings = mAMap.getUiSettings();
        // The built-in locate button is hidden; all pan and zoom gestures stay enabled.
        uiSettings.setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示
        uiSettings.setZoomGesturesEnabled(true);//设置地图的缩放手势是否可用
        uiSettings.setScrollGesturesEnabled(true);//设置地图的滑动手势是否可用
        uiSettings.setAllGesturesEnabled(true);//设置地图的所有手势是否可用

        // Saved coordinates are stored as strings; a missing or unparsable value leaves the
        // matching double at 0.0.
        String lat = MyApplication.mSettings.getString(HYContent.Latitude, "");
        String lon = MyApplication.mSettings.getString(HYContent.Longitude, "");
        addressName = MyApplication.mSettings.getString("address", "");
        city = MyApplication.mSettings.getString("city", "");
        double latitude = 0.00;
        double longitude = 0.00;
        try {
            latitude = Double.parseDouble(lat);
            longitude = Double.parseDouble(lon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A longitude of 0.0 is read as "no saved point": on Android M and later a location fix
        // starts only after the permission request answers, earlier versions start it at once.
        if (longitude == 0.00) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionUtils permissionUtils = new PermissionUtils(this, mContext);
                permissionUtils.requestMultiPermissions(type -> setLocation());
            } else {
                setLocation();
            }
        } else {

            //设置地图中心点为用户当前位置，并显示该点的市中心位置
            latLng = new LatLng(latitude, longitude);
            // Saved-point path: pin, reverse geocode, camera at zoom 14, then a POI search with
            // the saved address as keyword; no live fix is taken here.
            setMarket(latLng, city, addressName);
            // On this path the pair is written longitude first.
            latlugStr = lon + "," + lat;
            //逆地理编码，求出当前地点的地址信息
            getAddressByLatlng(latitude, longitude);
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
            //查询POI
            keyword = addressName;
            doSearchQuery("4");
            mAMap.setMyLocationEnabled(false);
        }
    }

    //检查位置信息
    private void checkLocation(int type) {
        // 判断是否开启了GPS功能
        boolean isOpen = ((LocationManager) getSystemService(
                Context.LOCATION_SERVICE))
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        // With the GPS provider off a dialog is shown whose positive button opens the location
        // settings under request code 123 and whose negative button does nothing. With GPS on,
        // only type 1 (the return from settings) starts a fix; type 0 from onCreate does nothing
        // because initMap has already chosen a startup path.
        if (!isOpen) {
            DialogUtil.showTextDialog(mContext, "请打开GPS", "打开GPS更好的体验应用哦", false, new DialogUtil.OnDialogListener<Void>() {
                @Override
                public void onPositiveButtonClick(Void data) {
                    Intent intent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 123);
                }

                @Override
                public void onNegativeButtonClick(Void data) {

                }
            });
        } else {
            if (type == 1) {
                setLocation();
            }
        }
    }

    /**
     * 处理从GPS设置页面返回的信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 matches the settings request above; rechecking with type 1 starts a fix if GPS is
        // now on.
        if (requestCode == 123) {
            //再次检查GPS开启状态
            checkLocation(1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission answer, granted or not, starts a location fix.
        setLocation();
    }

    //设置高德定位
    private void setLocation() {
        // Each call builds a new client and replaces the field, so only the last client is stopped
        // by deactivate or onDestroy.
        mLocationClient = new AMapLocationClient(mContext);
        //设置定位监听
        mLocationClient.setLocationListener(aMapLocation -> {
            // A failed fix (non-zero error code) leaves the map, the stored point and the list as
            // they are.
            if (aMapLocation.getErrorCode() != 0) {
                return;
            }
            double latitude = aMapLocation.getLatitude();
            double longitude = aMapLocation.getLongitude();
            //设置地图中心点为用户当前位置，并显示该点的市中心位置
            latLng = new LatLng(latitude, longitude);
            // addressName still holds the saved address here, because the reverse geocode below
            // answers asynchronously.
            keyword = addressName;
            setMarket(latLng, city, addressName);
            // Saving the fix makes the next visit take the saved-point path in initMap; commit
            // writes synchronously.
            MyApplication.editor.putString(HYContent.Latitude, latitude + "");
            MyApplication.editor.putString(HYContent.Longitude, longitude + "");
            MyApplication.editor.commit();
            // Here the pair is written latitude first.
            latlugStr = aMapLocation.getLatitude() + "," + aMapLocation.getLongitude();
            adCode = aMapLocation.getAdCode();
            //逆地理编码，求出当前地点的地址信息
            getAddressByLatlng(latitude, longitude);
            mAMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            //查询POI
            doSearchQuery("2");
            mAMap.setMyLocationEnabled(true);
        });
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        // High-accuracy, one-shot mode with address lookup and Wi-Fi scanning; mock locations are
        // refused, and the 2000 ms interval is set alongside the one-shot mode.
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置返回地址信息
        locationOption.setNeedAddress(true);
        //设置只定位一次
        locationOption.setOnceLocation(true);
        //设置是否开启wifi扫描
        locationOption.setWifiActiveScan(true);
        //设置是否使用模拟位置
        locationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        locationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(locationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    //POI搜索数据回调
    @Override
    public void onPoiSearched(PoiResult poiResult, int resultCode) {
        poiResult.getQuery();
        // Code 1000 is the success branch; 27 and 32 are logged under the network and key tags,
        // and any other code is logged as is.
        if (resultCode == 1000) {
            if (poiResult.getQuery() != null) {
                ArrayList<PoiItem> poiItemList = poiResult.getPois();
                // Only a non-empty result replaces the list, so an empty search keeps the previous
                // rows and their selection.
                if (poiItemList != null && poiItemList.size() > 0) {
                    mList.clear();
                    for (int i = 0; i < poiItemList.size(); i++) {
                        PoiItem poiItem = poiItemList.get(i);
                        String address = poiItem.getSnippet();
                        LocationInfo info = new LocationInfo();
                        // The first result is preselected, so confirming right away returns the
                        // nearest match.
                        info.setSelect(i == 0);
                        info.setTitle(poiItem.getTitle());
                        info.setAddress(address);
                        info.setAdCode(poiItem.getAdCode());
                        LatLonPoint latLonPoint = poiItem.getLatLonPoint();
                        info.setLatitude(latLonPoint.getLatitude());
                        info.setLonTitude(latLonPoint.getLongitude());
                        info.setAllAddress(poiItem.getProvinceName() + poiItem.getCityName() + poiItem.getAdName());
                        // District text is city plus district name; for city C and district D it
                        // is "CD".
                        info.setQu(poiItem.getCityName() + poiItem.getAdName());
                        mList.add(info);
                    }
                    mAdapter.setList(mList);
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else if (resultCode == 27) {
            Log.e("dingweiActivity", "error_network");
        } else if (resultCode == 32) {
            Log.e("dingweiActivity", "error_key");
        } else {
            Log.e("dingweiActivity", "error_other：" + resultCode);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    //************************************************高德定位相关回调************************************
    //地图加载完成
    @Override
    public void onMapLoaded() {
    }

    //激活定位
    @Override
    public void activate(OnLocationChangedListener listener) {

    }

    //停止定位
    @Override
    public void deactivate() {
        // Clears the listener and stops and destroys the client when the map turns the location
        // layer off.
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
    }

    //地图点击
    @Override
    public void onMapClick(LatLng latLng) {
    }

    //标记被点击
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Toggles the info window on each tap; returning false leaves the click unconsumed.
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
        } else {
            marker.showInfoWindow();
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //实现地图生命周期管理
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location client is stopped and released before the map view is destroyed.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        //实现地图生命周期管理
        mMapView.onDestroy();
    }

    //在地图上设置一个Market
    private void setMarket(LatLng latLng, String title, String snippet) {
        // Replaces the pin: removes the old marker, adds a new draggable one with the pin icon,
        // then sets its position, title and snippet.
        if (mGPSMarker != null)
            mGPSMarker.remove();
        // Horizontal pixel is half the screen width; vertical pixel is half of 289 dp in pixels,
        // minus 20, plus 67, with integer division, so a dip2px result of 600 gives 300 - 20 + 67
        // = 347.
        int pinX = this.getWindowManager().getDefaultDisplay().getWidth() / 2;
        int pinY =
                StringUtils.dip2px(mContext, 289) / 2 - 20 + 67;
        markOptions = new MarkerOptions();
        markOptions.draggable(true);//设置Marker可拖动
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.dingwei_ba));
        ArrayList<BitmapDescriptor> list = new ArrayList<>();
        list.add(bitmapDescriptor);
        //设置Marker悬浮显示的图标
        markOptions.icons(list);
        markOptions.anchor(0.5f, 0.7f);
        mGPSMarker = mAMap.addMarker(markOptions);// 添加定位图标
        // 将大头针的坐标点指向地图中的一个位置
        mGPSMarker.setPosition(latLng);
        // 设置大头针的显示内容
        mGPSMarker.setTitle(title);
        mGPSMarker.setSnippet(snippet);
        // Setting the position in screen pixels after setPosition keeps the pin at that spot on
        // screen while the map moves under it.
        mGPSMarker.setPositionByPixels(pinX, pinY);
        mMapView.invalidate();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    /**
     * Runs after every finished pan, zoom or animation, including the ones started by a row tap
     * and by the location fix.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        //定义 Maker 坐标点
        latLng = cameraPosition.target;
        double lat = latLng.latitude;
        double lng = latLng.longitude;
        Log.e("latitude", lat + "");
        Log.e("longitude", lng + "");
        // The reverse geocode and the POI search both use this new centre; the search keeps the
        // current keyword.
        getAddressByLatlng(latLng);
        latlugStr = lat + "," + lng;
        //查询POI
        doSearchQuery("3");
    }

    /**
     * 响应逆地理编码
     */
    private void getAddressByLatlng(LatLng latLng) {
        //要去查询的地址信息
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        //查询范围500 坐标系为火星坐标系
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }
    /**
     * 响应逆地理编码
     */
    private void getAddressByLatlng(final double lat, double lng) {
        //要去查询的地址信息
        LatLonPoint latLonPoint = new LatLonPoint(lat, lng);
        //查询范围500 坐标系为火星坐标系
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, GeocodeSearch.AMAP);
        // Both overloads send the same query: a 500 m radius around the point in the AMap
        // coordinate system, answered asynchronously in onRegeocodeSearched.
        geocoderSearch.getFromLocationAsyn(query);
    }


    //逆地理编码的回调
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
        // Only code 1000 with a formatted address updates addressName and adCode and rebuilds the
        // pin at the current latLng under the title "城市"; any other result is ignored.
        if (resultCode == 1000) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                regeocodeResult.getRegeocodeAddress().getBusinessAreas();
                addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                adCode = regeocodeResult.getRegeocodeAddress().getAdCode();
                L.e("逆地理编码回调  得到的地址：" + addressName);
                regeocodeResult.getRegeocodeAddress().getPois();
                setMarket(latLng, "城市", addressName);
            }
        }
    }

    //地理编码回调
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {
        geocodeResult.getGeocodeAddressList();
    }

    /**
     * Builds a country-wide keyword query with no type filter, asking for full details and the
     * first page of 50 results, then bounds it around the current centre.
     */
    protected void doSearchQuery(String deepType) {
        query = new PoiSearch.Query(keyword, "", "");//第一个参数表示搜索字符串，第二个参数表示POI搜索类型，第三个参数表示POI搜索区域（空字符串代表全国）
        query.setExtensions("all");
        query.setPageSize(50);
        query.setPageNum(0);
        // 中心点

        // Before the first fix or camera move there is no latLng; the map's own centre is used.
        LatLng centre = latLng != null ? latLng : mAMap.getCameraPosition().target;
        LatLonPoint lp = new LatLonPoint(centre.latitude, centre.longitude);
        try {
            poiSearch = new PoiSearch(this, query);
        } catch (Exception e) {
            e.printStackTrace();
        }
        poiSearch.setOnPoiSearchListener(this);
        // Every search is bounded: 3,000,000 m (3000 km) around lp, with results sorted by distance,
        // so after the map moves to a tapped place that place comes first and stays selected.
        poiSearch.setBound(new PoiSearch.SearchBound(lp, 3000000,true));
        poiSearch.searchPOIAsyn();
    }
}

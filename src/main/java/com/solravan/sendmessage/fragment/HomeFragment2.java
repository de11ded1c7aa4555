/*
 * Runs the home feed: a pull-to-refresh list of posts whose adapter header holds a banner with a
 * scope spinner, a five-column menu and, after an empty refresh, an empty view. initData, started
 * from initView, makes the first request, which adds the headers and first posts and saves app
 * settings. refreshData then serves refresh and load-more from page, refreshType, mScope,
 * finalSelectCode and the stored location. The spinner's first entry, updateCityData, upData and
 * HomeEvent reload by calling autoRefresh, which fires the refresh listener. Header order matters,
 * since the empty view is removed as the last header child.
 */
package com.solravan.sendmessage.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.activity.HtmlWebViewActivity;
import com.solravan.sendmessage.activity.LookPhotoActivity;
import com.solravan.sendmessage.activity.MainActivity;
import com.solravan.sendmessage.activity.MessageDetailActivity;
import com.solravan.sendmessage.activity.MoreMessageActivity;
import com.solravan.sendmessage.activity.SearchActivity;
import com.solravan.sendmessage.adapter.HomeBannerAdapter;
import com.solravan.sendmessage.adapter.HomeMenuAdapter;
import com.solravan.sendmessage.adapter.HomeMessageAdapter;
import com.solravan.sendmessage.base.BaseActivity;
import com.solravan.sendmessage.base.BaseFragment;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.bean.AppParameterConfiguration;
import com.solravan.sendmessage.bean.BannerBean;
import com.solravan.sendmessage.bean.CarouselFigureList;
import com.solravan.sendmessage.bean.HeadBean;
import com.solravan.sendmessage.bean.HealthyRegimenList;
import com.solravan.sendmessage.bean.JiuGongGeBean;
import com.solravan.sendmessage.event.HomeEvent;
import com.solravan.sendmessage.util.ClientPublicParamUtil;
import com.solravan.sendmessage.util.DialogUtil;
import com.solravan.sendmessage.util.HomeItemDecoration;
import com.solravan.sendmessage.util.ObjectUtil;
import com.solravan.sendmessage.util.StringUtils;
import com.solravan.sendmessage.util.httpUtil.HYContent;
import com.solravan.sendmessage.util.httpUtil.IModel;
import com.solravan.sendmessage.view.bottomView.BottomSelectCityDialog;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment2 extends BaseFragment {

    /**
     * Values of refreshType; the response handler uses them to pick which indicator to finish and
     * whether rows replace or append.
     */
    private static final int TYPE_REFRESH = 100;
    private static final int TYPE_LOAD_MORE = 200;
    private TextView tvLocation;
    private SmartRefreshLayout mRefreshLayout;
    private HomeMessageAdapter mAdapter;
    private int refreshType = TYPE_REFRESH; // 刷新类型
    private RecyclerView mRecyclerView;
    /**
     * The adapter is built with this same list object, and click handlers index it by data
     * position, so rows are changed in place and then the adapter is notified.
     */
    private List<HealthyRegimenList> mMessageList = new ArrayList<>();
    /**
     * The page starts at 1 and is reset to 1 on refresh. Load-more raises it before the request,
     * and an empty or failed result lowers it again.
     */
    private int page = 1;

    /**
     * Administrative level sent with every list request; starts as "cn" and is replaced by the
     * scope the city dialog returns.
     */
    private String mScope = "cn";
    private Spinner sp;
    private String userId;
    private String longitude; // 经度
    private String latitude; // 纬度
    /**
     * Area code sent as the user's selected position: the spinner's first entry resets it to "cn",
     * and the city dialog and updateCityData set it to a chosen code.
     */
    private String finalSelectCode = "cn"; // 默认全国
    /**
     * True while the empty view is the last header child, after the banner and the menu (or the
     * only one when the first load brought no headers).
     */
    private boolean hasEmptyView = false;
    /**
     * Written by the city dialog and copied into finalSelectCode by updateCityData.
     */
    private String mSelect = ""; // 选择的城市编码
    /**
     * While true, the next onItemSelected call is ignored instead of reloading; the spinner's
     * initial selection callback is the one it is meant to absorb.
     */
    private boolean isFirst = true;
    /**
     * Kept in a field because the call may go through the permission flow and be placed later,
     * from onRequestPermissionsResult.
     */
    private String callPhone;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so HomeEvent posts reach EventMessage for the
        // fragment's whole lifetime.
        EventBus.getDefault().register(this);
        // Read once per fragment instance; an absent value yields an empty string.
        userId = MyApplication.mSettings.getString(HYContent.UserId, "");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_fragment_2, null); // 填充

        // initView starts the first request, whose callback uses mAdapter; initRV creates the
        // adapter in this same main-thread pass, before that callback can be delivered.
        initView(rootView);
        initRefresh(rootView);
        initRV(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    private void initView(View rootView) {
        TextView searchText = rootView.findViewById(R.id.tv_search_1);
        ImageView searchIV = rootView.findViewById(R.id.iv_search);
        searchText.setOnClickListener(v -> {
            gotoSearch();
        });
        searchIV.setOnClickListener(v -> {
            gotoSearch();
        });
        tvLocation = rootView.findViewById(R.id.tv_title);
        LinearLayout ll_weizhi = rootView.findViewById(R.id.ll_weizhi);
        // Location permission and the city lookup are handled by MainActivity; the tag string
        // tells it where the request came from.
        ll_weizhi.setOnClickListener(v -> {
            ((MainActivity) getActivity()).requestLocationPermission2("首页_读取城市");
        });
        initData();
    }


    // 初始化刷新
    private void initRefresh(View rootView) {
        mRefreshLayout = rootView.findViewById(R.id.refresh);
        // requireNonNull throws if the fragment is not attached to a context at this point.
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(Objects.requireNonNull(getContext())));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(Objects.requireNonNull(getContext())));
        // A pull resets paging, so the response replaces the list instead of appending.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            refreshType = TYPE_REFRESH;
            page = 1;
            refreshData();
        });
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            refreshType = TYPE_LOAD_MORE;
            // Advanced before the request; it is stepped back when the page comes back empty or the
            // request fails.
            page++;
            refreshData();
        });
    }

    // 初始化Message RecyclerView
    private void initRV(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.rv_message);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Gap between rows, in pixels converted from 10dp.
        mRecyclerView.addItemDecoration(new HomeItemDecoration(ConvertUtils.dp2px(10)));

        // 初始化适配器
        mAdapter = new HomeMessageAdapter(R.layout.message_item2, mMessageList);
        // Only these three child views report to the child click listener below.
        mAdapter.addChildClickViewIds(R.id.tv_show_more, R.id.iv_phone,R.id.iv_head_image);
        // Positions here are data positions into mMessageList, not adapter positions.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent = new Intent(getContext(), MessageDetailActivity.class);
            String contactInformationId = mMessageList.get(position).getId();
            String creator = mMessageList.get(position).getReleaseUserId();
            intent.putExtra("articleId", contactInformationId);
            intent.putExtra("creator", creator);
            startActivity(intent);
        });

        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.tv_show_more:
                    boolean show = mMessageList.get(position).isShow();
                    mMessageList.get(position).setShow(!show);
                    // All header views sit in one header layout at adapter position 0, so data
                    // position p is adapter item p+1; tapping show-more on the third post (p=2)
                    // refreshes item 3.
                    mAdapter.notifyItemChanged(position + 1);
                    break;
                case R.id.iv_phone:
                    callPhone = mMessageList.get(position).getContactPhone();
                    // The request code 102 matches onRequestPermissionsResult, which calls goCall
                    // once the user answers the permission prompt.
                    if (ObjectUtil.checkReadPermission((BaseActivity) getContext(), Manifest.permission.CALL_PHONE, 102))
                        goCall();
                    break;
                case R.id.iv_head_image:
                    Intent intent = new Intent(getContext(), LookPhotoActivity.class);
                    // The photo screen receives the poster's image, signature, id and nickname
                    // from the tapped row.
                    intent.putExtra("url", mMessageList.get(position).getReleaseUserHeadPortrait());
                    intent.putExtra("qm", mMessageList.get(position).getPersonalizedSignature());
                    intent.putExtra("creator", mMessageList.get(position).getReleaseUserId());
                    intent.putExtra("name", mMessageList.get(position).getReleaseUsernick());
                    startActivity(intent);
                    break;
            }
        });
        mRecyclerView.setAdapter(mAdapter); // 设置适配器

    }

    /**
     * Builds the first header view, inflated against the list without attaching so it gets
     * RecyclerView layout params. With a null carousel list it returns the bare layout with no
     * spinner or banner, and sp stays null.
     */
    private View getBannerView(List<CarouselFigureList> carouselFigureList) {
        View view = getLayoutInflater().inflate(R.layout.item_home_banner, mRecyclerView, false);
        if (carouselFigureList == null) return view;

        LinearLayout ll_more = view.findViewById(R.id.ll_more_tongcheng);
        ll_more.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MoreMessageActivity.class);
            intent.putExtra("source", "my");
            startActivity(intent);
        });

        // Sets sp; later code that reaches the spinner depends on this having run.
        initSpinner(view);

        // 设置 banner
        Banner banner = view.findViewById(R.id.banner_normal);
        banner
                .setAdapter(new HomeBannerAdapter(requireActivity(), carouselFigureList))
                .setIndicator(new CircleIndicator(getContext()))
                .setOnBannerListener((data, position) -> {
                    // The clicked slide's index picks its id, whose content requestBanner fetches
                    // and opens.
                    requestBanner(carouselFigureList.get(position).getId());
                })
                .start();
        return view;
    }

    private void initSpinner(View view) {
        // Index 0 means all areas ("cn"); index 1 means same city, which is resolved through
        // MainActivity.
        String[] data = new String[]{"全部信息", "同城信息"};
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(requireActivity(), R.layout.item_select, data);
        // 设置样式
        arrayAdapter.setDropDownViewResource(R.layout.item_dropdown);
        // 加载适配器
        sp = view.findViewById(R.id.sp);
        sp.setPrompt("标题");
        sp.setAdapter(arrayAdapter);
        // The spinner still reports this selection to the listener once it is laid out; isFirst
        // absorbs that call.
        sp.setSelection(0); // 默认选择第一个
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isFirst) { // 第一次默认加载触发，直接跳过
                    isFirst = false; // 恢复
                    return;
                }
                // Any real change of scope starts again from the first page.
                page = 1;
                if (position == 0) {
                    finalSelectCode = "cn";
                    // The choice is persisted under SELECT_CODE before reloading, and autoRefresh
                    // then runs the refresh listener with page 1.
                    MyApplication.editor.putString(HYContent.SELECT_CODE, finalSelectCode);
                    MyApplication.editor.commit();
                    mRecyclerView.scrollToPosition(0);
                    mRefreshLayout.autoRefresh();
                } else {
                    ((MainActivity) getActivity()).requestLocationPermission2("首页_同城信息");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Returns the spinner to the first entry and marks the resulting callback to be ignored, so no
     * reload follows from it.
     */
    public void updateAllData() {
        isFirst = true; // 默认回调一次
        sp.setSelection(0);
    }

    /**
     * Commits the last city chosen in the dialog as the selected code and reloads the list from
     * the top.
     */
    public void updateCityData() {
        finalSelectCode = mSelect;
        MyApplication.editor.putString(HYContent.SELECT_CODE, mSelect);
        MyApplication.editor.commit();
        mRecyclerView.scrollToPosition(0);
        mRefreshLayout.autoRefresh();
    }


    /**
     * Builds the second header: a grid of five columns, so ten menu entries take two rows. If the
     * layout has no rv_menu, the bare view is returned.
     */
    private View getMenuView(List<JiuGongGeBean> jgg) {

        // 设置
        View view = getLayoutInflater().inflate(R.layout.item_home_menu_list, mRecyclerView, false);
        RecyclerView rv_menu = view.findViewById(R.id.rv_menu);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        if (rv_menu != null) {
            rv_menu.setLayoutManager(layoutManager);
            HomeMenuAdapter homeMenuAdapter = new HomeMenuAdapter(R.layout.item_home_menu, jgg);
            homeMenuAdapter.setOnItemClickListener((adapter, view1, position) -> {
                Intent intent = new Intent(getContext(), MoreMessageActivity.class);
                intent.putExtra("source", "my");
                // Each entry opens the more-messages list filtered by that entry's type id and
                // name.
                intent.putExtra("typeId", jgg.get(position).getTypeid());
                intent.putExtra("typeName", jgg.get(position).getName());
                startActivity(intent);
            });
            rv_menu.setAdapter(homeMenuAdapter);

        }
        return view;
    }


    /**
     * Height of the empty view in pixels, computed once on first use; 0 means not yet computed.
     */
    int emptyViewHeight = 0;

    // 获取空数据view
    private View getEmptyView() {
        View view = getLayoutInflater().inflate(R.layout.empty_view, mRecyclerView, false);
        if (emptyViewHeight == 0) {
            // Example: screen 2000px minus (header 800 + 50dp = 150 + status bar 75) minus 80dp =
            // 240 gives 735px. With no header yet (the first load failed) the header counts as 0.
            int beforeHeight = (mAdapter.hasHeaderLayout() ? mAdapter.getHeaderLayout().getHeight() : 0) + ConvertUtils.dp2px(50) + BarUtils.getStatusBarHeight();
            emptyViewHeight = ScreenUtils.getScreenHeight() - beforeHeight - ConvertUtils.dp2px(80);
            LogUtils.d("GGG  beforeLinearLayout height: " + emptyViewHeight);
        }
        // LinearLayout params because the empty view goes into the adapter's header layout, which
        // is a LinearLayout.
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, emptyViewHeight);
        view.setLayoutParams(layoutParams);

        return view;
    }


    // 获取定位城市
    public void setLocationCity(String city) {
        String city_name = MyApplication.mSettings.getString("city_name", "");
        MyApplication.editor.putString("city_location_name", city);
        if (StringUtils.isEmpty(city_name)) { // 默认使用定位城市
            MyApplication.editor.putString("city_name", city);
            tvLocation.setText(city);
        } else {
            tvLocation.setText(city_name);
        }
        MyApplication.editor.commit();
        // 经纬度
        String la_lo_location = MyApplication.mSettings.getString("la_lo_location", "");
        if (!StringUtils.isEmpty(la_lo_location)) {
            // Stored as "latitude,longitude", e.g. "30.5,114.3" gives latitude "30.5" and
            // longitude "114.3"; fewer than two parts leaves both fields unchanged.
            String[] split = la_lo_location.split(",");
            if (split.length >= 2) {
                latitude = split[0]; // 纬度
                longitude = split[1]; // 经度
            }
        }
    }


    /**
     * First request of the screen: it returns headers, the first page of posts and app
     * configuration together, using the current page, scope, codes, location and user id.
     */
    private void initData() {
        Map<String, String> map = new HashMap<>();
        String location_json_str = MyApplication.mSettings.getString("location_json_str", "");
        String ad_code = MyApplication.mSettings.getString("ad_code", "");

        map.put("administrativeLevelOfTheRegion", mScope);
        map.put("page", "" + page);
        map.put("userPositionAdCode", ad_code);
        map.put("userSelectPositionAdCode", finalSelectCode);
        map.put("gdMapJson", location_json_str);
        map.put("userId", userId);
        map.put("longitudeStr", longitude);
        map.put("latitudeStr", latitude);

        map.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(getContext()));


        LogUtils.d("GGG json:" + GsonUtils.toJson(map));

        // The URL is read from a new HYContent instance, not a static field.
        OkGo.<String>post(new HYContent().GET_EAND_URL)
                .params(map)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        DialogUtil.hideProgress();
                        IModel.AjaxResult ajaxResult = new IModel.AjaxResult(response.body());

                        // On any other status nothing is added: no headers appear, sp stays null
                        // and the list stays empty.
                        if (ajaxResult.getStatus().equals("success")) {

                            // The data object is turned back into a JSON string so fastjson can
                            // map it onto HeadBean.
                            HeadBean headBean = JSON.parseObject(JSON.toJSONString(ajaxResult.getData()), HeadBean.class);
                            processFirstData(headBean);
                            // Runs after the headers and posts are in place; a null configuration
                            // would throw here.
                            setAppData(headBean.getAppParameterConfiguration());

                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        DialogUtil.hideProgress();
                    }

                });
    }


    // 设置配置文件
    private void setAppData(AppParameterConfiguration appParameterConfiguration) {
        MyApplication.editor.putString(HYContent.CustomerNumber, appParameterConfiguration.getCustomerNumber());
        MyApplication.editor.putString(HYContent.CustomerWxNum, appParameterConfiguration.getCustomerWxNum());
        MyApplication.editor.putString(HYContent.ServiceQrCode, appParameterConfiguration.getWechatCustomerServiceQrCode());
        MyApplication.editor.putString(HYContent.ServiceHours, appParameterConfiguration.getCustomerServiceHours());
        MyApplication.editor.putString(HYContent.AppStartPageImg, appParameterConfiguration.getAppStartPageImg());

        MyApplication.editor.commit();

    }


    /**
     * Loads one page of posts for both refresh and load-more; page and refreshType are read when
     * the response arrives, not when the request is sent. Unlike initData it sends an empty
     * keyword and no user id.
     */
    public void refreshData() {

        String location_json_str = MyApplication.mSettings.getString("location_json_str", "");
        String ad_code = MyApplication.mSettings.getString("ad_code", "");

        Map<String, String> map = new HashMap<>();
        map.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(getContext()));
        // 搜索关键词
        map.put("keyWord", "");
        // 页码
        map.put("page", page + "");
        // 行政级别
        map.put("administrativeLevelOfTheRegion", mScope);
        // 用户定位
        map.put("userPositionAdCode", ad_code);
        // 用户选择的
        map.put("userSelectPositionAdCode", finalSelectCode);

        // 高德地图定位信息
        map.put("gdMapJson", location_json_str);
        // 经度
        map.put("longitudeStr", longitude);
        // 纬度
        map.put("latitudeStr", latitude);

        OkGo.<String>post(new HYContent().GET_FABU_LIST_URL)
                .params(map)
                .tag("GET_FABU_LIST_URL")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The indicator is finished first, whatever the outcome, so the pull or
                        // load spinner never stays on.
                        if (refreshType == TYPE_REFRESH) {
                            mRefreshLayout.finishRefresh();
                        } else {
                            mRefreshLayout.finishLoadMore();
                        }
                        try {
                            IModel.AjaxResult ajaxResult = new IModel.AjaxResult(response.body());
                            if (ajaxResult.getStatus().equals("success")) {
                                List<HealthyRegimenList> messageLists = JSON.parseArray(JSON.toJSONString(ajaxResult.getJSONArrayData()), HealthyRegimenList.class);
                                LogUtils.d("GGG update messageLists:" + GsonUtils.toJson(messageLists));
                                // An empty page on refresh clears the rows and shows the empty
                                // view. In both modes page is stepped back: a load-more asking for
                                // page 3 returns to 2, and a refresh at 1 drops to 0, so the next
                                // load-more asks for page 1.
                                if (messageLists.size() == 0) { // 无数据
                                    if (refreshType == TYPE_REFRESH) {
                                        mMessageList.clear();
                                        mAdapter.notifyDataSetChanged();
                                        if (!hasEmptyView) { // 刷新时，空白View
                                            hasEmptyView = true;
                                            // The empty view's height is computed now, from the
                                            // header height at this moment, and cached for later
                                            // empty views.
                                            mAdapter.addHeaderView(getEmptyView());
                                        }
                                    }
                                    page--; // 还原
                                    ToastUtils.showShort(getResources().getString(R.string.no_more));
                                    return;
                                }
                                if (refreshType == TYPE_REFRESH) { // 刷新，清空
                                    if (hasEmptyView) { // 刷新有数据了，移除空布局
                                        hasEmptyView = false;
                                        mRecyclerView.clearAnimation();
                                        // The empty view is the last header child, after the
                                        // banner and the menu that initData added, if any.
                                        LinearLayout headerLayout = Objects.requireNonNull(mAdapter.getHeaderLayout());
                                        headerLayout.removeViewAt(headerLayout.getChildCount() - 1);
                                    }
                                    // A refresh with rows replaces the whole list, so the full
                                    // data set is renotified.
                                    mMessageList.clear();
                                    mMessageList.addAll(messageLists);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    int start = mMessageList.size();
                                    mMessageList.addAll(messageLists);
                                    // New rows start after the existing ones plus the header item:
                                    // with 20 rows and one header, 10 new rows are inserted at
                                    // adapter position 21.
                                    mAdapter.notifyItemRangeInserted(start + mAdapter.getHeaderLayoutCount(), messageLists.size());
                                }
                            } else {
                                // A failed status on refresh keeps page at 1 and leaves the
                                // current rows; only load-more steps page back.
                                if (refreshType == TYPE_LOAD_MORE) {
                                    page--; // 还原
                                }
                                ToastUtils.showShort(ajaxResult.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        printList();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A network error on refresh leaves page at 1; on load-more it undoes the
                        // earlier increment.
                        if (refreshType == TYPE_REFRESH) {
                            mRefreshLayout.finishRefresh();
                        } else {
                            mRefreshLayout.finishLoadMore();
                            page--; // 还原
                        }
                    }
                });
    }


    private void gotoSearch() {
        startActivity(new Intent(getContext(), SearchActivity.class));
    }


    // 请求Banner
    private void requestBanner(String id) {

        Map<String, String> map = new HashMap<>();
        map.put("id", id);

        OkGo.<String>post(HYContent.GET_BANNER_DATA)
                .params(map)
                .tag("GET_BANNER_DATA")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            IModel.AjaxResult ajaxResult = new IModel.AjaxResult(response.body());
                            if (ajaxResult.getStatus().equals("success")) {
                                BannerBean bannerBean = JSON.parseObject(JSON.toJSONString(ajaxResult.getData()), BannerBean.class);
                                // Only non-empty content opens the page; null content throws, and
                                // the catch below prints it.
                                if (!bannerBean.getCarouselFigureContent().isEmpty()) {
                                    Intent intent = new Intent(requireActivity(), HtmlWebViewActivity.class);
                                    intent.putExtra("html", bannerBean.getCarouselFigureContent());
                                    startActivity(intent);
                                }

                            } else {
                                // This toast comes from the app's own ToastUtils, not the library
                                // one used elsewhere.
                                com.solravan.sendmessage.util.ToastUtils.show(getContext(), ajaxResult.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                    }
                });
    }

    // 处理第一次请求数据源
    private void processFirstData(HeadBean headBean) {
        // Order matters: the banner becomes header child 0 and the menu child 1; the empty view,
        // added later, is the last child, and its removal relies on this.
        mAdapter.addHeaderView(getBannerView(headBean.getCarouselFigureList())); // 设置 banner
        mAdapter.addHeaderView(getMenuView(headBean.getJgg())); // 设置 menu

        mMessageList.addAll(headBean.getHealthyRegimenList());
        mAdapter.notifyDataSetChanged();

        printList();
    }


    // 打印列表
    private void printList() {
        // Logs each post as JSON with a 1-based index.
        for (int i = 0; i < mMessageList.size(); i++) {
            LogUtils.d("GGG message " + (i + 1), JSON.toJSONString(mMessageList.get(i)));
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty permissions array (an interrupted request) still reaches goCall, where the
        // permission check on confirm stops the call.
        if (requestCode == 102) {
            if (permissions.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showShort("请允许拨号权限后再试");
            } else {
                goCall();
            }
        }
    }

    // 打电话
    private void goCall() {
        // Asks for confirmation first; the call is placed only on the positive button.
        DialogUtil.showConfirmDialog(getContext(), "提示", "您确定给" + callPhone + "打电话吗?", new DialogUtil.OnDialogListener<Void>() {
            @Override
            public void onPositiveButtonClick(Void data) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callPhone));
                // 检查权限
                if (ActivityCompat.checkSelfPermission(Objects.requireNonNull(getContext()), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                getContext().startActivity(intent);
            }

            @Override
            public void onNegativeButtonClick(Void data) {
            }
        });
    }


    @Override
    public void upData(int position) {
        super.upData(position);
        mRecyclerView.scrollToPosition(0);
        mRefreshLayout.autoRefresh();
    }


    // 首页数据刷新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventMessage(HomeEvent homeEvent) {
        LogUtils.d("GGG  event bus ---");
        upData(0);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered in onDestroy rather than onDestroyView, matching the registration in
        // onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Opens the city picker; its callback stores the scope in every case, but persists and applies
     * the code and name only when a city name comes back.
     */
    public void openSelectCity() {
        new BottomSelectCityDialog(userId, "location",
                (cityName, adcode, scope) -> {
                    mScope = scope;
                    if (!StringUtils.isEmpty(cityName)) {
                        MyApplication.editor.putString(HYContent.SELECT_CODE, adcode);
                        MyApplication.editor.putString(HYContent.SCOPE, scope);
                        MyApplication.editor.commit();
                        tvLocation.setText(cityName);
                        mSelect = adcode;
                        finalSelectCode = adcode;
                        mRecyclerView.scrollToPosition(0);
                        // If same-city is already shown, or there is no spinner (the first load
                        // failed), refresh directly. Otherwise switching to position 1 fires
                        // onItemSelected, which takes the same-city path through MainActivity.
                        if (sp == null || sp.getSelectedItemPosition() == 1) {
                            mRefreshLayout.autoRefresh();
                        } else {
                            // Selecting index 1 routes through onItemSelected and MainActivity
                            // instead of reloading directly here.
                            sp.setSelection(1);
                        }
                    }
                }).showDialog(getContext());
    }
}

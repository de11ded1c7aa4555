/*
 * Drives a home screen that shows a banner carousel, a five-column menu grid and a paged list of
 * posts, all loaded from the server using the selected region and the device location. A located
 * city reaches setLocationCity, which calls initData; that one request returns banners, menu
 * entries, settings and posts, which setData and setMenuData apply. Pull-down refresh and upData
 * also go through initData. Load-more, the all/same-city spinner and the city dialog instead call
 * refreshData, which appends one page to the shared mMessageList. Both requests read the shared
 * fields page, pullType, mScope, finalSelectCode, latitude and longitude, so callers set these
 * before sending.
 */
package com.solravan.sendmessage.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.activity.HtmlWebViewActivity;
import com.solravan.sendmessage.activity.LookPhotoActivity;
import com.solravan.sendmessage.activity.MessageDetailActivity;
import com.solravan.sendmessage.activity.MoreMessageActivity;
import com.solravan.sendmessage.activity.SearchActivity;
import com.solravan.sendmessage.adapter.HomeMenuAdapter;
import com.solravan.sendmessage.adapter.MessageAdapter;
import com.solravan.sendmessage.base.BaseActivity;
import com.solravan.sendmessage.base.BaseFragment;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.bean.AppParameterConfiguration;
import com.solravan.sendmessage.bean.BannerBean;
import com.solravan.sendmessage.bean.CarouselFigureList;
import com.solravan.sendmessage.bean.HeadBean;
import com.solravan.sendmessage.bean.HealthyRegimenList;
import com.solravan.sendmessage.bean.JiuGongGeBean;
import com.solravan.sendmessage.util.AnimationUtil;
import com.solravan.sendmessage.util.ClientPublicParamUtil;
import com.solravan.sendmessage.util.DialogUtil;
import com.solravan.sendmessage.util.ObjectUtil;
import com.solravan.sendmessage.util.StringUtils;
import com.solravan.sendmessage.util.ToastUtils;
import com.solravan.sendmessage.util.httpUtil.HYContent;
import com.solravan.sendmessage.util.httpUtil.IModel;
import com.solravan.sendmessage.util.itemDecoration.MyItemDecoration;
import com.solravan.sendmessage.view.banner.BannerViewHolder;
import com.solravan.sendmessage.view.bottomView.BottomSelectCityDialog;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zhouwei.mzbanner.MZBannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息
 */
public class HomeFragment extends BaseFragment implements MZBannerView.BannerPageClickListener, View.OnClickListener {

    private RecyclerView recycleView;
    private View noresult_view;
    private SmartRefreshLayout list_refresh;
    private MessageAdapter mMessageAdapter;
    private HomeMenuAdapter homeMenuAdapter;
    private Context mContext;
    private Intent mIntent;
    /**
     * Created once in onCreate and handed to MessageAdapter, so it is always changed in place:
     * setData replaces its contents and refreshData appends to it.
     */
    private List<HealthyRegimenList> mMessageList;
    /**
     * Holds "pulldown" or "pullup"; the callbacks use it to end the matching animation,
     * finishRefresh or finishLoadMore. The empty start value counts as not pulldown.
     */
    private String pullType = "";
    /**
     * One-based page number sent with both requests. Refresh, spinner and city changes reset it to
     * 1, load-more raises it, and an empty page lowers it back.
     */
    private int page = 1;
    private MZBannerView banner_normal;
    /**
     * Banner items from the last initData response; the banner click listener indexes into this
     * list at tap time.
     */
    private List<CarouselFigureList> list_banner;
    XPopup.Builder xBuilder;
    private TextView tv_togncheg;
    private String userId;
    private TextView tv_title;
    private String initSelectCode = "cn";
    private String currentSelectCityCode = "";//当前定位的区划代码
    /**
     * Sent as administrativeLevelOfTheRegion; starts as "cn" and is replaced by whatever scope the
     * city dialog returns.
     */
    private String mScope = "cn";
    private List<JiuGongGeBean> menuList = new ArrayList<>();
    private View view_has_new;
    private RecyclerView rvMessage ;
    private Spinner sp ;
    private boolean isFirst = true ;
    private String otherSelectCode="cn";// 同城
    /**
     * Area code sent as userSelectPositionAdCode: "cn" for all posts, otherwise the area code
     * chosen through the spinner or city dialog.
     */
    private String finalSelectCode = "cn" ;
    /**
     * Same-city area code set only by the city dialog; it stays empty until a city is picked, so
     * same-city before that sends an empty code.
     */
    private String mSelect = "";
    //定位的数据
    private String longitude ;
    private String latitude ;
    private String userNowCityCode ;//用户当前城市的代码
    private ScrollView nestedScrollView;
    private String callPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMessageList = new ArrayList<>();
        // The user id is read only here, so initData and the city dialog keep using this value for
        // the life of the fragment.
        userId = MyApplication.mSettings.getString(HYContent.UserId, "");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list_banner = new ArrayList<>();
        mContext = getContext();
        View view = inflater.inflate(R.layout.home_fragment, null);
        // initView runs first because it creates list_refresh, which the spinner listener uses.
        initView(view);
        initMenuRV(view);
        initSpinner(view);
        return view;
    }

    /**
     * Offers two filters: position 0 sends the nationwide code "cn", position 1 sends mSelect.
     * Each real change persists the code under SELECT_CODE, returns to page 1, empties the list
     * and reloads it through refreshData, which appends.
     */
    private void initSpinner(View view) {
        String[] arrays = new String[]{"全部信息", "同城信息"};
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(requireActivity(), R.layout.item_select,
                arrays);
        stringArrayAdapter.setDropDownViewResource(R.layout.item_dropdown);
        // 第一步：由Spinner类获取组件
        sp = view.findViewById(R.id.sp);
        sp.setPrompt("标题");
        sp.setAdapter(stringArrayAdapter);
        sp.setSelection(0);
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 忽略初始化时的首次回调
                if(isFirst){
                    isFirst = false ;
                    return ;
                }
                page = 1;
                if(position == 0){
                    //全部
                    finalSelectCode = "cn";
                    MyApplication.editor.putString(HYContent.SELECT_CODE, "cn");
                }else {
                    // 同城
                    finalSelectCode = mSelect ;
                    MyApplication.editor.putString(HYContent.SELECT_CODE, mSelect);
                }
                MyApplication.editor.commit();
                if (mMessageList != null) {
                    mMessageList.clear();
                }
                // An earlier empty page may have switched load-more off; a new filter starts a new
                // list, so it is switched back on.
                list_refresh.setEnableLoadMore(true);
                refreshData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Lays the menu out as a five-column grid with horizontal scrolling off. The adapter holds
     * menuList itself, which is why setMenuData refills that list rather than assigning a new one.
     * A tap opens MoreMessageActivity filtered by the tapped entry's typeid and name.
     */
    private void initMenuRV(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.rv_menu);
        recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 5) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        homeMenuAdapter = new HomeMenuAdapter(R.layout.item_home_menu, menuList);
        recyclerView.setAdapter(homeMenuAdapter);
        homeMenuAdapter.setOnItemClickListener((adapter, view1, position) -> {
            mIntent = new Intent(mContext, MoreMessageActivity.class);
            mIntent.putExtra("source", "my");
            mIntent.putExtra("typeId", menuList.get(position).getTypeid());
            mIntent.putExtra("typeName", menuList.get(position).getName());
            startActivity(mIntent);
        });
    }

    //获取banner数据
    private void initData(String key) {

        // key only labels the caller in the log. The request carries the scope, page, stored area
        // code and map JSON, the selected area code, user id and coordinates, which are still null
        // if no location has been parsed.
        LogUtils.d("GGG  where: " + key);
        Map<String, String> map = new HashMap<>();
        String json = MyApplication.mSettings.getString("location_json_str", "");
        String userNowAreaCode = MyApplication.mSettings.getString("ad_code", "");//用户当前地址码
        map.put("administrativeLevelOfTheRegion", mScope);
        map.put("page", "" + page);
        map.put("userPositionAdCode", userNowAreaCode);
        map.put("userSelectPositionAdCode", finalSelectCode );
        map.put("gdMapJson", json);
        map.put("userId", userId);
        map.put("longitudeStr", longitude);
        map.put("latitudeStr", latitude);
        map.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        LogUtils.d("GGG json:" + GsonUtils.toJson(map));
        OkGo.<String>post(new HYContent().GET_EAND_URL).params(map).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                IModel.AjaxResult result = new IModel.AjaxResult(response.body());
                // A code above zero counts as success. The pull animation ends first; then the
                // data is written back to JSON and parsed into a HeadBean.
                if (result.getCode()>0) {
                    if (pullType.equals("pulldown")) {
                        list_refresh.finishRefresh(true);
                    } else {
                        list_refresh.finishLoadMore(true);
                    }
                    String jsonString = JSON.toJSONString(result.getData());
                    HeadBean headBean = JSON.parseObject(jsonString, HeadBean.class);
                    setData(headBean);

                    // A missing or empty jgg list leaves the current menu entries in place.
                    if(headBean.getJgg()!=null && headBean.getJgg().size()>0){
                        setMenuData(headBean.getJgg());
                    }

                } else {
                    // On failure the empty view covers the list, although mMessageList keeps its
                    // items.
                    ToastUtils.show(mContext, result.getMsg());
                    noresult_view.setVisibility(View.VISIBLE);
                    recycleView.setVisibility(View.GONE);
                    if (pullType.equals("pulldown")) {
                        list_refresh.finishRefresh(false);
                    } else {
                        list_refresh.finishLoadMore(true);
                    }
                }
                // Closes the progress dialog that setLocationCity opens.
                DialogUtil.hideProgress();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A network error shows the empty view and ends the active pull animation,
                // reporting failure for pull-down.
                DialogUtil.hideProgress();
                noresult_view.setVisibility(View.VISIBLE);
                recycleView.setVisibility(View.GONE);
                if (pullType.equals("pulldown")) {
                    list_refresh.finishRefresh(false);
                } else {
                    list_refresh.finishLoadMore(true);
                }
            }
        });
    }

    /**
     * Refills menuList in place so the adapter, which holds that same list, shows the new entries
     * after notifyDataSetChanged.
     */
    private void setMenuData(List<JiuGongGeBean> jgg) {
        if(menuList!=null){
            menuList.clear();
            menuList.addAll(jgg);
        }
        if(homeMenuAdapter!=null){
            homeMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies one initData response in three steps: persists customer-service and start-page
     * settings to shared preferences, rebinds the banner carousel, and updates the post list only
     * when it differs from what is shown.
     */
    private void setData(HeadBean headBean) {
        LogUtils.d("GGG headBean:" + GsonUtils.toJson(headBean));
        AppParameterConfiguration appParameterConfiguration = headBean.getAppParameterConfiguration();
        MyApplication.editor.putString(HYContent.CustomerNumber, appParameterConfiguration.getCustomerNumber());
        MyApplication.editor.putString(HYContent.CustomerWxNum, appParameterConfiguration.getCustomerWxNum());
        MyApplication.editor.putString(HYContent.ServiceQrCode, appParameterConfiguration.getWechatCustomerServiceQrCode());
        MyApplication.editor.putString(HYContent.ServiceHours, appParameterConfiguration.getCustomerServiceHours());
        MyApplication.editor.putString(HYContent.AppStartPageImg, appParameterConfiguration.getAppStartPageImg());
        MyApplication.editor.commit();

        list_banner.clear();
        list_banner.addAll(headBean.getCarouselFigureList());
        LogUtils.d("GGG  九宫格数据:  " + GsonUtils.toJson(headBean.getCarouselFigureList()));
        //设置banner样式
        banner_normal.setBannerPageClickListener((view, position) -> {
            LogUtils.d("GGG: " + position);
            requestBanner(list_banner.get(position).getId());
        });

        //设置数据，也可以调用banner提供的方法,或者自己在adapter中实现
        banner_normal.setPages(list_banner, BannerViewHolder::new);
        // Indicator dots appear only with two or more banners; with one banner or none, both dot
        // resources are transparent.
        if (list_banner != null && list_banner.size() > 1) {
            banner_normal.setIndicatorRes(R.drawable.gray_dian_color, R.drawable.white_dian_color);
        } else {
            banner_normal.setIndicatorRes(R.color.transparent, R.color.transparent);
        }
        //开始轮播
        banner_normal.start();


        List<HealthyRegimenList> healthyRegimenLists = headBean.getHealthyRegimenList();
        Log.d("GGG", new Gson().toJson(healthyRegimenLists));

        // Visibility follows the new response alone: no posts shows the empty view.
        if( healthyRegimenLists.size() == 0 ){
            noresult_view.setVisibility(View.VISIBLE);
            recycleView.setVisibility(View.GONE);
        }
        else{
            recycleView.setVisibility(View.VISIBLE);
            noresult_view.setVisibility(View.GONE);
        }

        // Example: old ids A,B with times t1,t2 against new ids A,B with t1,t3 differ in the
        // second release time, so flag ends false and the list is replaced; same ids and times in
        // the same order leave the adapter untouched.
        boolean flag = true; // 如果列表大小相同，flag初始为true

        // 如果列表大小不同，则直接标记为不同
        if (mMessageList.size() != healthyRegimenLists.size()) {
            flag = false;
        } else {
            // 比较列表中的每个元素
            for (int i = 0; i < mMessageList.size(); i++) {
                if (!mMessageList.get(i).getId().equals(healthyRegimenLists.get(i).getId())) {
                    flag = false; // 如果任一id不同，标记为不同
                }
                if (!mMessageList.get(i).getReleaseTime().equals(healthyRegimenLists.get(i).getReleaseTime())) {
                    flag = false; // 如果任一发布时间不同，标记为不同
                }
            }
        }
// 检查“is_edit”是否为true
        if (MyApplication.mSettings.getBoolean("is_edit", false)) {
            flag = false; // 如果是编辑状态，总是刷新列表
        }

// 根据flag判断是否更新列表
        if (!flag) {
            // The list is replaced, not appended, so an initData result becomes the whole list.
            mMessageList.clear();
            mMessageList.addAll(healthyRegimenLists);
            mMessageAdapter.setmList(mMessageList);
            mMessageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Wires the title, pull-to-refresh, more link, city picker and search, then the post list and
     * banner. Pull-down restarts at page 1 through initData, while pull-up raises page and appends
     * through refreshData.
     */
    private void initView(View view) {
        nestedScrollView = view.findViewById(R.id.ns);
        tv_togncheg = view.findViewById(R.id.tv_togncheg);
        tv_togncheg.setOnClickListener(this);

        xBuilder = new XPopup.Builder(mContext)
                .watchView(view.findViewById(R.id.tv_togncheg));

        tv_title = view.findViewById(R.id.tv_title);

        noresult_view = view.findViewById(R.id.noresult_view);
        view_has_new = view.findViewById(R.id.view_has_new);

        list_refresh = view.findViewById(R.id.list_refresh);
        list_refresh.setRefreshHeader(new ClassicsHeader(requireActivity()));
        list_refresh.setRefreshFooter(new ClassicsFooter(requireActivity()));
        list_refresh.setEnableLoadMore(true);
        list_refresh.setOnRefreshListener(refreshLayout -> {
            // Load-more is re-enabled because an empty page in refreshData switches it off.
            list_refresh.setEnableLoadMore(true);
            pullType = "pulldown";
            page = 1;
            initData("initView");
        });

        //加载更多
        list_refresh.setOnLoadMoreListener(refreshLayout -> {
            pullType = "pullup";
            page++;
            refreshData();
        });

        //更多
        view.findViewById(R.id.ll_more).setOnClickListener(v -> {
            // 进入资源列表页面
            mIntent = new Intent(mContext, MoreMessageActivity.class);
            mIntent.putExtra("source", "my");
            startActivity(mIntent);
        });

        //位置选择
        view.findViewById(R.id.ll_weizhi).setOnClickListener(view1 -> {
            // The dialog's scope argument replaces the mScope field even when no city name comes
            // back. The rest runs only for a non-empty name. It stores the area code as both the
            // same-city code (mSelect) and the code sent with requests (finalSelectCode).
            new BottomSelectCityDialog(userId, "location", (selectCityName, areaCode, scope) -> {
                this.mScope = scope;
                if (!StringUtils.isEmpty(selectCityName)) {
                    tv_title.setText(selectCityName);
                    page = 1;
                    // With pullType set to pulldown, a failed refreshData request ends the refresh
                    // animation rather than load-more.
                    pullType = "pulldown";
                    MyApplication.editor.putString(HYContent.SELECT_CODE, areaCode);
                    LogUtils.d("GGG  位置选择方法");
                    MyApplication.editor.putString(HYContent.SCOPE, scope);
                    MyApplication.editor.commit();
                    initSelectCode = areaCode;
                    mSelect = areaCode ;
                    finalSelectCode = areaCode;
                    // refreshData appends, so the old city's list is emptied first.
                    mMessageList.clear();
                    mMessageAdapter.notifyDataSetChanged();
                    refreshData();
                }
            }).showDialog(mContext);
        });

        //搜索
        View tv_search_1 = view.findViewById(R.id.tv_search_1);
        View iv_search = view.findViewById(R.id.iv_search);

        tv_search_1.setOnClickListener(v -> gotoSearch());
        iv_search.setOnClickListener(v -> {
            gotoSearch();
        });

        recycleView = view.findViewById(R.id.recycleView);
        // Runs after mContext is set in onCreateView, since the adapter and layout manager are
        // built from it.
        initRecycleView();

        banner_normal = view.findViewById(R.id.banner_normal);
        // Dots start transparent until setData knows how many banners there are; setData also
        // replaces this page listener.
        banner_normal.setIndicatorRes(R.color.transparent, R.color.transparent);
        banner_normal.setBannerPageClickListener(this);
    }

    private void gotoSearch(){
        mIntent = new Intent(mContext, SearchActivity.class);
        startActivity(mIntent);
    }

    /**
     * Fetches one banner's detail by id and, when the status is "success" and the content is
     * non-empty, opens that content as HTML in HtmlWebViewActivity. Parse errors are caught and
     * printed.
     */
    private void requestBanner(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        OkGo.<String>post(HYContent.GET_BANNER_DATA).params(map).tag("GET_BANNER_DATA").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    IModel.AjaxResult result = new IModel.AjaxResult(response.body());
                    if (result.getStatus().equals("success")) {
                        BannerBean bean = JSON.parseObject(JSON.toJSONString(result.getData()), BannerBean.class);
                        if (!bean.getCarouselFigureContent().isEmpty()) {
                            Intent intent = new Intent(requireActivity(), HtmlWebViewActivity.class);
                            intent.putExtra("html", bean.getCarouselFigureContent());
                            startActivity(intent);
                        }
                    } else {
                        ToastUtils.show(mContext, result.getMsg());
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

    /**
     * Loads one page of posts for the current filters and appends it to mMessageList, whereas
     * initData replaces the list. It sends an empty keyWord and no user id, and reads the payload
     * as a JSON array.
     */
    private void refreshData() {
        String json = MyApplication.mSettings.getString("location_json_str", "");
        String userNowAreaCode = MyApplication.mSettings.getString("ad_code", "");//用户当前地址码

        Map<String, String> map = new HashMap<>();
        map.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        map.put("keyWord", "");
        map.put("page", "" + page);
        map.put("administrativeLevelOfTheRegion", mScope);
        map.put("userPositionAdCode", userNowAreaCode);
        map.put("userSelectPositionAdCode", finalSelectCode);
        map.put("gdMapJson", json);
        map.put("longitudeStr", longitude);
        map.put("latitudeStr", latitude);
        LogUtils.d("GGG refresh json:" + GsonUtils.toJson(map));
        OkGo.<String>post(new HYContent().GET_FABU_LIST_URL).params(map).tag("GET_FABU_LIST_URL").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Load-more is ended on every response that arrives, success or not.
                list_refresh.finishLoadMore(true);
                try {
                    IModel.AjaxResult ajaxResult = new IModel.AjaxResult(response.body());
                    if (ajaxResult.getCode()>0) {
                        List<HealthyRegimenList> dataList = JSON.parseArray(JSON.toJSONString(ajaxResult.getJSONArrayData()), HealthyRegimenList.class);
                        // An empty page marks the end: with page raised from 2 to 3 and nothing
                        // returned, page goes back to 2, load-more is switched off and a no-more
                        // toast is shown.
                        if ( dataList.size() == 0) {
                            page--;
                            list_refresh.setEnableLoadMore(false);
                            ToastUtils.show(mContext, getResources().getString(R.string.no_more));
                            return;
                        }
                        Log.d("GGG", new Gson().toJson(dataList));
                        mMessageList.addAll(dataList);
                        mMessageAdapter.setmList(mMessageList);
                        mMessageAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.show(mContext, ajaxResult.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (pullType.equals("pulldown")) {
                    list_refresh.finishRefresh(false);
                } else {
                    list_refresh.finishLoadMore(false);
                }
            }
        });
    }

    /**
     * Binds mMessageAdapter to the shared mMessageList and routes each tap by the id of the view
     * tapped inside the row.
     */
    private void initRecycleView() {
        recycleView.setHasFixedSize(true);
        recycleView.setNestedScrollingEnabled(true);
        recycleView.setItemAnimator(new DefaultItemAnimator());
        recycleView.addItemDecoration(new MyItemDecoration());
        recycleView.addItemDecoration(new MyItemDecoration(0, 0));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recycleView.setLayoutManager(linearLayoutManager);
        recycleView.setLayoutAnimation(AnimationUtil.getAnimationController());
        mMessageAdapter = new MessageAdapter(mContext, "home", R.layout.message_item, mMessageList);
        recycleView.setAdapter(mMessageAdapter);

        mMessageAdapter.setOnItemClickListener((view, position) -> {
            if (view.getId() == R.id.re_zhankai) {
                // The expanded state is stored on the item itself, so flipping isShow and
                // redrawing toggles that row.
                boolean isShow = !mMessageList.get(position).isShow();
                mMessageList.get(position).setShow(isShow);
                mMessageAdapter.setmList(mMessageList);
                mMessageAdapter.notifyDataSetChanged();
            } else if (view.getId() == R.id.ll_bianji) {
                //编辑信息：此处不处理
            } else if (view.getId() == R.id.iv_phone) {
                //打电话
                callPhone = mMessageList.get(position).getContactPhone();
                // The cast requires the host activity to be a BaseActivity; 102 is the request
                // code matched in onRequestPermissionsResult.
                if (ObjectUtil.checkReadPermission((BaseActivity) mContext,
                        Manifest.permission.CALL_PHONE, 102)) {
                    goCall();
                }
            } else if (view.getId() == R.id.iv_head_image) {
                Intent intent = new Intent(mContext, LookPhotoActivity.class);
                intent.putExtra("url", mMessageList.get(position).getReleaseUserHeadPortrait());
                intent.putExtra("qm", mMessageList.get(position).getPersonalizedSignature());
                startActivity(intent);

            } else {
                // Any other tap in the row opens the post detail with the post id and its
                // publisher id.
                Intent intent = new Intent(mContext, MessageDetailActivity.class);
                String articleId = mMessageList.get(position).getId();
                String creator = mMessageList.get(position).getReleaseUserId();
                intent.putExtra("articleId", articleId);
                intent.putExtra("creator", creator);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request 102 from the phone button is handled. A denied first result shows a toast;
        // an empty result also reaches goCall, whose confirm button checks the permission again
        // before dialling.
        if (requestCode == 102) {
            if (permissions.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(mContext, "请允许拨号权限后再试", Toast.LENGTH_SHORT).show();
            } else {
                goCall();
            }
        }
    }

    /**
     * Asks for confirmation with the saved callPhone and dials it with ACTION_CALL only if
     * CALL_PHONE is granted at that moment; otherwise confirming does nothing.
     */
    private void goCall() {

        DialogUtil.showConfirmDialog(mContext, "提示", "您确定给" + callPhone + "打电话吗?", new DialogUtil.OnDialogListener<Void>() {
            @Override
            public void onPositiveButtonClick(Void data) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callPhone));
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                mContext.startActivity(intent);
            }

            @Override
            public void onNegativeButtonClick(Void data) {
            }
        });
    }

    /**
     * Receives a located city name: the first name ever stored becomes city_name and the title,
     * while later calls keep showing the saved name and only update city_location_name. It then
     * parses coordinates and loads the screen through initData.
     */
    public void setLocationCity(String cityName) {
        String savedCityName = MyApplication.mSettings.getString("city_name", "");
        userNowCityCode = MyApplication.mSettings.getString("ad_code", "");//用户当前地址码
        MyApplication.editor.putString("city_location_name", cityName);
        if (StringUtils.isEmpty(savedCityName)) {
            MyApplication.editor.putString("city_name", cityName);
            tv_title.setText(cityName);
        } else {
            tv_title.setText(savedCityName);
        }
        MyApplication.editor.commit();
        String la_lo_str = MyApplication.mSettings.getString("la_lo_location", "");
        // la_lo_location holds latitude then longitude separated by a comma; "30.25,120.16" gives
        // latitude "30.25" and longitude "120.16". With fewer than two parts, the previous values
        // stay.
        if(!StringUtils.isEmpty(la_lo_str)&&la_lo_str.split(",").length>=2){
            latitude = la_lo_str.split(",")[0];
            longitude = la_lo_str.split(",")[1];
        }
        initData("setLocationCity");
        // execute returns before the response arrives, so the progress shown after the call is
        // still closed by initData's callbacks.
        DialogUtil.showProgress(mContext);
    }

    @Override
    public void onPageClick(View view, int position) {
        if (list_banner != null && list_banner.size() > 0) {
            list_banner.get(position).getId();
        }
    }

    @Override
    public void upData(int number) {
        super.upData(number);
        nestedScrollView.scrollTo(0, 0);
        list_refresh.autoRefresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.d("GGG onStop");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.d("GGG  onHidden: " + hidden);

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}

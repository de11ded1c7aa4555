/*
 * Runs a paged keyword search for posted entries and shows the results in a single-column list,
 * with pull-to-refresh and load-more. Each request combines stored region codes, a stored location
 * JSON, coordinates split from a saved "lat,lon" string, the keyword and the page number. The
 * fields page and pullType are set before every initData call, and the response callback reads
 * pullType to decide whether to replace or append to mList, the list MessageAdapter also holds. A
 * search runs on create, on the keyboard's search action and on the search icon. Tapping a row
 * opens its detail screen; tapping its phone icon leads through a permission check and a confirm
 * dialog to a direct call.
 */
package com.solravan.sendmessage.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.adapter.MessageAdapter;
import com.solravan.sendmessage.base.BaseActivity;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.bean.HealthyRegimenList;
import com.solravan.sendmessage.util.AnimationUtil;
import com.solravan.sendmessage.util.ClientPublicParamUtil;
import com.solravan.sendmessage.util.DialogUtil;
import com.solravan.sendmessage.util.ObjectUtil;
import com.solravan.sendmessage.util.StringUtils;
import com.solravan.sendmessage.util.ToastUtils;
import com.solravan.sendmessage.util.httpUtil.HYContent;
import com.solravan.sendmessage.util.httpUtil.IModel;
import com.solravan.sendmessage.util.itemDecoration.MyItemDecoration;
import com.solravan.sendmessage.view.refresh.ProgressLayout;
import com.solravan.sendmessage.view.refresh.RefreshListenerAdapter;
import com.solravan.sendmessage.view.refresh.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity {

    private TwinklingRefreshLayout list_refresh;
    private RecyclerView recycleView;
    private ImageView iv_search;
    private EditText et_search;
    private TextView title;
    private MessageAdapter mAdapter;
    private ArrayList<HealthyRegimenList> mList;
    /**
     * One-based page index. It is reset to 1 for a refresh or a new search and raised by one for
     * each load-more.
     */
    private int page;
    /**
     * Either "pulldown" or "pullup". It decides whether results replace or extend mList and which
     * refresh indicator is stopped.
     */
    private String pullType;
    /**
     * keyword stays null until the search text first changes; latitude and longitude stay null
     * when no usable location string is stored.
     */
    private String keyword, latitude, longitude;
    /**
     * Set when a row's phone icon is tapped and read later by goCall, which may run only after the
     * permission result comes back.
     */
    private String callPhone;
    private LinearLayout ll_list;
    private View noresult_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mContext = this;
        String locationStr = MyApplication.mSettings.getString("la_lo_location", "");
        if (!StringUtils.isEmpty(locationStr)) {
            // A stored "30.5,114.3" gives latitude "30.5" and longitude "114.3"; any parts after
            // the second are ignored, and a string without a comma leaves both null.
            String[] splitStr = locationStr.split(",");
            if (splitStr.length >= 2) {
                latitude = splitStr[0];
                longitude = splitStr[1];
            }
        }
        // initView must run first because it creates mList, the adapter and the views that the
        // response callback touches.
        initView();
        page = 1;
        pullType = "pulldown";
        initData();
    }

    private void initData() {
        // The progress dialog is shown for every request, including pull gestures, and both
        // callbacks hide it.
        DialogUtil.showProgress(mContext);
        Map params = new HashMap<>();
        String gdMapJson = MyApplication.mSettings.getString("location_json_str", "");
        String userPositionAdCode = MyApplication.mSettings.getString("ad_code", "");
        String userSelectPositionAdCode = MyApplication.mSettings.getString(HYContent.SELECT_CODE, "");
        // Settings values default to empty strings, while keyword, longitude and latitude may be
        // sent as null.
        params.put("administrativeLevelOfTheRegion", MyApplication.mSettings.getString(HYContent.SCOPE, ""));
        params.put("userPositionAdCode", userPositionAdCode);
        params.put("userSelectPositionAdCode", userSelectPositionAdCode);
        params.put("gdMapJson", gdMapJson);
        params.put("longitudeStr", longitude);
        params.put("latitudeStr", latitude);
        params.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        params.put("keyword", keyword);
        params.put("page", page + "");
        // The tag groups this request under a name that OkGo can use to cancel it.
        OkGo.<String>post(new HYContent().SEARCH_FABU_LIST_URL).params(params).tag("SEARCH_FABU_LIST_URL").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                DialogUtil.hideProgress();
                ll_list.setVisibility(View.VISIBLE);
                // A refresh clears mList before the body is parsed, so new results replace the old
                // ones; a load-more keeps them and appends.
                if (pullType.equals("pulldown")) {
                    list_refresh.finishRefreshing();
                    mList.clear();
                } else {
                    list_refresh.finishLoadmore();
                }
                try {
                    IModel.AjaxResult ajaxResult = new IModel.AjaxResult(response.body());
                    if (ajaxResult.getCode() > 0) {
                        // Re-serializes the response's data array and lets fastjson map each
                        // element to HealthyRegimenList.
                        List<HealthyRegimenList> messageLists = JSON.parseArray(JSON.toJSONString(ajaxResult.getJSONArrayData()), HealthyRegimenList.class);
                        LogUtils.d("GGG messageLists: " + GsonUtils.toJson(messageLists));
                        // An empty load-more page only shows the "no more" toast and returns
                        // before the adapter or the views are touched. An empty refresh falls
                        // through to the empty view.
                        if (messageLists.size() == 0 && pullType.equals("pullup")) {
                            ToastUtils.show(mContext, getResources().getString(R.string.no_more));
                            return;
                        }
                        mList.addAll(messageLists);
                        // The adapter is handed the same list instance and then redrawn in full.
                        mAdapter.setmList(mList);
                        mAdapter.notifyDataSetChanged();
                        // Visibility follows the accumulated list, not this page, so the empty
                        // view appears only when nothing at all is loaded.
                        if (mList.size() == 0) {
                            recycleView.setVisibility(View.GONE);
                            noresult_view.setVisibility(View.VISIBLE);
                        } else {
                            noresult_view.setVisibility(View.GONE);
                            recycleView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A non-positive result code shows the server message and the empty view,
                        // even when earlier pages are still in mList.
                        ToastUtils.show(mContext, ajaxResult.getMsg());
                        recycleView.setVisibility(View.GONE);
                        noresult_view.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Any exception while parsing or binding ends in the same empty view, after
                    // the refresh indicator has already been stopped.
                    e.printStackTrace();
                    recycleView.setVisibility(View.GONE);
                    noresult_view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Response<String> response) {
                DialogUtil.hideProgress();
                // On a network failure, the list container and the empty view are both hidden. The
                // refresh indicator that matches pullType is stopped, and a load-more takes its page
                // back.
                ll_list.setVisibility(View.GONE);
                noresult_view.setVisibility(View.GONE);
                if (pullType.equals("pulldown")) {
                    list_refresh.finishRefreshing();
                } else {
                    page--;
                    list_refresh.finishLoadmore();
                }
            }
        });
    }

    private void initView() {
        // Created before initRecycle, which passes this instance to the adapter; later code only
        // clears or fills it and never replaces it.
        mList = new ArrayList<>();
        final LinearLayout titleLayLeft = findViewById(R.id.titleLayLeft);  //标题栏返回按钮
        TextView tv_no_text = findViewById(R.id.tv_no_text);
        tv_no_text.setText("快发布你的动态吧");
        noresult_view = findViewById(R.id.noresult_view);
        ll_list = findViewById(R.id.ll_list);
        titleLayLeft.setOnClickListener(v -> finish());
        title = findViewById(R.id.title);
        title.setText("搜索");
        initRecycle();
        list_refresh = findViewById(R.id.list_refresh);
        //刷新布局设置
        final ProgressLayout headerView = new ProgressLayout(mContext);
        list_refresh.setHeaderView(headerView);   //设置headerView
        list_refresh.setOverScrollRefreshShow(false);
        list_refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // A pull-down restarts paging at 1 with the current keyword.
                pullType = "pulldown";
                page = 1;
                initData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // The page number is raised before the request, so the load-more asks for the next
                // page; a network error lowers it again.
                pullType = "pullup";
                page++;
                initData();
            }
        });

        et_search = findViewById(R.id.et_search);
        iv_search = findViewById(R.id.iv_search);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Blank input is stored as an empty keyword. Typing only updates the field; a
                // request is sent only by the search action or the icon.
                if (editable != null && !ObjectUtil.isBlank(editable.toString())) {
                    keyword = editable.toString();
                } else {
                    keyword = "";
                }
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed and starts a fresh first-page
                // search; other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    page = 1;
                    pullType = "pulldown";
                    initData();
                    return true;
                }
                return false;
            }
        });
    }

    private void initRecycle() {
        recycleView = findViewById(R.id.recycleView);
        recycleView.setLayoutAnimation(AnimationUtil.getAnimationController());
        recycleView.setHasFixedSize(true);
        recycleView.setItemAnimator(new DefaultItemAnimator());
        recycleView.addItemDecoration(new MyItemDecoration()); //添加空白分割线
        recycleView.addItemDecoration(new MyItemDecoration(0, 0)); //item在recyclerview中的空白
        // A grid with one span lays the rows out as a single column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 1);
        recycleView.setLayoutManager(gridLayoutManager);
        mAdapter = new MessageAdapter(mContext, "more", R.layout.message_item, mList);
        recycleView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((view, position) -> {
            // Taps on this view are received but do nothing here.
            if (view.getId() == R.id.ll_bianji) {

            } else if (view.getId() == R.id.iv_phone) {
                //拨打电话
                callPhone = mList.get(position).getContactPhone();
                // goCall runs at once only when the check returns true. 102 is the request code
                // that onRequestPermissionsResult matches.
                if (ObjectUtil.checkReadPermission((BaseActivity) mContext, Manifest.permission.CALL_PHONE, 102)) {
                    goCall();
                }
            } else {
                Intent intent = new Intent(mContext, MessageDetailActivity.class);
                String articleId = mList.get(position).getId();
                String creator = mList.get(position).getReleaseUserId();
                intent.putExtra("articleId", articleId);
                intent.putExtra("creator", creator);
                startActivity(intent);
            }
        });
    }

    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_search:
                // The search icon restarts at page 1 as a refresh, so the callback clears the old
                // results.
                page = 1;
                pullType = "pulldown";
                initData();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 102) {
            // The denial toast appears only when a result is present and the first permission was
            // refused. An empty result falls to goCall, which checks the permission again before
            // dialing.
            if (permissions.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.show(mContext, "请允许拨号权限后再试");
            } else {
                goCall();
            }
        }
    }

    private void goCall() {
        // The user confirms the stored callPhone number before any call is placed.
        DialogUtil.showConfirmDialog(mContext, "提示", "您确定给" + callPhone + "打电话吗?", new DialogUtil.OnDialogListener<Void>() {
            @Override
            public void onPositiveButtonClick(Void aVoid) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callPhone));
                // The permission is checked again when the user confirms, because starting
                // ACTION_CALL without CALL_PHONE throws a SecurityException; when it is missing,
                // the confirm does nothing.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                mContext.startActivity(intent);
            }

            @Override
            public void onNegativeButtonClick(Void aVoid) {
            }
        });
    }
}

/*
 * Shows a paged list of posts from the server, with pull-to-refresh, load-more, two header tabs
 * that switch the server's topping flag, and actions on each row. initData is the only request
 * path. onCreate, the refresh and load-more listeners and SetHeadSearch each set page and pullType
 * first, and initData's callbacks read pullType to decide whether the reply replaces or extends
 * mList. mList is shared with MessageAdapter, which is handed the same list again after each
 * change. Calls go through a confirm dialog, either directly from a row click or from
 * onRequestPermissionsResult once request 102 comes back.
 */
package com.solravan.sendmessage.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreMessageActivity extends BaseActivity {
    private SmartRefreshLayout list_refresh;
    private List<HealthyRegimenList> mList;
    private MessageAdapter mAdapter;
    private int page = 1;
    private String pullType = "";
    private RecyclerView recycleView;
    private String callPhone;
    private String latitude;
    private String longitude;
    private View noresult_view;
    private TextView tv_no_text;
    private View re_content;
    private RelativeLayout re_dingzhi_fabu, re_my_yunshu;
    private boolean isDingZhi;
    private TextView tv_dingzhi_fabu;
    private TextView tv_main_number;
    private TextView tv_my_yunshu;
    private TextView tv_stop_number;
    private ImageView iv_my_yunshu;
    private ImageView iv_dingzhi_fabu;
    private String userId;
    private String source;
    private String typeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_message);
        userId = MyApplication.mSettings.getString(HYContent.UserId, "");
        // source picks the starting tab. typeId, when not empty, picks the title from the
        // "typeName" extra, puts the adapter in "home" mode and adds "typeid" to each request.
        source = getIntent().getStringExtra("source");
        typeId = getIntent().getStringExtra("typeId");
        // stored as "latitude,longitude"
        String la_lo_location = MyApplication.mSettings.getString("la_lo_location", "");
        // For "31.2,121.4" latitude becomes "31.2" and longitude "121.4". If the setting is empty
        // or has no comma, both stay null and go into the request map as null.
        if (!StringUtils.isEmpty(la_lo_location)) {
            String[] parts = la_lo_location.split(",");
            if (parts.length >= 2) {
                latitude = parts[0];
                longitude = parts[1];
            }
        }
        initView();

        // pulldown makes the reply clear mList before adding rows, rather than appending them.
        pullType = "pulldown";
        initData();
    }

    private void initView() {
        noresult_view = findViewById(R.id.noresult_view);
        tv_no_text = findViewById(R.id.tv_no_text);
        tv_no_text.setText("快发布你的动态吧");
        re_content = findViewById(R.id.re_content);

        TextView title = findViewById(R.id.title);
        findViewById(R.id.titleLayLeft).setOnClickListener(v -> {
            finish();
        });
        if (typeId != null && !typeId.isEmpty()) {
            title.setText(getIntent().getStringExtra("typeName"));
        } else {
            title.setText(getResources().getString(R.string.app_name));
        }
        recycleView = findViewById(R.id.recycleView);
        recycleView.setLayoutAnimation(AnimationUtil.getAnimationController());

        list_refresh = findViewById(R.id.list_refresh);
        list_refresh.setEnableLoadmore(true);
        // Load-more is turned on again here because an empty pullup reply turns it off.
        list_refresh.setOnRefreshListener(refreshlayout -> {
            list_refresh.setEnableLoadmore(true);
            pullType = "pulldown";
            page = 1;
            initData();
        });
        // page is raised before the request is sent. An empty pullup result or a network error
        // lowers it again, so page stays on the last page that returned items.
        list_refresh.setOnLoadmoreListener(refreshlayout -> {
            pullType = "pullup";
            page++;
            initData();
        });

        mList = new ArrayList<>();
        recycleView.setHasFixedSize(true);
        recycleView.setItemAnimator(new DefaultItemAnimator());
        recycleView.addItemDecoration(new MyItemDecoration());
        recycleView.addItemDecoration(new MyItemDecoration(0, 0));
        // A grid with a span count of 1 lays the rows out as a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 1);
        recycleView.setLayoutManager(layoutManager);
        if (typeId != null && !typeId.isEmpty()) {
            mAdapter = new MessageAdapter(mContext, "home", R.layout.message_item, mList);
        } else {
            mAdapter = new MessageAdapter(mContext, "more", R.layout.message_item, mList);
        }
        recycleView.setAdapter(mAdapter);
        // The clicked view's id picks the action: re_zhankai flips the row's expanded flag and
        // redraws only that row, iv_phone starts a call, iv_head_image opens the poster's photo
        // page, and any other view opens the post detail.
        mAdapter.setOnItemClickListener((v, position) -> {
            if (v.getId() == R.id.re_zhankai) {
                boolean isShow = mList.get(position).isShow();
                mList.get(position).setShow(!isShow);
                mAdapter.setmList(mList);
                mAdapter.notifyItemChanged(position);
            } else if (v.getId() == R.id.iv_phone) {
                // callPhone is kept in a field because goCall may run later, from
                // onRequestPermissionsResult, after the permission prompt.
                callPhone = mList.get(position).getContactPhone();
                // 102 must match the request code checked in onRequestPermissionsResult. When the
                // check returns false, the call waits for that callback.
                if (ObjectUtil.checkReadPermission((BaseActivity) mContext, Manifest.permission.CALL_PHONE, 102)) {
                    goCall();
                }
            } else if (v.getId() == R.id.iv_head_image) {
                LogUtils.d("GGG 签名：" + mList.get(position).getPersonalizedSignature());
                Intent intent = new Intent(mContext, LookPhotoActivity.class);
                intent.putExtra("url", mList.get(position).getReleaseUserHeadPortrait());
                intent.putExtra("qm", mList.get(position).getPersonalizedSignature());
                intent.putExtra("creator", mList.get(position).getReleaseUserId());
                intent.putExtra("name", mList.get(position).getReleaseUsernick());
                startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, MessageDetailActivity.class);
                String articleId = mList.get(position).getId();
                String creator = mList.get(position).getReleaseUserId();
                intent.putExtra("articleId", articleId);
                intent.putExtra("creator", creator);
                startActivity(intent);
            }
        });

        // The dingzhi fields hold the over_fabu views and the yunshu fields hold the in_yunshu
        // views.
        re_dingzhi_fabu = findViewById(R.id.re_over_fabu);
        re_my_yunshu = findViewById(R.id.re_in_yunshu);
        tv_my_yunshu = findViewById(R.id.tv_in_yunshu);
        tv_dingzhi_fabu = findViewById(R.id.tv_over_fabu);
        iv_my_yunshu = findViewById(R.id.iv_in_yunshu);
        iv_dingzhi_fabu = findViewById(R.id.iv_over_fabu);
        re_dingzhi_fabu.setOnClickListener(v -> {
            isDingZhi = true;
            SetHeadSearch();
        });
        re_my_yunshu.setOnClickListener(v -> {
            isDingZhi = false;
            SetHeadSearch();
        });
        // "my" starts on the second tab. Any other source, null included, starts on the first.
        // SetHeadSearch then styles the tabs and fires a load.
        if ("my".equals(source)) {
            isDingZhi = false;
        } else {
            isDingZhi = true;
        }
        SetHeadSearch();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 102) {
            // An empty permissions array also reaches goCall. The positive button re-checks the
            // permission before dialing.
            if (permissions.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.show(mContext, "请允许拨号权限后再试");
            } else {
                goCall();
            }
        }
    }

    private void goCall() {
        // ACTION_CALL dials without the dialer asking again, so the number is confirmed here and
        // the permission is checked again before the intent is started.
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
     * isDingZhi must be set before the call. The selected tab gets the main colour, 14sp text and
     * a visible indicator; the other gets #4C4C4C, 12sp and a hidden indicator. Then the list
     * reloads from page 1.
     */
    private void SetHeadSearch() {
        if (isDingZhi) {
            tv_dingzhi_fabu.setTextColor(getResources().getColor(R.color.main_color_new_1));
            tv_my_yunshu.setTextColor(Color.parseColor("#4C4C4C"));
            tv_my_yunshu.setTextSize(12);
            tv_dingzhi_fabu.setTextSize(14);
            iv_dingzhi_fabu.setVisibility(View.VISIBLE);
            iv_my_yunshu.setVisibility(View.INVISIBLE);
        } else {
            tv_dingzhi_fabu.setTextColor(Color.parseColor("#4C4C4C"));
            tv_dingzhi_fabu.setTextSize(12);
            tv_my_yunshu.setTextColor(getResources().getColor(R.color.main_color_new_1));
            tv_my_yunshu.setTextSize(14);
            iv_dingzhi_fabu.setVisibility(View.INVISIBLE);
            iv_my_yunshu.setVisibility(View.VISIBLE);
        }
        // Resetting page and pullType makes a tab switch replace the list rather than append the
        // new tab's rows.
        page = 1;
        pullType = "pulldown";
        initData();
    }

    private void initData() {
        // Both callbacks hide this progress dialog, so each request shows it exactly once.
        DialogUtil.showProgress(mContext);
        String locationJson = MyApplication.mSettings.getString("location_json_str", "");
        String ad_code = MyApplication.mSettings.getString("ad_code", "");
        // When no region has been selected, "cn" is sent.
        String selectCode = MyApplication.mSettings.getString(HYContent.SELECT_CODE, "cn");
        LogUtils.d("GGG  selectCode: " + selectCode);
        String scope = MyApplication.mSettings.getString(HYContent.SCOPE, "");
        Map map = new HashMap();
        map.put("administrativeLevelOfTheRegion", scope);
        map.put("userPositionAdCode", ad_code);
        map.put("userSelectPositionAdCode", selectCode);
        map.put("gdMapJson", locationJson);
        map.put("longitudeStr", longitude);
        map.put("latitudeStr", latitude);
        map.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        map.put("keyWord", "");//搜索关键字
        // The flag and the page number travel as strings, such as "true" and "2".
        map.put("toppingIsNo", isDingZhi + "");//是否置顶
        map.put("page", page + "");
        // The log is written before typeid is added, so the logged JSON never contains typeid.
        LogUtils.d("GGG  json: " + GsonUtils.toJson(map));
        if (typeId != null && !typeId.isEmpty()) {
            map.put("typeid", typeId);
        }
        // The tag groups these requests under one name, so OkGo can cancel them by tag.
        OkGo.<String>post(new HYContent().GET_FABU_LIST_URL).params(map).tag("GET_FABU_LIST_URL").execute(new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                DialogUtil.hideProgress();
                // A pulldown clears mList before the body is parsed. A server error or a parse
                // failure after this point therefore leaves the list empty.
                if (pullType.equals("pulldown")) {
                    list_refresh.finishRefresh(true);
                    mList.clear();
                } else {
                    list_refresh.finishLoadmore(true);
                }
                try {
                    IModel.AjaxResult ajaxResult = new IModel.AjaxResult(response.body());

                    if (ajaxResult.getCode() > 0) {
                        // The data array is turned back into a JSON string to parse it as
                        // HealthyRegimenList. The Gson copy is used only for the log.
                        List<HealthyRegimenList> pageItems = JSON.parseArray(JSON.toJSONString(ajaxResult.getJSONArrayData()), HealthyRegimenList.class);
                        Gson gson = new Gson();
                        String json = gson.toJson(pageItems);
                        Log.d("GGG more", json);
                        // On page 3, an empty pullup reply sets page back to 2 and turns load-more
                        // off until the next pull-down. An empty pulldown reply goes to the else
                        // branch and ends with the empty view shown.
                        if (pageItems.size() == 0 && pullType.equals("pullup")) {
                            page--;
                            list_refresh.setEnableLoadmore(false);
                            ToastUtils.show(mContext, "没有更多了");
                        } else {
                            mList.addAll(pageItems);
                            // The adapter gets the same list object again and redraws every row,
                            // since rows may have been cleared as well as added.
                            mAdapter.setmList(mList);
                            mAdapter.notifyDataSetChanged();
                            if (mList.size() == 0) {
                                noresult_view.setVisibility(View.VISIBLE);
                                recycleView.setVisibility(View.GONE);
                            } else {
                                noresult_view.setVisibility(View.GONE);
                                recycleView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // When the code is 0 or less, the server message is shown and the empty
                        // view covers the list, whatever mList still holds.
                        ToastUtils.show(mContext, ajaxResult.getMsg());
                        noresult_view.setVisibility(View.VISIBLE);
                        recycleView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Any exception while parsing the reply shows the empty view in place of the
                    // list.
                    e.printStackTrace();
                    noresult_view.setVisibility(View.VISIBLE);
                    recycleView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                // On error mList is left as it is and a load-more takes its page back. The empty view
                // covers the list only when it holds no rows, and the refresh or load-more indicator
                // is ended as failed.
                DialogUtil.hideProgress();
                if (mList.size() == 0) {
                    noresult_view.setVisibility(View.VISIBLE);
                    recycleView.setVisibility(View.GONE);
                }
                if (pullType.equals("pulldown")) {
                    list_refresh.finishRefresh(false);
                } else {
                    page--;
                    list_refresh.finishLoadmore(false);
                }
            }
        });
    }

}

/*
 * Shows a scrolling list of one publisher's posts under a header with that person's avatar and
 * signature, both taken from the launching intent. onCreate wires the pull-to-refresh layout, the
 * adapter and the title, then asks for page 1. refreshData posts the paging and location
 * parameters and, in its callback, reads the shared refreshType and page fields to decide whether
 * to replace or append rows. An empty-state view is added to or removed from the adapter's header
 * layout depending on whether the latest refresh returned rows. Tapping a phone icon asks for the
 * call permission and confirms in a dialog before dialling.
 */
package com.solravan.sendmessage.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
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
import com.solravan.sendmessage.adapter.HomeMessageAdapter;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.bean.HealthyRegimenList;
import com.solravan.sendmessage.util.ClientPublicParamUtil;
import com.solravan.sendmessage.util.DialogUtil;
import com.solravan.sendmessage.util.HomeItemDecoration;
import com.solravan.sendmessage.util.ObjectUtil;
import com.solravan.sendmessage.util.httpUtil.HYContent;
import com.solravan.sendmessage.util.httpUtil.IModel;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LookPhotoActivity extends AppCompatActivity {
    /**
     * The two modes are set by the refresh and load-more listeners just before refreshData runs,
     * and the request callback reads them to pick finishRefresh or finishLoadMore and to replace
     * or append rows.
     */
    private static final int TYPE_REFRESH = 100;
    private static final int TYPE_LOAD_MORE = 200;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Starts as TYPE_REFRESH so the first load from onCreate is treated as a full refresh.
     */
    private int refreshType = TYPE_REFRESH;
    private HomeMessageAdapter mAdapter;
    /**
     * Owned by the adapter as its data list, so it is changed in place and never reassigned.
     */
    private List<HealthyRegimenList> mMessageList = new ArrayList<>();
    private int page = 1;
    /**
     * Tracks whether the empty view has been added to the header layout, so it is added only once
     * and removed only when present.
     */
    private boolean hasEmptyView = false;
    /**
     * Set from the tapped row before the permission check so that goCall, possibly run later from
     * onRequestPermissionsResult, still knows the number.
     */
    private String callPhone;
    /**
     * These two scope values stay fixed in the shown code and are sent as the region parameters of
     * every request.
     */
    private String mScope = "cn";
    private String finalSelectCode = "cn";
    private String creator = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_photo);
        // initRV must run before refreshData because the callback uses mAdapter, and initView must
        // run first so creator is read from the intent before it is sent as releaseUserId.
        initRefresh();
        initRV();
        initView();
        refreshData();
    }

    private void initView() {
        TextView textView = findViewById(R.id.title);
        LinearLayout mLayout = findViewById(R.id.titleLayLeft);
        mLayout.setOnClickListener(v -> {
            finish();
        });
        // A missing "name" extra leaves the title empty, and a missing "creator" extra sends null
        // as releaseUserId.
        String name = getIntent().getStringExtra("name");
        creator = getIntent().getStringExtra("creator");
        textView.setText(name);
    }

    private void initRefresh() {
        mRefreshLayout = findViewById(R.id.refresh);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            refreshType = TYPE_REFRESH;
            page = 1;
            refreshData();
        });
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            refreshType = TYPE_LOAD_MORE;
            // The page is advanced before the request is sent, and refreshData reads it from the
            // field. An empty page or a network error takes it back.
            page = page + 1;
            refreshData();
        });
    }

    private void initRV() {
        mRecyclerView = findViewById(R.id.rv_message);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new HomeItemDecoration(ConvertUtils.dp2px(10f)));
        mAdapter = new HomeMessageAdapter(R.layout.message_item2,mMessageList);
        mAdapter.addChildClickViewIds(R.id.tv_show_more,R.id.iv_phone,R.id.iv_head_image);
        // The listener's position indexes mMessageList directly; the article id and publisher id
        // are passed on to the detail screen.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent = new Intent(this, MessageDetailActivity.class);
            String articleId = mMessageList.get(position).getId();
            String releaseUserId = mMessageList.get(position).getReleaseUserId();
            intent.putExtra("articleId", articleId);
            intent.putExtra("creator", releaseUserId);
            startActivity(intent);
        });
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            int viewId = view.getId();
            if(viewId == R.id.tv_show_more){
                // Flips the row's expanded flag; the notified position adds one to account for the
                // header layout row at the top of the adapter.
                boolean isShow = !mMessageList.get(position).isShow();
                mMessageList.get(position).setShow(isShow);
                mAdapter.notifyItemChanged(position+1);
            }
            if(viewId == R.id.iv_phone){
                callPhone = mMessageList.get(position).getContactPhone();
                // If the permission is already held, the call dialog shows at once; otherwise the
                // result arrives in onRequestPermissionsResult under request code 102.
                if (ObjectUtil.checkReadPermission(this, Manifest.permission.CALL_PHONE, 102)) {
                    goCall();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // The avatar header is added first, so it sits at index 0 of the header layout and any
        // empty view added later sits at index 1.
        mAdapter.addHeaderView(getAvatarView());
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 102 is handled; a grant, or a result with no permissions, goes on to
        // the call dialog.
        if (requestCode == 102) {
            if (permissions.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showShort("请允许拨号权限后再试");
            } else {
                goCall();
            }
        }
    }

    private void goCall(){
        DialogUtil.showConfirmDialog(this, "提示", "您确定给" + callPhone + "打电话吗?", new DialogUtil.OnDialogListener<Void>() {
            @Override
            public void onPositiveButtonClick(Void bean) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callPhone));
                // ACTION_CALL needs CALL_PHONE at the moment of starting, so the check is repeated
                // here, and the call is silently dropped if the permission is not held.
                if (ActivityCompat.checkSelfPermission(LookPhotoActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(intent);
            }

            @Override
            public void onNegativeButtonClick(Void bean) {
            }
        });
    }
    /**
     * Cached after the first measurement, so later empty views reuse the same height instead of
     * measuring the header again.
     */
    int emptyViewHeight = 0;
    private View getEmptyView() {
        View emptyView = getLayoutInflater().inflate(R.layout.empty_view, mRecyclerView, false);
        if(emptyViewHeight == 0){
            // fill the screen space left below the header views
            LinearLayout headerLayout = mAdapter.getHeaderLayout();
            // Example: header 600px, dp2px(50) = 150px and a 75px status bar give 825px; on a
            // 2000px screen with dp2px(80) = 240px the empty view gets 2000 - 825 - 240 = 935px.
            int surplusHeight = headerLayout.getHeight() + ConvertUtils.dp2px(50) + BarUtils.getStatusBarHeight();
            emptyViewHeight = ScreenUtils.getScreenHeight() - surplusHeight- ConvertUtils.dp2px(80);
            LogUtils.d("GGG  beforeLinearLayout height: "+ emptyViewHeight);
        }
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, emptyViewHeight));
        return emptyView;
    }

    private View getAvatarView() {
        // Inflated against mRecyclerView with attachToRoot false so the layout params resolve
        // without adding the view yet; addHeaderView attaches it.
        View avatarView = getLayoutInflater().inflate(R.layout.item_avatar_view, mRecyclerView, false);
        ImageView phoneDraweeView = avatarView.findViewById(R.id.phone_drawee_view);
        String url = getIntent().getStringExtra("url");
        // The image and signature are set only when their extras are non-empty; otherwise the
        // layout's defaults stay, and the signature view is made visible only in that case.
        if(url!=null && !url.isEmpty()){
            Picasso.with(this).load(url).into(phoneDraweeView);
        }
        TextView qianMing = avatarView.findViewById(R.id.tv_qianming);
        String qm = getIntent().getStringExtra("qm");
        if(qm!=null && !qm.isEmpty()){
            qianMing.setVisibility(View.VISIBLE);
            qianMing.setText("个性签名："+getIntent().getStringExtra("qm"));
        }
        return avatarView;
    }
    private void refreshData() {
        // Stored location JSON and ad code default to empty strings when nothing was saved, and
        // are sent as they are.
        String mapLoactionJson = MyApplication.mSettings.getString("location_json_str", "");
        String mapAdCode = MyApplication.mSettings.getString("ad_code", "");
        Map<String, String> map = new HashMap<>();
        map.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(this));
        map.put("keyWord", "");
        // The current page field is sent as a string, so whatever the listeners set just before
        // this call decides which page is fetched.
        map.put("page", "" + page+"");
        map.put("releaseUserId", creator);
        map.put("administrativeLevelOfTheRegion", mScope);
        map.put("userPositionAdCode", mapAdCode);
        map.put("userSelectPositionAdCode", finalSelectCode);
        map.put("gdMapJson", mapLoactionJson);
        LogUtils.d("GGG releaseUserId", creator);
        // The progress dialog shown here is hidden in both onSuccess and onError.
        DialogUtil.showProgress(this);
        OkGo.<String>post(new HYContent().GET_FABU_LIST_URL)
                .params(map)
                .tag("GET_FABU_LIST_URL")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        DialogUtil.hideProgress();
                        // The refresh or load-more animation is ended before parsing, so it stops
                        // even when parsing throws or the status is not success.
                        if(refreshType == TYPE_REFRESH){
                            mRefreshLayout.finishRefresh();
                        }else{
                            mRefreshLayout.finishLoadMore();
                        }
                        try {
                            IModel.AjaxResult ajaxResult = new IModel.AjaxResult(response.body());
                            if(ajaxResult.getStatus().equals("success")){
                                List<HealthyRegimenList> messageLists = JSON.parseArray(JSON.toJSONString(ajaxResult.getJSONArrayData()),HealthyRegimenList.class);
                                LogUtils.d("GGG messageLists:"+ GsonUtils.toJson(messageLists));
                                // An empty list after a refresh clears the rows and adds the empty
                                // view. In both modes the page goes back by one and a no-more
                                // toast is shown.
                                if(messageLists.size() == 0){
                                    if(refreshType == TYPE_REFRESH){
                                        mMessageList.clear();
                                        if(!hasEmptyView){
                                            hasEmptyView = true;
                                            mAdapter.addHeaderView(getEmptyView());
                                        }
                                    }
                                    page = page-1;
                                    ToastUtils.showShort(getResources().getString(R.string.no_more));
                                    return;
                                }
                                // A refresh that brings rows replaces the whole list and first
                                // drops the empty view if one was added.
                                if(refreshType == TYPE_REFRESH){
                                    if(hasEmptyView){
                                        hasEmptyView = false;
                                        mRecyclerView.clearAnimation();
                                        // drop the empty view from the header layout
                                        mAdapter.getHeaderLayout().removeViewAt(1);
                                    }
                                    mMessageList.clear();
                                    mMessageList.addAll(messageLists);
                                    mAdapter.notifyDataSetChanged();
                                }else{
                                    // Example: 20 rows already loaded and 10 more arrive with one
                                    // header layout; rows 21 to 30 are announced at adapter
                                    // positions 21 to 30, a count of 10.
                                    int positionStart = mMessageList.size();
                                    mMessageList.addAll(messageLists);
                                    int positionEnd = mMessageList.size();
                                    // The new rows sit after the header layout.
                                    mAdapter.notifyItemRangeInserted(positionStart + mAdapter.getHeaderLayoutCount(), positionEnd - positionStart);
                                }

                            }else{
                                // A non-success status shows the server's message, and the list
                                // and page stay as they were.
                                ToastUtils.showShort(ajaxResult.getMsg());
                            }
                        } catch (Exception e) {
                            // Any parse or UI error is only printed, leaving the list unchanged
                            // after the animation has already finished.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        DialogUtil.hideProgress();
                        // On a failed refresh the page is left as it is, so the next pull asks for
                        // page 1 again.
                        if(refreshType == TYPE_REFRESH){
                            mRefreshLayout.finishRefresh();
                        }else{
                            // the failed page is asked for again on the next load-more
                            page = page-1;
                            mRefreshLayout.finishLoadMore();
                        }
                    }
                });
    }
}

/*
 * Shows the signed-in user's posts in a paged list with two tabs, where isDingZhi picks the tab
 * and is sent with every list request. Pull-down, load-more, tab clicks, a confirmed delete and a
 * result from the edit screen all set page and pullType and then call initData. initData posts the
 * request; its callbacks end the matching refresh indicator, clear mList for a first-page load,
 * append the parsed rows and switch between the list and the empty view. page, pullType and mList
 * are shared between the listeners and these callbacks, so a response is handled with whatever
 * values they hold when it arrives.
 */
package com.solravan.sendmessage.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.adapter.MyMessageAdapter;
import com.solravan.sendmessage.base.BaseActivity;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.bean.HealthyRegimenList;
import com.solravan.sendmessage.bean.MessageBean;
import com.solravan.sendmessage.util.AnimationUtil;
import com.solravan.sendmessage.util.ClientPublicParamUtil;
import com.solravan.sendmessage.util.DialogUtil;
import com.solravan.sendmessage.util.ToastUtils;
import com.solravan.sendmessage.util.httpUtil.HYContent;
import com.solravan.sendmessage.util.httpUtil.IModel;
import com.solravan.sendmessage.util.itemDecoration.MyItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMessageActivity extends BaseActivity {
    private SmartRefreshLayout list_refresh;
    private String userId;
    /**
     * Either "pulldown" for a first-page load, where the success handler empties mList, or
     * "pullup" for a load-more, where rows are appended. The callbacks read the value that is
     * current when the response arrives.
     */
    private String pullType = "";
    /**
     * One-based page number sent with each list request. Load-more raises it before sending, and
     * every reload from the top resets it to 1.
     */
    private int page = 1;
    /**
     * Rows shown by mAdapter. After each change initData passes this list to setmList and notifies
     * the adapter.
     */
    private List<HealthyRegimenList> mList;
    private MyMessageAdapter mAdapter;
    private RecyclerView recycleView;
    private View noresult_view;
    private Intent mIntent;
    private int mPosition = -1;
    /**
     * When this is "my", the screen gets the my-posts title, the message-count request and the
     * isDingZhi=false tab at start. Any other value, including null, gets the other title and
     * starts on the isDingZhi=true tab.
     */
    private String source;

    private RelativeLayout re_my_yunshu, re_dingzhi_fabu;
    private TextView tv_my_yunshu, tv_dingzhi_fabu;
    private ImageView iv_my_yunshu, iv_dingzhi_fabu;
    private boolean isDingZhi;  // 是否选中定制发布  false 显示我的发布

    private TextView tv_msg_num;
    private SimpleDraweeView iv_msg_head;
    private LinearLayout ll_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        mContext = this;
        // If no user id is stored, this is an empty string, and that empty string is still sent as
        // userId.
        userId = MyApplication.mSettings.getString(HYContent.UserId, "");
        source = getIntent().getStringExtra("source");
        initView();
        pullType = "pulldown";
        initData();
    }


    private void initView() {
        noresult_view = findViewById(R.id.noresult_view);
        TextView tv_text = findViewById(R.id.tv_no_text);
        tv_text.setText("快发布你的动态吧");
        TextView title = findViewById(R.id.title);
        findViewById(R.id.titleLayLeft).setOnClickListener((v) -> finish());
        ll_msg = findViewById(R.id.ll_msg);

        iv_msg_head = findViewById(R.id.iv_msg_head);
        tv_msg_num = findViewById(R.id.tv_msg_num);

        if ("my".equals(source)) {
            title.setText("我的发布");
            noresult_view.setBackgroundColor(getResources().getColor(R.color.white));
            getMessage();
        } else {
            title.setText("置顶发布");
            noresult_view.setBackgroundColor(getResources().getColor(R.color.white));
        }

        recycleView = findViewById(R.id.recycleView);
        recycleView.setLayoutAnimation(AnimationUtil.getAnimationController());

        list_refresh = findViewById(R.id.list_refresh);
        list_refresh.setEnableLoadmore(true);
        //下来刷新监听
        list_refresh.setOnRefreshListener((refreshlayout) -> {
            // A pull-down restarts from page 1, and the success handler clears mList before adding
            // the reply.
            pullType = "pulldown";
            page = 1;
            initData();
        });
        //加载更多监听
        list_refresh.setOnLoadmoreListener((refreshlayout) -> {
            // Load-more raises page before the request (for example from 2 to 3), so the next page
            // is asked for. The error handler lowers it again.
            pullType = "pullup";
            page += 1;
            initData();
        });

        mList = new ArrayList<>();
        recycleView.setHasFixedSize(true);
        recycleView.setItemAnimator(new DefaultItemAnimator());
        recycleView.addItemDecoration(new MyItemDecoration(0, 0));
        // A single-column grid, so the items are laid out as one vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 1);
        recycleView.setLayoutManager(layoutManager);
        mAdapter = new MyMessageAdapter(mContext, R.layout.my_message_item, mList);
        recycleView.setAdapter(mAdapter);
        // The adapter reports which child view was clicked. The edit and delete areas are told
        // apart by id, and any other view opens the detail screen for that row's id.
        mAdapter.setOnItemClickListener((view, position) -> {
            if (view.getId() == R.id.ll_bianji) {
                mIntent = new Intent(mContext, MySendMEssageActivity.class);
                mIntent.putExtra("bean", mList.get(position));
                // Request code 101 is matched in onActivityResult, where result code 100 reloads
                // the first page.
                startActivityForResult(mIntent, 101);
                mPosition = position;
            } else if (view.getId() == R.id.ll_delete) {
                DialogUtil.showAlertDialog(mContext, "提示", "您确定要删除此条消息吗？", new DialogUtil.OnDialogListener<Void>() {
                    @Override
                    public void onPositiveButtonClick(Void entity) {
                        // Deletion runs only after the positive button; the negative button does
                        // nothing.
                        goDelete(position);
                    }

                    @Override
                    public void onNegativeButtonClick(Void entity) {
                    }
                });
            } else {
                Intent intent = new Intent(mContext, MessageDetailActivity.class);
                intent.putExtra("articleId", mList.get(position).getId());
                startActivity(intent);
            }
        });

        re_dingzhi_fabu = findViewById(R.id.re_over_fabu);
        re_my_yunshu = findViewById(R.id.re_in_yunshu);
        tv_my_yunshu = findViewById(R.id.tv_in_yunshu);
        tv_dingzhi_fabu = findViewById(R.id.tv_over_fabu);
        iv_my_yunshu = findViewById(R.id.iv_in_yunshu);
        iv_dingzhi_fabu = findViewById(R.id.iv_over_fabu);
        // Each tab click sets isDingZhi and then reloads page 1 through SetHeadSearch.
        re_dingzhi_fabu.setOnClickListener(v -> {
            isDingZhi = true;
            SetHeadSearch();
        });
        re_my_yunshu.setOnClickListener((v) -> {
            isDingZhi = false;
            SetHeadSearch();
        });
        // The initial tab follows source. The SetHeadSearch call below styles that tab and
        // requests page 1.
        if ("my".equals(source)) {
            isDingZhi = false;
        } else {
            isDingZhi = true;
        }
        SetHeadSearch();
    }

    /**
     * Sends the id of the row at pos to the delete URL. The id is read from mList when the request
     * is built, so pos must still index the row that was on screen when the dialog was confirmed.
     */
    private void goDelete(int pos) {
        DialogUtil.showProgress(mContext);
        String url = new HYContent().DELETE_FABU_URL;
        Map<String, String> params = new HashMap<>();
        params.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        params.put("articleId", mList.get(pos).getId() + "");
        OkGo.<String>post(url).params(params).tag("DELETE_FABU_URL").execute(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {

                DialogUtil.hideProgress();
                try {
                    IModel.AjaxResult result = new IModel.AjaxResult(response.body());
                    int code = result.getCode();
                    ToastUtils.show(mContext, result.getMsg());
                    // With a positive code the list is reloaded from page 1 rather than removing
                    // the row locally. Any other code, or a reply that throws while parsing, shows
                    // the empty view in place of the list.
                    if (code > 0) {
                        page = 1;
                        pullType = "pulldown";
                        initData();
                    } else {
                        noresult_view.setVisibility(View.VISIBLE);
                        recycleView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    noresult_view.setVisibility(View.VISIBLE);
                    recycleView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Response<String> response) {
                DialogUtil.hideProgress();
                noresult_view.setVisibility(View.VISIBLE);
                recycleView.setVisibility(View.GONE);
                // The indicator that gets ended depends on the pullType left by the most recent
                // list load.
                if (pullType.equals("pulldown")) {
                    list_refresh.finishRefresh(false);
                } else {
                    list_refresh.finishLoadmore();
                }

            }
        });


    }

    /**
     * Highlights the selected tab (main color, size 14, marker visible) and dims the other
     * (#4C4C4C, size 12, marker invisible). It then resets to page 1 and loads that tab's rows.
     */
    private void SetHeadSearch() {
        if (isDingZhi) {// 选中  定制发布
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

        page = 1;
        pullType = "pulldown";
        initData();
    }

    /**
     * 加载数据
     */
    private void initData() {
        // Every call shows the progress dialog, and both callbacks hide it.
        DialogUtil.showProgress(mContext);
        String url = new HYContent().MY_FABU_LIST_URL;
        Map<String, String> params = new HashMap<>();
        params.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        params.put("keyWord", "");
        params.put("userId", userId);
        // isDingZhi is sent as the text "true" or "false"; this parameter is the only one that
        // differs between the two tabs.
        params.put("toppingIsNo", isDingZhi + "");
        params.put("page", page + "");
        OkGo.<String>post(url).params(params).tag("MY_FABU_LIST_URL").execute(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {

                DialogUtil.hideProgress();
                // The indicators are ended before parsing, so they stop even if parsing throws. On
                // pulldown, mList is emptied before the code is checked.
                if (pullType.equals("pulldown")) {
                    list_refresh.finishRefresh(true);
                    mList.clear();
                } else {
                    list_refresh.finishLoadmore();
                }
                try {

                    IModel.AjaxResult result = new IModel.AjaxResult(response.body());
                    if (result.getCode() > 0) {
                        // 解析JSONArray 字符串
                        List<HealthyRegimenList> temp = JSON.parseArray(JSON.toJSONString(result.getJSONArrayData()),
                                HealthyRegimenList.class);
                        Log.d("GGG my", new Gson().toJson(temp));
                        // On pulldown mList was emptied above, so page 1 replaces the old rows; on
                        // pullup the new page is added after them.
                        mList.addAll(temp);
                        // An empty reply shows the no-more toast on any page, including page 1
                        // when there are no rows at all.
                        if (temp.size() == 0) {
                            ToastUtils.show(mContext, "没有更多了");
                        }
                        mAdapter.setmList(mList);
                        mAdapter.notifyDataSetChanged();


                        // Visibility follows the total row count, not the size of this page. For
                        // example, an empty page 3 after 20 rows keeps the list shown.
                        if (mList.size() == 0) {
                            noresult_view.setVisibility(View.VISIBLE);
                            recycleView.setVisibility(View.GONE);

                        } else {
                            noresult_view.setVisibility(View.GONE);
                            recycleView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ToastUtils.show(mContext, result.getMsg());
                        noresult_view.setVisibility(View.VISIBLE);
                        recycleView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    noresult_view.setVisibility(View.VISIBLE);
                    recycleView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Response<String> response) {
                DialogUtil.hideProgress();
                // The rows already shown stay; the empty view only covers an empty list.
                if (mList.size() == 0) {
                    noresult_view.setVisibility(View.VISIBLE);
                    recycleView.setVisibility(View.GONE);
                }
                if (pullType.equals("pulldown")) {
                    list_refresh.finishRefresh(false);
                } else {
                    // the failed page is asked for again on the next load-more
                    page -= 1;
                    list_refresh.finishLoadmore();
                }

            }
        });


    }

    /**
     * 获取消息数量
     */
    private void getMessage() {
        Log.d("GGG", "0");
        DialogUtil.showProgress(mContext);
        // This request reads a static URL field and sends only releaseUserId, without
        // clientPublicParam.
        String url = HYContent.GET_MESSAGE_NUM;
        Map<String, String> params = new HashMap<>();
        params.put("releaseUserId", userId);
        OkGo.<String>post(url).params(params).tag("GET_MESSAGE_NUM").execute(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                IModel.AjaxResult result = new IModel.AjaxResult(response.body());
                Log.d("GGG", "1");
                Log.d("GGG", new Gson().toJson(result));
                MessageBean bean =
                        JSON.parseObject(JSON.toJSONString(result.getData()), MessageBean.class);

            }

            @Override
            public void onError(Response<String> response) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 101 answered with result 100 reloads. Any other result keeps the current
        // rows and page.
        if (requestCode == 101 && resultCode == 100) {
            page = 1;
            pullType = "pulldown";
            initData();
        }
    }

}

/*
 * Shows the user's payment history as a paged ListView with pull-down refresh and load-more. Both
 * gestures set pullType and page and call initData, which posts userId, page and the public client
 * parameters. Its callbacks end the matching indicator, clear mList on a successful first-page
 * load, append the parsed PayLogBean rows, and switch between the list and the empty view.
 * initView must run before initData because the callbacks use list_refresh, mList and mAdapter.
 */
package com.solravan.sendmessage.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.adapter.PayLogAdapter;
import com.solravan.sendmessage.base.BaseActivity;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.bean.PayLogBean;
import com.solravan.sendmessage.util.ClientPublicParamUtil;
import com.solravan.sendmessage.util.DialogUtil;
import com.solravan.sendmessage.util.ToastUtils;
import com.solravan.sendmessage.util.httpUtil.HYContent;
import com.solravan.sendmessage.util.httpUtil.IModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayLogActivity extends BaseActivity {

    private SmartRefreshLayout list_refresh;
    /**
     * "pulldown" or "pullup". It decides whether rows are replaced or appended, and which
     * indicator is ended.
     */
    private String pullType = "";
    /**
     * One-based page number. Load-more raises it before the request, and the failure paths lower
     * it again.
     */
    private int page = 1;
    private ArrayList<PayLogBean> mList;
    private PayLogAdapter mAdapter;
    private ListView listView;
    private View noresult_view;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_pay_log);
        userId = MyApplication.mSettings.getString(HYContent.UserId, "");
        initView();
        pullType = "pulldown";
        initData();
    }

    /**
     * 加载数据
     */
    private void initData() {
        DialogUtil.showProgress(mContext);
        String url = new HYContent().PAY_HISTORY_URL;
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("page", page + "");
        params.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        OkGo.<String>post(url).params(params).execute(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                // Both indicators are ended as successful here, even when the code checked below
                // is not positive.
                if (pullType.equals("pulldown")) {
                    list_refresh.finishRefresh(true);
                } else {
                    list_refresh.finishLoadmore(true);
                }
                IModel.AjaxResult result = new IModel.AjaxResult(response.body(), false);
                if (result.getCode() > 0) {
                    DialogUtil.hideProgress();
                    // Clearing waits for a positive code, so a refresh the server refuses keeps
                    // the old rows on screen.
                    if (pullType.equals("pulldown")) {
                        mList.clear();
                    }

                    // 解析JSONArray 字符串
                    List<PayLogBean> temp = JSON.parseArray(JSON.toJSONString(result.getJSONArrayData()),
                            PayLogBean.class);
                    mList.addAll(temp);
                    // The toast needs rows already shown, so an empty first page only brings up
                    // the empty view. For example, with 40 rows shown, an empty page 3 shows the
                    // toast, and page stays 3, so the next load-more asks for page 4.
                    if (mList.size() != 0 && temp.size() == 0) {
                        ToastUtils.show(mContext, "没有更多了");
                    }
                    mAdapter.notifyDataSetChanged();
                    // Visibility depends on the total row count after appending, not on the size
                    // of this page.
                    if (mList.size() == 0) {
                        noresult_view.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);

                    } else {
                        noresult_view.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }


                } else {
                    // On a non-positive code the current rows and view visibility are left
                    // unchanged; a load-more takes its page back.
                    ToastUtils.show(mContext, result.getMsg());
                    DialogUtil.hideProgress();
                    if (pullType.equals("pullup")) {
                        page -= 1;
                    }
                }
            }


            @Override
            public void onError(Response<String> response) {
                // A network error leaves the list and view visibility as they were; the indicator
                // is ended and a load-more takes its page back.
                ToastUtils.show(mContext, R.string.http_error);
                DialogUtil.hideProgress();
                if (pullType.equals("pulldown")) {
                    list_refresh.finishRefresh(false);
                } else {
                    page -= 1;
                    list_refresh.finishLoadmore(false);
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        TextView title = findViewById(R.id.title);
        title.setText("支付记录");
        LinearLayout titleLayLeft = findViewById(R.id.titleLayLeft);
        titleLayLeft.setOnClickListener(v -> finish());

        mList = new ArrayList<>();
        mAdapter = new PayLogAdapter(mContext, mList);
        listView = findViewById(R.id.listView);
        noresult_view = findViewById(R.id.noresult_view);
        TextView tv_text = findViewById(R.id.tv_no_text);
        tv_text.setText("这里什么也没有");
        listView.setAdapter(mAdapter);
        // The list starts out visible; the empty view appears only after a successful reply that
        // leaves no rows.
        noresult_view.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        list_refresh = findViewById(R.id.list_refresh);
        list_refresh.setEnableLoadmore(true);
        //下来刷新监听
        list_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull-down always restarts from page 1, whatever page load-more had reached.
                pullType = "pulldown";
                page = 1;
                initData();
            }
        });
        //加载更多监听
        list_refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                pullType = "pullup";
                // page is raised before initData reads it, so, for example, after page 2 the
                // request asks for page 3.
                page += 1;
                initData();
            }
        });
    }
}

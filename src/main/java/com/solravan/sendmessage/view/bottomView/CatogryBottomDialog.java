/*
 * Shows a bottom sheet with a two-column grid of categories loaded from the server, and hands the
 * tapped category to the caller. showDialog inflates the layout, wires the grid through initView,
 * shows the sheet, and then calls initData. initData posts the request and fills mList, the same
 * list the adapter holds, so clearing it, filling it and notifying the adapter is what redraws the
 * grid. If a category was passed in, entries with its type id are marked selected. Tapping an item
 * hands it to the callback and cancels the sheet; the close button only cancels.
 */
package com.solravan.sendmessage.view.bottomView;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.adapter.CatogryAdapter;
import com.solravan.sendmessage.bean.CatogryInfoBean;
import com.solravan.sendmessage.util.ClientPublicParamUtil;
import com.solravan.sendmessage.util.DialogUtil;
import com.solravan.sendmessage.util.httpUtil.HYContent;
import com.solravan.sendmessage.util.itemDecoration.MyItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatogryBottomDialog implements View.OnClickListener {

    private final Context context;
    private final DialogUtil.OnDialogEvent<CatogryInfoBean> callBack;
    private View contentView;
    /**
     * Set from context in showDialog before initView and initData run, because both read it.
     */
    private Context mContext;
    private BottomSheetDialog bottomSheetDialog;

    private RecyclerView recycleView;
    private CatogryAdapter mAdapter;
    private List<CatogryInfoBean> mList;
    private View ib_colse;
    /**
     * May be null; then no select flags are set, and each parsed bean keeps whatever select value
     * the JSON gave it.
     */
    private final CatogryInfoBean selectedCategory;


    public CatogryBottomDialog(Context context, CatogryInfoBean selectedCategory, DialogUtil.OnDialogEvent<CatogryInfoBean> callBack) {
        this.callBack = callBack;
        this.context = context;
        this.selectedCategory=selectedCategory;
    }

    public View showDialog() {
            contentView = LayoutInflater.from(context).inflate(R.layout.catogry_bottom_view, null);
        mContext = context;
        initView(contentView);

        bottomSheetDialog = new BottomSheetDialog(mContext);
        // Posted so the lookup of the design_bottom_sheet container runs after setContentView and
        // show have created it; run at once here, findViewById would come before the content is
        // set.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                BottomSheetBehavior mBehavior = BottomSheetBehavior.from(bottomSheetDialog.findViewById(R.id.design_bottom_sheet));
                // Not hideable, so dragging the sheet down does not dismiss it; the peek height of
                // 600 pixels sets its collapsed height.
                mBehavior.setHideable(false);
                //默认显示的高度
                mBehavior.setPeekHeight(600);
            }
        });
        bottomSheetDialog.setContentView(contentView);
        // Clears the container's background so the inflated layout's own background shows; it must
        // follow setContentView, which creates that container.
        bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        //设置背景色
        //设置点击外部为不可取消
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.show();
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        // Runs after show, so the progress indicator appears over the visible sheet; the request
        // sends an empty parentId.
        initData("");
        return contentView;
    }

    /**
     * bottomSheetDialog is null until showDialog runs, so call this only after showing.
     */
    public boolean isShow() {
        return bottomSheetDialog.isShowing();
    }

    private void initData(String parentId) {
        DialogUtil.showProgress(mContext);
        Map<String, String> params = new HashMap<>();
        params.put("parentId", parentId);
        params.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        // The tag lets OkGo requests for this list be found and cancelled by that name.
        OkGo.<String>post(new HYContent().CATOGRY_LIST_URL)
                .tag("CATOGRY_LIST_URL")
                .params(params)
                .execute(new StringCallback() {
                             @Override
                             public void onSuccess(Response<String> response) {
                                 // Clearing first makes a repeated request replace the grid rather
                                 // than append to it; if parsing then fails, the list stays empty
                                 // and the adapter is not notified.
                                 mList.clear();
                                 DialogUtil.hideProgress();
                                 try {
                                      // A malformed body makes parsing throw, and that exception
                                      // is caught below with the list left empty.
                                      List<CatogryInfoBean> catogryInfoBeanList = JSON.parseArray(response.body(), CatogryInfoBean.class);
                                      if (selectedCategory != null) {
                                          for (int i = 0; i < catogryInfoBeanList.size(); i++) {
                                              // TextUtils.equals also matches two null ids.
                                              // Example: selected typeid "5" and list ids "3","5"
                                              // give false for the first entry and true for the
                                              // second.
                                              if (TextUtils.equals(catogryInfoBeanList.get(i).getTypeid(), selectedCategory.getTypeid())) {
                                                  catogryInfoBeanList.get(i).setSelect(true);
                                              } else {
                                                  catogryInfoBeanList.get(i).setSelect(false);
                                              }
                                          }
                                      }
                                      mList.addAll(catogryInfoBeanList);
                                     mAdapter.notifyDataSetChanged();
                                 } catch (Exception e) {
                                     e.printStackTrace();
                                     DialogUtil.hideProgress();
                                 }
                             }

                             @Override
                             public void onError(Response<String> response) {
                                 // Only the progress indicator is hidden; the grid keeps whatever
                                 // it showed before.
                                 DialogUtil.hideProgress();
                             }
                         }
                );
    }


    private void initView(View view) {
        ib_colse = view.findViewById(R.id.ib_colse);
        ib_colse.setOnClickListener(this);
        recycleView = view.findViewById(R.id.recycleView);
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recycleView.setLayoutManager(layoutManager);
        recycleView.addItemDecoration(new MyItemDecoration(10, 10));
        // The same list instance goes to the adapter, so initData must change it in place rather
        // than replace it.
        mList = new ArrayList<>();
        mAdapter = new CatogryAdapter(mContext, mList);
        recycleView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener((position ) -> {
            // position indexes mList, so the callback gets the bean before the sheet is cancelled.
            callBack.onPositiveButtonClick(mList.get(position));
            bottomSheetDialog.cancel();
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ib_colse) {
            bottomSheetDialog.cancel();
        }
    }
}

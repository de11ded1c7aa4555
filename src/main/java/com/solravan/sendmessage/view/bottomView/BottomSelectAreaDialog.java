/*
 * Lets the user pick a province, then a city, then a district from three cascading lists in a
 * bottom sheet, and saves the chosen district for the user on the server. Each list is filled by a
 * POST to the same area endpoint with the parent's id. Each item click marks the row, reveals the
 * next list and requests its children. On confirm, setDiQu posts the district id and hands the
 * returned region name to IEditAreaClick. showDialog must run first, since it wires the views,
 * loads provinces and creates bottomSheetDialog, which the click handlers dismiss.
 */
package com.solravan.sendmessage.view.bottomView;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.adapter.CityAdapter;
import com.solravan.sendmessage.adapter.QuAdapter;
import com.solravan.sendmessage.adapter.ShengAdapter;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.bean.LocationBean;
import com.solravan.sendmessage.util.ClientPublicParamUtil;
import com.solravan.sendmessage.util.DialogUtil;
import com.solravan.sendmessage.util.ToastUtils;
import com.solravan.sendmessage.util.httpUtil.HYContent;
import com.solravan.sendmessage.util.httpUtil.IModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BottomSelectAreaDialog implements View.OnClickListener{

    private Context mContext;
    private View iv_close;
    private View btn_ok;
    private ListView shengListView;
    private ListView shiListView;
    private ListView quListView;
    private ShengAdapter shengAdapter;
    private CityAdapter shiAdapter;
    private QuAdapter quAdapter;
    private int shengPosition;
    private int shiPosition;
    /**
     * Index into quList of the chosen district, or -1 when none; both upper-level clicks reset it
     * so a stale district can't be confirmed.
     */
    private int quPosition = -1;
    /**
     * The adapters are built over these same list objects, so the lists are refilled in place with
     * clear and addAll and never reassigned.
     */
    private List<LocationBean> shengList = new ArrayList<>();
    private List<LocationBean> shiList = new ArrayList<>();
    private List<LocationBean> quList = new ArrayList<>();
    private final IEditAreaClick callBack;
    private BottomSheetDialog bottomSheetDialog;
    private View contentView;
    private String defaultLocation;
    private final String userId;
    private final String source;

    public BottomSelectAreaDialog(String userId, String source,  IEditAreaClick callBack){
        this.callBack = callBack;
        this.userId = userId;
        this.source = source;
    }

    /**
     * Creates bottomSheetDialog, so it must run before isShow. Returns the inflated content view.
     */
    public View showDialog(Context mContext){
        contentView = LayoutInflater.from(mContext).inflate(R.layout.select_area_bottom_view, null);
        this.mContext = mContext;
        initAreaView(contentView);
        // Type 0 with an empty parentId requests the top-level province list; the response fills
        // shengList asynchronously.
        initAreaData(0, "");

        bottomSheetDialog = new BottomSheetDialog(this.mContext);

        // The runnable runs after show() has attached the sheet, so design_bottom_sheet can be
        // found; it stops the sheet being swiped away and sets a 1500-pixel collapsed height.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheetDialog.findViewById(R.id.design_bottom_sheet));
                behavior.setHideable(false);
                behavior.setPeekHeight(1500);
            }
        });

        bottomSheetDialog.setContentView(contentView);
        // Clears the sheet container's default background so only the inflated layout's own
        // background is drawn.
        bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        bottomSheetDialog.setCanceledOnTouchOutside(false);

        bottomSheetDialog.show();
        bottomSheetDialog.setCanceledOnTouchOutside(false);

        return contentView;
    }


    /**
     * Throws if showDialog has not run yet, because bottomSheetDialog is only assigned there.
     */
    public boolean isShow(){
        return bottomSheetDialog.isShowing();
    }

    private void initAreaView(View contentView){
        shengListView = contentView.findViewById(R.id.listView);
        shiListView = contentView.findViewById(R.id.listView1);
        quListView = contentView.findViewById(R.id.listView2);
        iv_close = contentView.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        btn_ok = contentView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        shiListView.setVisibility(View.GONE);
        quListView.setVisibility(View.GONE);
        shengAdapter = new ShengAdapter(mContext, shengList);
        shengListView.setAdapter(shengAdapter);
        // Selecting a province marks only that row, shows the city list and hides the district
        // list. It then requests that province's cities and empties the districts.
        shengListView.setOnItemClickListener((parent, view, position, id) -> {
            shengPosition = position;
            quPosition = -1;
            LocationBean locationBean = shengList.get(position);
            for (int i = 0; i < shengList.size(); i++){
                shengList.get(i).setSelect(i == position);
            }
            shiListView.setVisibility(View.VISIBLE);
            quListView.setVisibility(View.GONE);
            shengAdapter.notifyDataSetChanged();
            // The request is asynchronous, so shiList keeps the previous province's cities until
            // the response replaces them.
            initAreaData(1, locationBean.getId() + "");
            quList.clear();
            quAdapter.notifyDataSetChanged();
        });
        shiAdapter = new CityAdapter(mContext, shiList);
        shiListView.setAdapter(shiAdapter);
        // Selecting a city marks only that row, shows the district list and requests that city's
        // districts by its id.
        shiListView.setOnItemClickListener((parent, view, position, id) -> {
            shiPosition = position;
            quPosition = -1;
            LocationBean locationBean = shiList.get(position);
            for (int i = 0; i < shiList.size(); i++){
                shiList.get(i).setSelect(i == position);
            }
            shiListView.setVisibility(View.VISIBLE);
            quListView.setVisibility(View.VISIBLE);
            shiAdapter.notifyDataSetChanged();
            initAreaData(2, locationBean.getId() + "");
        });
        quAdapter = new QuAdapter(mContext, quList);
        quListView.setAdapter(quAdapter);
        quListView.setOnItemClickListener((parent, view, position, id) -> {
            quPosition = position;
            for (int i = 0; i < quList.size(); i++){
                quList.get(i).setSelect(i == position);
            }
            quAdapter.notifyDataSetChanged();
        });
        Button btn_location = contentView.findViewById(R.id.btn_location);
        // The shortcut button exists only when source is "location"; its label and saved value
        // come from the stored "city_location_name", read once when the view is built.
        if(TextUtils.equals("location", source)){
            btn_location.setVisibility(View.VISIBLE);
            String locationName = MyApplication.mSettings.getString("city_location_name", "");
            btn_location.setText(locationName);
            btn_location.setOnClickListener(v -> {
                // Applies the located name locally under both "location" and "city_name", commits
                // synchronously and reports it without any server request.
                MyApplication.editor.putString("location", locationName);
                MyApplication.editor.putString("city_name", locationName);
                MyApplication.editor.commit();
                callBack.editArearClick(locationName);
                bottomSheetDialog.dismiss();
            });
        } else {
            btn_location.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the user id and district id; on success it stores the server's "regionName" under
     * "location" and passes it to the callback. Otherwise it shows a failure toast. The progress
     * dialog is hidden on every outcome.
     */
    private void setDiQu(String regionId){
        DialogUtil.showProgress(mContext);
        Map<String,String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("regionId", regionId);
        map.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        OkGo.<String>post(new HYContent().EDIT_USER_DIQU_URL).params(map)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        IModel.AjaxResult result=new IModel.AjaxResult(response.body(), false);
                        // A positive result code counts as success; zero or negative means the
                        // server rejected the region.
                        if (result.getCode()>0){
                            defaultLocation = result.getData().getString("regionName");
                            MyApplication.editor.putString("location", defaultLocation);
                            MyApplication.editor.commit();
                            callBack.editArearClick(defaultLocation);
                        }else{
                            ToastUtils.show(mContext,"地区设置失败");
                        }
                        DialogUtil.hideProgress();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        ToastUtils.show(mContext,"网络不佳");
                        DialogUtil.hideProgress();
                    }
                });
    }

    /**
     * 获取省市区
     *
     * @param type        0:省   1：市   2：区
     * @param parentId    type = 1传省份id，type = 2传市id
     */
    private void initAreaData(int type, String parentId) {
        Map<String, String> map = new HashMap<>();
        DialogUtil.showProgress(mContext);
        map.put("parentId", parentId);
        map.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        OkGo.<String>post(new HYContent().GET_SHENG_SHI_QU_URL)
                .tag("GET_SHENG_SHI_QU_URL")
                .params(map)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        List<LocationBean> areas = JSON.parseArray(response.body(), LocationBean.class);
                        if (type == 0){
                            shengList.clear();
                            shengList.addAll(areas);
                            shengAdapter.notifyDataSetChanged();
                        }else if (type == 1){
                            shiList.clear();
                            shiList.addAll(areas);
                            shiAdapter.notifyDataSetChanged();
                        }else if (type == 2){
                            quList.clear();
                            quList.addAll(areas);
                            quAdapter.notifyDataSetChanged();
                        }
                        DialogUtil.hideProgress();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On a network error only the progress dialog is hidden, so the affected
                        // list keeps its previous contents.
                        super.onError(response);
                        DialogUtil.hideProgress();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close){
            bottomSheetDialog.dismiss();
        }else if (v.getId() == R.id.btn_ok){
            // The sheet is dismissed before validation, so an incomplete choice closes it with a
            // toast and the selection is lost.
            bottomSheetDialog.dismiss();
            // Example: a province and city are tapped but no district, so quPosition is still -1
            // and only the toast shows.
            if (quList == null || quList.size() <= 0 || quPosition < 0){
                ToastUtils.show(mContext, "请选择到区后再试");
                return;
            }
            setDiQu(String.valueOf(quList.get(quPosition).getId()));
        }
    }


    /**
     * Receives either the server's region name after a confirmed district or the stored located
     * city name from the shortcut button.
     */
    public interface IEditAreaClick {
        void editArearClick(String selectCity);
    }
}

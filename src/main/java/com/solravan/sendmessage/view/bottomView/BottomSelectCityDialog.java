/*
 * Lets the user pick a province and then a city in a bottom sheet, and reports the chosen name,
 * code and a scope string to IEditAreaClick. No request is made to save the choice. Both lists are
 * filled by POSTs to the area endpoint with the parent's id. A province whose name marks it as a
 * municipality or special region becomes the only entry of the city list and is selectable at
 * once. locationBean holds the current confirmable choice and mScope its level. showDialog must
 * run before any click handler or isShow, since it creates bottomSheetDialog.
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
import com.solravan.sendmessage.adapter.ShengAdapter;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.bean.LocationBean;
import com.solravan.sendmessage.util.ClientPublicParamUtil;
import com.solravan.sendmessage.util.DialogUtil;
import com.solravan.sendmessage.util.ToastUtils;
import com.solravan.sendmessage.util.httpUtil.HYContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BottomSelectCityDialog implements View.OnClickListener{

    private Context mContext;
    private View iv_close;
    private View btn_ok;
    private ListView shengListView;
    private ListView shiListView;
    private ShengAdapter shengAdapter;
    private CityAdapter shiAdapter;
    private int shengPosition;
    private int shiPosition;
    private List<LocationBean> shengList = new ArrayList<>();
    private List<LocationBean> shiList = new ArrayList<>();
    private final IEditAreaClick callBack;
    private BottomSheetDialog bottomSheetDialog;
    private View contentView;
    private String defaultLocation;
    /**
     * The item confirmed on OK; null means nothing confirmable yet, as after tapping an ordinary
     * province.
     */
    private LocationBean locationBean;
    private final String userId;
    /**
     * Level sent with the selection: "province", "city" or "municipalDistrictOrCounty".
     */
    private String mScope = "";
    private final String source;

    public BottomSelectCityDialog(String userId, String source,  IEditAreaClick callBack){
        this.callBack = callBack;
        this.userId = userId;
        this.source = source;
    }

    public View showDialog(Context mContext){
        contentView = LayoutInflater.from(mContext).inflate(R.layout.select_city_bottom_view, null);
        this.mContext = mContext;
        initAreaView(contentView);
        initAreaData(0, "");

        bottomSheetDialog = new BottomSheetDialog(this.mContext);

        // Runs after show() attaches the sheet; it opens fully expanded, skips the collapsed state
        // and cannot be swiped away.
        contentView.post(() -> {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheetDialog.findViewById(R.id.design_bottom_sheet));
            behavior.setHideable(false);
            behavior.setSkipCollapsed(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });

        bottomSheetDialog.setContentView(contentView);
        bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        bottomSheetDialog.setCanceledOnTouchOutside(false);

        bottomSheetDialog.show();
        bottomSheetDialog.setCanceledOnTouchOutside(false);

        return contentView;
    }


    public boolean isShow(){
        return bottomSheetDialog.isShowing();
    }

    private void initAreaView(View contentView){
        shengListView = contentView.findViewById(R.id.listView);
        shiListView = contentView.findViewById(R.id.listView1);
        iv_close = contentView.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        btn_ok = contentView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        shiListView.setVisibility(View.GONE);
        shengAdapter = new ShengAdapter(mContext, shengList);
        shengListView.setAdapter(shengAdapter);
        shengListView.setOnItemClickListener((parent, view, position, id) -> {
            shengPosition = position;
            LocationBean bean = shengList.get(position);
            // Scope stays "province" if a directly selectable province is confirmed without
            // tapping its single city row.
            mScope = "province";
            for (int i = 0; i < shengList.size(); i++){
                shengList.get(i).setSelect(i == position);
            }
            shiListView.setVisibility(View.VISIBLE);
            shengAdapter.notifyDataSetChanged();
            // Municipalities and special administrative regions are selectable directly as cities
            if(bean.getName().contains("市") || bean.getName().contains("特别行政区")){
                // The province itself becomes the confirmable choice and the only city row, so no
                // cities request is made.
                locationBean = bean;
                shiList.clear();
                shiList.add(bean);
                shiAdapter.notifyDataSetChanged();
            } else {
                // Clearing the choice makes OK fail until a real city is tapped from the loaded
                // list.
                locationBean = null;
                initAreaData(1, bean.getId() + "");
            }
        });
        shiAdapter = new CityAdapter(mContext, shiList);
        shiListView.setAdapter(shiAdapter);
        shiListView.setOnItemClickListener((parent, view, position, id) -> {
            locationBean = null;
            shiPosition = position;
            locationBean = shiList.get(position);
            // Only a name exactly equal to "县" gets the county scope; every other row is reported
            // as a city.
            if(locationBean.getName().equals("县")){
                mScope = "municipalDistrictOrCounty";
            }else{
                mScope = "city";
            }
            for (int i = 0; i < shiList.size(); i++){
                shiList.get(i).setSelect(i == position);
            }
            shiListView.setVisibility(View.VISIBLE);
            shiAdapter.notifyDataSetChanged();
        });
        Button btn_location = contentView.findViewById(R.id.btn_location);
        if(TextUtils.equals("location", source)){
            btn_location.setVisibility(View.VISIBLE);
            String locationName = MyApplication.mSettings.getString("city_location_name", "");
            // The stored ad code is read together with the name and sent as the code for the
            // shortcut selection.
            String ad_code = MyApplication.mSettings.getString("ad_code", "");
            btn_location.setText(locationName);
            btn_location.setOnClickListener(v -> {
                // The shortcut always reports city scope, whatever earlier list taps set.
                mScope = "city";
                MyApplication.editor.putString("location", locationName);
                MyApplication.editor.putString("city_name", locationName);
                MyApplication.editor.commit();
                callBack.editArearClick(locationName, ad_code, mScope);
                bottomSheetDialog.dismiss();
            });
        } else {
            btn_location.setVisibility(View.GONE);
        }
    }

    /**
     * 获取省市
     *
     * @param type        0:省   1：市
     * @param parentId    type = 1传省份id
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
                        // The body is parsed as a JSON array of LocationBean and replaces the
                        // province list for type 0 or the city list for type 1.
                        List<LocationBean> areas = JSON.parseArray(response.body(), LocationBean.class);
                        if (type == 0){
                            shengList.clear();
                            shengList.addAll(areas);
                            shengAdapter.notifyDataSetChanged();
                        }else if (type == 1){
                            shiList.clear();
                            shiList.addAll(areas);
                            shiAdapter.notifyDataSetChanged();
                        }
                        DialogUtil.hideProgress();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On failure only the progress dialog is hidden; the lists keep their
                        // previous contents.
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
            // Dismissed before the check, so a missing choice closes the sheet with a toast and
            // loses the selection.
            bottomSheetDialog.dismiss();

            LocationBean locationBean = this.locationBean;
            if(locationBean == null){
                ToastUtils.show(mContext, "请选择到市后再试");
            } else {
                defaultLocation = locationBean.getName();
                MyApplication.editor.putString("location", defaultLocation);
                MyApplication.editor.commit();
                // Stores the name under "location" and reports it with the bean's code as the area
                // code and the current scope.
                callBack.editArearClick(defaultLocation, locationBean.getCode(), mScope);
            }
        }
    }

    /**
     * Called with either the confirmed list choice or the stored located city.
     */
    public interface IEditAreaClick {
        void editArearClick(String selectCity, String adCode, String mScope);
    }
}

/*
 * Drives a post form for text, phone, category, location and attached media, and sends it either
 * free or after a paid step. Picked media fill the grid first, then upload one at a time:
 * goUpImage sends an image through upLoadImg, or rescales a video on a worker thread that reports
 * to mHandler, which uploads a frame and then the video. Each successful upload of an item still
 * in the grid appends a FileBean to backImageList, and submit joins their ids. With the pay panel
 * shown, the button runs getTimes, then getPayData, which starts a pay; onPaySuccess then calls
 * submit with the saved orderId.
 */
package com.solravan.sendmessage.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.hw.videoprocessor.VideoProcessor;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.engine.CompressEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnCallbackListener;
import com.luck.picture.lib.interfaces.OnExternalPreviewEventListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;
import com.luck.picture.lib.utils.DateUtils;
import com.luck.picture.lib.utils.DensityUtil;
import com.luck.picture.lib.utils.SdkVersionUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.activity.MainActivity;
import com.solravan.sendmessage.adapter.GridImageAdapter;
import com.solravan.sendmessage.adapter.PayAdapter;
import com.solravan.sendmessage.base.BaseActivity;
import com.solravan.sendmessage.base.BaseFragment;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.bean.CatogryInfoBean;
import com.solravan.sendmessage.bean.FileBean;
import com.solravan.sendmessage.bean.PaySelectBean;
import com.solravan.sendmessage.bean.WXPayBean;
import com.solravan.sendmessage.util.ClientPublicParamUtil;
import com.solravan.sendmessage.util.DialogUtil;
import com.solravan.sendmessage.util.FullyGridLayoutManager;
import com.solravan.sendmessage.util.GlideEngine;
import com.solravan.sendmessage.util.ObjectUtils;
import com.solravan.sendmessage.util.StringUtils;
import com.solravan.sendmessage.util.ToastUtils;
import com.solravan.sendmessage.util.addimage.UpFileUtil;
import com.solravan.sendmessage.util.httpUtil.HYContent;
import com.solravan.sendmessage.util.httpUtil.IModel;
import com.solravan.sendmessage.util.itemDecoration.MyItemDecoration;
import com.solravan.sendmessage.util.wxPayUtil.PayListenerUtils;
import com.solravan.sendmessage.util.wxPayUtil.PayResultListener;
import com.solravan.sendmessage.util.wxPayUtil.PayUtils;
import com.solravan.sendmessage.view.TitileLayout;
import com.solravan.sendmessage.view.bottomView.CatogryBottomDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Registers itself as a PayResultListener in onCreate, so pay outcomes arrive through the three
 * onPay methods until onDestroy removes it. Clicks on the location button, the submit button and
 * the two mode cards all go through onClick.
 */
public class SendFragment extends BaseFragment implements View.OnClickListener, PayResultListener {

    /**
     * Most images one post can carry; also the picker's limit.
     */
    private final int MAX_IMG_COUNT = 6;//最大图片数
    private final int REQUEST_CODE = 111; //请求码
    private EditText et_title;
    private EditText et_phone;
    private EditText et_detail;
    private RecyclerView mRecyclerImageView;
    private GridImageAdapter mImageAdapter;
    private TitileLayout tv_title;
    private View btn_dingwei;
    /**
     * Set from getContext in onCreate, before any view exists, because the price request and the
     * pay listener registration there already need it; later dialogs, toasts and requests reuse
     * it.
     */
    private Context mContext;
    //定位地址相关  经纬度，地址信息
    private String latlugStr;
    private TextView tv_weizhi;
    private TextView tv_catgroy;
    private TextView tv_number;
    /**
     * Category picked in the bottom dialog; null until the dialog confirms and again after a
     * successful post, and onClick refuses to send while it is null.
     */
    private CatogryInfoBean categoryBean;
    /**
     * Text address from updateLocation, sent both as its own field and inside the location JSON;
     * reset to an empty string after a successful post.
     */
    private String address;
    /**
     * Starting list handed to GridImageAdapter; after that the grid contents are read and changed
     * only through mImageAdapter.getData() and remove.
     */
    private ArrayList<LocalMedia> mImageList;
    private View re_fabu;
    private View re_dingzhi;
    private TextView tv_fabu;
    private ImageView iv_select_fabu;
    private TextView tv_fabu_number;
    private TextView tv_dingzhi;
    private ImageView iv_select_dingzhi;
    private TextView tv_dingzhi_number;
    private View re_wx_pay;
    //上传的图片的集合
    private List<FileBean> backImageList = new ArrayList<>();
    private String userHead;
    private NestedScrollView nestedScrollView;
    /**
     * Index into images of the item now uploading; set to 0 when a batch starts and raised by one
     * after each success or failure, before the next goUpImage call.
     */
    private int upPosition;
    private RecyclerView payRecycleView;
    /**
     * Price options from the server. The response handler in initPaySelectData reads this field
     * when it runs, so items land in whichever list it holds then; initPayRecycleView replaces it
     * with the list given to PayAdapter.
     */
    private List<PaySelectBean> paySelectList = new ArrayList<>();
    private PayAdapter mPayAdapter;
    /**
     * Index of the chosen price in paySelectList, or -1 while none is chosen; getPayData refuses
     * to start at -1 and submit then leaves out the price and order fields.
     */
    private int paySelectIndex = -1;
    /**
     * Changed only by the two mode cards in onClick, together with the pay panel visibility, and
     * sent as the text "true" or "false".
     */
    private boolean toppingIsNo = false;//是否定制 true为定制
    private String payId;
    private View ll_listViews;
    private String userId;
    /**
     * Built once in onCreate by setStyle and shared by the gallery in startPhotoSelector and the
     * preview in seeImages.
     */
    private PictureSelectorStyle selectorStyle;
    /**
     * Area code from the last picked location; submit falls back to the stored "ad_code" setting
     * while this is empty, and a successful post clears it again.
     */
    private String adCode = "";
    /**
     * District name from the "qu" extra of the picked location; submit uses the stored "city"
     * setting instead while it is empty.
     */
    private String regionName = "";
    /**
     * Order id returned with the pay request in getPayData; submit sends it for a custom post once
     * onPaySuccess calls it.
     */
    private String orderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        userId = MyApplication.mSettings.getString(HYContent.UserId, "");
        userHead = MyApplication.mSettings.getString(HYContent.AvatarUrl, "");
        PayListenerUtils.getInstance(mContext).addListener(this);
        initPaySelectData();
        selectorStyle = new PictureSelectorStyle();
        setStyle();
    }

    /**
     * Loads the price options: clears the current list, posts the public client params, and on a
     * code above zero parses the JSON array into PaySelectBean items and refreshes PayAdapter. Any
     * other code leaves the list empty without a message. The progress dialog is hidden on success
     * and on error alike.
     */
    private void initPaySelectData() {
        Map<String, String> map = new HashMap<>();
        DialogUtil.showProgress(mContext);
        paySelectList.clear();
        map.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        OkGo.<String>post(new HYContent().PAY_SELECT_LIST_URL)
                .params(map)
                .tag("PAY_SELECT_LIST_URL")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        IModel.AjaxResult result = new IModel.AjaxResult(response.body());
                        if (result.getCode() > 0) {
                            List<PaySelectBean> list = JSON.parseArray(result.getJSONArrayData().toString(), PaySelectBean.class);
                            paySelectList.addAll(list);
                            mPayAdapter.notifyDataSetChanged();
                        }
                        DialogUtil.hideProgress();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        DialogUtil.hideProgress();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so no container's layout parameters are applied to the
        // root; all wiring happens in initView before the view is returned.
        View view = inflater.inflate(R.layout.activity_send_message, null);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PayListenerUtils.getInstance(getContext()).removeListener(this);
    }

    /**
     * Binds every view, attaches the two length-limiting watchers and the category dialog, and
     * builds both grids; onClick is the listener for the location button, both mode cards and the
     * submit button.
     */
    private void initView(View view) {
        btn_dingwei = view.findViewById(R.id.btn_dingwei);
        View titLayLeft = view.findViewById(R.id.titleLayLeft);
        tv_number = view.findViewById(R.id.tv_number);
        et_phone = view.findViewById(R.id.et_phone);
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trims typed or pasted text to 15 characters: with 18 digits the first 15 stay,
                // the cursor moves to the end and a toast appears. The setText call fires this
                // watcher again, but the text is then exactly 15 long, so it stops there.
                if (s != null && !StringUtils.isEmpty(s.toString())) {
                    String content = s.toString();
                    if (content.length() > 15) { //电话最多15位
                        content = content.substring(0, 15);
                        et_phone.setText(content);
                        et_phone.setSelection(content.length());
                        ToastUtils.show(mContext, "电话位数不能超过15位");
                    }
                }
            }
        });
        titLayLeft.setVisibility(View.GONE);
        View btn_catogry = view.findViewById(R.id.btn_catogry);
        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        tv_catgroy = view.findViewById(R.id.tv_catgroy);
        ll_listViews = view.findViewById(R.id.ll_listViews);
        // Opens the category dialog with the current choice; only a confirm stores the new bean
        // and shows its name, so closing the dialog any other way keeps the old category.
        btn_catogry.setOnClickListener(v -> {
            new CatogryBottomDialog(mContext, categoryBean, new DialogUtil.OnDialogEvent<CatogryInfoBean>() {
                @Override
                public void onPositiveButtonClick(CatogryInfoBean bean) {
                    super.onPositiveButtonClick(bean);
                    categoryBean = bean;
                    tv_catgroy.setText(categoryBean.getName());
                }
            }).showDialog();
        });
        ((TextView) view.findViewById(R.id.title)).setText("信息发布");
        mRecyclerImageView = view.findViewById(R.id.recycleView);
        initImageRecycleView();
        payRecycleView = view.findViewById(R.id.payRecycleView);
        initPayRecycleView();
        tv_weizhi = view.findViewById(R.id.tv_weizhi);
        re_dingzhi = view.findViewById(R.id.re_dingzhi);
        re_wx_pay = view.findViewById(R.id.re_wx_pay);
        re_fabu = view.findViewById(R.id.re_fabu);
        View btn_submit = view.findViewById(R.id.btn_submit);
        btn_dingwei.setOnClickListener(this);
        re_fabu.setOnClickListener(this);
        re_dingzhi.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        tv_fabu = view.findViewById(R.id.tv_fabu);
        iv_select_fabu = view.findViewById(R.id.iv_select_fabu);
        tv_fabu_number = view.findViewById(R.id.tv_fabu_number);
        tv_dingzhi = view.findViewById(R.id.tv_dingzhi);
        iv_select_dingzhi = view.findViewById(R.id.iv_select_dingzhi);
        tv_dingzhi_number = view.findViewById(R.id.tv_dingzhi_number);
        et_detail = view.findViewById(R.id.et_detail);
        et_detail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the content at MAX_LENGTH and keeps the counter current: 3005 characters
                // become 3000 with the counter at "3000/3000", and an empty box shows "0/3000".
                // The setText here re-enters the watcher with 3000 characters, which then only
                // updates the counter.
                if (s != null && !StringUtils.isEmpty(s.toString())) {
                    String content = s.toString();
                    if (content.length() > MAX_LENGTH) { //字数最多三千字
                        content = content.substring(0, MAX_LENGTH);
                        et_detail.setText(content);
                        et_detail.setSelection(content.length());
                        ToastUtils.show(mContext, "文字最多允许输入3000字符噢");
                    }
                    tv_number.setText(content.length() + "/" + MAX_LENGTH);
                } else {
                    tv_number.setText("0/" + MAX_LENGTH);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks on this fragment's buttons. The submit branch reads the pay panel's
        // visibility, not toppingIsNo, to pick its path; the two mode cards are the only places
        // that change either, and each changes both together.
        switch (v.getId()) {
            case R.id.btn_dingwei:
                //定位
                ((MainActivity) getActivity()).requestLocationPermission2("发布_定位");
                break;
            case R.id.btn_submit:
                //发布
                if (et_detail.getText().length() <= 0) {
                    ToastUtils.show(mContext, "请输入内容");
                    return;
                }
                if (categoryBean == null) {
                    ToastUtils.show(mContext, "请选择类目");
                    return;
                }
                // A custom post must pass getTimes and a paid order first, and the post itself is
                // sent later by onPaySuccess; a plain post goes straight to submit.
                if (re_wx_pay.getVisibility() == View.VISIBLE) { //定制信息
                    getTimes();
                } else { //普通发布
                    submit();
                }
                break;
            case R.id.re_dingzhi:
                setSelectType("dingzhi");
                toppingIsNo = true;
                // Showing the pay views here is what makes the next submit click take the paid
                // path.
                re_wx_pay.setVisibility(View.VISIBLE);
                payRecycleView.setVisibility(View.VISIBLE);
                break;
            case R.id.re_fabu:
                setSelectType("fabu");
                toppingIsNo = false;
                re_wx_pay.setVisibility(View.GONE);
                payRecycleView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Starts payment for the chosen price: posts the user id, the price in yuan and the price item
     * id, then turns the reply into the parameter map PayUtils needs and launches a WX pay. A code
     * of zero or below only shows the server message. The outcome comes back later through
     * onPaySuccess, onPayError or onPayCancel.
     */
    private void getPayData() {
        if (paySelectIndex == -1) {
            ToastUtils.show(mContext, "请先选择支付金额");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("total_yuan", paySelectList.get(paySelectIndex).getPriceMoneyYuan());
        map.put("chargingStandardConfigurationId", paySelectList.get(paySelectIndex).getId());
        map.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        String url = new HYContent().WX_PAY_URL;
        DialogUtil.showProgress(mContext);
        ObjectUtils.hideKeyboard(et_detail);
        OkGo.<String>post(url)
                .params(map)
                .tag("SEND_MESSAGE_URL")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        IModel.AjaxResult result = new IModel.AjaxResult(response.body());

                        if (result.getCode() > 0) {
                            WXPayBean bean = JSON.parseObject(result.getData().toString(), WXPayBean.class);

                            HashMap<String, String> payParams = new HashMap<>();
                            payParams.put("sign", bean.getSign());
                            payParams.put("nonce_str", bean.getNoncestr());
                            payParams.put("prepay_id", bean.getPrepayid());
                            payParams.put("app_id", bean.getAppid());
                            payParams.put("partner_id", bean.getPartnerid());
                            payParams.put("timestamp", bean.getTimestamp());
                            // The "package" value is read straight from the reply's data object
                            // rather than from WXPayBean.
                            payParams.put("package", result.getData().getString("package"));
                            PayUtils.getInstance(mContext).pay(PayUtils.TYPE_WX_PAY, payParams);
                            payId = bean.getPayId();
                            // orderId is kept for submit, which sends it with the custom post
                            // after the pay succeeds.
                            orderId = bean.getOrderId();
                        } else {
                            ToastUtils.show(mContext, result.getMsg());
                        }
                        DialogUtil.hideProgress();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        DialogUtil.hideProgress();
                    }
                });
    }

    /**
     * First step of the paid path: posts the user id and goes on to getPayData only when the reply
     * status equals "success"; otherwise the server message is shown and nothing else happens.
     * Here the status text decides, while the other requests in this class test the numeric code.
     */
    private void getTimes() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        DialogUtil.showProgress(mContext);
        ObjectUtils.hideKeyboard(et_detail);
        OkGo.<String>post(HYContent.GET_TIMES)
                .params(map)
                .tag("GET_TIMES_URL")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        IModel.AjaxResult result = new IModel.AjaxResult(response.body());
                        if (result.getStatus().equals("success")) {
                            getPayData();
                        } else {
                            ToastUtils.show(mContext, result.getMsg());
                        }
                        DialogUtil.hideProgress();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        DialogUtil.hideProgress();
                    }
                });
    }

    /**
     * Builds and posts the whole message. Region, coordinates and address come from the picked
     * location with stored settings as fallback, image ids come from backImageList, and price and
     * order fields only for a paid custom post. On a code above zero the form is reset and isSend
     * set; otherwise the server message is shown and the form stays as it is.
     */
    private void submit() {
        Map<String, String> map = new HashMap<>();
        String cityCode = MyApplication.mSettings.getString("ad_code", ""); // 当前定位的城市
        LogUtils.d("GGG adCode: " + adCode + " cityCode: " + cityCode);
        // A picked location wins over the stored one: an empty adCode falls back to the "ad_code"
        // setting, and regionName does the same with "city".
        if (!adCode.equals("")) {
            map.put("regionCode", adCode);
        } else {
            map.put("regionCode", cityCode);
        }
        if (regionName.isEmpty()) {
            map.put("regionName", MyApplication.mSettings.getString("city", ""));
        } else {
            map.put("regionName", regionName);
        }
        map.put("regionId", "");
        map.put("articleCategoryId", "" + categoryBean.getTypeid());//信息类目id
        map.put("articleCategoryName", categoryBean.getName());//信息类目名
        map.put("releaseUserSex", MyApplication.mSettings.getString(HYContent.Gender, ""));//用户性别
        map.put("contactPhone", et_phone.getText().toString());
        map.put("releaseUserHeadPortrait", userHead);//发布人头像
        // Coordinates are sent both as two plain fields and inside a JSON string with the address;
        // if latlugStr is empty or does not split into exactly two parts, all three fields go out
        // as empty strings.
        if (!StringUtils.isEmpty(latlugStr) && latlugStr.split(",").length == 2) {
            map.put("longitudeStr", latlugStr.split(",")[0]);//经度
            map.put("latitudeStr", latlugStr.split(",")[1]);//纬度
            JSONObject mapLocationJson = new JSONObject();
            try {
                mapLocationJson.put("wxUserPosition", address);
                mapLocationJson.put("longitude", latlugStr.split(",")[0]);//经度
                mapLocationJson.put("latitude", latlugStr.split(",")[1]);//纬度
            } catch (JSONException e) {
                e.printStackTrace();
            }
            map.put("mapLocationJsonStr", mapLocationJson.toString());
        } else {
            map.put("longitudeStr", "");
            map.put("latitudeStr", "");
            map.put("mapLocationJsonStr", "");
        }
        map.put("address", address);
        // The price id and order id are sent only for a custom post with a price item chosen.
        if (toppingIsNo && paySelectIndex >= 0) {
            map.put("chargingStandardConfigurationId", paySelectList.get(paySelectIndex).getId());
            //订单id
            map.put("orderId", orderId);
        }

        map.put("releaseUsernick", MyApplication.mSettings.getString(HYContent.NickName, ""));//发布人昵称
        map.put("releaseUserId", userId);
        // Joins upload ids with commas and no trailing comma: ids "11", "12", "13" give
        // "11,12,13", and an empty backImageList sends an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < backImageList.size(); i++) {
            sb.append(backImageList.get(i).getUploadFileId());
            if (i != backImageList.size() - 1) {
                sb.append(",");
            }
        }
        map.put("imgUrlIds", sb.toString());//图片id，逗号分隔
        map.put("toppingIsNo", toppingIsNo + "");
        map.put("content", et_detail.getText().toString());//发布内容
        map.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        LogUtils.d("GGG 发布参数: " + GsonUtils.toJson(map));
        String url = new HYContent().SEND_MESSAGE_URL;
        DialogUtil.showProgress(mContext);
        ObjectUtils.hideKeyboard(et_detail);
        OkGo.<String>post(url)
                .params(map)
                .tag("SEND_MESSAGE_URL")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        IModel.AjaxResult result = new IModel.AjaxResult(response.body());
                        // Success clears location, category, text, phone and every image, both the
                        // uploaded list and the grid, so the next post starts empty; the mode,
                        // chosen price and orderId are left as they were.
                        if (result.getCode() > 0) {
                            ToastUtils.show(mContext, "信息发布成功");
                            isSend = true;
                            adCode = "";
                            regionName = "";
                            latlugStr = "";
                            categoryBean = null;
                            address = "";
                            et_detail.setText("");
                            et_phone.setText("");
                            backImageList.clear();
                            mImageAdapter.getData().clear();
                            mImageAdapter.notifyDataSetChanged();
                            tv_catgroy.setText("");
                            tv_weizhi.setText("");
                        } else {
                            ToastUtils.show(mContext, result.getMsg());
                        }
                        DialogUtil.hideProgress();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        DialogUtil.hideProgress();
                    }
                });
    }

    /**
     * Takes a picked location from an Intent: extras "address", "latlugStr", "qu" and "adCode"
     * fill the fields submit reads, and the address is shown at once. data must not be null.
     */
    public void updateLocation(Intent data) {
        address = data.getStringExtra("address");
        latlugStr = data.getStringExtra("latlugStr");
        tv_weizhi.setText(address);
        regionName = data.getStringExtra("qu");
        adCode = data.getStringExtra("adCode");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001: {
                if (data != null) {
                    int index = data.getIntExtra("index", 0);
                    deleteImage(index);
                }
            }
            break;
        }
    }

    /**
     * The batch from the latest picker result, read by index upPosition during uploads; each new
     * pick replaces it and goUpImage clears it once the last item has been handled.
     */
    private ArrayList<LocalMedia> images = new ArrayList<>();

    /**
     * Uploads the item at position, or ends the batch when position is past the last item by
     * hiding the progress dialog and clearing images. Images go straight to upLoadImg; videos are
     * rescaled off the main thread and continue through mHandler. Each upload's handler calls this
     * again with the next position, so only one upload runs at a time.
     */
    private void goUpImage(int position) {
        if (images.size() - 1 < position) {
            DialogUtil.hideProgress();
            images.clear();
            return;
        }
        LocalMedia media = images.get(position);
        LogUtils.d("GGG media", media.getMimeType());
        // The MIME type is matched by substring, so "image/jpeg" and "image/png" both take this
        // branch and "video/mp4" the next.
        if (media.getMimeType().contains("image")) {
            String compressPath = media.getCompressPath();
            String absolutePath;
            // The compressed file from ImageCompressEngine is preferred; an image that was not
            // compressed uploads from its real path.
            if (StringUtils.isEmpty(compressPath)) {
                absolutePath = media.getRealPath();
            } else {
                absolutePath = compressPath;
            }
            File file = new File(absolutePath);
            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
            upLoadImg(bmp, file, null);
        } else if (media.getMimeType().contains("video")) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        String videoPath = media.getRealPath();
                        LogUtils.d("GGG videoPath", videoPath);
                        long saveTime = System.currentTimeMillis();
                        // The rescaled copy goes to the public Pictures directory, named after the
                        // current time in milliseconds plus ".mp4".
                        String outPutPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + File.separator + saveTime + ".mp4";
                        //改变视频宽高
                        boolean isCamera = videoPath.contains(getContext().getExternalCacheDir().getPath());
                        int videoWidth = isCamera ? media.getHeight() : media.getWidth();
                        int videoHeight = isCamera ? media.getWidth() : media.getHeight();
                        // Landscape video is capped at 720 wide and anything else at 1080 high,
                        // keeping the aspect ratio: 1920x1080 scales by 0.375 to 720x405,
                        // 1080x1920 by 0.5625 to 607x1080, and a 1200x1200 square goes to
                        // 1080x1080. Smaller videos keep their size.
                        if (videoWidth > videoHeight) {
                            if (videoWidth > 720) {
                                float scale = 720 * 1.0f / videoWidth;
                                videoHeight = (int) (videoHeight * scale);
                                videoWidth = 720;
                            }
                        } else {
                            if (videoHeight > 1080) {
                                float scale = 1080 * 1.0f / videoHeight;
                                videoWidth = (int) (videoWidth * scale);
                                videoHeight = 1080;
                            }
                        }
                        // Re-encodes at 1,000,000 bits per second; process blocks this worker
                        // thread, and each progress value is posted to mHandler as message 2 so
                        // the dialog text changes on the handler's thread.
                        VideoProcessor.processor(getContext())
                                .input(videoPath)
                                .output(outPutPath)
                                .outWidth(videoWidth)
                                .outHeight(videoHeight)
                                .bitrate(1000000)
                                .progressListener(progress -> {
                                    Message message = Message.obtain();
                                    message.what = 2;
                                    message.obj = progress;
                                    mHandler.sendMessage(message);
                                }).process();

                        // A frame of the finished file becomes the thumbnail, saved beside it with
                        // ".mp4" replaced by ".png"; mHandler later derives the same PNG path from
                        // the video path it receives in message 1.
                        File file = new File(outPutPath);
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(getContext(), Uri.parse(outPutPath));
                        retriever.setDataSource(file.getAbsolutePath());//绝对路径
                        Bitmap bitmap = retriever.getFrameAtTime();
                        retriever.release();

                        if (bitmap != null) {
                            LogUtils.d("GGG", "获取视频缩略图成功");
                        } else {
                            LogUtils.e("GGG", "获取视频缩略图失败");
                        }
                        //保存图片
                        String path = outPutPath.substring(0, outPutPath.length() - 4) + ".png";
                        saveBitmap(bitmap, path);
                        // Message 1 carries the output path; mHandler uploads the PNG first and
                        // then the video.
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = outPutPath;
                        mHandler.sendMessage(message);
                    } catch (URISyntaxException e) {
                        LogUtils.e("GGG", e);
                        e.printStackTrace();
                        Message message = Message.obtain();
                        message.what = 0;
                        mHandler.sendMessage(message);

                    } catch (Exception e) {
                        LogUtils.e("GGG", e);
                        e.printStackTrace();
                        Message message = Message.obtain();
                        message.what = 0;
                        mHandler.sendMessage(message);
                    }
                }
            }.start();
        }

    }

    /**
     * Returns the text after the last slash: "dir/sub/abc123.png" gives "abc123.png", and text
     * with no slash comes back whole. The pattern can match empty at the end, so find succeeds for
     * every input and a trailing slash gives an empty string.
     */
    public static String getFileNameFromUrl(String url) {
        Pattern p = Pattern.compile("[^/]*$");
        Matcher m = p.matcher(url);
        if (m.find()) {
            return m.group();
        } else {
            return "";
        }

    }

    /**
     * 删除文件的方法：先改名再删除
     *
     * @param file 要删除的文件
     * @return 删除是否成功
     */
    public static boolean deleteFileSafely(File file) {
        if (file != null) {
            // The temporary name is the parent directory plus the current time in milliseconds;
            // the result says only whether that renamed file was deleted, and a null file gives
            // false.
            String tmpPath = file.getParent() + File.separator + System.currentTimeMillis();
            File tmp = new File(tmpPath);
            file.renameTo(tmp);
            return tmp.delete();
        }
        return false;
    }

    //保存bitmap到文件内
    private void saveBitmap(Bitmap bm, String picName) {
        File f = new File(picName);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality value 70 has no effect; try-with-resources closes
            // the stream, and a write error is only logged.
            bm.compress(Bitmap.CompressFormat.PNG, 70, out);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogUtils.e("GGG", "图片写入失败");
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e("GGG", "图片写入失败");
        }
    }

    /**
     * Highlights one of the two mode cards and dims the other. "dingzhi" selects the custom card;
     * any other string selects the plain card. Only looks change here; onClick sets toppingIsNo
     * and the pay panel.
     */
    private void setSelectType(String type) {
        if (type.equals("dingzhi")) { //定制
            tv_dingzhi.setTextColor(getResources().getColor(R.color.color_red_d1021c));
            tv_dingzhi_number.setTextColor(getResources().getColor(R.color.blue_2b));
            iv_select_dingzhi.setVisibility(View.VISIBLE);
            tv_fabu.setTextColor(getResources().getColor(R.color.blak_333));
            tv_fabu_number.setTextColor(getResources().getColor(R.color.blak_333));
            iv_select_fabu.setVisibility(View.GONE);
            re_dingzhi.setBackgroundResource(R.drawable.blue_e7_2conver_shape);
            re_fabu.setBackgroundResource(R.drawable.gray_f8_2conver_shape);
        } else { //普通发布
            tv_fabu.setTextColor(getResources().getColor(R.color.blue_2b));
            tv_fabu_number.setTextColor(getResources().getColor(R.color.blue_2b));
            iv_select_fabu.setVisibility(View.VISIBLE);
            tv_dingzhi.setTextColor(getResources().getColor(R.color.color_red_d1021c));
            tv_dingzhi_number.setTextColor(getResources().getColor(R.color.blak_333));
            iv_select_dingzhi.setVisibility(View.GONE);
            re_fabu.setBackgroundResource(R.drawable.blue_e7_2conver_shape);
            re_dingzhi.setBackgroundResource(R.drawable.gray_f8_2conver_shape);
        }
    }

    /**
     * Sets up the media grid: three columns with 8 dp spacing, change animations off so refreshes
     * redraw items in place, and an adapter capped at MAX_IMG_COUNT. Tapping an item previews it,
     * the add tile goes through the permission check to the picker, and an item's delete control
     * calls deleteImage with its position.
     */
    private void initImageRecycleView() {
        FullyGridLayoutManager manager = new FullyGridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false);
        RecyclerView.ItemAnimator itemAnimator = mRecyclerImageView.getItemAnimator();
        if (itemAnimator != null) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        mRecyclerImageView.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtil.dip2px(mContext, 8), false));
        mRecyclerImageView.setLayoutManager(manager);
        mImageList = new ArrayList<>();
        mImageAdapter = new GridImageAdapter(getContext(), mImageList);
        mImageAdapter.setSelectMax(MAX_IMG_COUNT);
        mImageAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                seeImages(position);
            }

            @Override
            public void openPicture() { //去选择图片
                upImageBack();
            }

            @Override
            public void deletePicture(int position) {
                deleteImage(position);
            }
        });
        mRecyclerImageView.setAdapter(mImageAdapter);
    }

    /**
     * Opens the full screen preview at position over the grid's own list; deleting there calls
     * deleteImage with the preview's index, and long press download is turned off by returning
     * false.
     */
    private void seeImages(int position) {
        PictureSelector.create(this)
                .openPreview()
                .setSelectorUIStyle(selectorStyle)
                .setImageEngine(GlideEngine.createGlideEngine())
                .setExternalPreviewEventListener(new OnExternalPreviewEventListener() {
                    @Override
                    public void onPreviewDelete(int position) {
                        deleteImage(position);
                    }

                    @Override
                    public boolean onLongPressDownload(Context context, LocalMedia media) {
                        return false;
                    }
                })
                .startActivityPreview(position, true, mImageAdapter.getData());
    }

    /**
     * Two-column grid of price options. A click stores the index and marks exactly that item
     * selected: choosing index 1 of 3 leaves items 0 and 2 unselected. The lambda parameter
     * shadows the field, hence this.paySelectIndex.
     */
    private void initPayRecycleView() {
        GridLayoutManager manager = new GridLayoutManager(mContext, 2);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        payRecycleView.setLayoutManager(manager);
        payRecycleView.addItemDecoration(new MyItemDecoration(10, 10));
        paySelectList = new ArrayList<>();
        mPayAdapter = new PayAdapter(mContext, paySelectList);
        payRecycleView.setAdapter(mPayAdapter);
        mPayAdapter.setOnItemClickListener(paySelectIndex -> {
            this.paySelectIndex = paySelectIndex;
            for (int i = 0; i < paySelectList.size(); i++) {
                if (paySelectIndex == i) {
                    paySelectList.get(i).setSelect(true);
                } else {
                    paySelectList.get(i).setSelect(false);
                }
            }
            mPayAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Uploads one file to ADD_HEAD_FILE_URL: an image passes its bitmap and a null name, a video
     * passes a null bitmap and the name built in mHandler. The Handler is created on the calling
     * thread, so the reply is handled there; its success path records the FileBean, moves to the
     * next item and then removes temporary files.
     */
    private void upLoadImg(Bitmap bitmap, File file, String fileName) {
        UpFileUtil.upFile(new HYContent().ADD_HEAD_FILE_URL, bitmap, file, fileName, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // UP_SUCCESS carries the reply body in msg.obj. A refused upload or any other what
                // (UpFileUtil.UP_FAIL) goes to upFailed.
                if (msg.what == UpFileUtil.UP_SUCCESS) {
                    // The reply body arrives as msg.obj; a code below zero counts as a failed
                    // upload even though the transfer itself went through.
                    String body = msg.obj + "";

                    Log.e("upFile", "上传成功" + body);
                    IModel.AjaxResult result = new IModel.AjaxResult(body);
                    if (result.getCode() < 0) {
                        upFailed(result.getMsg());
                        return;
                    }
                    // The file record is taken from the reply's JSON object; only uploadFileId is
                    // sent with the post, the other values just fill the FileBean.
                    com.alibaba.fastjson.JSONObject fileInfo = result.getJsonObj();
                    String fileSize = fileInfo.getString("fileSize");
                    String fileUrl = fileInfo.getString("fileUrl");
                    String uploadFileId = fileInfo.getString("uploadFileId");
                    String name = fileInfo.getString("name");
                    FileBean bean = new FileBean();
                    bean.setDelete(true);
                    bean.setFileUrl(fileUrl);
                    bean.setFileSize(fileSize);
                    bean.setUploadFileId(uploadFileId);
                    bean.setName(name);
                    // An item deleted from the grid while it uploaded is not posted.
                    if (gridIndexOf(images.get(upPosition)) >= 0) {
                        backImageList.add(bean);
                    }
                    // The next upload starts only after this one ends; a failure goes on through
                    // upFailed.
                    upPosition++;
                    goUpImage(upPosition);
                    // Only a path ending in ".mp4" or lying in the external cache dir is deleted
                    // after upload; any other file is kept.
                    String path = file.getAbsolutePath();
                    if (path.toLowerCase().endsWith(".mp4") || path.contains(getContext().getExternalCacheDir().getPath())) {
                        //删除临时文件
                        deleteFileSafely(file);
                    }
                } else {
                    upFailed("上传失败");
                }
            }
        });
    }

    /**
     * A failed item leaves the grid, so the uploaded items stay first in the grid in the order of
     * backImageList, and the batch goes on with the next item.
     */
    private void upFailed(String msg) {
        ToastUtils.show(mContext, msg);
        int index = gridIndexOf(images.get(upPosition));
        if (index >= 0) {
            mImageAdapter.remove(index);
            mImageAdapter.notifyDataSetChanged();
        }
        upPosition++;
        goUpImage(upPosition);
    }

    /**
     * The grid position of this very item, or -1 once it is deleted. LocalMedia.equals can match
     * other items, so identity is compared.
     */
    private int gridIndexOf(LocalMedia media) {
        List<LocalMedia> data = mImageAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) == media) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Most characters the content box keeps; also the denominator in the counter text.
     */
    private final int MAX_LENGTH = 3000;
    /**
     * Public flag set true after a successful post; nothing in this class sets it back to false.
     */
    public boolean isSend = false;
    /**
     * Handles the video worker's messages on the looper of the thread that creates the fragment: 0
     * is a failure, 2 is progress, and any other value, which the worker sends only as 1, carries
     * the output path and starts the two-step upload.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                DialogUtil.hideProgress();
                ToastUtils.show(getContext(), "压缩视频失败");
            } else if (msg.what == 2) {
                Float s = (Float) msg.obj;
                // The Float is scaled by 100 and floored, so 0.456 shows as 45%.
                int progress = (int) Math.floor(s * 100);
                DialogUtil.setProgressMsg("压缩进度:" + progress + "%");
            } else {
                LogUtils.d("GGG 压缩文件路径", msg.obj);
                String outPutPath = (String) msg.obj;
                File file = new File(outPutPath);
                // Rebuilds the thumbnail path the worker used, by swapping the last four
                // characters, ".mp4", for ".png".
                String path = outPutPath.substring(0, outPutPath.length() - 4) + ".png";
                File f = new File(path);
                LogUtils.d("GGG 文件是否存在", f.exists());
                // The thumbnail uploads first with no bitmap; its reply decides the video's name.
                UpFileUtil.upFile(new HYContent().ADD_HEAD_FILE_URL, null, f, null, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        String body = msg.obj + "";
                        if (msg.what == UpFileUtil.UP_SUCCESS) {
                            Log.e("upFile", "上传成功" + body);
                            IModel.AjaxResult result = new IModel.AjaxResult(body);
                            if (result.getCode() < 0) {
                                upFailed(result.getMsg());
                                return;
                            }
                            com.alibaba.fastjson.JSONObject fileInfo = result.getJsonObj();
                            // The PNG is deleted only after a successful upload; on a failed
                            // upload it stays on disk.
                            deleteFileSafely(f);
                            String fileUrl = fileInfo.getString("fileUrl");
                            // The video takes the thumbnail's server name with a new extension:
                            // "abc123.png" gives "abc123.mp4". This drops exactly four characters,
                            // so it needs a three-letter extension after the dot.
                            String imgName = getFileNameFromUrl(fileUrl);
                            String name = imgName.substring(0, imgName.length() - 4) + ".mp4";
                            // Uploading the video through upLoadImg reuses its bookkeeping, so the
                            // video's FileBean, the move to the next item and the removal of the
                            // .mp4 all happen there; the thumbnail itself gets no FileBean.
                            upLoadImg(null, file, name);

                        } else {
                            upFailed("上传失败");
                        }
                    }
                });
            }
        }
    };

    @Override
    public void onPaySuccess() {
        Log.e("onPayFinish ", "支付成功");
        submit();
    }

    @Override
    public void onPayError() {
        ToastUtils.show(mContext, "支付失败");
    }

    @Override
    public void onPayCancel() {
        ToastUtils.show(mContext, "支付取消");
    }

    /**
     * Opens the picker when write storage permission is held; otherwise asks for read and write
     * through the host activity with code 11, which onRequestPermissionsResult matches. mContext
     * must be a BaseActivity for that cast.
     */
    public void upImageBack() {
        int writePermission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission == PackageManager.PERMISSION_DENIED) {
            String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            //没有权限,进行申请
            ActivityCompat.requestPermissions(((BaseActivity) mContext), PERMISSIONS_STORAGE, 11);
        } else {
            //有权限,执行打开相册的操作
            startPhotoSelector();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // MainActivity hands on the answer to upImageBack's request; once granted the picker opens.
        if (requestCode == 11 && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startPhotoSelector();
        }
    }

    /**
     * Returns a new compression engine for each picker launch; the engine keeps no state between
     * calls.
     */
    private ImageCompressEngine getCompressEngine() {
        return new ImageCompressEngine();
    }

    /**
     * Works out which media may still be added and opens the gallery. Empty grid: any type, up to
     * MAX_IMG_COUNT. A video in the grid: video only with a limit of 0. Images only: images, up to
     * MAX_IMG_COUNT minus the uploaded count and never below 0, so with 4 uploaded 2 more may be
     * chosen.
     */
    private void startPhotoSelector() {
        int type = SelectMimeType.ofAll();
        int size = MAX_IMG_COUNT;
        List<LocalMedia> data = mImageAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getMimeType().contains("video")) {
                type = SelectMimeType.ofVideo();
                size = 0;
                break;
            }
        }
        if (type != SelectMimeType.ofVideo() && data.size() > 0)  {
            size = MAX_IMG_COUNT - backImageList.size();
            type = SelectMimeType.ofImage();
            if (size < 0) {
                size = 0;
            }
        }

        LogUtils.d("GGG size", size);
        LogUtils.d("GGG type", type);
        // Camera recordings go to the external cache dir, which goUpImage and upLoadImg use to
        // recognise them; videos are limited to 15 seconds both when filtering and when recording,
        // and camera video is saved as MP4.
        PictureSelector.create(this)
                .openGallery(type)
                .setImageEngine(GlideEngine.createGlideEngine())
                .setCompressEngine(getCompressEngine())
                .setSelectorUIStyle(selectorStyle)
                .isPageStrategy(true)
                .isMaxSelectEnabledMask(true)
                .setMaxSelectNum(size)
                .setMinSelectNum(1)
                .setImageSpanCount(4)
                .isEmptyResultReturn(false)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .isDirectReturnSingle(true)
                .isPreviewImage(true)
                .isPreviewVideo(true)
                .isPreviewZoomEffect(true)
                .setCameraVideoFormat(PictureMimeType.MP4)
                .setFilterVideoMaxSecond(15)
                .setRecordVideoMaxSecond(15)
                .setOutputCameraDir(getContext().getExternalCacheDir().getPath())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        if (result.size() == 1) {
                            if (result.get(0).getMimeType().contains("video")) {
                                mImageAdapter.setSelectMax(1);
                            } else {
                                mImageAdapter.setSelectMax(MAX_IMG_COUNT);
                            }
                        } else {
                            mImageAdapter.setSelectMax(MAX_IMG_COUNT);
                        }
                        images.clear();
                        images.addAll(result);
                        // Items are shown in the adapter before they upload. The uploaded ones
                        // come first, at the positions they have in backImageList; items still
                        // uploading follow them.
                        mImageAdapter.getData().addAll(result);
                        mImageAdapter.notifyDataSetChanged();
                        if (images != null && images.size() > 0) {
                            // Uploads run strictly one after another from index 0. Each success
                            // appends to backImageList and each failure drops the item from the
                            // grid, then the next starts, so backImageList keeps the selection
                            // order.
                            upPosition = 0;
                            DialogUtil.showProgress(mContext);
                            goUpImage(upPosition);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Compresses picked images with Luban before the picker returns its result. Each item's path
     * becomes a Uri, a content or http path parsed as it is and any other wrapped as a file Uri.
     * An empty list is handed straight back.
     */
    private static class ImageCompressEngine implements CompressEngine {

        @Override
        public void onStartCompress(Context context, ArrayList<LocalMedia> list, OnCallbackListener<ArrayList<LocalMedia>> call) {
            List<Uri> compressUris = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                LocalMedia media = list.get(i);
                String path = media.getAvailablePath();
                Uri uri = PictureMimeType.isContent(path) || PictureMimeType.isHasHttp(path)
                        ? Uri.parse(path)
                        : Uri.fromFile(new File(path));
                compressUris.add(uri);
            }
            if (compressUris.size() == 0) {
                call.onCall(list);
                return;
            }
            // Files under 100 KB are left as they are, and only local image paths pass the filter;
            // output files are named by DateUtils with the "CMP_" prefix and the source extension,
            // or ".jpg" when the path has no dot.
            Luban.with(context)
                    .load(compressUris)
                    .ignoreBy(100)
                    .filter(path -> PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(path))
                    .setRenameListener(filePath -> {
                        int dotIndex = filePath.lastIndexOf(".");
                        String postfix = dotIndex != -1 ? filePath.substring(dotIndex) : ".jpg";
                        return DateUtils.getCreateFileName("CMP_") + postfix;
                    })
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(int index, File compressFile) {
                            // A usable output sets the compressed path, which goUpImage prefers,
                            // and on Android 10 and later the sandbox path too; the whole list is
                            // returned once the last index reports, whether it succeeded or
                            // failed.
                            LocalMedia media = list.get(index);
                            if (compressFile.exists() && !TextUtils.isEmpty(compressFile.getAbsolutePath())) {
                                media.setCompressed(true);
                                media.setCompressPath(compressFile.getAbsolutePath());
                                media.setSandboxPath(SdkVersionUtils.isQ() ? media.getCompressPath() : null);
                            }
                            if (index == list.size() - 1) {
                                call.onCall(list);
                            }
                        }

                        @Override
                        public void onError(int index, Throwable e) {
                            // Index -1 addresses no item, so it is ignored; otherwise the item
                            // falls back to its original file, and an error at the last index
                            // still returns the list.
                            if (index != -1) {
                                LocalMedia media = list.get(index);
                                media.setCompressed(false);
                                media.setCompressPath(null);
                                media.setSandboxPath(null);
                                if (index == list.size() - 1) {
                                    call.onCall(list);
                                }
                            }
                        }
                    }).launch();
        }
    }

    /**
     * The same index is removed from the uploaded list and from the adapter: the uploaded items
     * come first in the grid, in the order of backImageList. An item still uploading has no
     * uploaded entry yet; its upload is dropped when it ends.
     */
    private void deleteImage(int position) {
        //删除后删除对应的数据集
        if (position < backImageList.size()) {
            backImageList.remove(position);
        }
        mImageAdapter.remove(position);
        // notifyDataSetChanged after notifyItemRemoved rebinds the remaining items, so each one
        // holds its new position for later clicks and deletes.
        mImageAdapter.notifyItemRemoved(position);
        mImageAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the look of the picker and preview: numbered selection badges, a preview strip of 52
     * dp items, send and preview labels from string resources, and a title bar with no cancel
     * button. It uses getContext and getString, so it must run while the fragment is attached, as
     * it does from onCreate.
     */
    private void setStyle() {
        SelectMainStyle selectMainStyle = new SelectMainStyle();
        selectMainStyle.setSelectNumberStyle(true);
        selectMainStyle.setPreviewSelectNumberStyle(false);
        selectMainStyle.setPreviewDisplaySelectGallery(true);
        selectMainStyle.setSelectBackground(R.drawable.ps_default_num_selector);
        selectMainStyle.setPreviewSelectBackground(R.drawable.ps_preview_checkbox_selector);
        selectMainStyle.setSelectNormalBackgroundResources(R.drawable.ps_select_complete_normal_bg);
        selectMainStyle.setSelectNormalTextColor(ContextCompat.getColor(getContext(), R.color.ps_color_53575e));
        selectMainStyle.setSelectNormalText(getString(R.string.ps_send));
        selectMainStyle.setAdapterPreviewGalleryBackgroundResource(R.drawable.ps_preview_gallery_bg);
        selectMainStyle.setAdapterPreviewGalleryItemSize(DensityUtil.dip2px(getContext(), 52));
        selectMainStyle.setPreviewSelectText(getString(R.string.ps_select));
        selectMainStyle.setPreviewSelectTextSize(14);
        selectMainStyle.setPreviewSelectTextColor(ContextCompat.getColor(getContext(), R.color.ps_color_white));
        selectMainStyle.setPreviewSelectMarginRight(DensityUtil.dip2px(getContext(), 6));
        selectMainStyle.setSelectBackgroundResources(R.drawable.ps_select_complete_bg);
        selectMainStyle.setSelectText(getString(R.string.ps_send_num));
        selectMainStyle.setSelectTextColor(ContextCompat.getColor(getContext(), R.color.ps_color_white));
        selectMainStyle.setMainListBackgroundColor(ContextCompat.getColor(getContext(), R.color.ps_color_black));
        selectMainStyle.setCompleteSelectRelativeTop(true);
        selectMainStyle.setPreviewSelectRelativeBottom(true);
        selectMainStyle.setAdapterItemIncludeEdge(false);

        // 头部TitleBar 风格
        TitleBarStyle titleBarStyle = new TitleBarStyle();
        titleBarStyle.setHideCancelButton(true);
        titleBarStyle.setAlbumTitleRelativeLeft(true);
        titleBarStyle.setTitleAlbumBackgroundResource(R.drawable.ps_album_bg);
        titleBarStyle.setTitleDrawableRightResource(R.drawable.ps_ic_grey_arrow);
        titleBarStyle.setPreviewTitleLeftBackResource(R.drawable.ps_ic_normal_back);

        // 底部NavBar 风格
        BottomNavBarStyle bottomNavBarStyle = new BottomNavBarStyle();
        bottomNavBarStyle.setBottomPreviewNarBarBackgroundColor(ContextCompat.getColor(getContext(), R.color.ps_color_half_grey));
        bottomNavBarStyle.setBottomPreviewNormalText(getString(R.string.ps_preview));
        bottomNavBarStyle.setBottomPreviewNormalTextColor(ContextCompat.getColor(getContext(), R.color.ps_color_9b));
        bottomNavBarStyle.setBottomPreviewNormalTextSize(16);
        bottomNavBarStyle.setCompleteCountTips(false);
        bottomNavBarStyle.setBottomPreviewSelectText(getString(R.string.ps_preview_num));
        bottomNavBarStyle.setBottomPreviewSelectTextColor(ContextCompat.getColor(getContext(), R.color.ps_color_white));

        // All three parts go into the one selectorStyle that startPhotoSelector and seeImages pass
        // to PictureSelector.
        selectorStyle.setTitleBarStyle(titleBarStyle);
        selectorStyle.setBottomBarStyle(bottomNavBarStyle);
        selectorStyle.setSelectMainStyle(selectMainStyle);
    }
}

/*
 * Loads one published message from the server, fills an edit form with it, and posts the edited
 * message back. The id comes from the HealthyRegimenList passed as the "bean" extra. initData
 * fetches the full HealthyRegimen, and setData copies its text, phone, category, place and photos
 * into the views, backImageList and mImageList. Photos picked in the gallery are compressed by
 * ImageCompressEngine, shown in the grid at once, and uploaded one at a time by goUpImage and
 * upLoadImg, each upload adding a server file id to backImageList. submit sends the joined ids,
 * the form fields and the record id; on success it posts a HomeEvent, sets the "is_edit"
 * preference and finishes with result 100. The activity is also a PayResultListener registered
 * with PayListenerUtils, and a successful payment calls submit.
 */
package com.solravan.sendmessage.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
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
import com.solravan.sendmessage.adapter.GridImageAdapter;
import com.solravan.sendmessage.base.BaseActivity;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.bean.CatogryInfoBean;
import com.solravan.sendmessage.bean.FileBean;
import com.solravan.sendmessage.bean.FileBeanTwo;
import com.solravan.sendmessage.bean.HealthyRegimen;
import com.solravan.sendmessage.bean.HealthyRegimenList;
import com.solravan.sendmessage.bean.PaySelectBean;
import com.solravan.sendmessage.bean.WXPayBean;
import com.solravan.sendmessage.event.HomeEvent;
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
import com.solravan.sendmessage.util.wxPayUtil.PayListenerUtils;
import com.solravan.sendmessage.util.wxPayUtil.PayResultListener;
import com.solravan.sendmessage.util.wxPayUtil.PayUtils;
import com.solravan.sendmessage.view.TitileLayout;
import com.solravan.sendmessage.view.bottomView.CatogryBottomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

/**
 * 编辑
 */
public class MySendMEssageActivity extends BaseActivity implements View.OnClickListener, PayResultListener {
    private ImageView iv_select_dingzhi;
    private ImageView iv_select_fabu;
    private TextView tv_fabu, tv_fabu_number, tv_dingzhi, tv_dingzhi_number;
    private RecyclerView mRecyclerImageView;
    private View re_dingzhi, re_fabu, re_wx_pay;
    private EditText et_phone, et_title;
    private TextView tv_weizhi;
    private NestedScrollView nestedScrollView;
    private TitileLayout tv_title;
    private TextView tv_catgroy;
    private View ll_listViews;
    private EditText et_detail;
    private TextView tv_number;
    private Context mContext;
    private GridImageAdapter mImageAdapter;
    /**
     * Grid data, built in setData from the server image URLs and handed to GridImageAdapter. Later
     * picks are appended through mImageAdapter.getData().
     */
    private ArrayList<LocalMedia> mImageList;
    private PictureSelectorStyle selectorStyle;
    /**
     * Request code that onActivityResult compares against for gallery results delivered as
     * activity results.
     */
    private final int REQUEST_CODE = 111;
    private Intent mIntent;
    /**
     * Place text shown in tv_weizhi, taken from the record or from the DingWeiActivity result, and
     * sent as both "address" and "wxUserPosition".
     */
    private String address;
    /**
     * Text in the form "longitude,latitude". setData and the location result both write it, and
     * submit uses it only when it splits into exactly two parts.
     */
    private String latlugStr;
    /**
     * Null until setData builds it or the category dialog returns a choice. onClick will not
     * submit while it is null.
     */
    private CatogryInfoBean categoryBean;

    /**
     * Index into images of the upload in progress. It is reset to 0 for each new batch and
     * advanced only by the upload success handler.
     */
    private int upPosition;
    /**
     * One FileBean per photo that has a server id. Its order is kept in step with the grid,
     * because deleteImage removes the same index from both, and submit joins the uploadFileId
     * values into imgUrlIds.
     */
    private List<FileBean> backImageList = new ArrayList<>();
    /**
     * Price options read through paySelectIndex. A value of -1 means none is chosen: getPayData
     * then stops with a toast, and submit leaves out chargingStandardConfigurationId.
     */
    private List<PaySelectBean> paySelectList = new ArrayList<>();
    private int paySelectIndex = -1;
    private String userId;
    private String userHead;
    /**
     * Only its id is used, as articleId in the detail request.
     */
    private HealthyRegimenList lastBean;
    /**
     * Full record from the detail request. It stays null if that request fails or returns a
     * non-positive code, and the submit button checks for null before calling submit.
     */
    private HealthyRegimen baseBean;
    /**
     * Copied from the loaded record and sent back unchanged as the text "true" or "false".
     */
    private boolean toppingIsNo = false;//是否置顶


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_send_m_essage);
        mContext = this;
        userId = MyApplication.mSettings.getString(HYContent.UserId, "");
        // The starting intent must carry a serializable HealthyRegimenList under "bean", because
        // initData reads its id at once.
        lastBean = (HealthyRegimenList) getIntent().getSerializableExtra("bean");
        userHead = MyApplication.mSettings.getString(HYContent.AvatarUrl, "");
        // Views are looked up before initData runs, because the detail response writes straight
        // into them through setData.
        initView();
        // Registers for the pay result callbacks. onDestroy removes the listener, so the shared
        // PayListenerUtils instance stops calling back into a finished activity.
        PayListenerUtils.getInstance(mContext).addListener(this);
        initData();
        selectorStyle = new PictureSelectorStyle();
        setStyle();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PayListenerUtils.getInstance(mContext).removeListener(this);
    }

    private void initView() {
        View weizhi = findViewById(R.id.btn_dingwei);
        View leftView = findViewById(R.id.titleLayLeft);
        tv_number = findViewById(R.id.tv_number);
        et_phone = findViewById(R.id.et_phone);
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Limits the phone number to 15 characters. Pasting 18 digits keeps the first 15;
                // setText fires this watcher again with 15 characters, which passes the check, so
                // the loop ends after one round.
                if (editable != null && editable.length() > 15) {
                    et_phone.setText(editable.toString().substring(0, 15));
                    ToastUtils.show(mContext, "电话位数不能超过15位");
                }
            }
        });
        leftView.setVisibility(View.VISIBLE);
        leftView.setOnClickListener(this);
        View catogry = findViewById(R.id.btn_catogry);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        tv_catgroy = findViewById(R.id.tv_catgroy);
        ll_listViews = findViewById(R.id.ll_listViews);
        // The dialog receives the current category, which is null until setData runs or the user
        // makes a choice. Confirming replaces categoryBean, which submit requires to be non-null.
        catogry.setOnClickListener(view -> new CatogryBottomDialog(mContext, categoryBean, new DialogUtil.OnDialogEvent<CatogryInfoBean>() {
            @Override
            public void onPositiveButtonClick(CatogryInfoBean category) {
                super.onPositiveButtonClick(category);
                categoryBean = category;
                tv_catgroy.setText(categoryBean.getName());

            }
        }).showDialog());

        // The title is set in code because the layout is shared with the publish screen. The words
        // are those of the edit screen.
        TextView titlText = findViewById(R.id.title);
        titlText.setText("信息修改");
        mRecyclerImageView = findViewById(R.id.recycleView);

        tv_weizhi = findViewById(R.id.tv_weizhi);
        re_dingzhi = findViewById(R.id.re_dingzhi);
        re_wx_pay = findViewById(R.id.re_wx_pay);
        re_fabu = findViewById(R.id.re_fabu);
        View btn_submit = findViewById(R.id.btn_submit);
        weizhi.setOnClickListener(this);
        re_fabu.setOnClickListener(this);
        re_dingzhi.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        tv_fabu = findViewById(R.id.tv_fabu);
        iv_select_fabu = findViewById(R.id.iv_select_fabu);
        tv_fabu_number = findViewById(R.id.tv_fabu_number);
        tv_dingzhi = findViewById(R.id.tv_dingzhi);
        iv_select_dingzhi = findViewById(R.id.iv_select_dingzhi);
        tv_dingzhi_number = findViewById(R.id.tv_dingzhi_number);


        et_detail = findViewById(R.id.et_detail);
        et_detail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the detail text at most 300 characters and updates the counter. With 305
                // characters the text is cut to 300, setText reruns the watcher, which now only
                // writes "300/300", and setSelection moves the cursor to the end of the shortened
                // text.
                if (s != null && !StringUtils.isEmpty(s.toString())) {
                    String content = s.toString();
                    if (content.length() > 300) {
                        content = content.substring(0, 300);
                        et_detail.setText(content);
                        et_detail.setSelection(content.length());
                    }
                    tv_number.setText(content.length() + "/300");
                } else {
                    // Empty or null text shows "0/300".
                    tv_number.setText("0/300");
                }
            }
        });

    }

    private void initData() {
        // The progress dialog is hidden in both onSuccess and onError, so it is closed whatever
        // the request outcome.
        DialogUtil.showProgress(mContext);
        Map params = new HashMap<>();
        params.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        params.put("articleId", lastBean.getId());
        OkGo.<String>post(new HYContent().GET_FABU_Detail_URL).params(params).tag("GET_FABU_Detail_URL").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                DialogUtil.hideProgress();
                try {
                    // AjaxResult wraps the response body. Only a code above zero counts as
                    // success; other codes leave the form empty and baseBean null.
                    IModel.AjaxResult ajaxResult = new IModel.AjaxResult(response.body());
                    int code = ajaxResult.getCode();
                    LogUtils.d("GGG 编辑返回数据: " + ajaxResult.getData());
                    if (code > 0) {
                        // The data object is written back to JSON text so fastjson can bind it to
                        // HealthyRegimen.
                        String jstring = JSON.toJSONString(ajaxResult.getData());
                        baseBean = JSON.parseObject(jstring, HealthyRegimen.class);
                        // setData runs inside this try block, so an exception thrown while filling
                        // the form is caught and printed here, and the form is left partly filled.
                        setData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Response<String> response) {
                DialogUtil.hideProgress();
            }
        });


    }

    /**
     * Region name from the record or from the location result's "qu" extra. When it is empty,
     * submit falls back to the "city" preference.
     */
    private String regionName = "";


    private void setData() {
        regionName = baseBean.getRegionName();
        et_detail.setText(baseBean.getSmsContent());
        // The counter is set here directly, because the watcher attached to et_detail also
        // rewrites it when setText fires.
        tv_number.setText(baseBean.getSmsContent().length() + "/300");
        address = baseBean.getReleaseAddress();
        // Longitude goes first, matching submit, which reads index 0 as longitude and index 1 as
        // latitude.
        latlugStr = baseBean.getLongitudeStr() + "," + baseBean.getLatitudeStr();
        tv_weizhi.setText(address);
        tv_catgroy.setText(baseBean.getArticleCategoryName());
        // A CatogryInfoBean is rebuilt from the record's category, so the dialog opens with the
        // current choice marked and submit has an id and a name to send.
        categoryBean = new CatogryInfoBean();
        categoryBean.setName(baseBean.getArticleCategoryName());
        categoryBean.setTypeid(baseBean.getArticleCategoryId());
        categoryBean.setSelect(true);
        et_phone.setText(baseBean.getContactPhone());

        // For each server image, index i of backImageList and of mImageList refer to the same
        // photo. The FileBean keeps the image id as uploadFileId, and the LocalMedia uses the URL
        // as its path. deleteImage depends on this match.
        mImageList = new ArrayList<>();
        if (baseBean.getImgUrlList() != null && baseBean.getImgUrlList().size() > 0) {
            List<FileBeanTwo> urlList = baseBean.getImgUrlList();
            for (int i = 0; i < urlList.size(); i++) {
                FileBean fileBean = new FileBean();
                fileBean.setDelete(true);
                fileBean.setFielName("");
                fileBean.setFileUrl(urlList.get(i).getImgUrl());
                fileBean.setUploadFileId(urlList.get(i).getImgId());
                backImageList.add(fileBean);
                String fileUrl = urlList.get(i).getImgUrl();
                LocalMedia media = new LocalMedia();
                media.setPath(fileUrl);
                mImageList.add(media);
            }
        }
        // The grid adapter is created only once the record has arrived, so mImageList already
        // holds the existing photos.
        initImageRecycleView();
        toppingIsNo = baseBean.isToppingIsNo();

    }


    /**
     * 微信支付
     */
    private void getPayData() {
        // A price option must be chosen first; -1 means none is.
        if (paySelectIndex == -1) {
            ToastUtils.show(mContext, "请先选择支付金额");
            return;
        }
        Map params = new HashMap<>();
        params.put("userId", userId);
        // Sends the price and configuration id of the chosen option, in yuan as the key says.
        params.put("total_yuan", paySelectList.get(paySelectIndex).getPriceMoneyYuan());
        params.put("chargingStandardConfigurationId", paySelectList.get(paySelectIndex).getId());
        params.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        String urlStr = new HYContent().WX_PAY_URL;
        DialogUtil.showProgress(mContext);
        ObjectUtils.hideKeyboard(et_detail);
        OkGo.<String>post(urlStr).params(params).tag("SEND_MESSAGE_URL").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                IModel.AjaxResult ajaxResult = new IModel.AjaxResult(response.body());
                if (ajaxResult.getCode() > 0) {
                    // The server's payment fields are moved into the snake_case keys that PayUtils
                    // takes for TYPE_WX_PAY. The outcome comes back through onPaySuccess,
                    // onPayError or onPayCancel on this activity.
                    WXPayBean wxPayBean = JSON.parseObject(ajaxResult.getData().toString(), WXPayBean.class);
                    HashMap<String, String> payParams = new HashMap<>();
                    payParams.put("sign", wxPayBean.getSign());
                    payParams.put("nonce_str", wxPayBean.getNoncestr());
                    payParams.put("prepay_id", wxPayBean.getPrepayid());
                    payParams.put("app_id", wxPayBean.getAppid());
                    payParams.put("partner_id", wxPayBean.getPartnerid());
                    payParams.put("timestamp", wxPayBean.getTimestamp());
                    payParams.put("package", ajaxResult.getData().getString("package"));
                    PayUtils.getInstance(mContext).pay(PayUtils.TYPE_WX_PAY, payParams);
                } else {
                    ToastUtils.show(mContext, ajaxResult.getMsg());
                }
                // The dialog is hidden after either branch. onError hides it as well.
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
    public void onClick(View view) {
        // btn_dingwei opens DingWeiActivity with request code 101; its result is read in
        // onActivityResult only when resultCode is 90.
        switch (view.getId()) {
            case R.id.btn_dingwei:
                mIntent = new Intent(mContext, DingWeiActivity.class);
                startActivityForResult(mIntent, 101);
                break;
            case R.id.titleLayLeft:
                finish();
                break;
            case R.id.btn_submit:
                // Checks run in order: non-empty text, loaded record, then category. Each failure
                // shows a toast and stops before any request is sent.
                if (et_detail.getText().length() <= 0) {
                    ToastUtils.show(mContext, "请输入内容");
                    return;
                }
                // The edit needs the loaded message (its id, place and photos are sent back).
                if (baseBean == null) {
                    ToastUtils.show(mContext, R.string.http_error);
                    return;
                }
                if (categoryBean == null) {
                    ToastUtils.show(mContext, "请选择类目");
                    return;
                }
                submit();
                break;
        }
    }

    /**
     * 发布留言
     */
    private void submit() {
        Map params = new HashMap<>();
        // Falls back to the "ad_code" preference when no location result has set adCode. If the
        // user never picks a place, adCode stays "" and the stored value is sent as regionCode.
        String cityCode = MyApplication.mSettings.getString("ad_code", "");
        LogUtils.d("GGG adCode: " + adCode + " cityCode: " + cityCode);
        if (!adCode.equals("")) {
            params.put("regionCode", adCode);
        } else {
            params.put("regionCode", cityCode);
        }
        if (regionName.isEmpty()) {
            params.put("regionName", MyApplication.mSettings.getString("city", ""));
        } else {
            params.put("regionName", regionName);
        }
        params.put("regionId", "");
        // The category id is turned into text by concatenating it with an empty string.
        params.put("articleCategoryId", categoryBean.getTypeid() + "");
        params.put("articleCategoryName", categoryBean.getName());
        params.put("releaseUserSex", MyApplication.mSettings.getString(HYContent.Gender, ""));
        params.put("contactPhone", et_phone.getText().toString());
        params.put("releaseUserHeadPortrait", userHead);
        // With latlugStr "116.4,39.9", longitudeStr is "116.4", latitudeStr is "39.9", and
        // mapLocationJsonStr holds those two values with the address. An empty string, or one with
        // more or fewer commas, sends all three as empty strings.
        if (!StringUtils.isEmpty(latlugStr) && latlugStr.split(",").length == 2) {
            params.put("longitudeStr", latlugStr.split(",")[0]);
            params.put("latitudeStr", latlugStr.split(",")[1]);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("wxUserPosition", address);
                jsonObject.put("longitude", latlugStr.split(",")[0]);
                jsonObject.put("latitude", latlugStr.split(",")[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("mapLocationJsonStr", jsonObject.toString());
        } else {
            params.put("longitudeStr", "");
            params.put("latitudeStr", "");
            params.put("mapLocationJsonStr", "");
        }
        params.put("address", address);
        // A charging configuration id is sent only when a price option has been chosen.
        if (paySelectIndex >= 0) {
            params.put("chargingStandardConfigurationId", paySelectList.get(paySelectIndex).getId());
        }
        params.put("releaseUsernick", MyApplication.mSettings.getString(HYContent.NickName, ""));
        params.put("releaseUserId", userId);
        // Joins the server ids with commas and no trailing comma. Ids 12, 15 and 20 give
        // "12,15,20", and an empty list gives "".
        StringBuilder imgIds = new StringBuilder();
        for (int i = 0; i < backImageList.size(); i++) {
            imgIds.append(backImageList.get(i).getUploadFileId());
            if (i != backImageList.size() - 1) {
                imgIds.append(",");
            }
        }

        params.put("imgUrlIds", imgIds.toString());
        params.put("toppingIsNo", toppingIsNo + "");
        // The record id tells the server which message to update.
        params.put("id", baseBean.getId() + "");
        params.put("content", et_detail.getText().toString());
        params.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        Log.d("GGG 编辑参数", new Gson().toJson(params));


        String urlStr = new HYContent().EDIT_MESSAGE_URL;
        DialogUtil.showProgress(mContext);
        ObjectUtils.hideKeyboard(et_detail);
        OkGo.<String>post(urlStr).params(params).tag("EDIT_MESSAGE_URL").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                IModel.AjaxResult ajaxResult = new IModel.AjaxResult(response.body(), false);
                // On success, subscribers get a HomeEvent, the "is_edit" flag is committed
                // synchronously, and the caller sees result code 100. The server message is shown
                // as a toast whether the edit succeeded or not.
                if (ajaxResult.getCode() > 0) {
                    EventBus.getDefault().post(new HomeEvent());
                    MyApplication.editor.putBoolean("is_edit", true);
                    MyApplication.editor.commit();
                    setResult(100);
                    finish();
                }
                ToastUtils.show(mContext, ajaxResult.getMsg());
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 returns the grid index of a photo to remove in its "index" extra, or 0 when
        // the extra is missing.
        if (requestCode == 1001) {
            if (data != null) {
                int index = data.getIntExtra("index", 0);
                deleteImage(index);
            }
        }
        // A location result is used only when it carries "address". It then replaces the place,
        // the coordinates, regionName (from "qu") and adCode together.
        if (requestCode == 101 && resultCode == 90 && data != null) {
            if (data.hasExtra("address")) {
                address = data.getStringExtra("address");
                latlugStr = data.getStringExtra("latlugStr");
                tv_weizhi.setText(address);
                regionName = data.getStringExtra("qu");
                adCode = data.getStringExtra("adCode");
            }
        }
        // 图片选择
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // 图片选择结果回调
                if (data != null && requestCode == REQUEST_CODE) {
                    images.clear();
                    if (images != null && images.size() > 0) {
                        upPosition = 0;
                        DialogUtil.showProgress(mContext);
                        goUpImage(upPosition);
                    }

                } else {
                    Toast.makeText(mContext, "没有数据", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void goUpImage(int index) {
        // Ends the batch once index passes the last image. With 3 images, index 3 fails the check
        // because 2 < 3, so the dialog closes and images is cleared.
        if (images.size() - 1 < index) {
            //上传完毕
            DialogUtil.hideProgress();
            images.clear();
            return;
        }

        // 获取压缩后的图片路径
        String compressPath = images.get(index).getCompressPath();
        // Prefers the compressed file. The real path is used when compression was skipped or
        // failed, since ImageCompressEngine clears the compress path on error.
        if (StringUtils.isEmpty(compressPath))
            compressPath = images.get(index).getRealPath();
        // 获取文件
        File outPutFile = new File(compressPath);
        Bitmap bitmapForUri = BitmapFactory.decodeFile(outPutFile.getAbsolutePath());
        // The authority must match a FileProvider declared for this package with a path that
        // covers the file; otherwise getUriForFile throws IllegalArgumentException. The URI text
        // is kept only as the FileBean's file name.
        Uri uri = FileProvider.getUriForFile(mContext, getPackageName() + ".fileProvider", outPutFile);
        upLoadImg(bitmapForUri, "" + uri, outPutFile);

    }

    /**
     * Photos of the current pick, uploaded in order by goUpImage and cleared once the batch ends.
     */
    private ArrayList<LocalMedia> images = new ArrayList<>();

    /**
     * "dingzhi" marks the custom-service option as chosen. Any other flag marks the publish
     * option. Each branch swaps the text colours, check icons and backgrounds of the two options.
     */
    private void setSelectType(String flag) {

        if (flag.equals("dingzhi")) {
            //定制服务选中
            tv_dingzhi.setTextColor(getResources().getColor(R.color.blue_2b));
            tv_dingzhi_number.setTextColor(getResources().getColor(R.color.blue_2b));
            iv_select_dingzhi.setVisibility(View.VISIBLE);
            tv_fabu.setTextColor(getResources().getColor(R.color.blak_333));
            tv_fabu_number.setTextColor(getResources().getColor(R.color.blak_333));
            iv_select_fabu.setVisibility(View.GONE);
            re_dingzhi.setBackgroundResource(R.drawable.blue_e7_2conver_shape);
            re_fabu.setBackgroundResource(R.drawable.gray_f8_2conver_shape);
        } else {
            //发布信息
            tv_fabu.setTextColor(getResources().getColor(R.color.blue_2b));
            tv_fabu_number.setTextColor(getResources().getColor(R.color.blue_2b));
            iv_select_fabu.setVisibility(View.VISIBLE);
            tv_dingzhi.setTextColor(getResources().getColor(R.color.blak_333));
            tv_dingzhi_number.setTextColor(getResources().getColor(R.color.blak_333));
            iv_select_dingzhi.setVisibility(View.GONE);
            re_fabu.setBackgroundResource(R.drawable.blue_e7_2conver_shape);
            re_dingzhi.setBackgroundResource(R.drawable.gray_f8_2conver_shape);
        }
    }


    private void initImageRecycleView() {
        // A three-column grid with 8 dp gaps.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(mContext, 3, RecyclerView.VERTICAL, false);
        RecyclerView.ItemAnimator itemAnimator = mRecyclerImageView.getItemAnimator();
        // Switching off change animations keeps tiles from cross-fading on each
        // notifyDataSetChanged. The cast holds for RecyclerView's default animator.
        if (itemAnimator != null) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        mRecyclerImageView.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtil.dip2px(this, 8F), false));
        mRecyclerImageView.setLayoutManager(manager);
        mImageAdapter = new GridImageAdapter(mContext, mImageList);
        // The grid accepts at most 6 photos. The add tile calls upImageBack, tapping a photo
        // previews it, and the delete button removes it from both lists through deleteImage.
        mImageAdapter.setSelectMax(6);
        mImageAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                seeImages(position);
            }

            @Override
            public void openPicture() {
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
     * 查看大图
     *
     * @param position
     */
    private void seeImages(int position) {
        // Opens the library's preview over the adapter's current data, starting at the tapped
        // position and using the shared selector style. Deleting inside the preview goes through
        // deleteImage with the preview's index.
        PictureSelector.create(MySendMEssageActivity.this)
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


    private String adCode = "";

    /**
     * 上传图片
     *
     * @param bitmap
     * @param imageUri
     */
    private void upLoadImg(Bitmap bitmap, String imageUri, File file) {
        // A new Handler is made for each image. Its no-argument constructor binds it to the
        // calling thread's Looper, the main thread here, so the result is processed there.
        Handler mHandlerUp = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only messages with what UpFileUtil.UP_SUCCESS are handled. obj carries the
                // response body, and the next image is started only from here.
                if (msg.what == UpFileUtil.UP_SUCCESS) {
                    // The response body is read through AjaxResult. Its fileUrl, fileSize,
                    // uploadFileId and name fields become a new FileBean, appended to
                    // backImageList in upload order.
                    String result = msg.obj + "";
                    Log.e("upFile", "上传成功" + result);
                    IModel.AjaxResult ajaxResult = new IModel.AjaxResult(result);
                    com.alibaba.fastjson.JSONObject fileJson = ajaxResult.getJsonObj();
                    FileBean fileBean = new FileBean();
                    fileBean.setDelete(true);
                    fileBean.setFielName(imageUri);
                    fileBean.setFileUrl(fileJson.getString("fileUrl"));
                    fileBean.setFileSize(fileJson.getString("fileSize"));
                    fileBean.setUploadFileId(fileJson.getString("uploadFileId"));
                    fileBean.setName(fileJson.getString("name"));
                    backImageList.add(fileBean);
                    upPosition++;
                    //上传下一张
                    goUpImage(upPosition);
                }
            }
        };
        // Sends both the decoded bitmap and the file to the upload address. The result comes back
        // as a Message to mHandlerUp.
        UpFileUtil.upFile(new HYContent().ADD_HEAD_FILE_URL, bitmap, file, null, mHandlerUp);
    }

    @Override
    public void onPaySuccess() {
        Log.e("onPayFinish", "支付成功");
        // After payment the edit is submitted, and paySelectIndex is then set, so the charging id
        // is included.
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
     * Entry point from the grid's add tile.
     */
    public void upImageBack() {//检查存储权限，已授权则打开相册
        // Only the write permission is checked. When it is denied, both storage permissions are
        // requested with code 11 and the gallery opens from onRequestPermissionsResult once they
        // are granted.
        int permissionCheck = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            String[] authsinfo = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions((BaseActivity) mContext, authsinfo, 11);
        } else {
            startPhotoSelector();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission state is checked again instead of grantResults, which can be empty if the
        // request was interrupted.
        if (requestCode == 11 && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startPhotoSelector();
        }
    }

    private ImageCompressEngine getCompressEngine() {
        return new ImageCompressEngine();
    }

    private void startPhotoSelector() {
        // Opens the library gallery for images only, with 1 to 6 picks per visit. Picks are
        // compressed by ImageCompressEngine before the callback, and results come back through
        // forResult instead of onActivityResult.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setCompressEngine(getCompressEngine())
                .setSelectorUIStyle(selectorStyle)
                .isPageStrategy(true)
                .isMaxSelectEnabledMask(true)
                .setMaxSelectNum(6)
                .setMinSelectNum(1)
                .setImageSpanCount(4)
                .isEmptyResultReturn(false)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .isDirectReturnSingle(true)
                .isPreviewImage(true)
                .isPreviewVideo(true)
                .isPreviewZoomEffect(true)
                .setCameraVideoFormat(".jpeg")
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> list) {
                        // images holds only this pick, while the grid keeps earlier photos, so
                        // uploading starts again from index 0 of the new batch.
                        images.clear();
                        images.addAll(list);
                        // New photos appear in the grid before their uploads finish. Their server
                        // ids join backImageList only as each upload succeeds.
                        mImageAdapter.getData().addAll(list);
                        mImageAdapter.notifyDataSetChanged();
                        if (images != null && images.size() > 0) {
                            // 有新选的图片则从第一张开始上传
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
     * 删除图片
     *
     * @param index
     */
    private void deleteImage(int index) {
        // The index must be valid in both backImageList and the adapter. ArrayList.remove throws
        // IndexOutOfBoundsException otherwise.
        backImageList.remove(index);
        mImageAdapter.remove(index);
        mImageAdapter.notifyItemRemoved(index);

    }

    /**
     * 设置图片选择器的样式.
     */
    private void setStyle() {
        // Builds the selectorStyle shared by the gallery and the preview. It runs in onCreate,
        // before either can be opened.
        SelectMainStyle mainStyle = new SelectMainStyle();
        mainStyle.setSelectNumberStyle(true);
        mainStyle.setPreviewSelectNumberStyle(false);
        mainStyle.setPreviewDisplaySelectGallery(true);
        mainStyle.setSelectBackground(R.drawable.ps_default_num_selector);
        mainStyle.setPreviewSelectBackground(R.drawable.ps_preview_checkbox_selector);
        mainStyle.setSelectNormalBackgroundResources(R.drawable.ps_select_complete_normal_bg);
        mainStyle.setSelectNormalTextColor(ContextCompat.getColor(mContext, R.color.ps_color_53575e));
        mainStyle.setSelectNormalText(getString(R.string.ps_send));
        mainStyle.setAdapterPreviewGalleryBackgroundResource(R.drawable.ps_preview_gallery_bg);
        mainStyle.setAdapterPreviewGalleryItemSize(DensityUtil.dip2px(mContext, 52));
        mainStyle.setPreviewSelectText(getString(R.string.ps_select));
        mainStyle.setPreviewSelectTextSize(14);
        mainStyle.setPreviewSelectTextColor(ContextCompat.getColor(mContext, R.color.ps_color_white));
        mainStyle.setPreviewSelectMarginRight(DensityUtil.dip2px(mContext, 6));
        mainStyle.setSelectBackgroundResources(R.drawable.ps_select_complete_bg);
        mainStyle.setSelectText(getString(R.string.ps_send_num));
        mainStyle.setSelectTextColor(ContextCompat.getColor(mContext, R.color.ps_color_white));
        mainStyle.setMainListBackgroundColor(ContextCompat.getColor(mContext, R.color.ps_color_black));
        mainStyle.setCompleteSelectRelativeTop(true);
        mainStyle.setPreviewSelectRelativeBottom(true);
        mainStyle.setAdapterItemIncludeEdge(false);

        TitleBarStyle titleBarStyle = new TitleBarStyle();
        titleBarStyle.setHideCancelButton(true);
        titleBarStyle.setAlbumTitleRelativeLeft(true);
        titleBarStyle.setTitleAlbumBackgroundResource(R.drawable.ps_album_bg);
        titleBarStyle.setTitleDrawableRightResource(R.drawable.ps_ic_grey_arrow);
        titleBarStyle.setPreviewTitleLeftBackResource(R.drawable.ps_ic_normal_back);
        BottomNavBarStyle bottomNavBarStyle = new BottomNavBarStyle();

        bottomNavBarStyle.setBottomPreviewNarBarBackgroundColor(ContextCompat.getColor(mContext, R.color.ps_color_half_grey));
        bottomNavBarStyle.setBottomPreviewNormalText(getString(R.string.ps_preview));
        bottomNavBarStyle.setBottomPreviewNormalTextColor(ContextCompat.getColor(mContext, R.color.ps_color_9b));
        bottomNavBarStyle.setBottomPreviewNormalTextSize(16);
        bottomNavBarStyle.setCompleteCountTips(false);
        bottomNavBarStyle.setBottomPreviewSelectText(getString(R.string.ps_preview_num));
        bottomNavBarStyle.setBottomPreviewSelectTextColor(ContextCompat.getColor(mContext, R.color.ps_color_white));
        selectorStyle.setTitleBarStyle(titleBarStyle);
        selectorStyle.setBottomBarStyle(bottomNavBarStyle);
        selectorStyle.setSelectMainStyle(mainStyle);
    }


    /**
     * Compression engine for the picker. It turns each pick into a Uri, compresses local images
     * with Luban, writes the result paths onto the same LocalMedia objects, and hands the list
     * back once the last index reports.
     */
    private static class ImageCompressEngine implements CompressEngine {

        @Override
        public void onStartCompress(Context context, ArrayList<LocalMedia> list, OnCallbackListener<ArrayList<LocalMedia>> call) {
            List<Uri> compressUris = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                LocalMedia media = list.get(i);
                // 支持网络图片
                String availablePath = media.getAvailablePath();
                // Content and http paths are parsed as they are, and any other path is treated as
                // a local file.
                Uri uri = PictureMimeType.isContent(availablePath) || PictureMimeType.isHasHttp(availablePath) ?
                        Uri.parse(availablePath) : Uri.fromFile(new File(availablePath));
                compressUris.add(uri);
            }
            // With nothing to compress, the list is returned unchanged at once.
            if (compressUris.size() == 0) {
                call.onCall(list);
                return;
            }
            // Luban's ignoreBy is in kilobytes, so files of 100 KB or less are not compressed. The
            // filter also leaves out remote and non-image paths.
            Luban.with(context)
                    .load(compressUris)
                    .ignoreBy(100)
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            return PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(path);
                        }
                    })
                    .setRenameListener(new OnRenameListener() {
                        @Override
                        public String rename(String filePath) {
                            // Keeps the source extension. "/x/IMG_1.png" becomes the name from
                            // DateUtils.getCreateFileName with prefix "CMP_", followed by ".png",
                            // and a path with no dot gets ".jpg".
                            int dotIndex = filePath.lastIndexOf(".");
                            String postfix = dotIndex != -1 ? filePath.substring(dotIndex) : ".jpg";
                            return DateUtils.getCreateFileName("CMP_") + postfix;
                        }
                    }).setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(int index, File compressFile) {
                            LocalMedia media = list.get(index);
                            // A result is recorded only when the file exists. On Android 10 and
                            // later the sandbox path is set to the compressed file, and on earlier
                            // versions it is cleared.
                            if (compressFile.exists() && !TextUtils.isEmpty(compressFile.getAbsolutePath())) {
                                media.setCompressed(true);
                                media.setCompressPath(compressFile.getAbsolutePath());
                                media.setSandboxPath(SdkVersionUtils.isQ() ? media.getCompressPath() : null);
                            }
                            // The picker's callback is called once, when the last index reports,
                            // with the whole list including items that stayed uncompressed.
                            if (index == list.size() - 1) {
                                call.onCall(list);
                            }
                        }

                        @Override
                        public void onError(int index, Throwable e) {
                            // An index of -1 has no matching item and is ignored. For a real index
                            // the compress fields are cleared, so goUpImage falls back to the real
                            // path.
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


}

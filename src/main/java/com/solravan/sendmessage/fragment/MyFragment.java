/*
 * Shows the signed-in user's profile summary (avatar, nickname, signature and two counters) and
 * sends taps on its menu rows to other screens. onCreateView binds the views, reads the stored
 * user id from MyApplication.mSettings and calls initData, which posts that id with the public
 * client params; a positive result code is parsed into a UserInfoBean and setData fills the views.
 * The same load runs again when the home screen returns request 101 and when a tab-click broadcast
 * carries position 2. Account removal and privacy withdrawal both clear the stored user id and
 * login flag through MyApplication.editor and then finish the host activity. initView must run
 * before initData, because setData writes into the view fields it binds.
 */
package com.solravan.sendmessage.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.activity.KeFuActivity;
import com.solravan.sendmessage.activity.MyHomeActivity;
import com.solravan.sendmessage.activity.MyMessageActivity;
import com.solravan.sendmessage.activity.PayLogActivity;
import com.solravan.sendmessage.activity.PermissionActvity;
import com.solravan.sendmessage.activity.SettingActivity;
import com.solravan.sendmessage.activity.WebViewActivity;
import com.solravan.sendmessage.activity.YiJianActivity;
import com.solravan.sendmessage.base.BaseFragment;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.bean.UserInfoBean;
import com.solravan.sendmessage.util.ClientPublicParamUtil;
import com.solravan.sendmessage.util.DialogUtil;
import com.solravan.sendmessage.util.StringUtils;
import com.solravan.sendmessage.util.ToastUtils;
import com.solravan.sendmessage.util.httpUtil.HYContent;
import com.solravan.sendmessage.util.httpUtil.IModel;

import java.util.HashMap;
import java.util.Map;

public class MyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Reused by every navigation branch in onClick; each branch builds a fresh Intent before
     * starting it.
     */
    private Intent mIntent;
    /**
     * Set in onCreate, which runs before onCreateView, so initView's Glide calls and every request
     * already have a context.
     */
    private Context mContext;
    private TextView tv_name, tv_dingzhi_number, tv_gexing, tv_fabu_number;
    private ImageView ivMySend, ivMyTop;
    private SimpleDraweeView sdv_head;
    private String userId;
    private TabClickReceiver tabClickReceiver;

    /**
     * Registers the tab receiver on the host activity here and unregisters it in onDestroy, so the
     * registration lasts as long as this fragment instance; moving one half without the other
     * would leave it registered or unregister it twice.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with this action reach TabClickReceiver.
        intentFilter.addAction("com.huoyun.tabbar.itemclick");
        tabClickReceiver = new TabClickReceiver();
        requireActivity().registerReceiver(tabClickReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requireActivity().unregisterReceiver(tabClickReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_fragment, null);
        initView(view);
        // Read after initView and before initData; when nothing is stored the default empty string
        // is sent as the id.
        userId = MyApplication.mSettings.getString(HYContent.UserId, "");
        initData();
        return view;
    }

    private void initData() {
        DialogUtil.showProgress(mContext);
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        OkGo.<String>post(new HYContent().MY_HOME_DATA_URL).params(map).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The raw body is wrapped in AjaxResult; a code above zero counts as success, and
                // zero or a negative code shows the server's message instead.
                IModel.AjaxResult ajaxResult = new IModel.AjaxResult(response.body(), false);
                if (ajaxResult.getCode() > 0) {
                    DialogUtil.hideProgress();
                    // The data object is serialised back to a JSON string and parsed again, which
                    // converts whatever type getData returns into a UserInfoBean.
                    UserInfoBean bean = JSON.parseObject(JSON.toJSONString(ajaxResult.getData()), UserInfoBean.class);
                    setData(bean);
                } else {
                    ToastUtils.show(mContext, ajaxResult.getMsg());
                    DialogUtil.hideProgress();
                }
            }

            @Override
            public void onError(Response<String> response) {
                // On a network error only a toast is shown and the views keep their previous
                // values.
                ToastUtils.show(mContext, R.string.http_error);
                DialogUtil.hideProgress();
            }
        });
    }

    private void setData(UserInfoBean bean) {
        // Passing the old controller lets Fresco reuse it when the avatar is loaded again on
        // refresh.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(bean.getImgUrl())
                .setOldController(sdv_head.getController()).build();
        sdv_head.setController(controller);
        tv_name.setText(bean.getNick());
        tv_gexing.setText(bean.getPersonalizedSignature());
        // An empty value shows "0次"; otherwise the value gets the suffix, so "5" shows "5次". The
        // minutes counter below follows the same rule with "分钟".
        tv_dingzhi_number.setText(StringUtils.isEmpty(bean.getUnreadPush()) ? "0次" : bean.getUnreadPush() + "次");
        tv_fabu_number.setText(StringUtils.isEmpty(bean.getOrdinarySmsShowMinuteTime()) ? "0分钟" : bean.getOrdinarySmsShowMinuteTime() + "分钟");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code used for MyHomeActivity, so the profile reloads on return
        // whatever the result code.
        if(requestCode == 101){
            initData();
        }
        // 10001 is the request code used for SettingActivity; the host finishes only when settings
        // also returns 10001 as its result.
        if (requestCode == 10001 && resultCode == 10001) {
            requireActivity().finish();
        }
    }

    private void initView(View view) {
        ivMySend = view.findViewById(R.id.iv_my_send);
        ivMyTop = view.findViewById(R.id.iv_my_top);
        // Both icons are loaded through Glide with CircleCrop so they are drawn as circles.
        Glide.with(mContext)
                .load(R.mipmap.ic_my_top)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(ivMyTop);
        Glide.with(mContext)
                .load(R.mipmap.ic_my_send)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(ivMySend);
        // Every row shares this fragment as its listener and onClick dispatches on the view id, so
        // a new row needs a line here and a branch there.
        view.findViewById(R.id.ll_pay_log).setOnClickListener(this);
        view.findViewById(R.id.ll_my_home).setOnClickListener(this);
        view.findViewById(R.id.ll_shezhi).setOnClickListener(this);
        view.findViewById(R.id.ll_kefu).setOnClickListener(this);
        view.findViewById(R.id.ll_jianyi).setOnClickListener(this);
        view.findViewById(R.id.ll_bangzhu).setOnClickListener(this);
        view.findViewById(R.id.dingzhi_fabu).setOnClickListener(this);
        view.findViewById(R.id.my_fabu).setOnClickListener(this);
        view.findViewById(R.id.ll_guanyu).setOnClickListener(this);
        view.findViewById(R.id.ll_zhuxiao).setOnClickListener(this);
        view.findViewById(R.id.ll_quanxian).setOnClickListener(this);
        view.findViewById(R.id.ll_chexiao).setOnClickListener(this);
        tv_name = view.findViewById(R.id.tv_name);
        tv_dingzhi_number = view.findViewById(R.id.tv_dingzhi_number);
        tv_gexing = view.findViewById(R.id.tv_gexing);
        tv_fabu_number = view.findViewById(R.id.tv_fabu_number);
        sdv_head = view.findViewById(R.id.sdv_head);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_pay_log) {//支付记录
            mIntent = new Intent(getContext(), PayLogActivity.class);
            startActivity(mIntent);
        } else if (v.getId() == R.id.ll_my_home) {//主页
            mIntent = new Intent(getContext(), MyHomeActivity.class);
            // Started for result so onActivityResult can reload the profile under request 101.
            startActivityForResult(mIntent,101);
        } else if (v.getId() == R.id.ll_shezhi) {//设置
            mIntent = new Intent(getContext(), SettingActivity.class);
            startActivityForResult(mIntent, 10001);
        } else if (v.getId() == R.id.ll_kefu) {//客服
            mIntent = new Intent(getContext(), KeFuActivity.class);
            startActivity(mIntent);
        } else if (v.getId() == R.id.ll_jianyi) {//意见与反馈
            mIntent = new Intent(getContext(), YiJianActivity.class);
            startActivity(mIntent);
        } else if (v.getId() == R.id.ll_bangzhu) {//帮助中心
            initHelpData();
        } else if (v.getId() == R.id.dingzhi_fabu) {//定制管理
            // The same activity serves both this row and the next one, told apart by the "source"
            // extra, "dingzhi" here and "my" below.
            mIntent = new Intent(mContext, MyMessageActivity.class);
            mIntent.putExtra("source", "dingzhi");
            startActivity(mIntent);
        } else if (v.getId() == R.id.my_fabu) {//已发布 发布
            mIntent = new Intent(mContext, MyMessageActivity.class);
            mIntent.putExtra("source", "my");
            startActivity(mIntent);
        } else if (v.getId() == R.id.ll_guanyu) {//关于
            mIntent = new Intent(mContext, WebViewActivity.class);
            mIntent.putExtra("source", "guanyu");
            startActivity(mIntent);
        } else if (v.getId() == R.id.ll_quanxian) {//权限管理
            mIntent = new Intent(mContext, PermissionActvity.class);
            startActivity(mIntent);
        } else if (v.getId() == R.id.ll_zhuxiao) {//注销
            // zhuxiao runs only from the dialog's positive button; dismissing the dialog does
            // nothing.
            DialogUtil.showTextDialog(mContext, "注销", "您确定要注销该账户吗？", false, new DialogUtil.OnDialogEvent<Void>() {
                @Override
                public void onPositiveButtonClick(Void aVoid) {
                    super.onPositiveButtonClick(aVoid);
                    zhuxiao();
                }
            });
        } else if (v.getId() == R.id.ll_chexiao) {//撤销隐私政策
            DialogUtil.showTextDialog(mContext, "权限", "您确定要撤销隐私政策和服务协议吗？撤销后，将无法使用App，并退出应用!", false, new DialogUtil.OnDialogEvent<Void>() {
                @Override
                public void onPositiveButtonClick(Void aVoid) {
                    super.onPositiveButtonClick(aVoid);
                    // Clears the consent flag as well as the user id and login flag, and commits
                    // before finishing the activity.
                    MyApplication.editor.putBoolean("is_tongyi_yixie", false);
                    MyApplication.editor.putString(HYContent.UserId, "");
                    MyApplication.editor.putBoolean("isloginac", false);
                    MyApplication.editor.commit();
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * Reads the user id again from settings rather than using the userId field, then posts it to
     * ZHUXIAO_URL.
     */
    private void zhuxiao() {
        DialogUtil.showProgress(mContext);
        Map<String, String> map = new HashMap<>();
        map.put("userId", MyApplication.mSettings.getString(HYContent.UserId,""));
        map.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        // The "ZHUXIAO_URL" tag lets OkGo cancel this request by tag.
        OkGo.<String>post(new HYContent().ZHUXIAO_URL).params(map).tag("ZHUXIAO_URL").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                IModel.AjaxResult ajaxResult = new IModel.AjaxResult(response.body(), false);
                if (ajaxResult.getCode() > 0) {
                    DialogUtil.hideProgress();
                    // On success only the login flag and user id are cleared; unlike privacy
                    // withdrawal, the consent flag is left as it is.
                    MyApplication.editor.putBoolean("isloginac",false);
                    MyApplication.editor.putString(HYContent.UserId,"");
                    MyApplication.editor.commit();
                    getActivity().finish();
                } else {
                    ToastUtils.show(mContext, ajaxResult.getMsg());
                    DialogUtil.hideProgress();
                }
            }

            @Override
            public void onError(Response<String> response) {
                ToastUtils.show(mContext, R.string.http_error);
                DialogUtil.hideProgress();
            }
        });
    }

    private void initHelpData() {
        // Opens the same WebViewActivity as the About row, with "help" as the source.
        mIntent = new Intent(getContext(), WebViewActivity.class);
        mIntent.putExtra("source", "help");
        startActivity(mIntent);
    }

    class TabClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 0, so only an explicit position 2 triggers a reload.
            int position = intent.getIntExtra("position", 0);
            if (2 == position) {
                initData();
            }
        }
    }
}

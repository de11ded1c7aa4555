/*
 * Shows one posted article with its comment thread and lets the signed-in user comment on it or
 * reply to a comment. onCreate reads the article id and creator from the launching intent and the
 * user's id, avatar and nickname from MyApplication.mSettings, builds the views, then calls
 * initData. initData posts the article id with the stored coordinates and fills the header, the
 * image grid and the first batch of comments, resetting page to 0. Pulling down repeats initData,
 * and pulling up makes getMorePingLun append later pages to mPingLunList. Tapping a comment stores
 * it in comments so the next send becomes a reply, and goPingJia posts the comment, leaves reply
 * mode and reloads through initData.
 */
package com.solravan.sendmessage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.activity.seeImages.PictureDisplayActivityTwo;
import com.solravan.sendmessage.activity.seeImages.VideoDisplayActivityTwo;
import com.solravan.sendmessage.adapter.ImageDataAdapter;
import com.solravan.sendmessage.adapter.MessagePingLunAdapter;
import com.solravan.sendmessage.base.BaseActivity;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.bean.Comments;
import com.solravan.sendmessage.bean.FileBeanTwo;
import com.solravan.sendmessage.bean.HealthyRegimen;
import com.solravan.sendmessage.util.ClientPublicParamUtil;
import com.solravan.sendmessage.util.DialogUtil;
import com.solravan.sendmessage.util.ObjectUtil;
import com.solravan.sendmessage.util.ObjectUtils;
import com.solravan.sendmessage.util.StringUtils;
import com.solravan.sendmessage.util.ToastUtils;
import com.solravan.sendmessage.util.httpUtil.HYContent;
import com.solravan.sendmessage.util.httpUtil.IModel;
import com.solravan.sendmessage.util.itemDecoration.MyItemDecoration;
import com.solravan.sendmessage.view.refresh.ProgressLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;//用户昵称
    private SimpleDraweeView iv_head_image;//用户头像
    private TextView tv_top_location,tv_top_time,tv_top_name,tv_top_content;//头部标签下面的地址标题和内容
    private RecyclerView rl_images;//底部图片列表
    private TextView tv_delete;
    private LinearLayout ll_bianji;
    private TextView tv_juli;//距离
    private TextView tv_time;//发布时间
    private TextView tv_content;//发布内容
    private TextView tv_pinglun_number,tv_pinglun_number_top;//评论数量
    private EditText et_pinglun;
    private Button btn_pingjia;//评价
    private String articleId;
    private String userId;
    private String userAvatarUrl;
    private String userName;
    private RecyclerView recycleView;//评论列表
    private View noresult_view;//无评论

    /**
     * Set to "pulldown" by the refresh listener and to "pullup" by the load-more listener, and
     * never reset afterwards; the callbacks call finishRefresh only when it is "pulldown", so a
     * later initData from goPingJia still takes that branch after any earlier pull-down.
     */
    private String pullType="";
    private SmartRefreshLayout list_refresh;//上拉加载更多
    /**
     * Set to 0 by every successful detail load. Load-more raises it before its request and
     * getMorePingLun lowers it again on an empty page or a failure, so it names the last page that
     * returned comments.
     */
    private int page = 0;
    /**
     * Handed to MessagePingLunAdapter when the adapter is built. initData clears and refills it,
     * getMorePingLun appends to it, and the item click reads from it by position.
     */
    private List<Comments> mPingLunList;
    private MessagePingLunAdapter mPingLunAdapter;
    private ImageDataAdapter baseDataAdapterMain;
    /**
     * Filled only by initData from the "la_lo_location" setting; they stay null while that setting
     * is empty or has fewer than two comma-separated parts.
     */
    private String latitude,longitude;
    private String creator;//发布者
    /**
     * The comment being replied to, or null for a plain comment. The item click sets it, and a
     * successful goPingJia clears it.
     */
    private Comments comments;
    /**
     * Filled from the detail response; the head image click opens LookPhotoActivity only once
     * headUrl is non-empty.
     */
    private String headUrl;
    private String userQM;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext must be set before initView and initData, since both pass it to dialogs, grids
        // and requests.
        mContext = MessageDetailActivity.this;
        setContentView(R.layout.activity_message_detail);
        mPingLunList = new ArrayList<>();
        articleId = getIntent().getStringExtra("articleId");
        creator = getIntent().getStringExtra("creator");
        // Empty strings are the defaults when these keys have never been stored; onClick sends
        // these three values with every comment.
        userId = MyApplication.mSettings.getString(HYContent.UserId,"");
        userAvatarUrl = MyApplication.mSettings.getString(HYContent.AvatarUrl,"");
        userName = MyApplication.mSettings.getString(HYContent.NickName,"");
        // initView must run first: initData's callbacks use list_refresh, mPingLunAdapter and the
        // text views it looks up.
        initView();
        initData();
    }

    private void initData() {
        // Hidden at the end of onSuccess, whatever the outcome, or in onError.
        DialogUtil.showProgress(mContext);
        //经纬度逗号分隔的一个字符串
        String la_lo_location = MyApplication.mSettings.getString("la_lo_location","");
        if(!StringUtils.isEmpty(la_lo_location)){
            // E.g. "30.5,120.1" gives latitude "30.5" and longitude "120.1". A value without a
            // comma splits into one part and leaves both fields as they were.
            String [] arr = la_lo_location.split(",");
            if(arr.length>=2){
                latitude = arr[0];
                longitude = arr[1];
            }
        }
        Map map = new HashMap<>();
        map.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        map.put("articleId",articleId);
        map.put("longitudeStr",longitude);
        map.put("latitudeStr",latitude);
        OkGo.<String>post(new HYContent().GET_FABU_Detail_URL)
                .params(map)
                .tag("GET_FABU_Detail_URL")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Only a pull-down started this request, so the refresh header is closed
                        // only in that case.
                        if (pullType.equals("pulldown")) {
                            list_refresh.finishRefresh();
                        }
                        try {
                            IModel.AjaxResult result = new IModel.AjaxResult(response.body());
                            // Any code above zero counts as success; otherwise the server's
                            // message is shown.
                            if (result.getCode() > 0) {
                                // The data object is written back to a JSON string and parsed
                                // again to bind it to HealthyRegimen.
                                HealthyRegimen message = JSON.parseObject(JSON.toJSONString(result.getData()), HealthyRegimen.class);
                                headUrl = message.getReleaseUserHeadPortrait();
                                userQM = message.getPersonalizedSignature();
                                tv_title.setText(message.getReleaseUsernick());
                                // Passing the old controller lets Fresco reuse it when the detail
                                // is reloaded after a refresh or a new comment.
                                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                        .setUri(message.getReleaseUserHeadPortrait())
                                        .setOldController(iv_head_image.getController())
                                        .build();
                                iv_head_image.setController(controller);
                                tv_content.setText(message.getSmsContent());
                                if(StringUtils.isEmpty(message.getReleaseAddress())){
                                    tv_top_location.setText("");
                                }else{
                                    tv_top_location.setText(message.getReleaseAddress());
                                }
                                tv_top_content.setText(message.getSmsContent());
                                tv_top_time.setText(message.getCreateTime());
                                tv_time.setText(message.getReleaseTime());
                                // The same count appears twice: in the label "全部评论（n）" and as a
                                // bare number in the top bar.
                                tv_pinglun_number.setText("全部评论（"+message.getAllCommentCount()+"）");
                                tv_pinglun_number_top.setText(message.getAllCommentCount()+"");
                                if(StringUtils.isEmpty(message.getLookUserToReleaseUserDistance())){
                                    tv_juli.setText("");
                                }else{
                                    tv_juli.setText(message.getLookUserToReleaseUserDistance());
                                }
                                // The grid is shown only for a non-null, non-empty image list, and
                                // it is rebuilt on each reload.
                                if(message.getImgUrlList()!=null && message.getImgUrlList().size()>0){
                                    rl_images.setVisibility(View.VISIBLE);
                                    initImageRecycleView(rl_images,message.getImgUrlList());
                                }else{
                                    rl_images.setVisibility(View.GONE);
                                }
                                // A reload replaces the whole comment list and restarts paging, so
                                // the next pull-up asks for page 1.
                                mPingLunList.clear();
                                page=0;
                                LogUtils.d("GGG list: " + GsonUtils.toJson(message.getCommentList()));
                                // mPingLunList gets the same entries that setmList hands to the
                                // adapter, so positions from an item click index the same comment.
                                mPingLunList.addAll(message.getCommentList());
                                mPingLunAdapter.setmList(message.getCommentList());
                                mPingLunAdapter.notifyDataSetChanged();
                                // The placeholder stands in for the list when the article has no
                                // comments.
                                if (mPingLunList.size() == 0) {
                                    noresult_view.setVisibility(View.VISIBLE);
                                    mPingLunAdapter.notifyDataSetChanged();
                                } else {
                                    noresult_view.setVisibility(View.GONE);
                                }
                            } else {
                                ToastUtils.show(mContext, result.getMsg());
                                // On a failed code the comments already on screen stay; the
                                // placeholder appears only if none were loaded.
                                if (mPingLunList.size() == 0) {
                                    noresult_view.setVisibility(View.VISIBLE);
                                    mPingLunAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse failure also keeps any existing comments. hideProgress sits
                            // after the try/catch so it runs on success, server error and parse
                            // error alike.
                            if (mPingLunList.size() == 0) {
                                noresult_view.setVisibility(View.VISIBLE);
                                mPingLunAdapter.notifyDataSetChanged();
                            }
                        }
                        DialogUtil.hideProgress();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        DialogUtil.hideProgress();
                        // Network or HTTP failure: close the dialog and, if nothing was loaded
                        // yet, show the placeholder.
                        if (mPingLunList.size() == 0) {
                            noresult_view.setVisibility(View.VISIBLE);
                            mPingLunAdapter.notifyDataSetChanged();
                        }
                        if (pullType.equals("pulldown")) {
                            list_refresh.finishRefresh();
                        }
                    }
                });
        // Registered after the request is queued, so this runs on every initData call, including
        // each reload.
        tv_delete.setOnClickListener(this);
    }

    //初始化item条目
    private void initImageRecycleView(RecyclerView rv_images, List<FileBeanTwo> imgUrlList) {
        // A third of the screen width left after 90dp of padding. E.g. a 1080px screen at density
        // 3: 90dp is 270px, so (1080 − 270) / 3 = 270px.
        int width =    (ObjectUtil.getScreenWidth(mContext)- ObjectUtil.dip2px(mContext,90))/3;
        GridLayoutManager gridLayoutmanager;
        // Two or four images use two columns plus a right margin of one cell width, so cells keep
        // the three-column size and four images form a 2×2 block. The cast requires rv_images to
        // sit in a LinearLayout.
        if(imgUrlList.size() == 4|| imgUrlList.size() == 2){
            gridLayoutmanager = new GridLayoutManager(mContext, 2);
            ((LinearLayout.LayoutParams)rv_images.getLayoutParams()).rightMargin = width;
        }else{
            gridLayoutmanager = new GridLayoutManager(mContext, 3);
            ((LinearLayout.LayoutParams)rv_images.getLayoutParams()).rightMargin = 0;
        }
        // This method runs on every reload, so the spacing decoration is added only the first time
        // to avoid stacking it.
        if(rv_images.getItemDecorationCount()<=0){
            rv_images.addItemDecoration(new MyItemDecoration(10,10));
        }
        gridLayoutmanager.setOrientation(GridLayoutManager.VERTICAL);// 设置为垂直布局，这也是默认的
        rv_images.setLayoutManager(gridLayoutmanager);
        // The adapter and the viewers take plain URL strings, so each FileBeanTwo is reduced to
        // its image URL.
        List<String> imgPathList = new ArrayList<>();
        for (int i = 0; i < imgUrlList.size(); i++) {
            imgPathList.add(imgUrlList.get(i).getImgUrl());
        }
        baseDataAdapterMain  = new ImageDataAdapter(imgPathList);
        rv_images.setAdapter(baseDataAdapterMain);
        // The copy keeps the same order as the adapter, so a click position indexes the URL that
        // was tapped.
        ArrayList orilist = new ArrayList<>(imgPathList);
        baseDataAdapterMain.setOnItemClickListener(new ImageDataAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                String url = (String) orilist.get(position);
                //点击查看
                Intent intent = new Intent(mContext, PictureDisplayActivityTwo.class);
                // URLs ending in "mp4" in any letter case open the video viewer. Both viewers
                // still receive "uris" from the putStringArrayListExtra below.
                if (url.toLowerCase().endsWith("mp4")) {
                    // The video viewer replaces the picture intent; the extras below are put on
                    // whichever intent was chosen.
                    intent = new Intent(mContext, VideoDisplayActivityTwo.class);
                }else{
                    try {
                        intent.putStringArrayListExtra("uris", orilist);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                intent.putExtra("img_url", ""+url);
                intent.putExtra("index", position);
                // Opened from this screen, the viewer is told not to offer deletion.
                intent.putExtra("isCanDelete", false);
                try {
                    intent.putStringArrayListExtra("uris", orilist);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mContext.startActivity(intent);
            }

            // Long press has no action here.
            @Override
            public void onLongClick(int position) {

            }
        });

    }

    /**
     * Looks up every view, wires the back button, head image and pull gestures, and builds the
     * comment list; it must run before initData.
     */
    private void initView() {
        TextView textView = findViewById(R.id.title);
        textView.setText("信息详情");
        LinearLayout ll_back = findViewById(R.id.titleLayLeft);
        ll_back.setOnClickListener(view -> finish());
        tv_title = findViewById(R.id.tv_title);
        tv_top_location = findViewById(R.id.tv_top_location);
        et_pinglun = findViewById(R.id.et_pinglun);
        btn_pingjia = findViewById(R.id.btn_pingjia);
        // The label "评论" marks plain-comment mode; onClick's last branch checks this text to tell
        // whether reply mode is active.
        btn_pingjia.setText("评论");
        tv_top_time = findViewById(R.id.tv_top_time);
        tv_top_name = findViewById(R.id.tv_top_name);
        tv_top_content = findViewById(R.id.tv_top_content);
        tv_content = findViewById(R.id.tv_content);
        tv_pinglun_number = findViewById(R.id.tv_pinglun_number);
        tv_pinglun_number_top = findViewById(R.id.tv_pinglun_number_top);
        tv_time = findViewById(R.id.tv_time);
        tv_juli = findViewById(R.id.tv_juli);
        tv_delete = findViewById(R.id.tv_delete);
        iv_head_image = findViewById(R.id.iv_head_image);
        // The avatar opens LookPhotoActivity with the URL, signature, creator and shown nickname,
        // but only after the detail has supplied a URL.
        iv_head_image.setOnClickListener(view->{
            if (headUrl != null && !headUrl.isEmpty()) {
                Intent intent = new Intent(mContext, LookPhotoActivity.class);
                intent.putExtra("url", headUrl);
                intent.putExtra("qm", userQM);
                intent.putExtra("creator", creator);
                intent.putExtra("name", tv_title.getText().toString());
                startActivity(intent);
            }
        });
        rl_images = findViewById(R.id.rl_images);
        ll_bianji = findViewById(R.id.ll_bianji);
        recycleView = findViewById(R.id.recycleView);
        noresult_view = findViewById(R.id.noresult_view);
        // Builds mPingLunAdapter before any request can finish, since the callbacks notify it.
        initRecycleView();
        list_refresh = findViewById(R.id.list_refresh);
        new ProgressLayout(mContext);
        ClassicsHeader header = new ClassicsHeader(this);
        // A white accent colour for the pull-down header's text and arrow.
        header.setAccentColor(ColorUtils.getColor(R.color.white));
        list_refresh.setRefreshHeader(header);
        list_refresh.setRefreshFooter(new ClassicsFooter(this));
        // Pull-down marks the request as a refresh, enables load-more and reloads the whole
        // detail, which also resets page to 0.
        list_refresh.setOnRefreshListener(refreshLayout -> {
            pullType = "pulldown";
            list_refresh.setEnableLoadMore(true);
            initData();
        });

        // page is raised before the request. An empty result or a failed request lowers it again
        // in getMorePingLun.
        list_refresh.setOnLoadMoreListener(refreshLayout -> {
            page++;
            pullType = "pullup";
            getMorePingLun();
        });
    }

    /**
     * Requests one further page of comments for the current article, using the page value already
     * raised by the load-more listener, and appends the result.
     */
    private void getMorePingLun() {
        DialogUtil.showProgress(mContext);
        Map map = new HashMap<>();
        map.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        map.put("page",page+"");
        map.put("articleId",articleId);
        OkGo.<String>post(new HYContent().PINGLUN_MORE_URL)
                .params(map)
                .tag("PINGLUN_MORE_URL")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The load-more footer is closed first, whatever the response holds.
                        list_refresh.finishLoadMore();
                        try {
                            IModel.AjaxResult result = new IModel.AjaxResult(response.body());
                            if (result.getCode() > 0) {
                                // The array is written back to JSON and parsed into Comments
                                // objects.
                                List<Comments> list = JSON.parseArray(JSON.toJSONString(result.getJSONArrayData()), Comments.class);
                                if(list!=null && list.size()>0){
                                    // mPingLunList gathers all loaded pages; the adapter shows it.
                                    mPingLunList.addAll(list);
                                    mPingLunAdapter.setmList(mPingLunList);
                                    mPingLunAdapter.notifyDataSetChanged();
                                }else{
                                    // Fully qualified because the project's own ToastUtils is
                                    // imported under the same simple name.
                                    com.blankj.utilcode.util.ToastUtils.showShort("没有更多评论");
                                    // E.g. asking for page 2 and getting nothing puts page back to
                                    // 1, so the next pull-up asks for page 2 again.
                                    page--;
                                }
                            } else {
                                ToastUtils.show(mContext, result.getMsg());
                                page--;
                            }
                            DialogUtil.hideProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogUtil.hideProgress();
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        DialogUtil.hideProgress();
                        // This request always comes from a pull-up, so the else branch does the
                        // work: lower page again and close the footer.
                        if (pullType.equals("pulldown")) {
                            list_refresh.finishRefresh();
                        } else {
                            page--;
                            list_refresh.finishLoadMore();
                        }
                    }
                });
    }

    /**
     * A one-column grid lays the comments out as a vertical list.
     */
    private void initRecycleView() {
        recycleView.setHasFixedSize(true);
        recycleView.setItemAnimator(new DefaultItemAnimator());
        recycleView.addItemDecoration(new MyItemDecoration());
        //分割线
        recycleView.addItemDecoration(new MyItemDecoration(0,0));
        GridLayoutManager gridLayoutmanager = new GridLayoutManager(mContext,1);
        recycleView.setLayoutManager(gridLayoutmanager);
        // Tapping a comment enters reply mode: it stores that comment, sets the hint to "回复" plus
        // its nickname, relabels the button "回复" and opens the keyboard on the input.
        mPingLunAdapter = new MessagePingLunAdapter(mContext, R.layout.pinglun_item, mPingLunList, (v, position) -> {
            comments = mPingLunList.get(position);
            String name = comments.getCommentUserNick();
            et_pinglun.setHint("回复"+name+":");
            btn_pingjia.setText("回复");
            ObjectUtils.showKeyboard(et_pinglun);
            et_pinglun.requestFocus();
        });
        recycleView.setAdapter(mPingLunAdapter);
    }


    /**
     * Posts one comment or reply built by onClick. On success it leaves reply mode, clears the
     * input, records "is_edit" and reloads the detail so the new comment comes back from the
     * server.
     */
    private void goPingJia(Map<String,String> map) {
        DialogUtil.showProgress(mContext);
        OkGo.<String>post(new HYContent().SEND_PINGJIA_URL)
                .params(map)
                .tag("SEND_PINGJIA_URL")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        DialogUtil.hideProgress();
                        try {
                            IModel.AjaxResult result = new IModel.AjaxResult(response.body());
                            if (result.getCode() > 0) {
                                // Dropping the reply target makes the next send a plain comment
                                // again.
                                if(comments != null){
                                    comments = null;
                                }
                                et_pinglun.setText("");
                                btn_pingjia.setText("评论");
                                et_pinglun.setHint("请输入你的内容");
                                ObjectUtils.hideKeyboard(et_pinglun);
                                // commit writes the flag synchronously before the reload starts.
                                MyApplication.editor.putBoolean("is_edit", true);
                                MyApplication.editor.commit();
                                // The parsed response is only logged; the screen is refreshed by
                                // initData below.
                                HealthyRegimen message = JSON.parseObject(JSON.toJSONString(result.getData()), HealthyRegimen.class);
                                LogUtils.d("GGG message: " + GsonUtils.toJson(message));
                                // A full reload brings in the new comment and resets page to 0.
                                initData();
                            } else {
                                ToastUtils.show(mContext, result.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        DialogUtil.hideProgress();
                        if (pullType.equals("pulldown")) {
                            list_refresh.finishRefresh();
                        }
                    }
                });
        // Registers the same delete listener that initData sets.
        tv_delete.setOnClickListener(this);
    }

    /**
     * Handles the delete label, the send button, and any other view, which cancels reply mode.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.tv_delete){
            // Deletion only shows a toast here.
            ToastUtils.show(mContext,"删除开发中");
        }else if(view.getId() == R.id.btn_pingjia){
            // An empty input is rejected before any request is built.
            if (StringUtils.isEmpty(et_pinglun.getText())) {
                ToastUtils.show(mContext, "请先输入评论内容哦");
                return;
            }
            Map map = new HashMap<>();
            map.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
            map.put("articleId",articleId);
            map.put("commentUserId",userId);
            map.put("commentUserNick",userName);
            map.put("commentUserAvatarUrl",userAvatarUrl);
            // A reply sends the target's commentMsgId as toCommentMsgId and prefixes the text.
            // E.g. nick "A" and text "hi" give "回复A:hi".
            if(comments!=null){
                map.put("toCommentMsgId",comments.getCommentMsgId());
                map.put("commentContent","回复"+comments.getCommentUserNick()+":"+et_pinglun.getText().toString());
            }else{
                map.put("commentContent",et_pinglun.getText().toString());
            }
            goPingJia(map);
        }else{
            // The button still shows "评论", so reply mode is not active and there is nothing to
            // reset.
            if("评论".equals(btn_pingjia.getText().toString())){
                return ;
            }
            // Resets the input, label and hint but leaves comments set, so the next send still
            // carries its toCommentMsgId.
            et_pinglun.setText("");
            btn_pingjia.setText("评论");
            et_pinglun.setHint("请输入你的内容");
            ObjectUtils.hideKeyboard(et_pinglun);
        }
    }
}

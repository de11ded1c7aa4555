/*
 * Shows the current user's avatar full screen in a zoomable Fresco view and lets the user replace
 * it. onCreate reads the stored user id and initData posts it to fetch the profile; the returned
 * image URL goes into userPortraitUri, and setView loads it. The title bar's right button opens
 * HeadImageBottomDialog, which calls upImageBack; that method asks for storage permission if
 * needed and then opens a single-image picker. The picker uses ImageCropEngine (UCrop) and
 * ImageCompressEngine (Luban). The cropped file is decoded and uploaded through UpFileUtil, and a
 * successful upload runs initData again so the new URL is displayed.
 */
package com.solravan.sendmessage.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CompressEngine;
import com.luck.picture.lib.engine.CropEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;
import com.luck.picture.lib.utils.DateUtils;
import com.luck.picture.lib.utils.SdkVersionUtils;
import com.luck.picture.lib.utils.StyleUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.base.BaseActivity;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.bean.UserInfoBean;
import com.solravan.sendmessage.util.ClientPublicParamUtil;
import com.solravan.sendmessage.util.DialogUtil;
import com.solravan.sendmessage.util.GlideEngine;
import com.solravan.sendmessage.util.ToastUtils;
import com.solravan.sendmessage.util.addimage.UpFileUtil;
import com.solravan.sendmessage.util.httpUtil.HYContent;
import com.solravan.sendmessage.util.httpUtil.IModel;
import com.solravan.sendmessage.view.bottomView.HeadImageBottomDialog;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropImageEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.relex.photodraweeview.PhotoDraweeView;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

/**
 * Implements HeadImageBottomDialog.UpImageBackLisner so the bottom dialog can hand control back
 * through upImageBack when the user chooses to change the avatar.
 */
public class SetUserHeadActivity extends BaseActivity implements HeadImageBottomDialog.UpImageBackLisner {
    private PhotoDraweeView photoDraweeView;
    /**
     * Stays null until the first profile response succeeds; the bottom dialog is built with
     * whatever value it holds at the moment it is opened.
     */
    private String userPortraitUri;//显示头像图片
    private String userId;
    private final int REQUEST_CODE = 856;  //选择文件的请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext must be assigned before initView and initData, since the dialogs, toasts and
        // request parameters all read it.
        mContext = this;
        setContentView(R.layout.activity_set_user_head);
        initView();
        // The stored user id is read before initData because the request sends it; an empty string
        // is sent if none is stored.
        userId = MyApplication.mSettings.getString(HYContent.UserId, "");
        initData();
    }

    /**
     * Runs on create and again after every successful upload, so the view always shows the URL the
     * server currently holds.
     */
    private void initData() {
        DialogUtil.showProgress(mContext);
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        String url = new HYContent().MY_HOME_DATA_URL;
        OkGo.<String>post(url).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                IModel.AjaxResult result = new IModel.AjaxResult(response.body(), false);
                // A code greater than zero is the success case; any other code shows the server's
                // message and leaves the current image unchanged.
                if (result.getCode() > 0) {
                    DialogUtil.hideProgress();
                    // getData() is serialized back to JSON text and parsed into UserInfoBean, so
                    // fields are mapped by name whatever object type getData returns.
                    UserInfoBean userInfoBean = JSON.parseObject(JSON.toJSONString(result.getData()), UserInfoBean.class);
                    userPortraitUri = userInfoBean.getImgUrl();
                    setView();
                } else {
                    ToastUtils.show(mContext, result.getMsg());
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

    /**
     * Passing the old controller lets Fresco reuse the existing one, so a refresh after upload
     * swaps the image in the same view.
     */
    private void setView() {
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        builder.setUri(userPortraitUri);
        builder.setOldController(photoDraweeView.getController());
        builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                // imageInfo is null when there is no decoded image; otherwise update sizes the
                // zoomable view to the image's pixel size, so scaling works from the real
                // dimensions.
                if (imageInfo == null) {
                    return;
                }
                photoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
            }
        });
        photoDraweeView.setController(builder.build());
    }

    private void initView() {
        photoDraweeView = findViewById(R.id.phone_drawee_view);
        photoDraweeView.setBackgroundColor(Color.BLACK);
        TextView titletext = findViewById(R.id.title);  //title文字
        LinearLayout titleLayRight = findViewById(R.id.titleLayRight);  //title右图片的linlayout
        ImageView titleImgRight = findViewById(R.id.titleImgRight);//title右边图片
        titleImgRight.setImageResource(R.mipmap.more_icon);  //title右边显示的图片
        titleLayRight.setOnClickListener(view -> showBottomDialog());//更换头像展示
        titleLayRight.setVisibility(View.VISIBLE);
        LinearLayout titleLayLeft = findViewById(R.id.titleLayLeft);  //文本左背景
        titleLayLeft.setOnClickListener(view -> finish());     //文本左背景return键
        titletext.setText("设置头像");
    }

    private void showBottomDialog() {
        // The dialog receives the current avatar URL and this activity as the listener that
        // upImageBack is called on.
        HeadImageBottomDialog headImageBottomDialog = new HeadImageBottomDialog(userPortraitUri, this);
        headImageBottomDialog.showDialog(mContext);
    }

    @Override
    public void upImageBack() {
        // Only the write permission is checked, but read and write are requested together under
        // code 11. When permission is denied, this branch makes the request; the selector opens
        // from onRequestPermissionsResult once it is granted.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions((BaseActivity) mContext,
                    permissions, 11);
        } else {
            startPhotoSelector();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the current write-permission state rather than grantResults. On denial nothing
        // happens, and the user must tap again to be asked again.
        if (requestCode == 11 && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startPhotoSelector();
        }
    }

    private ImageCompressEngine getCompressEngine() {
        return new ImageCompressEngine();
    }

    /**
     * Selection mode SINGLE with direct return means picking one image ends the picker, so
     * onResult receives a one-item list.
     */
    private void startPhotoSelector() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())// 图片加载引擎
                .setCompressEngine(getCompressEngine())
                .isPageStrategy(true)// 是否开启分页策略
                .isMaxSelectEnabledMask(true)// 选择数到了最大阀值列表是否启用蒙层效果
                .setMaxSelectNum(6)// 最大可选择数量
                .setMinSelectNum(1)// 最小选择数量
                .setImageSpanCount(4)// 每行显示个数
                .isEmptyResultReturn(false)// 未选择数据时点击按钮是否可以返回
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 设置相册Activity方向
                .setSelectionMode(SelectModeConfig.SINGLE)// 多选 or 单选
                .isDirectReturnSingle(true)// 单选模式下是否直接返回
                .isPreviewImage(true)// 是否可预览图片
                .isPreviewVideo(true)// 是否可预览视频
                .isPreviewZoomEffect(true)// 图片列表点击 缩放效果
                .setCameraVideoFormat(".jpeg")//相机视屏录制格式
                .setCropEngine(new ImageCropEngine())// 裁剪引擎
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // Only the first item is used, and its crop output path is read;
                        // ImageCropEngine writes that file into the Sandbox directory.
                        LocalMedia media = result.get(0);
                        String cropPath = media.getCutPath();
                        File cropFile = new File(cropPath);
                        // Both the decoded bitmap and the file are passed on, because
                        // UpFileUtil.upFile takes both.
                        Bitmap cropBitmap = BitmapFactory.decodeFile(cropPath);
                        //上传图片到服务器，并刷新个人界面
                        upLoadImg(cropBitmap, cropFile);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * The Handler is created with no explicit looper, so it is bound to the looper of the thread
     * calling upLoadImg, and handleMessage runs there.
     */
    private void upLoadImg(Bitmap bitmap, File file) {
        String upImgUrl = new HYContent().SET_USER_HEAD_URL;
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // On UpFileUtil.UP_SUCCESS the profile is fetched again so the new avatar URL is
                // shown. On UpFileUtil.UP_FAIL only the progress dialog is closed.
                if (msg.what == UpFileUtil.UP_SUCCESS) {
                    // Appending "" turns msg.obj into text for the log line; a null obj becomes
                    // the string "null".
                    String body = msg.obj + "";
                    Log.e("upFile", "上传成功" + body);
                    DialogUtil.hideProgress();
                    initData();
                } else if (msg.what == UpFileUtil.UP_FAIL) {
                    DialogUtil.hideProgress();
                }
            }
        };
        UpFileUtil.upFile(upImgUrl, bitmap, file, null, handler);
    }

    /**
     * Static nested class: it needs no activity state, only the Context passed into
     * onStartCompress.
     */
    private static class ImageCompressEngine implements CompressEngine {

        @Override
        public void onStartCompress(Context context, ArrayList<LocalMedia> list, com.luck.picture.lib.interfaces.OnCallbackListener<ArrayList<LocalMedia>> call) {
            List<Uri> compressUris = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                String availablePath = list.get(i).getAvailablePath();
                Uri uri = PictureMimeType.isContent(availablePath) || PictureMimeType.isHasHttp(availablePath)
                        ? Uri.parse(availablePath) : Uri.fromFile(new File(availablePath));
                compressUris.add(uri);
            }
            // An empty list is returned to the selector at once, without starting Luban.
            if (compressUris.size() == 0) {
                call.onCall(list);
                return;
            }
            // ignoreBy(100) leaves files under 100 KB uncompressed. The filter passes only paths
            // that are image URLs and not http, so remote images are skipped.
            Luban.with(context).load(compressUris).ignoreBy(100)
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            return PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(path);
                        }
                    }).setRenameListener(new OnRenameListener() {
                        @Override
                        public String rename(String filePath) {
                            // Keeps the source extension, or ".jpg" when the path has no dot. For
                            // "/a/photo.png" the name becomes the
                            // DateUtils.getCreateFileName("CMP_") result followed by ".png".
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
                            // Luban reports the position in the loaded Uri list, which matches the
                            // position in list because the two were built in the same order.
                            LocalMedia media = list.get(index);
                            if (compressFile.exists() && !TextUtils.isEmpty(compressFile.getAbsolutePath())) {
                                media.setCompressed(true);
                                media.setCompressPath(compressFile.getAbsolutePath());
                                // On Android Q and above the compressed file also becomes the
                                // sandbox path; below Q the sandbox path is cleared to null.
                                media.setSandboxPath(SdkVersionUtils.isQ() ? media.getCompressPath() : null);
                            }
                            // The whole list goes back to the selector only when the callback for
                            // the last index arrives. This happens on the success path here and on
                            // the error path below.
                            if (index == list.size() - 1) {
                                call.onCall(list);
                            }
                        }

                        @Override
                        public void onError(int index, Throwable e) {
                            // An index of -1 is an error not tied to any item; in that case no
                            // item is reset and the selector callback is not called.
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
     * Inner rather than static, because getSandboxPath and buildOptions read the activity's
     * mContext.
     */
    private class ImageCropEngine implements CropEngine {

        @Override
        public void onStartCrop(Fragment fragment, LocalMedia currentLocalMedia, ArrayList<LocalMedia> dataSource, int requestCode) {
            // The same Uri rule as in the compress engine: content or http paths are parsed, and
            // other paths are wrapped as files.
            String currentCropPath = currentLocalMedia.getAvailablePath();
            Uri inputUri = PictureMimeType.isContent(currentCropPath) || PictureMimeType.isHasHttp(currentCropPath)
                    ? Uri.parse(currentCropPath) : Uri.fromFile(new File(currentCropPath));
            // Each crop writes a new "CROP_" jpg into the Sandbox directory; this output path is
            // what later comes back as the media's cut path.
            String fileName = DateUtils.getCreateFileName("CROP_") + ".jpg";
            Uri destinationUri = Uri.fromFile(new File(getSandboxPath(), fileName));
            UCrop.Options options = buildOptions();
            ArrayList<String> dataCropSource = new ArrayList<>();
            // The available paths of every item in dataSource are handed to UCrop together with
            // the current input.
            for (int i = 0; i < dataSource.size(); i++) {
                dataCropSource.add(dataSource.get(i).getAvailablePath());
            }

            UCrop uCrop = UCrop.of(inputUri, destinationUri, dataCropSource);
            uCrop.withOptions(options);
            uCrop.setImageEngine(new UCropImageEngine() {
                @Override
                public void loadImage(Context context, String url, ImageView imageView) {
                    // Thumbnails inside the crop screen are loaded through Glide at a fixed
                    // 200x200.
                    Glide.with(context).load(url).override(200, 200).into(imageView);
                }

                @Override
                public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, UCropImageEngine.OnCallbackListener<Bitmap> call) {
                    // The bitmap is bounded by UCrop's maxWidth/maxHeight. The callback receives
                    // the bitmap on success and null on failure, and it is skipped if call is
                    // null.
                    Glide.with(context).asBitmap().override(maxWidth, maxHeight).load(url).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (call != null) {
                                call.onCall(resource);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            if (call != null) {
                                call.onCall(null);
                            }
                        }
                    });
                }
            });
            // Starting through the fragment sends the crop result back to that fragment under the
            // selector's requestCode.
            uCrop.start(fragment.getActivity(), fragment, requestCode);
        }
    }

    /**
     * Creates "Sandbox" under the app's external files directory if it is missing. The path is
     * returned with a trailing separator so callers can append a file name.
     */
    private String getSandboxPath() {
        File externalFilesDir = mContext.getExternalFilesDir("");
        File customFile = new File(externalFilesDir.getAbsolutePath(), "Sandbox");
        if (!customFile.exists()) {
            customFile.mkdirs();
        }
        return customFile.getAbsolutePath() + File.separator;
    }

    private UCrop.Options buildOptions() {
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(true);
        options.setShowCropFrame(true);
        options.setShowCropGrid(true);
        options.setCircleDimmedLayer(false);
        // 400:400 sets a 1:1 initial frame, but free-style cropping is enabled above, so the user
        // can still change the ratio.
        options.withAspectRatio(400, 400);
        options.setCropOutputPathDir(getSandboxPath());
        options.isCropDragSmoothToCenter(false);
        options.isUseCustomLoaderBitmap(false);
        options.isForbidCropGifWebp(false);
        options.isForbidSkipMultipleCrop(false);
        // The selector's colors are used only when a selector style exists and its status bar
        // color is non-zero; otherwise the else branch uses a grey bar with white widgets.
        if (SelectorProviders.getInstance().getSelectorConfig().selectorStyle != null
                && SelectorProviders.getInstance().getSelectorConfig().selectorStyle.getSelectMainStyle().getStatusBarColor() != 0) {
            SelectMainStyle mainStyle = SelectorProviders.getInstance().getSelectorConfig().selectorStyle.getSelectMainStyle();
            options.isDarkStatusBarBlack(mainStyle.isDarkStatusBarBlack());
            int statusBarColor = mainStyle.getStatusBarColor();
            // A status bar color that fails the validity check falls back to grey for both the
            // status bar and the toolbar.
            if (StyleUtils.checkStyleValidity(statusBarColor)) {
                options.setStatusBarColor(statusBarColor);
                options.setToolbarColor(statusBarColor);
            } else {
                options.setStatusBarColor(ContextCompat.getColor(mContext, com.solravan.sendmessage.R.color.ps_color_grey));
                options.setToolbarColor(ContextCompat.getColor(mContext, com.solravan.sendmessage.R.color.ps_color_grey));
            }
            TitleBarStyle titleBarStyle = SelectorProviders.getInstance().getSelectorConfig().selectorStyle.getTitleBarStyle();
            // The title text color tints the toolbar widgets when valid; otherwise they fall back
            // to white.
            if (StyleUtils.checkStyleValidity(titleBarStyle.getTitleTextColor())) {
                options.setToolbarWidgetColor(titleBarStyle.getTitleTextColor());
            } else {
                options.setToolbarWidgetColor(ContextCompat.getColor(mContext, com.solravan.sendmessage.R.color.ps_color_white));
            }
        } else {
            options.setStatusBarColor(ContextCompat.getColor(mContext, com.solravan.sendmessage.R.color.ps_color_grey));
            options.setToolbarColor(ContextCompat.getColor(mContext, com.solravan.sendmessage.R.color.ps_color_grey));
            options.setToolbarWidgetColor(ContextCompat.getColor(mContext, com.solravan.sendmessage.R.color.ps_color_white));
        }
        return options;
    }
}

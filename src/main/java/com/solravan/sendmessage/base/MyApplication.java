package com.solravan.sendmessage.base;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.blankj.utilcode.util.Utils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: holds the app's settings and sets up the image libraries once at start.
 */
public class MyApplication extends Application {

    /*应用设置（默认 SharedPreferences）*/
    public static SharedPreferences mSettings;
    /*应用设置的编辑器，写完需 commit()*/
    public static SharedPreferences.Editor editor;
    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        editor = mSettings.edit();

        // blankj 工具类（ToastUtils、PermissionUtils、LogUtils 等）需要 Application
        Utils.init(this);

        // Fresco 使用 Java 内存与 Java 转码，不加载原生库
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build();
        Fresco.initialize(this, config, null, false);

        // Universal Image Loader（客服二维码）
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Quits the app: finishes every screen that is still open. The process itself is left to
     * the system.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        BaseActivity.finishAll();
    }
}

/*
 * Shows a bottom sheet of actions for a head image: a notice, cancel, saving the image at imageUrl
 * to the device, and an album action. The album action picks nothing itself; it calls upImageBack
 * and dismisses. Saving is asynchronous: GetBitmapByURL.getBitmap gets the handler, and when a
 * WHAT_BITMAP message carries a bitmap, the handler writes it as a JPEG under a fixed name in the
 * photo path, inserts it into the media store, broadcasts a scan for it and dismisses the sheet.
 * showDialog must come first, since it sets the context and dialog the other methods use.
 */
package com.solravan.sendmessage.view.bottomView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.util.GetBitmapByURL;
import com.solravan.sendmessage.util.ToastUtils;
import com.solravan.sendmessage.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HeadImageBottomDialog implements View.OnClickListener {

    private View contentView;
    private Context mContext;
    private BottomSheetDialog bottomSheetDialog;


    private final UpImageBackLisner callBack;
    /**
     * Only the save action reads this URL.
     */
    private final String imageUrl;

    public interface UpImageBackLisner {
        void upImageBack();
    }

    public HeadImageBottomDialog(String imageUrl, UpImageBackLisner callBack) {
        this.imageUrl = imageUrl;
        this.callBack = callBack;
    }

    public View showDialog(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.head_bottom_view, null);
        mContext = context;
        initView(contentView);

        bottomSheetDialog = new BottomSheetDialog(mContext);
        contentView.post(new Runnable() {
            @Override
            public void run() {
                // Not hideable, so dragging the sheet down does not dismiss it.
                BottomSheetBehavior mBehavior = BottomSheetBehavior.from(bottomSheetDialog.findViewById(R.id.design_bottom_sheet));
                mBehavior.setHideable(false);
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
        return contentView;
    }

    public boolean isShow() {
        return bottomSheetDialog.isShowing();
    }


    private void initView(View view) {

        View tvSeeLast = view.findViewById(R.id.tv_see_last);
        View tvCancel = view.findViewById(R.id.tv_cancel);
        View tvSave = view.findViewById(R.id.tv_save);
        View tvXiangce = view.findViewById(R.id.tv_xiangce);
        tvSeeLast.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvXiangce.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_see_last) {
            ToastUtils.show(mContext, "查看上一次的图片开发中");
        } else if (view.getId() == R.id.tv_cancel) {
            bottomSheetDialog.dismiss();
        } else if (view.getId() == R.id.tv_save) {
            // The sheet stays open here; the handler dismisses it once a bitmap arrives. If the
            // message holds no bitmap, nothing is saved and the sheet stays open.
            GetBitmapByURL.getBitmap(imageUrl, handler);
        } else if (view.getId() == R.id.tv_xiangce) {
            callBack.upImageBack();
            bottomSheetDialog.dismiss();
        }
    }


    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that constructs
     * this dialog, so create the dialog on a thread that has one, such as the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GetBitmapByURL.WHAT_BITMAP) {
                if (msg.obj != null) {
                    // The bitmap returned by GetBitmapByURL.setBitMap is what gets saved, not the
                    // raw message object.
                    Bitmap bitMap = GetBitmapByURL.setBitMap((Bitmap) msg.obj);
                    // The name is fixed, so each save overwrites the file from the previous save.
                    String fileName = Utils.getTakePhotoPath() + File.separator + "sendMessageHead" + ".jpg";
                    saveImage(bitMap, fileName);
                    bottomSheetDialog.dismiss();
                }

            }
        }
    };

    /**
     * Catches any runtime exception from createFile, so the handler still goes on to dismiss the
     * sheet.
     */
    private void saveImage(Bitmap bitmap, String fileName) {
        try {
            createFile(bitmap, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createFile(Bitmap bitmap, String fileName) {
        ByteArrayOutputStream baos = null;
        boolean saved = false;
        try {
            baos = new ByteArrayOutputStream();
            // JPEG at quality 100; the whole image is built in memory before the file is written.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bytes = baos.toByteArray();
            if (bytes != null) {
                // try-with-resources closes the file stream even when write fails; an IOException
                // goes to the catch below, shows the failure toast and leaves saved false.
                try (FileOutputStream out = new FileOutputStream(new File(fileName))) {
                    out.write(bytes);
                }
            }
            // Reached only after the write finished without an exception.
            saved = true;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "保存失败！", Toast.LENGTH_SHORT).show();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                // Only a written file is reported and handed to the gallery.
                if (saved) {
                    Toast.makeText(mContext, "保存成功！", Toast.LENGTH_SHORT).show();
                    // Decodes the written file back and inserts a copy into the media store,
                    // titled with the file name.
                    MediaStore.Images.Media.insertImage(mContext.getContentResolver(), BitmapFactory.decodeFile(new File(fileName).getAbsolutePath()), new File(fileName).getName(), null);
                    // The scan broadcast for the file's URI lets gallery apps index the written
                    // file itself.
                    Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    Uri uri = Uri.fromFile(new File(fileName));
                    intent.setData(uri);
                    mContext.sendBroadcast(intent);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}

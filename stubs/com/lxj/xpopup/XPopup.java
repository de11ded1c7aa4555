// Stand-in for XPopup (com.lxj.xpopup.XPopup), which is not served here: its Builder makes the
// confirm popup the app asks for as a plain android.app.AlertDialog with title, content, a cancel
// and a confirm button.
package com.lxj.xpopup;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class XPopup {

    public static class Builder {
        private final Context context;
        private boolean dismissOnTouchOutside = true;
        /** The view a popup is placed against; the confirm dialog is centred, so it is only kept. */
        private View watchView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnTouchOutside(boolean dismiss) {
            dismissOnTouchOutside = dismiss;
            return this;
        }

        public Builder watchView(View view) {
            watchView = view;
            return this;
        }

        /** The dialog, not yet shown; the caller calls show(). */
        public AlertDialog asConfirm(CharSequence title, CharSequence content,
                                     OnConfirmListener confirmListener, OnCancelListener cancelListener) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(content)
                    .setNegativeButton("取消", (d, which) -> {
                        if (cancelListener != null) {
                            cancelListener.onCancel();
                        }
                    })
                    .setPositiveButton("确定", (d, which) -> {
                        if (confirmListener != null) {
                            confirmListener.onConfirm();
                        }
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(dismissOnTouchOutside);
            return dialog;
        }
    }
}

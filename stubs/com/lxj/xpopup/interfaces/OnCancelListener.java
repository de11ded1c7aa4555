// Stand-in for XPopup's com.lxj.xpopup.interfaces.OnCancelListener: the cancel button was tapped.
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}

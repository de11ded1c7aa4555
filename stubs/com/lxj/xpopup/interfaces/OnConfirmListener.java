// Stand-in for XPopup's com.lxj.xpopup.interfaces.OnConfirmListener: the confirm button was tapped.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}

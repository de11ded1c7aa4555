/*
 * Fragment base adding an upData(int) hook that does nothing unless a subclass overrides it.
 */
package com.solravan.sendmessage.base;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {


    /*更新消息提示*/
    public void upData(int num) {
    }
}

/*
 * Wraps the activity's support FragmentManager to swap fragments in R.id.childFragmentContainer
 * and unwind its back stack. replace swaps without recording history, while add records each swap
 * under a name so the pop helpers can return to it. The four pop helpers all call pop, choosing
 * between a null or given name and between 0 and POP_BACK_STACK_INCLUSIVE.
 */
package com.solravan.sendmessage.fragment.util;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solravan.sendmessage.R;

public class FrgManager {
    private FragmentActivity mContext;
    FragmentManager fm;

    public FrgManager(FragmentActivity act) {
        this.mContext = act;
        fm = mContext.getSupportFragmentManager();
    }

    /**
     * 替换子容器中的fragment，type 未使用
     */
    public void replace(Fragment targetFragment, int type) {

        FragmentManager fragmentManager = mContext.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The "tab_select" tag lets the current tab fragment be looked up by tag; this transaction
        // adds no back stack entry.
        transaction.replace(R.id.childFragmentContainer, targetFragment, "tab_select");
        transaction.commit();
    }

    public void add(Fragment targetFragment, String frgName) {
        FragmentTransaction transaction = fm.beginTransaction();
        // Despite its name this replaces the current fragment, but the back stack entry restores
        // the previous one when it is popped.
        transaction.replace(R.id.childFragmentContainer, targetFragment);
        transaction.addToBackStack(frgName);
        transaction.commit();
    }

    public void pop(String frgName, int type) {
        // Runs synchronously, so the pops are done when this returns; the boolean result is
        // ignored.
        fm.popBackStackImmediate(frgName, type);
    }

    public void popAllFrg() {//弹出所有
        // A null name with the inclusive flag pops every entry on the back stack.
        pop(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void popTopFrg() {
        // A null name with flag 0 pops only the top entry.
        pop(null, 0);//弹出最上层
    }

    public void popFrgExcludeSelf(String frgName) {//弹出frgName之上的fragment
        // Pops entries above the one named frgName, leaving that entry in place.
        pop(frgName, 0);
    }

    public void popFrgIncludeSelf(String frgName) {//弹出包含frgName之上的fragment
        // Pops the entry named frgName together with everything above it.
        pop(frgName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public FragmentManager getFManager() {
        return fm;
    }

    public interface OnItemViewClickedListener {
        void onClicked(View v);
    }
}

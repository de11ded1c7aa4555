/*
 * Binds HealthyRegimenList items to BaseQuickAdapter rows using the caller's layout; convert sets
 * nothing, so each row shows the inflated layout unchanged.
 */
package com.solravan.sendmessage.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solravan.sendmessage.bean.HealthyRegimenList;

import java.util.List;

public class CategoryMessageAdapter extends BaseQuickAdapter<HealthyRegimenList, BaseViewHolder> {
    public CategoryMessageAdapter(int layoutResId, List<HealthyRegimenList> list) {
        super(layoutResId, list);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, HealthyRegimenList list) {

    }
}

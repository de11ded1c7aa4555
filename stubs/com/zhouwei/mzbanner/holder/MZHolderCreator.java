// Stand-in for MZBannerView's com.zhouwei.mzbanner.holder.MZHolderCreator: gives a new holder per page.
package com.zhouwei.mzbanner.holder;

public interface MZHolderCreator<VH extends MZViewHolder> {
    VH createViewHolder();
}

/*
 * Shows the category screen: it inflates a fixed layout and hides the left part of its title bar.
 * It loads no data and keeps no state beyond the title view reference.
 */
package com.solravan.sendmessage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solravan.sendmessage.R;
import com.solravan.sendmessage.view.TitileLayout;

public class CategoryFragment extends Fragment {

    private TitileLayout tv_title;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null root means the layout's own root layout_* attributes are not applied; the
        // fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.category_fragment,null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        tv_title = view.findViewById(R.id.tv_title);
        // Must run after inflation, since the title view is looked up from the inflated layout.
        tv_title.hideLeft();

    }
}

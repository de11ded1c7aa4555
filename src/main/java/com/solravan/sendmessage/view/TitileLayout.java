package com.solravan.sendmessage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solravan.sendmessage.R;

/**
 * The title bar used inside layouts: inflates title_bar (back area on the left, title in the
 * middle, an image area on the right that starts hidden). Clicks are only wired once a
 * TitleClickListener is set, so screens that look up titleLayLeft themselves keep their own
 * listener.
 */
public class TitileLayout extends LinearLayout {

    private TextView title;
    private LinearLayout titleLayLeft;
    private LinearLayout titleLayRight;

    public TitileLayout(Context context) {
        this(context, null);
    }

    public TitileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
        title = findViewById(R.id.title);
        titleLayLeft = findViewById(R.id.titleLayLeft);
        titleLayRight = findViewById(R.id.titleLayRight);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void hideRight() {
        titleLayRight.setVisibility(View.GONE);
    }

    public void hideLeft() {
        titleLayLeft.setVisibility(View.GONE);
    }

    public void setTitleClickListener(final TitleClickListener listener) {
        titleLayLeft.setOnClickListener(v -> listener.onLeftClick());
        titleLayRight.setOnClickListener(v -> listener.onRightClick());
        title.setOnClickListener(v -> listener.onTitleClick());
    }

    public interface TitleClickListener {
        void onLeftClick();

        void onRightClick();

        void onTitleClick();
    }

    /**
     * For screens that only care about the back area: the right area and the title do nothing.
     */
    public abstract static class TitleClickListenerA implements TitleClickListener {
        @Override
        public void onRightClick() {
        }

        @Override
        public void onTitleClick() {
        }
    }
}

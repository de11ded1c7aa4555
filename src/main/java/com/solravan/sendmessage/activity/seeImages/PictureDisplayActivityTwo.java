/*
 * Shows a list of image addresses as full-screen swipe pages, with a "current/total" label that is
 * kept in step with the page. When no "uris" list is given, a one-entry list is built from
 * "img_url". An address ending in .mp4 is shown as the .png beside it. The ImagePagerAdapter reads
 * uris directly, so uris must be final before the adapter is set.
 */
package com.solravan.sendmessage.activity.seeImages;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.solravan.sendmessage.R;

import java.util.ArrayList;

/**
 * Shows a message's pictures full screen, one per page, starting at the tapped one ("index" into
 * "uris"; without "uris" only "img_url" is shown). Swipe to go through them, tap to close.
 */
public class PictureDisplayActivityTwo extends AppCompatActivity {

    private ArrayList<String> uris;
    private TextView tv_index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_display_two);
        // getStringArrayListExtra returns null when the extra is absent, and that case is handled
        // below.
        uris = getIntent().getStringArrayListExtra("uris");
        int index = getIntent().getIntExtra("index", 0);
        if (uris == null || uris.isEmpty()) {
            uris = new ArrayList<>();
            // getStringExtra gives null when "img_url" is absent, so the one entry may be null;
            // instantiateItem checks for null before changing the suffix.
            uris.add(getIntent().getStringExtra("img_url"));
            index = 0;
        }
        tv_index = findViewById(R.id.tv_index);
        ViewPager viewPager = findViewById(R.id.vp_images);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Keeps the start page in range. For example, index 5 with 3 uris gives min(5, 2) = 2, and
        // index -1 gives 0.
        index = Math.max(0, Math.min(index, uris.size() - 1));
        // The false argument jumps to the page without a scroll animation.
        viewPager.setCurrentItem(index, false);
        // showIndex is called directly because the page listener may not fire when the start page
        // is already the current one, as with index 0.
        showIndex(index);
    }

    private void showIndex(int position) {
        // position is 0-based, so the second of three pages shows "2/3".
        tv_index.setText((position + 1) + "/" + uris.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return uris.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's ImageView is also its key object, so a view and a key match only when
            // they are the same instance.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String url = uris.get(position);
            // A video page shows the .png thumbnail the server keeps beside the .mp4.
            if (url != null && url.toLowerCase().endsWith(".mp4")) {
                // Removes the last four characters and appends .png; for example "a/clip.MP4"
                // becomes "a/clip.png", because the suffix check is done on a lowercased copy.
                url = url.substring(0, url.length() - 4) + ".png";
            }
            Glide.with(PictureDisplayActivityTwo.this).load(url).into(imageView);
            // A tap on any page closes the viewer.
            imageView.setOnClickListener(v -> finish());
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the page's view when ViewPager drops that page, so only nearby pages stay in
            // the container.
            container.removeView((View) object);
        }
    }
}

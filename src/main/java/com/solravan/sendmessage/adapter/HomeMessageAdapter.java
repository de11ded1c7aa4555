/*
 * Fills one card per HealthyRegimenList post: poster name, region, pinned badge, avatar, message
 * text, time, phone, distance, sex badge, pictures and comment count. convert runs on every bind
 * and sets each view in both branches of its checks, because a recycled holder keeps what the
 * previous post left. After layout, the message text is measured to decide whether the expand
 * control appears. The post's isShow flag picks the collapsed or expanded form. A post with
 * pictures gets a nested grid, and tapping a cell opens a full-screen picture or video viewer.
 */
package com.solravan.sendmessage.adapter;

import android.content.Intent;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.OneShotPreDrawListener;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.activity.seeImages.PictureDisplayActivityTwo;
import com.solravan.sendmessage.activity.seeImages.VideoDisplayActivityTwo;
import com.solravan.sendmessage.bean.HealthyRegimenList;
import com.solravan.sendmessage.util.StringUtils;
import com.solravan.sendmessage.util.itemDecoration.MyItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class HomeMessageAdapter extends BaseQuickAdapter<HealthyRegimenList, BaseViewHolder> {

    /**
     * Glide's RoundedCorners radius is in pixels, so avatars get 10 px corners at any density. The
     * one options object is shared by every bind.
     */
    RoundedCorners roundedCorners = new RoundedCorners(10);
    //通过RequestOptions设置圆角
    private RequestOptions options = RequestOptions.bitmapTransform(roundedCorners);

    public HomeMessageAdapter(int layoutResId, List<HealthyRegimenList> lstHealthyRegimen) {
        super(layoutResId, lstHealthyRegimen);
    }

    /**
     * One cell's width when the screen minus 90 dp is split into three. For example, a 1080 px
     * screen at density 3 gives (1080 - 270) / 3 = 270 px. It is fixed when the adapter is built.
     */
    private int itemWidth = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(90)) / 3;

    @Override
    protected void convert(BaseViewHolder helper, HealthyRegimenList item) {
        helper.setText(R.id.tv_title, item.getReleaseUsernick());
        // A null or empty region blanks the label, and this check also keeps the last-character
        // substring in range. A region ending in 市 loses that character, so "X市" shows as "X".
        if (item.getRegionName() != null && !item.getRegionName().equals("")) {
            String cityName = item.getRegionName();
            if (cityName.substring(cityName.length() - 1).equals("市")) {
                String city = cityName.substring(0, cityName.length() - 1);
                helper.setText(R.id.tv_leimu, city);
            } else {
                helper.setText(R.id.tv_leimu, item.getRegionName());
            }
        } else {
            helper.setText(R.id.tv_leimu, "");
        }
        if (item.isToppingIsNo()) {
            helper.setVisible(R.id.tv_dingzhi, true);
        } else {
            helper.setGone(R.id.tv_dingzhi, true);
        }
        //头像
        Glide.with(getContext()).load(item.getReleaseUserHeadPortrait()).apply(options).into((ImageView) helper.getView(R.id.iv_head_image));
        helper.setText(R.id.tv_content, item.getSmsContent());
        TextView tv_content = helper.getView(R.id.tv_content);
        // The real width is known only after layout. If the text, measured on a single line, is
        // wider than three widths, it needs more than three lines and re_zhankai is shown. For
        // example, width 600 px and text 2000 px gives 2000 > 1800. The result is also kept on the
        // item through setCanZhankai. The check runs once, before the first draw after this bind;
        // a card that leaves the window before then drops it.
        OneShotPreDrawListener.add(tv_content, new Runnable() {
            @Override
            public void run() {
                TextPaint tp = tv_content.getPaint();
                tp.setTextSize(tv_content.getTextSize());
                int textWidth = (int) (tp.measureText(tv_content.getText().toString()));
                tv_content.setText(tv_content.getText().toString());
                if (textWidth > tv_content.getWidth() * 3) {
                    item.setCanZhankai(true);
                    helper.setVisible(R.id.re_zhankai, true);
                } else {
                    item.setCanZhankai(false);
                    helper.setGone(R.id.re_zhankai, true);
                }

            }
        });
        // Expanded drops the ellipsis, and setSingleLine(false) lifts the line cap a recycled card
        // may still hold. Collapsed cuts the text at three lines with an ellipsis. tv_show_more
        // gets the label of the opposite state.
        if (item.isShow()) {
            tv_content.setEllipsize(null);
            tv_content.setSingleLine(false);
            helper.setText(R.id.tv_show_more, "收起");
        } else {
            tv_content.setEllipsize(TextUtils.TruncateAt.END);
            tv_content.setMaxLines(3);
            helper.setText(R.id.tv_show_more, "展开");
        }

        helper.setText(R.id.tv_time, item.getReleaseTime());
        if (StringUtils.isEmpty(item.getContactPhone())) {//电话
            helper.setGone(R.id.iv_phone, true);
        } else {
            helper.setVisible(R.id.iv_phone, true);
        }
        if (StringUtils.isEmpty(item.getLookUserToReleaseUserDistance())) {
            helper.setText(R.id.tv_juli, "");
        } else {
            helper.setText(R.id.tv_juli, item.getLookUserToReleaseUserDistance());
        }
        // Only the exact string MAN gives the male icon and blue background. Any other value, null
        // included, gets the female pair, because equals is called on the literal.
        if ("MAN".equals(item.getReleaseUserSex())) {
            helper.setImageResource(R.id.iv_sex, R.mipmap.nan_icon);
            helper.setBackgroundResource(R.id.ll_xingbie, R.drawable.blue_shape);
        } else {
            helper.setImageResource(R.id.iv_sex, R.mipmap.nv_icon);
            helper.setBackgroundResource(R.id.ll_xingbie, R.drawable.fen_shape);
        }
        // The grid appears only for a non-null, non-empty list. Otherwise it is hidden, so a
        // recycled card drops the previous post's pictures.
        if (item.getImgUrlList() != null && item.getImgUrlList().size() > 0) {
            helper.setVisible(R.id.rl_images, true);
            initRecycleView(helper.getView(R.id.rl_images), item.getImgUrlList());
        } else {
            helper.setGone(R.id.rl_images, true);
        }
        helper.setText(R.id.tv_pinglun_number_top, item.getAllCommentCount() + "");
    }

    /**
     * Rebuilds the card's picture grid on every bind, replacing its layout manager and adapter.
     * The view's layout params are cast to LinearLayout.LayoutParams, so its parent must be a
     * LinearLayout.
     */
    private void initRecycleView(RecyclerView view, List<String> lstImages) {
        GridLayoutManager manager;
        // Two or four pictures use two columns and a right margin of one itemWidth, so four
        // pictures form a 2 by 2 block of roughly three-column-sized cells. Any other count, such
        // as 1, 3 or 5, uses three columns and no right margin.
        if (lstImages.size() == 4 || lstImages.size() == 2) {
            manager = new GridLayoutManager(getContext(), 2);
            LinearLayout.LayoutParams rparams = (LinearLayout.LayoutParams) view.getLayoutParams();
            rparams.rightMargin = itemWidth;
            rparams.leftMargin = 0;
        } else {
            manager = new GridLayoutManager(getContext(), 3);
            LinearLayout.LayoutParams rparams = (LinearLayout.LayoutParams) view.getLayoutParams();
            rparams.rightMargin = 0;
        }
        // The holder's RecyclerView is reused across binds, so the spacing decoration is added
        // only the first time; adding it on every bind would stack the gaps.
        if (view.getItemDecorationCount() <= 0) {
            view.addItemDecoration(new MyItemDecoration(10, 10));
        }
        //设置布局管理器
        manager.setOrientation(GridLayoutManager.VERTICAL);
        view.setLayoutManager(manager);
        //设置适配器
        HomeMessageInnerAdapter imageAdapter = new HomeMessageInnerAdapter(R.layout.menu_grid_item_2, lstImages);
        // A url ending in mp4, in any case, opens the video viewer without the uris list. Anything
        // else opens the picture viewer with the whole list. The cast works only for an ArrayList;
        // otherwise the exception is logged and the viewer starts without uris.
        imageAdapter.setOnItemClickListener((adapter, itemView, position) -> {
            String url = lstImages.get(position);
            Intent intent = new Intent(getContext(), PictureDisplayActivityTwo.class);
            String lowerUrl = url.toLowerCase();
            if (lowerUrl.endsWith("mp4")) {
                intent = new Intent(getContext(), VideoDisplayActivityTwo.class);
            } else {
                try {
                    intent.putStringArrayListExtra("uris", (ArrayList<String>) lstImages);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            intent.putExtra("img_url", "" + url);
            intent.putExtra("index", position);
            intent.putExtra("isCanDelete", false);
            getContext().startActivity(intent);
        });
        view.setAdapter(imageAdapter);
        // setForegroundGravity exists on View only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setForegroundGravity(Gravity.TOP);
        }
    }
}

/*
 * Binds HealthyRegimenList posts to rows of a layout the caller gives: poster, region, pinned
 * badge, avatar, message text with a measured expand control, time, phone, distance, sex badge,
 * picture grid and comment count. Every bind tags the clickable child views with the row position.
 * Their clicks go through this adapter's onClick to one external listener, which receives the view
 * and the position. The source string decides whether the picture grid is filled; only "home"
 * fills it. Pictures use a nested ImageDataAdapter, and tapping one opens the full-screen picture
 * viewer.
 */
package com.solravan.sendmessage.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.OneShotPreDrawListener;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.activity.seeImages.PictureDisplayActivityTwo;
import com.solravan.sendmessage.bean.HealthyRegimenList;
import com.solravan.sendmessage.util.ObjectUtil;
import com.solravan.sendmessage.util.StringUtils;
import com.solravan.sendmessage.util.itemDecoration.MyItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容列表
 *
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MyViewHoler> implements View.OnClickListener {
    /**
     * The layout resource inflated for each row; it must contain every id that MyViewHoler looks
     * up.
     */
    private int ResourceID;
    private ImageLoader imageLoader;
    private List<HealthyRegimenList> mList = null;
    /**
     * Compared with "home" at bind time to decide whether the picture grid is filled.
     */
    private final String source;
    private Context mContext;
    /**
     * One cell's width when the screen minus 90 dp is split in three, e.g. (1080 - 270) / 3 = 270
     * px on a 1080 px screen at density 3. It is used as the right margin of two-column grids.
     */
    private int itemWidth;
    /**
     * Holds only the adapter built by the latest initRecycleView call; each bind that fills a grid
     * replaces it.
     */
    private ImageDataAdapter imageAdapter;

    /**
     * Avatar corners are 10 px, since Glide's RoundedCorners radius is in pixels.
     */
    RoundedCorners roundedCorners = new RoundedCorners(10);
    //通过RequestOptions设置圆角
    RequestOptions options = RequestOptions.bitmapTransform(roundedCorners);

    public MessageAdapter(Context context, String source, int layout, List<HealthyRegimenList> mList) {
        this.mContext = context;
        this.mList = mList;
        this.ResourceID = layout;
        this.source = source;
        itemWidth = (ObjectUtil.getScreenWidth(context) - ObjectUtil.dip2px(mContext, 90)) / 3;
    }

    public List<HealthyRegimenList> getmList() {
        return mList;
    }

    /**
     * Replaces the list reference without notifying, so the caller must notify. The list must not
     * be null, because getItemCount reads it.
     */
    public void setmList(List<HealthyRegimenList> mList) {
        this.mList = mList;
    }

    @Override
    public void onBindViewHolder(final MyViewHoler holer, final int position) {
        HealthyRegimenList item = mList.get(position);
        holer.tv_title.setText(item.getReleaseUsernick());
        // A null or empty region shows nothing. Otherwise a trailing 市 is dropped, so "X市" shows
        // "X"; the emptiness check keeps that last-character substring in range.
        if (item.getRegionName() == null || item.getRegionName().equals("")) {
            holer.tv_leimu.setText("");
        } else {
            String cityName = item.getRegionName();
            if (cityName.substring(cityName.length() - 1).equals("市")) {
                String city = cityName.substring(0, cityName.length() - 1);
                holer.tv_leimu.setText(city);
            } else {
                holer.tv_leimu.setText(item.getRegionName());
            }
        }
        // Both branches set visibility because the holder may have last shown a pinned post.
        if (item.isToppingIsNo()) {
            holer.tv_dingzhi.setVisibility(View.VISIBLE);
        } else {
            holer.tv_dingzhi.setVisibility(View.GONE);
        }
        //头像
        Glide.with(mContext).load(item.getReleaseUserHeadPortrait()).apply(options).into(holer.iv_head_image);
        holer.tv_content.setText(item.getSmsContent());
        // Runs after layout, once the width is known. Text measured on one line that is wider than
        // three widths needs more than three lines. For example, width 600 px and text 2000 px
        // gives 2000 > 1800, which shows re_zhankai. The result is stored on the item. The check
        // runs once, before the first draw after this bind; a row that leaves the window before
        // then drops it.
        OneShotPreDrawListener.add(holer.tv_content, new Runnable() {
            @Override
            public void run() {
                TextPaint tp = holer.tv_content.getPaint();
                tp.setTextSize(holer.tv_content.getTextSize());
                int textWidth = (int) (tp.measureText(holer.tv_content.getText().toString()));
                holer.tv_content.setText(holer.tv_content.getText().toString());
                if (textWidth > holer.tv_content.getWidth() * 3) {
                    item.setCanZhankai(true);
                    holer.re_zhankai.setVisibility(View.VISIBLE);
                } else {
                    item.setCanZhankai(false);
                    holer.re_zhankai.setVisibility(View.GONE);
                }
            }
        });
        // The tag carries the position at bind time, and onClick unboxes it. Every view given this
        // adapter as its listener must therefore also get an Integer tag.
        holer.re_zhankai.setTag(position);
        holer.re_zhankai.setOnClickListener(this);
        holer.tv_time.setText(item.getReleaseTime());
        if (StringUtils.isEmpty(item.getContactPhone())) {//电话
            holer.iv_phone.setVisibility(View.GONE);
        } else {
            holer.iv_phone.setVisibility(View.VISIBLE);
        }
        // Expanded means no ellipsis, and setSingleLine(false) also lifts the three-line cap a
        // reused row may hold. Collapsed means three lines ending in an ellipsis. tv_show_more
        // gets the label of the opposite state.
        if (mList.get(position).isShow()) {
            holer.tv_content.setEllipsize(null);
            holer.tv_content.setSingleLine(false);
            holer.tv_show_more.setText("收起");
        } else {
            holer.tv_content.setEllipsize(TextUtils.TruncateAt.END);
            holer.tv_content.setMaxLines(3);
            holer.tv_show_more.setText("展开");
        }
        //设置tag
        holer.iv_phone.setTag(position);
        //打电话监听事件
        holer.iv_phone.setOnClickListener(this);
        if (StringUtils.isEmpty(item.getLookUserToReleaseUserDistance())) {
            holer.tv_juli.setText("");
        } else {
            holer.tv_juli.setText(item.getLookUserToReleaseUserDistance());
        }
        // Only the exact string MAN gives the male icon and blue background; anything else, null
        // included, gets the female pair.
        if ("MAN".equals(item.getReleaseUserSex())) {
            holer.iv_sex.setImageResource(R.mipmap.nan_icon);
            holer.ll_xingbie.setBackgroundResource(R.drawable.blue_shape);
        } else {
            holer.iv_sex.setImageResource(R.mipmap.nv_icon);
            holer.ll_xingbie.setBackgroundResource(R.drawable.fen_shape);
        }
        // Only the "home" source fills or hides the grid. For other sources, rl_images keeps the
        // visibility set by the layout.
        if ("home".equals(source)) {
            if (item.getImgUrlList() != null && item.getImgUrlList().size() > 0) {
                holer.rl_images.setVisibility(View.VISIBLE);
                initRecycleView(holer.rl_images, item.getImgUrlList());
            } else {
                holer.rl_images.setVisibility(View.GONE);
            }
        }
        holer.tv_pinglun_number_top.setText(item.getAllCommentCount() + "");
        //设置tag
        holer.ll_bianji.setTag(position);
        holer.card_item.setTag(position);
        //设置监听事件
        holer.card_item.setOnClickListener(this);
        holer.iv_head_image.setTag(position);
        holer.iv_head_image.setOnClickListener(this);
    }

    /**
     * Two or four pictures get two columns and a right margin of itemWidth, so cells stay near
     * three-column size; four pictures form a 2 by 2 block. Any other count uses three columns and
     * no right margin. The layout params are cast to LinearLayout.LayoutParams, so the grid's
     * parent must be a LinearLayout.
     */
    private void initRecycleView(RecyclerView recycleViewMain, List<String> lstImages) {
        GridLayoutManager manager;
        if (lstImages.size() == 4 || lstImages.size() == 2) {
            manager = new GridLayoutManager(mContext, 2);
            LinearLayout.LayoutParams rparams = (LinearLayout.LayoutParams) recycleViewMain.getLayoutParams();
            rparams.rightMargin = itemWidth;
            rparams.leftMargin = 0;
        } else {
            manager = new GridLayoutManager(mContext, 3);
            LinearLayout.LayoutParams rparams = (LinearLayout.LayoutParams) recycleViewMain.getLayoutParams();
            rparams.rightMargin = 0;
        }
        // The RecyclerView is reused across binds, so the spacing decoration is added only once
        // instead of stacking.
        if (recycleViewMain.getItemDecorationCount() <= 0) {
            recycleViewMain.addItemDecoration(new MyItemDecoration(10, 10));
        }
        //设置布局管理器
        manager.setOrientation(GridLayoutManager.VERTICAL);
        recycleViewMain.setLayoutManager(manager);
        //设置适配器
        imageAdapter = new ImageDataAdapter(lstImages);
        recycleViewMain.setAdapter(imageAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recycleViewMain.setForegroundGravity(Gravity.TOP);
        }
        // The listener is set after setAdapter but still reaches the cells. ImageDataAdapter reads
        // it while binding, and binding happens on a later layout pass.
        imageAdapter.setOnItemClickListener(new ImageDataAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Every tap, video or picture, opens the picture viewer with the tapped url, its
                // index and the full list. The list cast works only for an ArrayList; otherwise
                // the exception is logged and the viewer starts without uris.
                String url = lstImages.get(position);
                Intent intent = new Intent(mContext, PictureDisplayActivityTwo.class);
                intent.putExtra("img_url", "" + url);
                intent.putExtra("index", position);
                intent.putExtra("isCanDelete", false);
                try {
                    intent.putStringArrayListExtra("uris", (ArrayList<String>) lstImages);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mContext.startActivity(intent);
            }

            @Override
            public void onLongClick(int position) {
            }
        });

    }

    //绑定自定义的holder
    @Override
    public MyViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
        //绑定布局和自定义的操作
        View view = LayoutInflater.from(mContext).inflate(ResourceID, parent, false);
        // Inflates with the constructor's context rather than the parent's.
        return new MyViewHoler(view);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * All tagged child views share this handler. The tag is unboxed to the row position and passed
     * on with the view, so the listener can tell which child was tapped. With no listener set,
     * clicks are ignored.
     */
    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.OnItemClick(v, (int) v.getTag());
        }
    }

    //自定义的ViewHolder内部类,绑定数据
    class MyViewHoler extends RecyclerView.ViewHolder {

        private final TextView tv_leimu;
        private final TextView tv_content;
        private final TextView tv_show_more;
        private final View ll_xingbie;
        private final SimpleDraweeView iv_head_image;
        private final RecyclerView rl_images;
        private final TextView tv_time;
        private final ImageView iv_sex;
        private final TextView tv_title;
        private final TextView tv_pinglun_number_top;
        private final LinearLayout card_item;
        private final TextView tv_juli;
        private final View iv_phone;
        private final View tv_dingzhi;
        private final RelativeLayout re_zhankai;
        private final LinearLayout ll_bianji;

        /**
         * Looks up each child once. A layout missing any of these ids leaves that field null, and
         * binding it then fails.
         */
        public MyViewHoler(View itemView) {
            super(itemView);
            iv_head_image = itemView.findViewById(R.id.iv_head_image);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_leimu = itemView.findViewById(R.id.tv_leimu);
            iv_phone = itemView.findViewById(R.id.iv_phone);
            ll_xingbie = itemView.findViewById(R.id.ll_xingbie);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_show_more = itemView.findViewById(R.id.tv_show_more);
            re_zhankai = itemView.findViewById(R.id.re_zhankai);
            iv_sex = itemView.findViewById(R.id.iv_sex);
            rl_images = itemView.findViewById(R.id.rl_images);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_juli = itemView.findViewById(R.id.tv_juli);
            tv_dingzhi = itemView.findViewById(R.id.tv_dingzhi);
            ll_bianji = itemView.findViewById(R.id.ll_bianji);
            tv_pinglun_number_top = itemView.findViewById(R.id.tv_pinglun_number_top);
            card_item = itemView.findViewById(R.id.card_item);

        }
    }

    private MessageAdapter.OnRecycleViewItemClickListener mOnItemClickListener;

    //自定义的点击监听方法,暴露给外部调用
    public void setOnItemClickListener(MessageAdapter.OnRecycleViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * pos is the position stored in the view's tag at bind time.
     */
    public interface OnRecycleViewItemClickListener {
        void OnItemClick(View v, int pos);
    }


}

/*
 * Binds HealthyRegimenList posts into cards that show the author, avatar, category, text that can
 * fold to three lines, time and an image grid. Taps on the edit, delete and card views go to one
 * registered listener through position tags. Each post's isShow flag keeps its expanded state
 * across rebinds: the expand control flips the flag and redraws all rows, and the bind reads the
 * flag to show either the full text or three lines ending in an ellipsis. Whether the control
 * appears is decided after layout, once the text view's width is known. Image URLs feed a nested
 * grid whose column count and margin depend on the image count.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.OneShotPreDrawListener;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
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

public class MyMessageAdapter extends RecyclerView.Adapter<MyMessageAdapter.MyViewHoler> implements View.OnClickListener {

    private Context mContext;
    private int ResourceID;
    private List<HealthyRegimenList> mList;
    private ImageLoader imageLoader;
    private ImageDataAdapter imageAdapter;

    public List<HealthyRegimenList> getmList() {
        return mList;
    }

    public void setmList(List<HealthyRegimenList> mList) {
        this.mList = mList;
    }

    public MyMessageAdapter(Context mContext, int resourceID, List<HealthyRegimenList> mList) {
        this.mContext = mContext;
        this.mList = mList;
        this.ResourceID = resourceID;
        // One third of the screen width left after subtracting 90dp. For example, on a 1080px
        // screen where dip2px gives 270 for 90dp, this is (1080 - 270) / 3 = 270px. It is computed
        // only once, here.
        itemWidth = (ObjectUtil.getScreenWidth(mContext) - ObjectUtil.dip2px(mContext, 90)) / 3;
    }

    @Override
    public void onBindViewHolder(final MyViewHoler holder, final int position) {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }

        final HealthyRegimenList message = mList.get(position);
        holder.tv_title.setText(message.getReleaseUsernick());
        holder.tv_leimu.setText(message.getArticleCategoryName());


        final AbstractDraweeController newController = Fresco.newDraweeControllerBuilder()
                .setUri(message.getReleaseUserHeadPortrait())
                .setOldController(holder.iv_head_image.getController())
                .build();
        holder.iv_head_image.setController(newController);
        holder.tv_content.setText(message.getSmsContent());

        // Runs once, before the first draw after this bind, when the view width is known, to decide
        // whether the expand control is needed. A row that leaves the window before then drops it.
        OneShotPreDrawListener.add(holder.tv_content, new Runnable() {
            @Override
            public void run() {
                // Measures the whole text as one unbroken line with the view's own paint and size,
                // so it can be compared against the view width.
                TextPaint paint = holder.tv_content.getPaint();
                paint.setTextSize(holder.tv_content.getTextSize());
                int textWidth = (int) paint.measureText(holder.tv_content.getText().toString());
                holder.tv_content.setText(holder.tv_content.getText().toString());

                // longer than three lines of text
                boolean tooLong = textWidth > holder.tv_content.getWidth() * 3;
                // The result is stored on the post as well as applied to the control. For example,
                // a 600px-wide view allows 1800px, so text measuring 2000px shows the control and
                // text measuring 1700px hides it; wrapping at word boundaries is not counted.
                message.setCanZhankai(tooLong);
                if (tooLong) {
                    holder.re_zhankai.setVisibility(View.VISIBLE);
                } else {
                    holder.re_zhankai.setVisibility(View.GONE);
                }
            }
        });
        holder.re_zhankai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored state of the post at the position captured during bind;
                // notifyDataSetChanged then rebinds every row so the new state reaches this row's
                // text settings.
                boolean show = !mList.get(position).isShow();
                mList.get(position).setShow(show);
                notifyDataSetChanged();
            }
        });

        holder.tv_time.setText(message.getReleaseTime());
        // Expanded removes the ellipsis and the line limit; collapsed caps the text at three lines
        // with an ellipsis at the end; the label on tv_show_more switches to match.
        if (mList.get(position).isShow()) {
            holder.tv_content.setEllipsize(null);
            // setSingleLine(false) also lifts the three-line cap that a recycled, previously
            // collapsed row may still carry.
            holder.tv_content.setSingleLine(false);
            holder.tv_show_more.setText("收起");
        } else {
            holder.tv_content.setEllipsize(TextUtils.TruncateAt.END);
            holder.tv_content.setMaxLines(3);
            holder.tv_show_more.setText("展开");
        }
        holder.tv_time.setText(message.getCreateTime());

        if (StringUtils.isEmpty(message.getLookUserToReleaseUserDistance())){
            holder.tv_juli.setText("");
        }else {
            holder.tv_juli.setText(message.getLookUserToReleaseUserDistance());
        }
        holder.tv_juli.setText("");
        // A null or empty URL list hides the grid; otherwise the grid is shown and rebuilt for
        // this post's URLs on every bind.
        if (message.getImgUrlList()!=null&&message.getImgUrlList().size()>0){
            holder.rl_images.setVisibility(View.VISIBLE);
            initRecycleView(holder.rl_images,message.getImgUrlList());
        }else {
            holder.rl_images.setVisibility(View.GONE);
        }
        holder.ll_bianji.setTag(position);
        holder.ll_bianji.setOnClickListener(this);

        holder.ll_delete.setTag(position);
        holder.ll_delete.setOnClickListener(this);
        holder.card_item.setTag(position);
        holder.card_item.setOnClickListener(this);

    }

    /**
     * Two or four images get two columns and a right margin of one itemWidth, which narrows the
     * grid by one cell width. Any other count gets three columns and no right margin. For example,
     * 4 images form a 2x2 block, while 5 images form rows of 3 and 2.
     */
    private void initRecycleView(RecyclerView rl_images, final List<String> images) {
        GridLayoutManager layoutManager ;
        if (images.size()==4||images.size()==2) {
            layoutManager = new GridLayoutManager(mContext, 2);
            // The cast requires the grid's parent to be a LinearLayout; the margins are changed in
            // place on the view's existing params object.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_images.getLayoutParams();
            layoutParams.rightMargin = itemWidth;
            layoutParams.leftMargin =0;
        }else {
            layoutManager = new GridLayoutManager(mContext, 3);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_images.getLayoutParams();
            layoutParams.rightMargin = 0;
        }

        // A decoration is added only when none exists, so rebinding a recycled row does not stack
        // extra spacing.
        if (rl_images.getItemDecorationCount()<=0){
            rl_images.addItemDecoration(new MyItemDecoration(10,10));
        }
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rl_images.setLayoutManager(layoutManager);
        // A new ImageDataAdapter is created for every bind, and the field keeps only the latest
        // one.
        rl_images.setAdapter(imageAdapter = new ImageDataAdapter(images));

        // setForegroundGravity is called only from API 23 (M) onward.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            rl_images.setForegroundGravity(Gravity.TOP);
        }

        imageAdapter.setOnItemClickListener(new ImageDataAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The bound URL list must be an ArrayList; any other List implementation throws
                // ClassCastException at this cast.
                ArrayList<String> uris = (ArrayList<String>) images;
                String imageUrl = uris.get(position);

                Intent intent = new Intent();
                intent.setClass(mContext, PictureDisplayActivityTwo.class);
                intent.putExtra("img_url", "" + imageUrl);
                intent.putExtra("index", position);
                intent.putExtra("isCanDelete", false);
                try {
                    intent.putStringArrayListExtra("uris", uris);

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

    @Override
    public MyViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets the root's XML layout params take
        // effect, and RecyclerView attaches the view itself.
        View view = LayoutInflater.from(mContext).inflate(ResourceID, parent, false);
        return new MyViewHoler(view);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // ll_bianji, ll_delete and card_item all carry the same position tag, so the listener
            // tells the action apart by the view it receives.
            mOnItemClickListener.OnItemClick(v, (int) v.getTag());
        }
    }

    //定义接口
    public interface OnRecycleViewItemClickListener {
        void OnItemClick(View v, int pos);
    }

    //声明接口
    private OnRecycleViewItemClickListener mOnItemClickListener;

    //向外提供设置监听的方法
    public void setOnItemClickListener(OnRecycleViewItemClickListener listener) {
        // Only one listener is kept; a later call replaces it, and null stops click reporting.
        mOnItemClickListener = listener;
    }

    class MyViewHoler extends RecyclerView.ViewHolder {
        private final RecyclerView rl_images;
        private final TextView tv_juli;
        private final TextView tv_time;
        private final RelativeLayout re_zhankai;
        private final TextView tv_show_more;
        private final TextView tv_content;


        private final LinearLayout ll_bianji;
        private final LinearLayout ll_delete;
        private final SimpleDraweeView iv_head_image;
        private final CardView card_item;
        private final TextView tv_title;
        private final TextView tv_leimu;



        public MyViewHoler(View itemView) {
            super(itemView);
            iv_head_image = itemView.findViewById(R.id.iv_head_image);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_leimu = itemView.findViewById(R.id.tv_leimu);

             rl_images = itemView.findViewById(R.id.rl_images);

            tv_content = itemView.findViewById(R.id.tv_content);
            tv_show_more = itemView.findViewById(R.id.tv_show_more);
            re_zhankai = itemView.findViewById(R.id.re_zhankai);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_juli = itemView.findViewById(R.id.tv_juli);
            ll_bianji = itemView.findViewById(R.id.ll_bianji);
            ll_delete = itemView.findViewById(R.id.ll_delete);
            card_item = itemView.findViewById(R.id.card_item);


        }


    }
    /**
     * Pixel width of one image cell, set once in the constructor and used as the right margin of
     * two-column grids.
     */
    private final int itemWidth;

}

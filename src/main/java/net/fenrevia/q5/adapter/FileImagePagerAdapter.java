/*
 * Pages through a list of uploaded-image entries in a ViewPager, one zoomable PhotoView per page,
 * with Glide loading each entry's file URL. Each created view is its own page key, matched by
 * identity and removed on destroy. Tapping a photo finishes the hosting activity.
 */
package net.fenrevia.q5.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.photoview.OnPhotoTapListener;
import com.luck.picture.lib.photoview.PhotoView;

import java.util.List;

import net.fenrevia.q5.model.pram.BnUpImgFilePram;

public class FileImagePagerAdapter extends PagerAdapter {

    private final Context context;
    /**
     * Held by reference, not copied, and must be non-null because getCount reads its size.
     */
    private List<BnUpImgFilePram> images;  // 存储图片数据

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    // 构造函数，传入图片列表
    public FileImagePagerAdapter(Context context, List<BnUpImgFilePram> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // 创建 PhotoView 来展示图片
        PhotoView photoView = new PhotoView(container.getContext());
        // The page fills the pager's width and its height wraps the bitmap. Glide ties the load
        // below to the lifecycle of the constructor's context.
        photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 使用 Glide 加载图片
        Glide.with(context)
                .load(images.get(position).getFileUrl())
                .into(photoView);

        // The tap handler casts the constructor's context, so that context must be an Activity or
        // a tap throws.
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                ((Activity) context).finish(); // 点击图片时关闭页面
            }
        });

        container.addView(photoView);
        return photoView;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Since no page keeps its slot, notifyDataSetChanged destroys and rebuilds every live page
        // instead of reusing it.
        return POSITION_NONE; // 在数据更新时强制刷新页面
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}

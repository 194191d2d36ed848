/*
 * Lets the PictureSelector library load images through Glide. create hands out one shared
 * instance, made on the first call under a class lock. Each load method passes the url to Glide
 * with the given Context. Folder covers and grid cells are resized and center-cropped, while full
 * loads keep Glide's default sizing.
 */
package net.fenrevia.image;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * PictureSelector 的图片加载引擎（Glide）
 */
public class ImageEngine implements com.luck.picture.lib.engine.ImageEngine {

    private static ImageEngine instance;

    private ImageEngine() {
    }

    public static ImageEngine create() {
        if (null == instance) {
            synchronized (ImageEngine.class) {
                if (null == instance) {
                    instance = new ImageEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                          SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        if (null != callback) {
            callback.onShowLoading();
        }
        Glide.with(context).load(url).into(imageView);
        if (null != callback) {
            callback.onHideLoading();
        }
    }

    @Override
    public void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Folder covers are decoded as a still bitmap and requested at 180×180 pixels before
        // cropping to fill the view.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView);
    }

    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Grid cells request 200×200 pixels, so Glide decodes a small bitmap rather than the full
        // image.
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
    }
}

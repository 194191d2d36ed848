/*
 * Loads images for the media picker's screens through Glide, from a URL or path string. create()
 * builds one engine on first use and then always returns that same engine. The plain, folder and
 * grid loads pass the request straight to Glide. Folder covers are scaled to a fixed 180 by 180
 * and grid cells to 200 by 200, both center-cropped. The preview load first decodes to a Bitmap
 * and then picks which of two views shows it.
 */
package net.fenrevia.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * PictureSelector 的图片加载引擎（Glide）
 */
public class ImageEngine implements com.luck.picture.lib.engine.ImageEngine {

    /**
     * Kept static, so every create() call after the first returns the same engine.
     */
    private static ImageEngine instance;

    private ImageEngine() {
    }

    /**
     * Builds the engine on first use. The second null check runs under the class lock, so a caller
     * that waited on the lock finds the engine the previous holder made instead of making another.
     */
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

    /**
     * The callback is optional. When it is null, no loading-indicator calls are made at all.
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                          SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        if (null != callback) {
            callback.onShowLoading();
        }
        // a long image goes to the long-image view, any other to the image view
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // MediaUtils.isLongImg decides from the decoded width and height. When it is true,
                // the long-image view gets the bitmap and the plain view is hidden; otherwise it
                // is the reverse. Either way exactly one of the two views ends up visible.
                boolean longImg = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                longImageView.setVisibility(longImg ? View.VISIBLE : View.GONE);
                imageView.setVisibility(longImg ? View.GONE : View.VISIBLE);
                if (longImg) {
                    longImageView.setImage(ImageSource.bitmap(resource));
                } else {
                    imageView.setImageBitmap(resource);
                }
            }

            // Nothing to release here: the bitmap has already been handed to one of the views.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
        if (null != callback) {
            callback.onHideLoading();
        }
    }

    @Override
    public void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Decodes as a Bitmap into a fixed 180 by 180 box. Center crop fills the box and cuts off
        // the overflow, so a 400 by 200 picture loses its left and right edges.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView);
    }

    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Same as the folder load but 200 by 200, and without forcing a Bitmap decode.
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
    }
}

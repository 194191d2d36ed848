/*
 * Shows a picker dialog and, depending on which of its two layouts is clicked, launches
 * PictureSelector either on the camera or on the image gallery. Both launches use the same
 * multi-select and compression settings. Each launch uses its own request code, so the caller's
 * result handling can tell a camera capture from a gallery pick. The list passed in pre-marks
 * images that are already selected.
 */
package net.fenrevia.image;

import android.app.Activity;
import android.view.View;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import net.fenrevia.q5.R;

import java.util.List;

public class PhotoPicker {

    /**
     * Uses 200 as the minimum compress size, so callers get the same behaviour as
     * openPickerWithLimit with that value.
     */
    public static void openPicker(Activity activity,
                                  List<LocalMedia> medias,
                                  int maxSelectNum) {
        openPickerWithLimit(activity, medias, maxSelectNum, 200);
    }

    public static void openPickerWithLimit(Activity activity,
                                   List<LocalMedia> medias,
                                   int maxSelectNum, int minCompressSize) {
        // The listener captures activity, medias, maxSelectNum and minCompressSize, so the values
        // in effect are the ones passed when the dialog was built, not when it is clicked.
        PickerDialog.Builder b = new PickerDialog.Builder(activity);
        b.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo layout opens the camera and returns under REQUEST_CAMERA. Clicks on
                // any other view than these two ids do nothing.
                if (v.getId() == R.id.photo_layout) {
                    PictureSelector.create(activity)
                            .openCamera(PictureMimeType.ofImage())
                            .loadImageEngine(ImageEngine.create())
                            .isCamera(true)
                            .maxSelectNum(maxSelectNum)// 最大图片选择数量
                            .selectionMedia(medias)
                            .theme(R.style.picture_default_style)// 主题样式设置
                            .minSelectNum(1)// 最小选择数量
                            .compress(true)// 是否压缩
                            .cutOutQuality(100)// 裁剪输出质量
                            .minimumCompressSize(minCompressSize)// 最小压缩大小
                            .selectionMode(PictureConfig.MULTIPLE)// 单选or多选
                            .previewImage(true)// 是否可预览图片
                            .previewEggs(false)// 预览图片时，是否增强左右滑动图片体验(图片滑动一半即可看到上一张或下一张)
                            .enableCrop(false)
                            .forResult(PictureConfig.REQUEST_CAMERA);
                } else if (v.getId() == R.id.choose_layout) {
                    // The choose layout opens the gallery without a camera tile and returns under
                    // CHOOSE_REQUEST, which differs from the camera branch's code.
                    PictureSelector.create(activity)
                            .openGallery(PictureMimeType.ofImage())
                            .loadImageEngine(ImageEngine.create())
                            .isCamera(false)
                            .maxSelectNum(maxSelectNum)// 最大图片选择数量
                            .selectionMedia(medias)
                            .theme(R.style.picture_default_style)// 主题样式设置
                            .minSelectNum(1)// 最小选择数量
                            .compress(true)// 是否压缩
                            .cutOutQuality(100)// 裁剪输出质量
                            .minimumCompressSize(minCompressSize)// 最小压缩大小
                            .selectionMode(PictureConfig.MULTIPLE)// 单选or多选
                            .previewImage(true)// 是否可预览图片
                            .previewEggs(false)// 预览图片时，是否增强左右滑动图片体验(图片滑动一半即可看到上一张或下一张)
                            .enableCrop(false)
                            .forResult(PictureConfig.CHOOSE_REQUEST);
                }
            }
        });
        // The dialog is only built here. Nothing opens until show runs and the user taps one of
        // the layouts.
        PickerDialog pd = b.create();
        pd.show();
    }

}

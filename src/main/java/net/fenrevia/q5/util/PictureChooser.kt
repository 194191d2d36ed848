/*
 * Opens PictureSelector's camera or image gallery with compression on, and the chosen media return
 * to the activity's onActivityResult under PictureConfig's request codes.
 */
package net.fenrevia.q5.util

import android.app.Activity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import net.fenrevia.image.ImageEngine

/**
 * 拍照 / 相册选图，结果回到 onActivityResult（909 拍照，188 相册）
 */
object PictureChooser {

    /**
     * medias is handed over as the already-selected list, and images under minCompressSize, in KB,
     * are left uncompressed.
     */
    fun takePhoto(activity: Activity, medias: List<LocalMedia>, maxSelectNum: Int, minCompressSize: Int) {
        PictureSelector.create(activity)
            .openCamera(PictureMimeType.ofImage())
            .loadImageEngine(ImageEngine.create())
            .maxSelectNum(maxSelectNum)
            .selectionMedia(medias)
            .compress(true)
            .minimumCompressSize(minCompressSize)
            .forResult(PictureConfig.REQUEST_CAMERA)
    }

    /**
     * The gallery shows no camera tile and runs in single-selection mode, so one tap picks one
     * image.
     */
    fun pickPhoto(activity: Activity, medias: List<LocalMedia>, maxSelectNum: Int, minCompressSize: Int) {
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .loadImageEngine(ImageEngine.create())
            .isCamera(false)
            .maxSelectNum(maxSelectNum)
            .selectionMedia(medias)
            .compress(true)
            .minimumCompressSize(minCompressSize)
            .selectionMode(PictureConfig.SINGLE)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }
}

/*
 * Bottom dialog offering photo, album or cancel, built through the nested Builder. create loads
 * the layout and wires the photo and album rows to one shared listener. That listener dismisses
 * the dialog and then forwards the tapped view to the caller's listener, so the caller tells the
 * rows apart by view id. Cancel only dismisses.
 */
package net.fenrevia.image;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;

import net.fenrevia.q5.R;

/**
 * 选择图片来源的弹框：拍照 / 从相册选择 / 取消
 */
public class PickerDialog extends AppCompatDialog {

    private PickerDialog(Activity activity) {
        super(activity);
    }

    public static class Builder {
        private final Activity activity;
        private View.OnClickListener clickListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public PickerDialog create() {
            final PickerDialog dialog = new PickerDialog(activity);
            // The no-title feature has to be requested before setContentView, because a window
            // rejects feature requests once content is added.
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.lib_image_dialog_picker);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the caller runs, so any screen the caller opens is
                    // not covered by it; with no listener set, a tap just closes the dialog.
                    dialog.dismiss();
                    if (null != clickListener) {
                        clickListener.onClick(v);
                    }
                }
            };
            dialog.findViewById(R.id.photo_layout).setOnClickListener(listener);
            dialog.findViewById(R.id.choose_layout).setOnClickListener(listener);
            dialog.findViewById(R.id.cancel_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Full width at the bottom, with height taken from the content.
            Window window = dialog.getWindow();
            if (null != window) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }
    }
}

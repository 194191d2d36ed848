/*
 * Stand-in for RichText (com.zzhoujay.richtext, com.zzhoujay.richtext:richtext), which no registry serves.
 * Written from the calls Q5 makes: shows HTML text in a TextView through Html.fromHtml.
 */
package com.zzhoujay.richtext;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.io.File;

public class RichText {

    private static File cacheDir;

    private final String source;

    RichText(String source) {
        this.source = source;
    }

    /** Sets the folder where the library keeps downloaded images. */
    public static void initCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "_rt");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        cacheDir = dir;
    }

    public static RichTextConfig.RichTextConfigBuild fromHtml(String source) {
        return new RichTextConfig.RichTextConfigBuild(source);
    }

    void show(TextView textView) {
        String html = source == null ? "" : source;
        textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}

/*
 * Stand-in for RichText (com.zzhoujay.richtext, com.zzhoujay.richtext:richtext), which no registry serves.
 * The builder that fromHtml hands back.
 */
package com.zzhoujay.richtext;

import android.widget.TextView;

public final class RichTextConfig {

    private RichTextConfig() {
    }

    public static final class RichTextConfigBuild {
        private final String source;

        RichTextConfigBuild(String source) {
            this.source = source;
        }

        /** Shows the text in the given TextView. */
        public RichText into(TextView textView) {
            RichText richText = new RichText(source);
            richText.show(textView);
            return richText;
        }
    }
}

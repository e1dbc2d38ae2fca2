package com.aviary.android.feather.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.aviary.android.feather.sdk.internal.filters.ToolLoaderFactory;
import com.aviary.android.feather.sdk.internal.headless.utils.MegaPixels;

import java.io.File;

/**
 * Stand-in for the Aviary photo-editor SDK, which is not served here. The builder makes a plain
 * ACTION_EDIT intent for an external image editor: the image as data, the output file as
 * MediaStore.EXTRA_OUTPUT, the other settings as the extras below. The editor is not rebuilt.
 */
public class AviaryIntent {

    public static final String EXTRA_OUTPUT_FORMAT = "output-format";
    public static final String EXTRA_OUTPUT_SIZE = "output-size";
    public static final String EXTRA_OUTPUT_QUALITY = "output-quality";
    /** Names of the Tools offered, as a String array. */
    public static final String EXTRA_TOOL_LIST = "tools-list";

    public static class Builder {

        private final Intent intent;

        public Builder(Context context) {
            intent = new Intent(Intent.ACTION_EDIT);
        }

        public Builder setData(Uri uri) {
            intent.setDataAndType(uri, "image/*");
            return this;
        }

        public Builder withOutput(File file) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            return this;
        }

        public Builder withOutputFormat(Bitmap.CompressFormat format) {
            intent.putExtra(EXTRA_OUTPUT_FORMAT, format.name());
            return this;
        }

        public Builder withOutputSize(MegaPixels size) {
            intent.putExtra(EXTRA_OUTPUT_SIZE, size.name());
            return this;
        }

        public Builder withOutputQuality(int quality) {
            intent.putExtra(EXTRA_OUTPUT_QUALITY, quality);
            return this;
        }

        public Builder withToolList(ToolLoaderFactory.Tools[] tools) {
            String[] names = new String[tools.length];
            for (int i = 0; i < tools.length; i++) {
                names[i] = tools[i].name();
            }
            intent.putExtra(EXTRA_TOOL_LIST, names);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}

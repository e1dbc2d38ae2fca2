package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for SimpleCropView's CropImageView, which is not served here. It draws only what an
 * ImageView draws (no crop frame, no dragging); the crop rectangle is always the largest one of
 * the set ratio, centred in the bitmap.
 */
public class CropImageView extends ImageView {

    private int ratioX = 1;
    private int ratioY = 1;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Width to height of the crop rectangle, e.g. 7:5. Until set, the rectangle is square.
     */
    public void setCustomRatio(int ratioX, int ratioY) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
    }

    /**
     * The bitmap shown, also when Picasso set it (its drawable is a BitmapDrawable); null when none.
     */
    public Bitmap getImageBitmap() {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    /**
     * In the bitmap's own pixels. For a 1000x800 bitmap and 1:1 it is (100, 0, 900, 800).
     */
    public RectF getActualCropRect() {
        Bitmap bitmap = getImageBitmap();
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float cropWidth = width;
        float cropHeight = width * ratioY / ratioX;
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = height * ratioX / ratioY;
        }
        float left = (width - cropWidth) / 2;
        float top = (height - cropHeight) / 2;
        return new RectF(left, top, left + cropWidth, top + cropHeight);
    }
}

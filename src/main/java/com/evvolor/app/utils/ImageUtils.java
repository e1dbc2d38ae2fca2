/*
 * Decodes, orients, crops and scales photo files for display and printing, and looks up image
 * records through content resolvers. scaleImage is the main printing path: it reads only the
 * bounds, picks a target box that follows the photo's orientation, and calls decodeFile and
 * createScaledBitmap. Those two methods share calculateSampleSize, calculateSrcRect and
 * calculateDstRect, which must be given the same fitState so the decode size and the drawing
 * rectangles agree. Both alignBitmap and scaleImage finish by turning the bitmap upright from its
 * EXIF orientation through getDegree and createRotatedBitmap. The class holds no state beyond its
 * log tag.
 */
package com.evvolor.app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;

import com.crashlytics.android.Crashlytics;
import com.evvolor.app.provider.ImagesProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageUtils {

    private final String TAG = ImageUtils.class.getSimpleName();

    /**
     * Returns a preview decoded at one eighth of each side, turned by the EXIF orientation; null
     * if the file cannot be decoded, or if reading EXIF throws, since the decode comes after it.
     */
    public Bitmap alignBitmap(String currentPhotoPath) {
        Bitmap bitmap = null;
        // EXIF is read from the path part of the parsed string, while the decode uses the string
        // as given.
        Uri uri = Uri.parse(currentPhotoPath);
        BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        bitmapFactoryOptions.inTempStorage = new byte[16 * 1024];
        // A sample size of 8 decodes a 4000x3000 photo as about 500x375.
        bitmapFactoryOptions.inSampleSize = 8;

        try {
            ExifInterface exif = new ExifInterface(uri.getPath());
            String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            bitmap = BitmapFactory.decodeFile(currentPhotoPath, bitmapFactoryOptions);
            if (bitmap != null) {
                final float degree = getDegree(orientation);
                bitmap = degree != 0f ? createRotatedBitmap(bitmap, degree) : bitmap;
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.toString(), e);
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
        }
        return bitmap;
    }

    /**
     * Maps the EXIF orientation text to a clockwise angle; the constants are turned into strings
     * because the attribute arrives as text, and mirrored or unknown values give 0.
     */
    private float getDegree(String orientation) {
        float degree = 0;
        // images without EXIF orientation are not rotated
        if (orientation == null) {
            return degree;
        }
        if (orientation.equals("" + ExifInterface.ORIENTATION_ROTATE_90)) {
            degree = 90;
        } else if (orientation.equals("" + ExifInterface.ORIENTATION_ROTATE_180)) {
            degree = 180;
        } else if (orientation.equals("" + ExifInterface.ORIENTATION_ROTATE_270)) {
            degree = 270;
        }

        return degree;
    }

    /**
     * Rotates about the origin with filtering; createBitmap re-fits the matrix result, so a 90
     * degree turn of 400x300 yields 300x400.
     */
    private Bitmap createRotatedBitmap(Bitmap bm, float degree) {
        Bitmap rotatedBm = null;
        if (degree != 0) {
            final Matrix matrix = new Matrix();
            matrix.preRotate(degree);
            rotatedBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        }
        return rotatedBm;
    }

    /**
     * Returns the file path of the mini thumbnail for a MediaStore image id, or null when none
     * exists.
     */
    public String getThumbnailURL(Context context, long id) {
        String path = null;
        Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(context.getContentResolver(),
                id, MediaStore.Images.Thumbnails.MINI_KIND, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
            path = cursor.getString(columnIndex);
        }
        //calling close method this prevents a memory leak
        if (cursor != null) {
            cursor.close();
        }
        return path;
    }

    /**
     * Finds the id of the row in the app's images provider whose DATA column equals the given
     * path; 0 means no match.
     */
    public int getImageId(Context context, String image_path) {
        int imageId = 0;
        String[] imageProjection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        String imageWhere = MediaStore.Images.Media.DATA + "=?";
        String[] imageArguments = {image_path};
        Cursor imageCursor = context.getContentResolver().
                query(ImagesProvider.IMAGES_URI, imageProjection, imageWhere, imageArguments, "");
        // moveToFirst is false on an empty result, so the id stays 0.
        if (imageCursor != null && imageCursor.moveToFirst()) {
            imageId = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
        }
        if (imageCursor != null) {
            imageCursor.close();
        }
        return imageId;
    }

    // fitState 1 crops the source to the destination aspect ratio
    public android.graphics.Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, int fitState) {
        android.graphics.Rect srcRect;
        if (fitState == 1) {
            // For a 4000x3000 source and a 1000x1000 target, srcAspect 1.333 exceeds 1.0, so the
            // crop is 3000 wide starting at x 500, giving (500,0,3500,3000).
            float srcAspect = (float) srcWidth / (float) srcHeight;
            float dstAspect = (float) dstWidth / (float) dstHeight;

            if (srcAspect > dstAspect) {
                int srcRectWidth = (int) (srcHeight * dstAspect);
                int srcRectLeft = (srcWidth - srcRectWidth) / 2;
                srcRect = new android.graphics.Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
            } else {
                // A source narrower than the target keeps its full width and trims top and bottom
                // equally.
                int srcRectHeight = (int) (srcWidth / dstAspect);
                int srcRectTop = (srcHeight - srcRectHeight) / 2;
                srcRect = new android.graphics.Rect(0, srcRectTop, srcWidth, srcRectTop + srcRectHeight);
            }
        } else {
            // Any fitState other than 1 uses the whole source.
            srcRect = new android.graphics.Rect(0, 0, srcWidth, srcHeight);
        }
        return srcRect;
    }

    // fitState 0 fits the whole source inside the destination
    public android.graphics.Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, int fitState) {
        android.graphics.Rect dstRect;
        if (fitState == 0) {
            // For 4000x3000 into 1000x1000 the wider source fills the width, giving
            // (0,0,1000,750); a taller source fills the height instead.
            float srcAspect = (float) srcWidth / (float) srcHeight;
            float dstAspect = (float) dstWidth / (float) dstHeight;

            if (srcAspect > dstAspect) {
                dstRect = new android.graphics.Rect(0, 0, dstWidth, (int) (dstWidth / srcAspect));
            } else {
                dstRect = new android.graphics.Rect(0, 0, (int) (dstHeight * srcAspect), dstHeight);
            }
        } else {
            // Any other fitState fills the whole target, matching the crop made by
            // calculateSrcRect.
            dstRect = new android.graphics.Rect(0, 0, dstWidth, dstHeight);
        }
        return dstRect;
    }

    /**
     * Integer-divides the source side that limits the fit by the matching target side; a result
     * below 1 is read by BitmapFactory as 1, and the decoder rounds other values down to a power
     * of two.
     */
    public int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight, int fitState) {
        int sampleSize;
        if (fitState == 0) {
            float srcAspect = (float) srcWidth / (float) srcHeight;
            float dstAspect = (float) dstWidth / (float) dstHeight;

            // For fitState 0 the side that touches the target edge sets the ratio: 4000x3000 into
            // 1000x1000 gives 4000/1000 = 4.
            if (srcAspect > dstAspect) {
                sampleSize = srcWidth / dstWidth;
            } else {
                sampleSize = srcHeight / dstHeight;
            }
        } else {
            float srcAspect = (float) srcWidth / (float) srcHeight;
            float dstAspect = (float) dstWidth / (float) dstHeight;

            // When cropping, the side that is kept whole sets the ratio: 4000x3000 into 1000x1000
            // gives 3000/1000 = 3.
            if (srcAspect > dstAspect) {
                sampleSize = srcHeight / dstHeight;
            } else {
                sampleSize = srcWidth / dstWidth;
            }
        }
        return sampleSize;
    }

    /**
     * Decodes twice: once for bounds only, then for pixels at a sample size chosen from those
     * bounds, so the full-size image is never held in memory.
     */
    public Bitmap decodeFile(String sourceImageFileName, int printingWidth, int printingHeight,
                             int scaleState) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourceImageFileName, options);

        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight,
                printingWidth, printingHeight, scaleState);
        Bitmap unscaledBitmap = BitmapFactory.decodeFile(sourceImageFileName, options);
        return unscaledBitmap;
    }

    /**
     * Produces a bitmap the size of the destination rectangle by drawing the source rectangle into
     * it with bitmap filtering, so the caller's bitmap is left unchanged.
     */
    public Bitmap createScaledBitmap(Bitmap unscaledBitmap, int printingWidth, int printingHeight,
                                     int scaleState) {
        android.graphics.Rect srcRect = calculateSrcRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(),
                printingWidth, printingHeight, scaleState);
        android.graphics.Rect dstRect = calculateDstRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(),
                printingWidth, printingHeight, scaleState);
        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }

    /**
     * Returns a bitmap scaled for printing, or the plain decode when it is already small enough.
     */
    public Bitmap scaleImage(String sourceImageFileName, int printingWidth, int printingHeight) {
        boolean isScaleRequired = false;
        int bmpWidth, bmpHeight;

        // 1. we check to see if we need to scale the image
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourceImageFileName, bmpFactoryOptions);
        // Landscape or square photos use the print size as given; portrait photos swap it, so the
        // longer side is always checked against printingWidth.
        if (bmpFactoryOptions.outWidth >= bmpFactoryOptions.outHeight) {
            bmpWidth = printingWidth;
            bmpHeight = printingHeight;
            if (bmpFactoryOptions.outWidth > bmpWidth) {
                isScaleRequired = true;
            }
        } else {
            // Example: print 1800x1200 with a 3000x4000 photo gives a 1200x1800 box and, as 4000
            // exceeds 1800, scaling is required.
            bmpWidth = printingHeight;
            bmpHeight = printingWidth;
            if (bmpFactoryOptions.outHeight > bmpHeight) {
                isScaleRequired = true;
            }
        }

        Crashlytics.log("Scaling image. isScaleRequired: " + isScaleRequired + ", file name: " + sourceImageFileName);
        // Mime type logging sits in its own try so a failure there is only reported and never
        // stops the scaling.
        try {
            String url = Uri.fromFile(new File(sourceImageFileName)).toString();
            String mimeType = getMimeType(url);
            Crashlytics.log("File mime type: " + mimeType);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        Bitmap unscaledBitmap, returnedImage;
        if (isScaleRequired) {
            // Continuing the example: sample size 3000/1200 = 2 decodes about 1500x2000, which is
            // then drawn into 1200x1600.
            unscaledBitmap = decodeFile(sourceImageFileName, bmpWidth, bmpHeight, 0);
            returnedImage = createScaledBitmap(unscaledBitmap, bmpWidth, bmpHeight, 0);
            // The scaled copy is a separate bitmap, so the larger decode can be freed at once.
            unscaledBitmap.recycle();
        } else {
            returnedImage = BitmapFactory.decodeFile(sourceImageFileName);
        }

        // The stored copy carries no EXIF, so the bitmap is turned upright here as alignBitmap
        // turns it for display.
        try {
            final float degree = getDegree(new ExifInterface(sourceImageFileName).getAttribute(ExifInterface.TAG_ORIENTATION));
            if (returnedImage != null && degree != 0f) {
                returnedImage = createRotatedBitmap(returnedImage, degree);
            }
        } catch (IOException e) {
            Crashlytics.logException(e);
        }

        Crashlytics.log("Returned image is null: " + (returnedImage == null));
        return returnedImage;
    }

    /**
     * Derives the type from the URL's file extension only; an unknown or missing extension gives
     * null.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        type = mime.getMimeTypeFromExtension(extension);
        return type;
    }

    /**
     * Converts density-independent pixels with the application's display metrics, truncating the
     * fraction; at density 2.0, 10 dp becomes 20 px.
     */
    public static int dpToPx(int dp) {
        Resources r = AbstractMainApplication.getInstance().getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

}

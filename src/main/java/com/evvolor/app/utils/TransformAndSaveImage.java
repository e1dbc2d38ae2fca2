/*
 * Background task that rebuilds a photo's filtered copy. It deletes any old transformed file,
 * then, for a filter id of 0 or more, scales the source through ImageUtils.scaleImage, applies the
 * GPU filter and writes a JPEG into app-private storage, recording its path in the database. A
 * failure resets the filter to -1 and clears the path. Each path that finishes doInBackground
 * posts RefreshTransformedImages, and onPostExecute shows a toast when the error flag was set.
 */
package com.evvolor.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.evvolor.app.beans.Photo;
import com.evvolor.app.caching.AsyncTask;
import com.evvolor.app.db.DatabaseHandler;
import com.evvolor.app.filter.GPUImageFilterTransformation;
import com.evvolor.app.filter.GpuFilterUtil;
import com.evvolor.app.filter.IFImageFilter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class TransformAndSaveImage extends AsyncTask<Void, Void, Void> {

    private final static String TAG = TransformAndSaveImage.class.getSimpleName();
    private final Context context;
    private final ImageUtils imageUtils = new ImageUtils();
    private final Photo photo;
    private final DatabaseHandler databaseHandler;
    private EventBus bus = EventBus.getDefault();
    /**
     * Set on the background thread and read in onPostExecute.
     */
    private boolean error = false;

    /**
     * Event carrying no data; receivers use it only as a signal to reload images.
     */
    public static class RefreshTransformedImages {

    }

    public TransformAndSaveImage(Context context, Photo photo) {
        this.context = context;
        this.photo = photo;
        this.databaseHandler = new DatabaseHandler(context);
    }


    @Override
    protected Void doInBackground(Void... params) {
        Integer filterId = photo.getFilterId();
        String transformedImageFile = photo.getTransformedImageFile();
        if (transformedImageFile != null) {
            FileUtils.deleteQuietly(new File(transformedImageFile));
            // The cache is cleared so the deleted file is not still shown from memory.
            PicassoTools.clearCache(Picasso.with(context));
        }
        // A negative filter id means no filter, so only the stored path is cleared.
        if (filterId >= 0) {
            IFImageFilter filter = GpuFilterUtil.IMAGE_FILTERS.get(filterId);
            Bitmap sourceBitmap = imageUtils.scaleImage(photo.getDeviceFileName(),
                    photo.getPrintingWidth(), photo.getPrintingHeight());
            Bitmap bitmap = GPUImageFilterTransformation.transformWithRetries(filter, sourceBitmap);
            if (bitmap == null) {
                error = true;
                Log.e(TAG, "Error during image transformation. Blank image");
                // A failed filter falls back to no filter, so the photo is not left pointing at a
                // missing file.
                photo.setFilterId(-1);
                photo.setTransformedImageFile(null);
                databaseHandler.updatePhoto(photo);
                bus.post(new RefreshTransformedImages());
                return null;
            }
            // The name is derived from the photo's file name, so each run overwrites the same
            // private file.
            String transformedFileName = "transformed_" + photo.getFileName();
            try {
                FileOutputStream fos = context.openFileOutput(transformedFileName, Context.MODE_PRIVATE);
                // Quality 100 keeps as much detail as JPEG allows for printing; the bitmap is
                // recycled only after compress has written it.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                bitmap.recycle();
                fos.close();
                photo.setTransformedImageFile(new File(context.getFilesDir(), transformedFileName).getAbsolutePath());
                databaseHandler.updatePhoto(photo);
            } catch (FileNotFoundException e) {
                error = true;
                Log.e(TAG, "Error during image transformation" + e.getMessage());
                context.deleteFile(transformedFileName);
                photo.setFilterId(-1);
                photo.setTransformedImageFile(null);
                databaseHandler.updatePhoto(photo);
            } catch (IOException e) {
                error = true;
                Log.e(TAG, "Error during image transformation" + e.getMessage());
                context.deleteFile(transformedFileName);
                photo.setFilterId(-1);
                photo.setTransformedImageFile(null);
                databaseHandler.updatePhoto(photo);
            }
            // Cleared again so views reload the new file instead of a cached earlier version.
            PicassoTools.clearCache(Picasso.with(context));
        } else {
            photo.setTransformedImageFile(null);
            databaseHandler.updatePhoto(photo);
        }
        bus.post(new RefreshTransformedImages());
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (error) {
            Toast.makeText(context, "Error during image save", Toast.LENGTH_LONG).show();
        }
    }

}

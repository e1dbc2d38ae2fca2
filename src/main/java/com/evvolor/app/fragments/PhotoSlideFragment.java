/*
 * Shows one photo of an order as a slider page and lets the user set its print size and quantity,
 * crop it to the paper's ratio, rotate it, delete it, or open the Aviary editor. onCreateView
 * inflates a data-bound layout that reads the cropping, cropCancelable, state and isEurope
 * observables, and binds the views. After that, onActivityCreated takes the Photo at the
 * "position" argument from the activity's database list and fills in the labels, which also loads
 * the image. Edits write either the Photo's database row or its transformed file, then call
 * refreshImage and the activity's refreshThumbnails. File work runs in Bolts background tasks, and
 * view changes go back to the UI thread.
 */
package com.evvolor.app.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aviary.android.feather.sdk.AviaryIntent;
import com.aviary.android.feather.sdk.internal.filters.ToolLoaderFactory;
import com.aviary.android.feather.sdk.internal.headless.utils.MegaPixels;
import com.crashlytics.android.Crashlytics;
import com.isseiaoki.simplecropview.CropImageView;
import com.evvolor.app.R;
import com.evvolor.app.activities.ListPhotosActivity;
import com.evvolor.app.beans.Photo;
import com.evvolor.app.databinding.FilterImageSlideFragmentBinding;
import com.evvolor.app.utils.AbstractMainApplication;
import com.evvolor.app.utils.EasyTracker;
import com.evvolor.app.utils.ImageTransformationRectUtil;
import com.evvolor.app.utils.Rect;
import com.evvolor.app.utils.State;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;

public class PhotoSlideFragment extends Fragment {
    private static final String TAG = PhotoSlideFragment.class.getSimpleName();

    @Bind(R.id.image) ImageView imageView;
    @Bind(R.id.cropImageView) CropImageView cropImageView;
    @Bind(R.id.progressBar) View progressBar;
    @Bind(R.id.quantity) TextView quantity;
    @Bind(R.id.photoSize) TextView photoSize;
    @Bind(R.id.rotate) View rotate;
    @Bind(R.id.photoQuantityList) LinearLayout photoQuantityList;
    private View rootView;
    private EasyTracker tracker = EasyTracker.getInstance();
    /**
     * True while the CropImageView is in use; rotate reads it to decide between turning the crop
     * frame and turning the image.
     */
    private ObservableBoolean cropping = new ObservableBoolean(false);
    /**
     * Set only on entering crop mode, and true when the image already fits the paper, so the
     * layout can offer leaving crop mode without cropping.
     */
    private ObservableBoolean cropCancelable = new ObservableBoolean(false);
    private ObservableBoolean isEurope = new ObservableBoolean(AbstractMainApplication.isEurope());
    /**
     * Chooses the panel the layout shows: the size and quantity handlers set a choice state, and
     * picking a value returns to BASIC.
     */
    private ObservableField<State> state = new ObservableField<>(State.BASIC);
    /**
     * Shared by plain image loads; it hides the progress bar on failure as well as on success, so
     * the spinner never stays up.
     */
    private Callback callback = new Callback() {
        @Override
        public void onSuccess() {
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onError() {
            progressBar.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * CROP_REVERSE_ORIENTATION lives in the arguments bundle as mutable state: rotate flips it and
     * crop resets it. Fragment arguments are kept when the fragment is recreated, so the flag
     * survives that.
     */
    public static PhotoSlideFragment newInstance(int position) {
        PhotoSlideFragment photoSlideFragment = new PhotoSlideFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putBoolean("CROP_REVERSE_ORIENTATION", false);
        photoSlideFragment.setArguments(args);
        return photoSlideFragment;
    }

    private ListPhotosActivity activity;
    private Integer position;
    private Photo photo;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (ListPhotosActivity) getActivity();
        // Index of this page's Photo within the list that getAllPhotos returns at this moment.
        position = getArguments().getInt("position");
        List<Photo> allPhotos = activity.getDbHandler().getAllPhotos();
        photo = allPhotos.get(position);
        // onCreateView has already run, so the views this call writes to are bound. photo is set
        // just above, which refreshImage inside it also needs.
        updatePhotoSizeAndQuantity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FilterImageSlideFragmentBinding binding = DataBindingUtil.inflate(inflater, R.layout.filter_image_slide_fragment, container, false);
        rootView = binding.getRoot();
        
        binding.setCropping(cropping);
        binding.setCropCancelable(cropCancelable);
        binding.setState(state);
        binding.setIsEurope(isEurope);

        // Runs after the data-binding inflate so that ButterKnife and the binding both work on the
        // same rootView.
        ButterKnife.bind(this, rootView);

        // Builds 50 entries labelled 1 to 50; for example, tapping "3" (i = 2) stores quantity 3.
        // updatePhotoSizeAndQuantity highlights child quantity - 1, so quantities are kept in that
        // range.
        for(int i = 0; i < 50; i++) {
            TextView textView = (TextView) inflater.inflate(R.layout.photo_quantity_view, null);
            textView.setText("" + (i + 1));
            final int finalI = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photo.setQuantity(finalI + 1);
                    activity.getDbHandler().updatePhoto(photo);
                    updatePhotoSizeAndQuantity();
                    // Closes the quantity panel once a value is chosen and saved.
                    state.set(State.BASIC);
                }
            });
            photoQuantityList.addView(textView);
        }

        return rootView;
    }

    @OnClick(R.id.aviary_editor)
    public void editWithAviary() {
        tracker.sendEvent("ui_action", "photo_editor_action", "edit with aviary");
        Uri uri = photo.getUriRespectTransformation();
        // The editor writes a 5-megapixel JPEG at quality 90 into the Photo's transformed file.
        // CROP is removed from its tools so that cropping happens only here, where the paper ratio
        // is applied.
        Intent intent = new AviaryIntent.Builder(getActivity())
                .setData(uri)
                .withOutput(photo.getTransformedFile())
                .withOutputFormat(Bitmap.CompressFormat.JPEG)
                .withOutputSize(MegaPixels.Mp5)
                .withOutputQuality(90)
                .withToolList(ArrayUtils.removeElements(ToolLoaderFactory.Tools.values(), ToolLoaderFactory.Tools.CROP))
                .build();
        // Request code 13 is matched in onActivityResult.
        startActivityForResult(intent, 13);
    }

    @OnClick(R.id.crop)
    public void manualCrop() {
        tracker.sendEvent("ui_action", "photo_editor_action", "manual crop clicked");
        // Passing true opens crop mode even when the image already matches the paper size.
        refreshImage(true);
    }

    @OnClick(R.id.cancelCrop)
    public void cancelCrop() {
        tracker.sendEvent("ui_action", "photo_editor_action", "crop cancel");
        // With false, refreshImage leaves crop mode only if the image fits the paper; otherwise
        // the crop view is loaded again.
        refreshImage(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 13) {
            // Picasso caches by URI, and the edited image lands in the same transformed file, so
            // the cache is cleared to stop the old bitmap being shown.
            PicassoTools.clearCache(Picasso.with(activity));
            refreshImage(false);
            activity.refreshThumbnails();
        }
    }

    /**
     * Picks the view: with forceCrop false and an image that fits the paper, the plain ImageView;
     * otherwise the CropImageView, with the crop ratio set once the bitmap arrives.
     */
    public void refreshImage(boolean forceCrop) {
        progressBar.setVisibility(View.VISIBLE);
        Uri imageUri = photo.getUriRespectTransformation();
        if(!forceCrop && photo.paperSizeMatchImageFileSize()) {
            // Undoes the rotation and scale that rotateImageWithAnimation leaves on the view,
            // since the reloaded file already carries the new orientation.
            imageView.setRotation(0);
            imageView.setScaleX(1);
            imageView.setScaleY(1);
            Picasso.with(activity).load(imageUri).fit().centerInside().into(imageView, callback);
            cropping.set(false);
        } else {
            cropCancelable.set(photo.paperSizeMatchImageFileSize());
            // Clears and hides the crop view so the previous image and frame stay out of sight
            // until the new bitmap loads. onSuccess needs that bitmap to pick the ratio.
            cropImageView.setImageBitmap(null);
            cropImageView.setVisibility(View.INVISIBLE);
            Picasso.with(activity).load(imageUri).fit().centerInside().into(cropImageView, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.INVISIBLE);
                    updateCropRectangleAccordingToImage();
                    cropImageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
            // Set before loading finishes, which is why rotate checks for a null bitmap before it
            // recomputes the frame.
            cropping.set(true);
        }
    }

    /**
     * Needs a loaded bitmap. The ratio follows the image's shape, and the reverse flag flips it.
     * For 5x7 paper on a 1200x800 image, it is 7:5, or 5:7 after one rotate tap.
     */
    private void updateCropRectangleAccordingToImage() {
        boolean cropReversed = getArguments().getBoolean("CROP_REVERSE_ORIENTATION");
        int width = cropImageView.getImageBitmap().getWidth();
        int height = cropImageView.getImageBitmap().getHeight();
        // A square image counts as portrait; with 4x6 paper and the flag unset, a 1000x1000 bitmap
        // gets 4:6.
        boolean landScape = width > height;
        int paperSize = photo.getPaperSize();
        switch(paperSize) {
            case Photo.DIM4X6:
                // XOR flips the orientation when the reverse flag is set. On an 800x1200 image
                // with 8x10 paper, false ^ true gives 10:8.
                if(landScape ^ cropReversed) {
                    cropImageView.setCustomRatio(6, 4);
                } else {
                    cropImageView.setCustomRatio(4, 6);
                }
                break;
            case Photo.DIM5X7:
                if(landScape ^ cropReversed) {
                    cropImageView.setCustomRatio(7, 5);
                } else {
                    cropImageView.setCustomRatio(5, 7);
                }
                break;
            case Photo.DIM8X10:
                if(landScape ^ cropReversed) {
                    cropImageView.setCustomRatio(10, 8);
                } else {
                    cropImageView.setCustomRatio(8, 10);
                }
                break;
            // Square papers always get 1:1, so the reverse flag has no effect on them.
            case Photo.DIM4x4:
            case Photo.DIM5x5:
            case Photo.DIM8x8:
                cropImageView.setCustomRatio(1, 1);
                break;
            // Any other paper code falls back to 3:2 or 2:3.
            default:
                if(landScape ^ cropReversed) {
                    cropImageView.setCustomRatio(3, 2);
                } else {
                    cropImageView.setCustomRatio(2, 3);
                }
                break;
        }
    }

    @OnClick(R.id.delete)
    public void delete() {
        activity.deletePhoto(position);
    }

    @OnClick(R.id.quantity)
    public void photoQuantity() {
        tracker.sendEvent("ui_action", "photo_editor_action", "quantity change clicked");
        // Only switches the panel; the chosen value is handled by the listeners built in
        // onCreateView.
        state.set(State.QUANTITY_CHOICE);
    }

    @OnClick(R.id.cropButton)
    public void crop() {
        tracker.sendEvent("ui_action", "photo_editor_action", "crop clicked");
        // Maps the crop frame from displayed-bitmap pixels to file pixels: first into the stored
        // pixel layout for the EXIF orientation, then scaled up to full size.
        final Bitmap bitmap = cropImageView.getImageBitmap();
        Photo.ImageDimensions imageDimensions = Photo.getImageDimensions(photo.getUriRespectTransformation().getPath());
        Integer orientation = imageDimensions.orientation;
        // EXIF orientations 5-8 swap width and height of the stored image
        boolean swap = Arrays.asList(ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_ROTATE_270,
                ExifInterface.ORIENTATION_TRANSPOSE, ExifInterface.ORIENTATION_TRANSVERSE).contains(orientation);
        // The conditional is float in both branches, so the division never truncates. With
        // orientation 6, a width of 4000 and a 750x1000 bitmap, swap is true and scale = 4000 /
        // 1000 = 4.
        float scale = imageDimensions.width / (swap ? (float) bitmap.getHeight() : bitmap.getWidth());
        RectF actualCropRect = cropImageView.getActualCropRect();
        Rect photoReal = new Rect(actualCropRect);
        // The transform uses the bitmap's own size, so it has to run before scaling.
        Rect photoRealTransformed = ImageTransformationRectUtil.transform(bitmap.getWidth(), bitmap.getHeight(), photoReal, orientation);
        Rect photoRealTransformedAndScaled = photoRealTransformed.scale(scale);
        // The int casts truncate each edge toward zero.
        android.graphics.Rect rect = new android.graphics.Rect((int)photoRealTransformedAndScaled.left, (int)photoRealTransformedAndScaled.top, (int)photoRealTransformedAndScaled.right, (int)photoRealTransformedAndScaled.bottom);
        try {
            // Decodes only the cropped region of the file, so the full-resolution image is never
            // held in memory at once. The decoder is released before the background save writes to
            // the transformed file.
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(photo.getUriRespectTransformation().getPath(), false);
            final Bitmap cropped = decoder.decodeRegion(rect, null);
            decoder.recycle();
            // The continuation recycles the cropped bitmap once saving is over, whether or not it
            // failed.
            saveBitmap(cropped, orientation).continueWith(new Continuation<Object, Object>() {
                @Override
                public Object then(Task<Object> task) throws Exception {
                    cropped.recycle();
                    if(task.isFaulted()) {
                        Crashlytics.logException(task.getError());
                        Log.e(TAG, task.getError().getMessage());
                    }
                    return null;
                }
            });
            // Crop mode and the reverse flag are reset at once, before the save finishes;
            // saveBitmap then reloads the view when it is done.
            cropping.set(false);
            getArguments().putBoolean("CROP_REVERSE_ORIENTATION", false);
        } catch (IOException e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to the transformed file and clears Picasso's cache.
     * It then writes the orientation tag back so the file keeps its orientation, because the
     * cropped region is in the stored pixel layout. A null orientation or one above 8 leaves the
     * tag unwritten.
     */
    public Task<Object> saveBitmap(final Bitmap bitmap, final Integer orientation) {
        return Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                FileOutputStream fileOutputStream = new FileOutputStream(photo.getTransformedFile());
                Log.d(TAG, String.format("Saving bitmap [%s,%s] fo file: %s", bitmap.getWidth(), bitmap.getHeight(), photo.getTransformedFile().getAbsolutePath()));
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                } finally {
                    fileOutputStream.close();
                }
                PicassoTools.clearCache(Picasso.with(activity));
                if (orientation != null && orientation <= 8) {
                    ExifInterface exif = new ExifInterface(photo.getTransformedFile().getAbsolutePath());
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
                    exif.saveAttributes();
                }
                // The task runs off the UI thread, so the reload and thumbnail refresh are posted
                // back to it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.refreshThumbnails();
                        refreshImage(false);
                    }
                });
                return null;
            }
        });
    }

    // EXIF orientation after a further 90° clockwise turn, indexed by the current orientation
    private static int[] NEXT_ORIENTATION = { 6, 6, 7, 8, 5, 2, 3 ,4, 1 };

    @OnClick(R.id.rotate)
    public void rotate() {
        tracker.sendEvent("ui_action", "photo_editor_action", "rotate clicked");
        // While cropping, rotate only swaps the crop frame between portrait and landscape; the
        // image is not turned. A bitmap still loading takes the swapped frame when it arrives.
        if(cropping.get()) {
            boolean currentReverseOrientation = getArguments().getBoolean("CROP_REVERSE_ORIENTATION");
            getArguments().putBoolean("CROP_REVERSE_ORIENTATION", !currentReverseOrientation);
            if (cropImageView.getImageBitmap() != null) {
                updateCropRectangleAccordingToImage();
            }
        } else {
            // Outside crop mode the image itself turns, and the new orientation is saved to the
            // file.
            rotateImageWithAnimation();
        }
    }

    /**
     * Turns the ImageView by 90° and scales it so the turned image still fits, while a background
     * task updates the file's EXIF tag. When the animation ends, the view reloads. If no drawable
     * has loaded yet, nothing happens.
     */
    private void rotateImageWithAnimation() {
        // A one-element array lets onAnimationStart store the task and onAnimationEnd read it,
        // since an anonymous class can only use final locals.
        final Task[] rotateBitmapTask = new Task[1];
        int availableWidth = imageView.getWidth();
        int availableHeight = imageView.getHeight();
        final Drawable imageDrawable = imageView.getDrawable();
        if(imageDrawable != null) {
            int imageWidth = imageDrawable.getIntrinsicWidth();
            int imageHeight = imageDrawable.getIntrinsicHeight();
            float scale;
            // If the drawable fills the view's width, the turned image's width is limited by that
            // width. For a 1000x667 drawable in a 1000-wide view, scale = 1000 / 667 ≈ 1.5.
            if (availableWidth == imageWidth) {
                scale = (float) imageWidth / (float) imageHeight;
            } else {
                scale = (float) imageHeight / (float) imageWidth;
            }
            imageView.animate().rotationBy(90).scaleX(scale).scaleY(scale).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Disabled until the reload, so a second tap can't start another EXIF rewrite
                    // over this one.
                    rotate.setEnabled(false);
                    rotateBitmapTask[0] = Task.callInBackground(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            // The first rotation copies the device file, so rotating only ever
                            // edits the transformed copy.
                            if(!photo.getTransformedFile().exists()) {
                                FileUtils.copyFile(new File(photo.getDeviceFileName()), photo.getTransformedFile());
                            }
                            ExifInterface exif = new ExifInterface(photo.getTransformedFile().getAbsolutePath());
                            int nextOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(NEXT_ORIENTATION[nextOrientation]));
                            exif.saveAttributes();
                            PicassoTools.clearCache(Picasso.with(activity));
                            return null;
                        }
                    });
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Waits for the EXIF task, then runs on the UI thread. The rotate button is
                    // re-enabled and the view reloaded even if the task failed.
                    rotateBitmapTask[0].continueWith(new Continuation<Object, Object>() {
                        @Override
                        public Object then(Task<Object> task) throws Exception {
                            if(task.isFaulted()) {
                                Crashlytics.logException(task.getError());
                                Log.e(TAG, "Rotation failed: " + task.getError());
                            }
                            rotate.setEnabled(true);
                            activity.refreshThumbnails();
                            refreshImage(false);
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // Re-enables the button without waiting for the background task, which keeps
                    // running.
                    rotate.setEnabled(true);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        }
    }

    @OnClick(R.id.photoSize)
    public void photoSize() {
        tracker.sendEvent("ui_action", "photo_editor_action", "photo size clicked");
        state.set(State.SIZE_CHOICE);
    }

    @OnClick({R.id.photoSize4x6, R.id.photoSize4x4, R.id.photoSize5x7, R.id.photoSize5x5, R.id.photoSize8x10, R.id.photoSize8x8})
    public void sizeChoice(View view) {
        tracker.sendEvent("ui_action", "photo_editor_action", "sieze choice clicked");
        state.set(State.BASIC);
        // The index of the tapped view picks the paper code at the same position; for example, the
        // 5x5 button is index 3, which gives DIM5x5.
        final List<Integer> sizes = Arrays.asList(R.id.photoSize4x6, R.id.photoSize4x4, R.id.photoSize5x7, R.id.photoSize5x5, R.id.photoSize8x10, R.id.photoSize8x8);
        final int index = sizes.indexOf(view.getId());
        // paper size codes matching the order of the views above
        final int[] paperSizes = { Photo.DIM4X6, Photo.DIM4x4, Photo.DIM5X7, Photo.DIM5x5, Photo.DIM8X10, Photo.DIM8x8 };
        int paperSize = paperSizes[index];
        photo.setPaperSize(paperSize);
        activity.getDbHandler().updatePhoto(photo);
        updatePhotoSizeAndQuantity();
        // If the new paper size doesn't fit the image file, this opens crop mode.
        refreshImage(false);
        activity.refreshThumbnails();
    }

    private void updatePhotoSizeAndQuantity() {
        quantity.setText("" + photo.getQuantity());
        String[] photoSizes = activity.getResources().getStringArray(R.array.photoSizes);
        // Code 1 takes the first label, and any code beyond the array's length takes the last.
        photoSize.setText(photoSizes[Math.min(photo.getPaperSize() - 1, photoSizes.length - 1)]);

        // Resets every entry before highlighting one, so only the current quantity stands out.
        for(int i = 0; i < photoQuantityList.getChildCount(); i++) {
            TextView textView = (TextView) photoQuantityList.getChildAt(i);
            textView.setBackgroundResource(android.R.color.transparent);
            textView.setTextColor(activity.getResources().getColor(R.color.db_brand_blue));
        }
        // Child quantity - 1 holds the matching label; quantity 3 picks the entry reading "3".
        TextView textView = (TextView) photoQuantityList.getChildAt(photo.getQuantity() - 1);
        textView.setBackgroundResource(R.drawable.circle);
        textView.setTextColor(Color.WHITE);
        // Every size or quantity update also reloads the image, and the call from
        // onActivityCreated gives the page its first load.
        refreshImage(false);
    }
}

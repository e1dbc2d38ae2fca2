/*
 * Shows one image from the Uri in its arguments through Picasso, scaled to fit the ImageView and
 * optionally run through a GPU filter picked by index into GpuFilterUtil.IMAGE_FILTERS. The
 * arguments bundle is the state: applyFilter rewrites the index and refreshImage reads it back, so
 * a change made before the view exists is picked up by onCreateView's own refresh. prefetch loads
 * the same image at low priority with another filter and no target, so that a later load with that
 * filter and size may come from Picasso's cache.
 */
package com.evvolor.app.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.evvolor.app.R;
import com.evvolor.app.filter.GPUImageFilterTransformation;
import com.evvolor.app.filter.GpuFilterUtil;
import com.evvolor.app.filter.IFImageFilter;
import com.evvolor.app.utils.AbstractMainApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class FilterImageSlideFragment extends Fragment {

    private ViewGroup rootView;
    private ImageView imageView;
    private View progressBar;

    /**
     * Hides the spinner that refreshImage shows, whether the load succeeds or fails.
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
     * The index is stored as an int; a negative index means no filter.
     */
    public static FilterImageSlideFragment newInstance(Uri selectedImageUri, Integer filterIndex, String photoFilename) {
        FilterImageSlideFragment fragment = new FilterImageSlideFragment();
        Bundle args = new Bundle();
        args.putParcelable("imageUri", selectedImageUri);
        args.putInt("filterIndex", filterIndex);
        args.putString("photoFilename", photoFilename);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.filter_image_slide_fragment, container, false);
        imageView = (ImageView) rootView.findViewById(R.id.image);
        progressBar = rootView.findViewById(R.id.progressBar);
        ButterKnife.bind(this, rootView);
        refreshImage();
        return rootView;
    }

    public void applyFilter(int filterIndex) {
        getArguments().putInt("filterIndex", filterIndex);
        // Before onCreateView the view is null, so only the arguments change then.
        if (imageView != null) {
            refreshImage();
        }
    }

    public void refreshImage() {
        // Posted to the root view so it runs after the current UI pass, when the ImageView has
        // usually been measured; its width and height set the decode size.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                IFImageFilter filter = null;
                Transformation transformation = null;
                Uri selectedImageUri = getArguments().getParcelable("imageUri");
                Integer filterIndex = getArguments().getInt("filterIndex");
                int imageviewWidth = imageView.getWidth();
                int imageviewHeight = imageView.getHeight();
                progressBar.setVisibility(View.VISIBLE);
                // A negative index skips the filter and takes the plain branch below.
                if (filterIndex >= 0) {
                    filter = GpuFilterUtil.IMAGE_FILTERS.get(filterIndex);
                }
                if (filter != null) {
                    transformation = new GPUImageFilterTransformation(AbstractMainApplication.getInstance(), filter);
                }
                if (transformation != null){
                    // The current drawable is the placeholder, so the previous image stays on
                    // screen until the filtered one arrives.
                    Picasso.with(AbstractMainApplication.getInstance())
                            .load(selectedImageUri)
                            .resize(imageviewWidth, imageviewHeight)
                            .centerInside()
                            .transform(transformation)
                            .priority(Picasso.Priority.HIGH)
                            .placeholder(imageView.getDrawable())
                            .into(imageView, callback);
                }else{
                    Picasso.with(AbstractMainApplication.getInstance())
                            .load(selectedImageUri)
                            .resize(imageviewWidth, imageviewHeight)
                            .centerInside()
                            .priority(Picasso.Priority.HIGH)
                            .placeholder(imageView.getDrawable())
                            .into(imageView, callback);
                }
            }
        });
    }

    /**
     * Needs a created view, since the work is posted to rootView and reads the ImageView size.
     */
    public void prefetch(IFImageFilter filter) {
        rootView.post(new Runnable() {
            @Override
            public void run() {
                Uri selectedImageUri = getArguments().getParcelable("imageUri");
                Transformation transformation = null;
                if (filter != null) {
                    transformation = new GPUImageFilterTransformation(AbstractMainApplication.getInstance(), filter);
                }

                // Same size and centerInside as refreshImage, so the prefetched result matches
                // what a later display request asks for.
                int imageviewWidth = imageView.getWidth();
                int imageviewHeight = imageView.getHeight();

                if (transformation != null){
                    // fetch() loads into Picasso's cache without a target and at low priority, so
                    // it yields to visible loads.
                    Picasso.with(AbstractMainApplication.getInstance())
                            .load(selectedImageUri)
                            .resize(imageviewWidth, imageviewHeight)
                            .centerInside()
                            .transform(transformation)
                            .priority(Picasso.Priority.LOW)
                            .fetch();
                }else{
                    Picasso.with(AbstractMainApplication.getInstance())
                            .load(selectedImageUri)
                            .resize(imageviewWidth, imageviewHeight)
                            .centerInside()
                            .priority(Picasso.Priority.LOW)
                            .fetch();
                }
            }
        });
    }
}

/*
 * Shows every photo from the database in a swipeable pager, a strip of thumbnails that mirrors the
 * pager, and a horizontal list of "NONE" plus each filter previewed on the current photo. The
 * field selected is the shared index into allPhotos, the pager pages and the strip children. Page
 * swipes and thumbnail taps update it, and regenerateFilters then rebuilds the previews for the
 * new photo. Picking a filter stores its index on the Photo, persists it, starts
 * TransformAndSaveImage, passes the index to the visible page fragment and reloads that photo's
 * strip thumbnail. A filter list position is always the filter index plus one.
 */
package com.evvolor.app.activities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvolor.app.R;
import com.evvolor.app.beans.Photo;
import com.evvolor.app.db.DatabaseHandler;
import com.evvolor.app.filter.GPUImageFilterTransformation;
import com.evvolor.app.filter.GpuFilterUtil;
import com.evvolor.app.filter.IFImageFilter;
import com.evvolor.app.fragments.FilterImageSlideFragment;
import com.evvolor.app.utils.AbstractMainApplication;
import com.evvolor.app.utils.EasyTracker;
import com.evvolor.app.utils.ImageUtils;
import com.evvolor.app.utils.TransformAndSaveImage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class PhotoEditorActivity extends BaseActivity {

	private EasyTracker tracker;
	
	private ScreenSlidePagerAdapter pagerAdapter;

	private ViewPager pager;

	private RecyclerView mRecyclerView;

	private List<Photo> allPhotos;

	private HorizontalScrollView photosScrollView;

	private LinearLayout photoList;

	/**
	 * Read from the "selection" extra and must be a valid allPhotos index, since onCreate indexes
	 * allPhotos with it directly.
	 */
	private int selected;

	private Resources resources;

	private DatabaseHandler dbHandler;

	/**
	 * Thumbnail size in pixels. Strip thumbnails use it as their height and filter previews use it
	 * as their width.
	 */
	private int dimension;

	private LinearLayoutManager linearLayoutManager;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.filter_fragment);
        
        tracker = EasyTracker.getInstance();
        
        selected = getIntent().getIntExtra("selection", 0);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        photoList = (LinearLayout)findViewById(R.id.photoList);
        photosScrollView = (HorizontalScrollView)findViewById(R.id.photosScrollView);
        photosScrollView.setSmoothScrollingEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Binding happens in a later layout pass, after allPhotos and pagerAdapter have been
        // assigned below.
        mRecyclerView.setAdapter(new BasicListAdapter());

        dbHandler = new DatabaseHandler(this);
        allPhotos = dbHandler.getAllPhotos();

		pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// nothing
			}

			@Override
			public void onPageSelected(int position) {
				tracker.sendEvent("ui_action", "photo_editor_action", "main image swipe");
				
				// Must be updated before regenerateFilters, which reads selected for highlighting,
				// previews and the filter row.
				selected = position;
				
				regenerateFilters();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// nothing
			}
		});

        resources = getResources();

        dimension = (int) resources.getDimension(R.dimen.photos_list_thumbnail_size);

        // A one-element array lets the anonymous callbacks share a mutable counter. Only successes
        // are counted, so with 3 photos the third success centres the strip, and any failed load
        // means it is never centred from here.
        final int[] alreadyLoaded = new int[]{ 0 };
        for (int i = 0; i < allPhotos.size(); i++) {
        	// Strip children are added in the same order as allPhotos, so child i is photo i;
        	// colorAndCenterSelected and updateMainImage rely on this.
        	final Uri uri = getUri(i);
        	ImageView imageView = new ImageView(this);
        	imageView.setPadding(ImageUtils.dpToPx(4), ImageUtils.dpToPx(4), ImageUtils.dpToPx(4), ImageUtils.dpToPx(4));
			photoList.addView(imageView);
        	
        	com.squareup.picasso.Callback callback = new com.squareup.picasso.Callback() {
						@Override
						public void onSuccess() {
							if (++alreadyLoaded[0] == allPhotos.size()) {
								colorAndCenterSelected();
							}
						}
				
						@Override
						public void onError() {
							// nothing
						}
            };
			Integer filterId = allPhotos.get(i).getFilterId();
			// A negative filter id loads the plain photo with no transformation.
			if (filterId >= 0) {
				IFImageFilter filter = GpuFilterUtil.IMAGE_FILTERS.get(filterId);
				Transformation transformation = new GPUImageFilterTransformation(PhotoEditorActivity.this, filter);
				// A width of 0 lets Picasso keep the aspect ratio while fixing the height to
				// dimension.
				Picasso.with(this)
						.load(uri)
						.resize(0, dimension)
						.transform(transformation)
						.into(imageView, callback);
			} else {
				Picasso.with(this)
						.load(uri)
						.resize(0, dimension)
						.into(imageView, callback);
			}

			final int finalI = i;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selected = finalI;
					// When the page actually changes, this fires onPageSelected, which regenerates
					// the filter list.
					pager.setCurrentItem(selected);
					
					tracker.sendEvent("ui_action", "photo_editor_action", "top thumbnail selection");
				}
			});

        }

		// Scrolls the filter list to the starting photo's filter and marks it.
		Integer filterId = allPhotos.get(selected).getFilterId();
		updateFilterSelection(filterId);
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs on every focus change, not just the first, and re-applies selected to the pager.
		pager.setCurrentItem(selected);
	}

	public void regenerateFilters() {
    	this.colorAndCenterSelected();
		// A fresh adapter starts with an empty preview cache, so previews of the previous photo
		// are not reused.
		this.mRecyclerView.setAdapter(new BasicListAdapter());

		Integer filterId = this.allPhotos.get(this.selected).getFilterId();
		this.updateFilterSelection(filterId);
    }
    
    public void colorAndCenterSelected() {
    	for (int i = 0; i < this.photoList.getChildCount(); i++) {
			final View photo = this.photoList.getChildAt(i);
			photo.setBackgroundColor(this.resources.getColor(i == this.selected ? R.color.db_brand_blue : android.R.color.transparent));
			
			if (i == selected) {

				// Posted so the children have been measured before their widths are read.
				this.photosScrollView.post(new Runnable() {
					@Override
					public void run() {
						// Sums the widths of the children before the selected one, then centres
						// it. For example, with 100px children, selected index 3 and a 400px view,
						// the target is 300 - 200 + 50 = 150. smoothScrollTo keeps the result
						// within the scroll range.
						int scrollTo = 0;
						for (int i = 0; i < photoList.getChildCount(); i++) {
							View child = photoList.getChildAt(i);
							if (child == photo) {
								scrollTo = scrollTo - (photosScrollView.getWidth() / 2) + (child.getWidth() / 2);
								photosScrollView.smoothScrollTo(scrollTo, 0);
								break;
							}
							scrollTo += child.getWidth();
						}
					}
				});
			}
			
		}
    }

	/**
	 * The parameter shadows the field, so callers must pass the photo index explicitly.
	 */
	public Uri getUri(int selected) {
		String deviceFileName = this.allPhotos.get(selected).getDeviceFileName();
		return Uri.fromFile(new File(deviceFileName));
	}
    public class BasicListAdapter extends RecyclerView.Adapter<BasicListAdapter.ViewHolder> {

        // Cache the generated filter thumbnails in the drawable list
        Drawable[] cache;

        public BasicListAdapter() {
            this.cache = new Drawable[GpuFilterUtil.IMAGE_FILTERS.size() + 1];
        }

        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {

            final View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.filter_item, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            final Context context = viewHolder.filterNameView.getContext();

			// position 0 is the 'NONE' option, the filters follow it
			final IFImageFilter filter = position - 1 >= 0 ? GpuFilterUtil.IMAGE_FILTERS.get(position - 1) : null;
			
			// The page fragment currently shown receives each bound filter so it can prefetch it.
			FilterImageSlideFragment fragment = (FilterImageSlideFragment)pagerAdapter.getRegisteredFragment(pager.getCurrentItem());
			fragment.prefetch(filter);
			
			viewHolder.filterNameView.setText(filter != null ? filter.getName() : "NONE");
			
			final Transformation transformation = filter != null ? new GPUImageFilterTransformation(context, filter) : null;
			
            // Reuses a finished preview instead of running the GPU transformation again.
            if (cache[position] != null) {
                viewHolder.transformationThumbnailView.setImageDrawable(cache[position]);
            } else {
            	com.squareup.picasso.Callback callback = new com.squareup.picasso.Callback() {
					@Override
					public void onSuccess() {
						// Keeps whatever drawable Picasso put into the view, so a rebind can reuse
						// it.
						cache[position] = viewHolder.transformationThumbnailView.getDrawable();
					}

					@Override
					public void onError() {
						cache[position] = null;
					}
				};
            	if (transformation != null) {
	            	// Previews are always rendered from the currently selected photo with a fixed
	            	// width.
	            	Picasso
	            		.with(context)
	            		.load(getUri(selected))
	            		.resize(dimension, 0)
	            		.transform(transformation)
	            		.priority(Picasso.Priority.NORMAL)
	            		.into(viewHolder.transformationThumbnailView, callback);
            	} else {
            		Picasso
            			.with(context)
            			.load(getUri(selected))
            			.resize(dimension, 0)
	            		.priority(Picasso.Priority.NORMAL)
            			.into(viewHolder.transformationThumbnailView, callback);
            	}
            }

			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    updateMainImage(filter);
					
					String filterName = filter != null ? filter.getName() : "NONE";
					tracker.sendEvent("ui_action", "photo_editor_action", "filter applied: " + filterName);
                }
            });

			// Set the 'selected' indicator on each filter
			viewHolder.filterSelectionView.setVisibility(allPhotos.get(selected).getFilterId() == position - 1 ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            // Plus one for the leading NONE entry.
            return GpuFilterUtil.IMAGE_FILTERS.size() + 1;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public final TextView filterNameView;
            public final ImageView transformationThumbnailView;
            public final View filterSelectionView;

            public ViewHolder(final View view) {
                super(view);
                filterNameView = (TextView) view.findViewById(R.id.filterName);
                transformationThumbnailView = (ImageView) view
                        .findViewById(R.id.transformationThumbnail);
                filterSelectionView = view.findViewById(R.id.filter_selection);
            }
        }

    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

    	/**
    	 * Maps page positions to live fragments. It is filled in instantiateItem and cleared in
    	 * destroyItem, so lookups return null for pages not currently instantiated.
    	 */
    	SparseArray<Fragment> registeredFragments = new SparseArray<>();
    	
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Photo photo = allPhotos.get(position);
            Integer filterId = photo.getFilterId();
			// Each page gets a new fragment built from the photo's file URI, stored filter id and
			// file name.
			return FilterImageSlideFragment.newInstance(getUri(position), filterId, photo.getFileName());
        }

        @Override
        public int getCount() {
            return allPhotos.size();
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	 Fragment fragment = (Fragment) super.instantiateItem(container, position);
        	    registeredFragments.put(position, fragment);
        	    return fragment;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }
        
        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }
    }

	public void updateMainImage(GPUImageFilter filter) {
		FilterImageSlideFragment fragment = (FilterImageSlideFragment)pagerAdapter.getRegisteredFragment(pager.getCurrentItem());
		
		// The filter's position in the filter list, which is also the id saved on the Photo.
		int filterIndex = GpuFilterUtil.IMAGE_FILTERS.indexOf(filter);

		Photo photo = allPhotos.get(selected);
		RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
		// The row of the old filter (old id plus one) is refreshed before the id is overwritten,
		// so its indicator can be cleared. The new row is marked by updateFilterSelection.
		Integer filterId = photo.getFilterId();
		adapter.notifyItemChanged(filterId + 1);
		photo.setFilterId(filterIndex);
		// The new filter id is written to the database before the transformed image is saved in
		// the background.
		dbHandler.updatePhoto(photo);
		new TransformAndSaveImage(this, photo).execute();

		updateFilterSelection(filterIndex);
		fragment.applyFilter(filterIndex);

		// Relies on strip child order matching allPhotos order.
		ImageView imageView = (ImageView) photoList.getChildAt(selected);
		Drawable imageViewDrawable = imageView.getDrawable();

		// The application context is used here rather than the activity.
		Transformation transformation = filter != null ? new GPUImageFilterTransformation(AbstractMainApplication.getInstance(), filter) : null;
		if (transformation != null) {
			Picasso.with(AbstractMainApplication.getInstance())
					.load(getUri(selected))
					.resize(0, dimension)
					.transform(transformation)
					.placeholder(imageViewDrawable)
					.priority(Picasso.Priority.HIGH)
					.into(imageView);
		} else {
			Picasso.with(AbstractMainApplication.getInstance())
					.load(getUri(selected))
					.resize(0, dimension)
					.priority(Picasso.Priority.HIGH)
					.placeholder(imageViewDrawable)
					.into(imageView);
		}
	}

	public void updateFilterSelection(final int filterIndex) {
		// Posted so the scroll and indicator refresh run after any pending layout of the list.
		mRecyclerView.post(new Runnable() {
			@Override
			public void run() {
				// Plus one skips the NONE entry at position 0.
				mRecyclerView.smoothScrollToPosition(filterIndex + 1);
				refreshSelectionIndicator();
			}
		});
	}

	public void refreshSelectionIndicator() {
		// Child i of the layout manager is adapter position startIndex + i, whose filter index is
		// that minus one. For example, with first visible 2 and child 1, the position is 3 and the
		// filter is 2. The null check skips indexes past the attached views.
		int startIndex = linearLayoutManager.findFirstVisibleItemPosition();
		for (int i = 0; i <= mRecyclerView.getAdapter().getItemCount(); i ++) {
			View childAt = linearLayoutManager.getChildAt(i);
			if (childAt != null) {
				View filterSelectionView = childAt.findViewById(R.id.filter_selection);
				boolean isFilterSelected = allPhotos.get(selected).getFilterId() == (startIndex + i - 1);
				filterSelectionView.setVisibility(isFilterSelected ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so the tracker sees when this screen is visible.
		tracker.activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		tracker.activityStop(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Sent after the default back handling has run.
		tracker.sendEvent("ui_action", "button_clicked", "photo_editor_back_button_pressed");
	}
}

/*
 * Shows every photo from the database as a row of thumbnails above a swipeable pager with one
 * slide per photo, and keeps the two in step through the selected index. Tapping a thumbnail moves
 * the pager, and a page change sets selected and calls colorAndCenterSelected, which highlights
 * photos and scrolls the row to center the selection. allPhotos is shared by the thumbnail row,
 * the highlight loop and the adapter's page count, so it is reloaded before views or adapter are
 * refreshed. The glossy or matte choice is kept in a flag that survives instance state and is
 * written to every photo when the order button is pressed.
 */
package com.evvolor.app.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.evvolor.app.R;
import com.evvolor.app.beans.Photo;
import com.evvolor.app.databinding.ActivityPhotosListBinding;
import com.evvolor.app.fragments.PhotoSlideFragment;
import com.evvolor.app.utils.EasyTracker;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.commons.io.FileUtils;

public class ListPhotosActivity extends BaseActivity {
	
	private LinearLayout photoList;
	private HorizontalScrollView photosScrollView;
	/**
	 * Index i here must match thumbnail child i and pager page i; refreshThumbnails reloads it and
	 * adds children in the same order.
	 */
	private List<Photo> allPhotos;
	private int dimension;
	private EasyTracker tracker;
	/**
	 * Index of the current photo, first read from the "selection" extra and then updated by swipes
	 * and thumbnail taps.
	 */
	private int selected;
	/**
	 * Starts as glossy, picks which menu item shows as checked and sets which paper type the order
	 * button applies.
	 */
	private boolean glossy = true;
	/**
	 * Starts true and is passed to the layout binding in onCreate.
	 */
	private ObservableBoolean isReady = new ObservableBoolean(true);
	private Resources resources;
	private ViewPager pager;
	private ScreenSlidePagerAdapter pagerAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    ActivityPhotosListBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_photos_list);
	    binding.setIsReady(isReady);
	    // ButterKnife.bind runs after setContentView so that the order view it looks up already
	    // exists.
	    ButterKnife.bind(this);
	    
	    tracker = EasyTracker.getInstance();
	    // Defaults to the first photo when the extra is absent.
	    selected = getIntent().getIntExtra("selection", 0);
	    
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    
	    photoList = (LinearLayout) findViewById(R.id.photoList);	   
	    photosScrollView = (HorizontalScrollView) findViewById(R.id.photosScrollView);
	    photosScrollView.setSmoothScrollingEnabled(true);
	    
	    allPhotos = dbHandler.getAllPhotos();
	    
	    pager = (ViewPager) findViewById(R.id.pager);
	    pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
	    pager.setAdapter(pagerAdapter);
	    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				tracker.sendEvent("ui_action", "photo_editor_action", "main image swipe");
				// Keeping selected in step here lets onWindowFocusChanged restore the page the
				// user swiped to, not the starting one.
				selected = position;
				colorAndCenterSelected();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	    
	    resources = getResources();
	    // getDimension returns pixels as a float, and the cast drops the fraction; the value is
	    // the fixed thumbnail height.
	    dimension = (int) resources.getDimension(R.dimen.photos_list_thumbnail_size_small);
	    
	    // Must run after pager, photoList and dimension are set, because it uses all three.
	    refreshThumbnails();
	}
	
	/**
	 * Gets the photo list from the dbHandler and refreshes the onscreen thumbnail views.
	 */
	public synchronized void refreshThumbnails() {
		// Reloaded first so the children built below and the adapter's getCount both use the same
		// list.
		allPhotos = dbHandler.getAllPhotos();

		// Removing old children first keeps child index equal to photo index after a delete.
		photoList.removeAllViews();
		// counts loaded thumbnails across all photos
		final int[] alreadyLoaded = {0};
		// The counter is a one-element array so the anonymous callbacks can increment it. A new
		// array is made on each refresh, so callbacks from an earlier refresh never add to this
		// count.
		for (int i = 0; i < allPhotos.size(); i++) {
			final Uri uri = allPhotos.get(i).getUriRespectTransformation();
			// Copied into a final local because the click listener must capture the index for this
			// iteration, not the changing loop variable.
			final int finalI = i;
			View linearLayout = getLayoutInflater().inflate(R.layout.image_thumbnail, null);
			final ImageView imageView = (ImageView) linearLayout.findViewById(R.id.image);
						
			photoList.addView(linearLayout);
			com.squareup.picasso.Callback myCallback = new com.squareup.picasso.Callback() {
			    @Override
			    public void onSuccess() {
			    	// Highlighting runs once, after the last load succeeds; with 3 photos it fires
			    	// on the third success. Because onError does not count, a single failed load
			    	// means this path never highlights.
			    	if (++alreadyLoaded[0] == allPhotos.size()) {
			    		colorAndCenterSelected();
			        }
			    }

			    @Override 
			    public void onError() {}
			};
						
			// A width of 0 lets Picasso keep the aspect ratio, so every thumbnail has the same
			// height and its own width.
			Picasso.with(this).load(uri).resize(0, dimension).into(imageView, myCallback);
			
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selected = finalI;
					pager.setCurrentItem(selected);
					
					tracker.sendEvent("ui_action", "photo_editor_action", "top thumbnail selection");
				}
			});
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change and re-applies selected, so the pager shows the index from
		// the intent extra once the window is shown.
		pager.setCurrentItem(selected);
	}
	
	/**
	 * Marks the thumbnails whose paper size matches the image and moves the scroll view
	 * to center the selected thumbnail.
	 */
	public synchronized void colorAndCenterSelected() {
		for (int i = 0; i < photoList.getChildCount(); i++) {
			final View thumbnail = photoList.getChildAt(i);
			// Relies on photoList having exactly one child per entry of allPhotos, in the same
			// order.
			Photo photo = allPhotos.get(i);
			
			ImageView checkMark = (ImageView) thumbnail.findViewById(R.id.checkMark);
			ImageView imageView = (ImageView) thumbnail.findViewById(R.id.image);
			imageView.setBackgroundResource(photo.paperSizeMatchImageFileSize() ? R.drawable.blue_back : android.R.color.transparent);
			checkMark.setVisibility(photo.paperSizeMatchImageFileSize() ? View.VISIBLE : View.INVISIBLE);

			if (i == selected) {
				// Posted so the scroll runs after layout, when the child widths it sums have been
				// measured.
				photosScrollView.post(new Runnable() {
					@Override
					public void run() {
						// For example, with 100 px children, the third child selected and a 400 px
						// wide scroll view, the loop sums 200, then 200 - 200 + 50 = 50 is the
						// scroll target.
						int scrollTo = 0;
						for (int i = 0; i < photoList.getChildCount(); i++) {
							View child = photoList.getChildAt(i);
							
							if (child == thumbnail) {
								// define scroll position so that the view is centered
								scrollTo = scrollTo - photosScrollView.getWidth() / 2 + child.getWidth() / 2;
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
	 * Removes a photo from the database and deletes the file on the device.
	 * @param position The index of the photo to delete
	 */
	public synchronized void deletePhoto(int position) {		
		// The position must be a valid index into allPhotos as it was before this delete.
		Photo photo = allPhotos.get(position);
		tracker.sendEvent("ui_action", "photo_editor_action", "delete photo");
		
		dbHandler.deletePhoto(photo.getID());		
		FileUtils.deleteQuietly(photo.getTransformedFile());
		
		// Order matters: allPhotos is reloaded here before the adapter is notified, so getCount
		// already returns the smaller size.
		refreshThumbnails();
		pagerAdapter.notifyDataSetChanged();
		// Moves to the previous photo, or stays at 0 when the first was removed; for example,
		// deleting position 3 shows position 2.
		pager.setCurrentItem(Math.max(0, position - 1));
	}
	
	@Override
	public void onStart() {
		super.onStart();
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
		tracker.sendEvent("ui_action", "button_clicked", "photo_editor_back_button_pressed");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		// Inflate the menu items for use in the action bar
		getMenuInflater().inflate(R.menu.activity_photo_list_menu, menu);		
		super.onCreateOptionsMenu(menu);		
		
		// After a restore this reflects the saved flag, because onRestoreInstanceState runs before
		// the menu is built.
		if (glossy)
			menu.findItem(R.id.glossy).setChecked(true);
		else
			menu.findItem(R.id.matte).setChecked(true);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		boolean result = true;
		switch (item.getItemId()) {
		
		case R.id.action_launch_gallery:
			tracker.sendEvent("ui_action", "button_clicked", "launch_gallery", null);
			Intent galleryIntent = new Intent(this, com.evvolor.app.activities.GalleryActivityNew.class);
			galleryIntent.putExtra("clear_selection", true);
			// CLEAR_TOP removes the activities above an existing gallery instance, and finish
			// closes this screen as well.
			galleryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(galleryIntent);
			finish();
			break;
		case R.id.glossy:
			glossy = true;
			item.setChecked(true);
			break;
		case R.id.matte:
			glossy = false;
			item.setChecked(true);
			break;
		default:
			// Other items, such as home-up, are passed to BaseActivity.
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@OnClick(R.id.order)
	public synchronized void readyToOrderClicked(View view) {
		tracker.sendEvent("ui_action", "button_clicked", "ready_to_order", null);
		AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), "photos_list_activity", "ready_to_order_clicked");	

		List<Photo> photosArray = dbHandler.getAllPhotos();
		// One finish is applied to every photo in the database, not only to the selected one.
		int paper = glossy ? Photo.PAPER_GLOSS : Photo.PAPER_MATT;

		for (int i = 0; i < photosArray.size(); i++) {
			Photo photo = photosArray.get(i);
			photo.setPaperType(paper);
			dbHandler.updatePhoto(photo);
		}
		dbHandler.close();

		Crashlytics.log(
				Log.DEBUG,
				"PhotoFilterFragment",
				"Ready to order clicked: " + String.valueOf(photosArray.size()) + " photos");

		Intent intent = new Intent(this, com.evvolor.app.activities.ShippingInfoActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved under the same key that onRestoreInstanceState reads.
		outState.putBoolean("GLOSSY", glossy);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		glossy = savedInstanceState.getBoolean("GLOSSY");
	}
	
	/**
	* A pager adapter that shows one PhotoSlideFragment per photo.
	*/
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
	    /**
	     * A FragmentStatePagerAdapter can destroy off-screen fragments and save their state,
	     * building them again when they come back into view.
	     */
	    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

	    public ScreenSlidePagerAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    @Override
	    public Fragment getItem(int position) {
			// The fragment receives only its index, so that index has to stay in line with
			// allPhotos.
			return PhotoSlideFragment.newInstance(position);
	    }	    
		
	    @Override
	    public int getCount() {
	        return allPhotos.size();
	    }
	    
	    @Override
	    public int getItemPosition(Object object) {
	    	// POSITION_NONE makes the pager discard every page on notifyDataSetChanged and rebuild
	    	// it, so no page shows a deleted photo.
	    	return POSITION_NONE;
	    }
	 }
}

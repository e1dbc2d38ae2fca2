/*
 * Photo picker screen. A ViewPager shows three fragment pages, and the Next button shows the
 * number of photos in the order, read from the database. The count is refreshed in onStart and on
 * each RecalculateNumberOfSelectedImages event, with bus registration tied to onStart and onStop
 * so a stopped screen gets no events. Back goes to the current page first through the adapter's
 * position map. A clear_selection extra clears the provider's selection on both a first start and
 * a reused instance.
 */
package com.evvolor.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evvolor.app.R;
import com.evvolor.app.fragments.DeviceImagesFragment;
import com.evvolor.app.fragments.FacebookFragment;
import com.evvolor.app.fragments.FragmentBackListener;
import com.evvolor.app.fragments.InstagramFragment;
import com.evvolor.app.provider.ImagesProvider;

import de.greenrobot.event.EventBus;

/**
 * The photo picker: device, Facebook and Instagram pages in a pager, and a Next button that shows
 * how many photos the order holds and opens the photo slides.
 */
public class GalleryActivityNew extends BaseActivity {

	private EventBus bus = EventBus.getDefault();
	/**
	 * Created on the main thread, so posted runnables run there after the current event handler
	 * returns.
	 */
	private final Handler handler = new Handler();
	private ViewPager pager;
	private GalleryPagerAdapter pagerAdapter;
	private Button nextButton;

	/**
	 * Posted whenever an image is selected or deselected.
	 */
	public static class RecalculateNumberOfSelectedImages {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		// Runs before the pager is built, so the pages created below see the cleared selection.
		clearSelectionIfAsked(getIntent());

		pager = (ViewPager) findViewById(R.id.galleryPager);
		pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		nextButton = (Button) findViewById(R.id.galleryNextButton);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the extras just handled.
		setIntent(intent);
		clearSelectionIfAsked(intent);
	}

	/**
	 * The cart screens open the gallery with clear_selection, so no image shows as selected. The
	 * photos already in the order stay there.
	 */
	private void clearSelectionIfAsked(Intent intent) {
		if (intent.getBooleanExtra("clear_selection", false)) {
			ImagesProvider.getInstance(this).clearSelection();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		bus.register(this);
		// The order may have changed on the screens opened from here.
		recalculateNumberOfSelectedImages();
	}

	@Override
	public void onStop() {
		super.onStop();
		bus.unregister(this);
	}

	/**
	 * Counted on the next turn of the main loop: the Facebook and Instagram pages post this event
	 * before they delete the deselected row.
	 */
	public void onEventMainThread(RecalculateNumberOfSelectedImages event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				recalculateNumberOfSelectedImages();
			}
		});
	}

	private void recalculateNumberOfSelectedImages() {
		int numberOfPhotos = dbHandler.getNumberOfPhotosInOrder();
		// For example, 3 photos in the order format gallery_next with 3 as its argument.
		nextButton.setText(getString(R.string.gallery_next, numberOfPhotos));
	}

	/**
	 * Opens the photo slides at the first photo.
	 */
	public void nextClicked(View view) {
		startActivity(new Intent(this, ListPhotosActivity.class));
	}

	public void showBackInActionBar(boolean show) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(show);
		if (!show) {
			// Back from an album: its name gives way to the screen's title again.
			getSupportActionBar().setTitle(getTitle());
		}
	}

	/**
	 * The current page gets Back first when it is a FragmentBackListener.
	 */
	@Override
	public void onBackPressed() {
		// The map may lack the current position before the pager has created that page. get then
		// returns null and instanceof fails, so Back falls through to the activity.
		Fragment page = pagerAdapter.registeredFragments.get(pager.getCurrentItem());
		if (page instanceof FragmentBackListener && ((FragmentBackListener) page).onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The Up arrow takes the Back path, so the current page gets it first too.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The three pages. Every fragment the pager holds is kept by position, also ones the fragment
	 * manager restored.
	 */
	private class GalleryPagerAdapter extends FragmentPagerAdapter {
		SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

		public GalleryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 1 and 2 gets the device page, and getCount keeps positions
			// at 0 to 2.
			switch (position) {
			case 1:
				return new FacebookFragment();
			case 2:
				return new InstagramFragment();
			default:
				return new DeviceImagesFragment();
			}
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 1:
				return getString(R.string.gallery_tab_facebook);
			case 2:
				return getString(R.string.gallery_tab_instagram);
			default:
				return getString(R.string.gallery_tab_device);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass may return an existing fragment without calling getItem, so the map
			// is filled here rather than in getItem.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			registeredFragments.put(position, fragment);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removed before the superclass detaches the fragment, so onBackPressed never reaches
			// a page that is gone.
			registeredFragments.remove(position);
			super.destroyItem(container, position, object);
		}
	}
}

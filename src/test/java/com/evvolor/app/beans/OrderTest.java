/*
 * Fills DatabaseHandler with a cart and with price tables before each test, then checks the totals
 * an Order for "US" reports. Product rows set the price for each copy's position within a pricing
 * group, and shipment rows set the rate by the number of copies in a group. The EUR/EU row must
 * not count toward US totals. The discount test writes campaign rows straight into SQLite and the
 * earned free images into "prefFile", then runs the post-purchase tasks that use those images up.
 */
package com.evvolor.app.beans;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.evvolor.app.db.DatabaseHandler;
import com.evvolor.app.utils.CampaignServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of Order: photo prices by pricing group and tier, shipping by joined groups, and the
 * FB-share discount from the campaign rows and the earned free images.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	/**
	 * Passed as the last ProductPrice argument: PRODUCT rows price copies, SHIPMENT rows price
	 * shipping.
	 */
	private static final int PRODUCT = 1;
	private static final int SHIPMENT = 2;

	private Application app;
	private DatabaseHandler db;

	/**
	 * Cart: 4x6 x3, 4x4 x2 (one pricing group), 5x7 x1, 8x10 x2; eight copies in all.
	 */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		db = new DatabaseHandler(app);
		// Copy counts of 3, 2, 1 and 2 make the eight copies that the tiers and the campaign
		// threshold below rely on.
		db.addPhotoIdReturned(new Photo(Photo.DIM4X6, Photo.PAPER_GLOSS, 3, "/sdcard/a.jpg", null, 1));
		db.addPhotoIdReturned(new Photo(Photo.DIM4x4, Photo.PAPER_GLOSS, 2, "/sdcard/b.jpg", null, 2));
		db.addPhotoIdReturned(new Photo(Photo.DIM5X7, Photo.PAPER_MATT, 1, "/sdcard/c.jpg", null, 3));
		db.addPhotoIdReturned(new Photo(Photo.DIM8X10, Photo.PAPER_GLOSS, 2, "/sdcard/d.jpg", null, 4));
		// 4x6: first two copies 0.50, then 0.30 up to the 10th
		price(Photo.DIM4X6, 2, 0.50f, PRODUCT);
		price(Photo.DIM4X6, 10, 0.30f, PRODUCT);
		// 4x4: first four copies 0.60, then 0.40
		price(Photo.DIM4x4, 4, 0.60f, PRODUCT);
		price(Photo.DIM4x4, 10, 0.40f, PRODUCT);
		// 5x7: up to five copies 1.00; another region's row must not count
		price(Photo.DIM5X7, 5, 1.00f, PRODUCT);
		db.addProductPrice(new ProductPrice(Photo.DIM5X7, 5, 9.00f, "EUR", "EU", PRODUCT));
		// 8x10: only the first copy is priced, the next is beyond every tier
		price(Photo.DIM8X10, 1, 2.00f, PRODUCT);
		// shipping of the 4" group: below 5 copies 3.00, below 20 copies 6.00; 5" group below 10: 4.00
		price(Photo.DIM4X6, 5, 3.00f, SHIPMENT);
		price(Photo.DIM4X6, 20, 6.00f, SHIPMENT);
		price(Photo.DIM5X7, 10, 4.00f, SHIPMENT);
	}

	/**
	 * Every row added through this helper is in USD for the US region.
	 */
	private void price(int size, int quantity, float price, int groupType) {
		db.addProductPrice(new ProductPrice(size, quantity, price, "USD", "US", groupType));
	}

	@Test
	public void pricesCopiesByGroupTierAndShipsJoinedGroupsAtTheHighestRate() {
		// The Order is built after setUp, so the cart and all price rows already exist.
		Order order = new Order(app, "US");

		// 4" group positions 0-4: 4x6 0.50 + 0.50 + 0.30, 4x4 (positions 3, 4) 0.60 + 0.40 = 2.30;
		// 5x7 position 0 = 1.00; 8x10 2.00 + free = 2.00
		assertEquals(5.30f, order.getPhotosPrice(), 0.001f);
		// The second 8x10 copy is beyond every tier, so it counts as free: 8 copies give 7 paid
		// and 1 free.
		assertEquals(Integer.valueOf(7), order.getPaidPhotosAmount());
		assertEquals(Integer.valueOf(1), order.getFreePhotosAmount());
		// 4x6 and 4x4 ship together: 5 copies, not below 5, so 6.00; 5x7 1 copy 4.00; 8x10 has no rows
		assertEquals(6.00f, order.getShippingRate(), 0.001f);
	}

	@Test
	public void fbShareDiscountNeedsCampaignRowsAndEarnedImagesAndPurchaseUsesThemUp() {
		app.getSharedPreferences("prefFile", 0).edit().putInt("fbShareFreeImages", 3).commit();
		Order order = new Order(app, "US");
		// Three images are earned, but with no campaign rows the discount is zero.
		assertEquals(0f, order.getFBDiscount(), 0f);

		// The rows are inserted directly, without app code, and the database is closed before the
		// same Order is asked again; its new answer shows the discount is worked out on each call.
		SQLiteDatabase sql = db.getWritableDatabase();
		campaign(sql, 1, 5, 2);
		campaign(sql, 1, 20, 5);
		campaign(sql, 2, 1, 10);
		sql.close();
		// eight copies reach the 5-copy row: 2 free, fewer than the 3 earned; each at the 4x6 price
		// of position 8 (0.30)
		assertEquals(0.60f, order.getFBDiscount(), 0.001f);

		// After a purchase, the earned images are used up, so the same order's discount drops back
		// to zero.
		new CampaignServices(app).postPurchaseTasks();
		assertEquals(0f, order.getFBDiscount(), 0f);
	}

	private static void campaign(SQLiteDatabase sql, int type, int key, int value) {
		ContentValues values = new ContentValues();
		values.put("campaign_type", type);
		values.put("campaign_key", key);
		values.put("campaign_value", value);
		sql.insert("campaigns", null, values);
	}
}

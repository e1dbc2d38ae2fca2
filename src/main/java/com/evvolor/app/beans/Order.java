/*
 * Builds a print order from saved user settings and the database, and serializes it to JSON. The
 * constructor reads the user's name and email from preferences, the installation id, all photos
 * and the checked shipping addresses. It then computes photosPrice from position-based item prices
 * and shippingRate from per-size photo counts. getFBDiscount and toJson rely on those loaded
 * lists. Only fields marked @Expose reach the JSON, so the context, the region and the paid and
 * free counters are left out.
 */
package com.evvolor.app.beans;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.evvolor.app.db.DatabaseHandler;
import com.evvolor.app.db.RangePrice;
import com.evvolor.app.utils.AppMetaData;
import com.evvolor.app.utils.BrandProperties;
import com.evvolor.app.utils.CampaignServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Order {

	@Expose
	private final String apiVersion = "1.5";
	@Expose
	private String payKey;
	@Expose
	private String userEmail;
	@Expose
	private String userFirstName;
	@Expose
	private String userLastName;
	@Expose
	public final String orderUUID = UUID.randomUUID().toString();
	@Expose
	private String userUUID;
	@Expose
	private String locale;
	@Expose
	private String brand = "pnp";
	@Expose
	private String coupon;

	@Expose
	private float discount;
	@Expose
	private float totalPrice;
	@Expose
	private float shippingRate;

	@Expose
	private String currencyCode;
	@Expose
	private float photosPrice;

	/**
	 * Filled in as a side effect of pricing, by getPhotosPriceByCategory.
	 */
	private Integer paidPhotosAmount = 0;
	private Integer freePhotosAmount = 0;

	@Expose
	private ArrayList<Photo> photosArrayList;
	@Expose
	private ArrayList<ShippingAddress> shippingArrayList;

	private Context appContext;
	private String region;

	public Order(Context ctx, String region) {
		super();
		this.appContext = ctx;
		this.region = region;
		this.locale = Locale.getDefault().toString();

		DatabaseHandler dBHand = new DatabaseHandler(appContext);
		SharedPreferences settings = ctx.getSharedPreferences("prefFile", Context.MODE_PRIVATE);
		this.userEmail = settings.getString("userEmail", "");
		this.userFirstName = settings.getString("userFirstName", "");
		this.userLastName = settings.getString("userLastName", "");
		this.userUUID = new AppMetaData(ctx).getInstallationUUID();
		this.photosArrayList = dBHand.getAllPhotos();
		this.shippingArrayList = dBHand.getCheckedShippingAddresses();

		dBHand.close();

		// Both calculations need the lists loaded above. calculatePhotosPrice adds to photosPrice
		// and to the paid and free counters without resetting them, so it runs just once, here.
		calculatePhotosPrice();
		calculateShippingRate();
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getUserFirstName() {
		return userFirstName;
	}

	public void setUserFirstName(String userFirstName) {
		this.userFirstName = userFirstName;
	}

	public String getUserLastName() {
		return userLastName;
	}

	public void setUserLastName(String userLastName) {
		this.userLastName = userLastName;
	}

	public String getPayKey() {
		return payKey;
	}

	public void setPayKey(String payKey) {
		this.payKey = payKey;
	}

	public ArrayList<Photo> getPhotosArrayList() {
		return photosArrayList;
	}

	public void setPhotosArrayList(ArrayList<Photo> photosArrayList) {
		this.photosArrayList = photosArrayList;
	}

	public ArrayList<ShippingAddress> getShippingArrayList() {
		return shippingArrayList;
	}

	public void setShippingArrayList(
			ArrayList<ShippingAddress> shippingArrayList) {
		this.shippingArrayList = shippingArrayList;
	}

	private void calculatePhotosPrice() {
		// Each pricing group is priced on its own, and the group totals are summed into
		// photosPrice.
		for (List<Integer> pricingGroup : BrandProperties.PRICING_GROUPS) {
			float priceBySize = getPhotosPriceByCategory(pricingGroup);
			this.photosPrice += priceBySize;
		}
	}

	private float getPhotosPriceByCategory(List<Integer> photoCategories) {
		DatabaseHandler db = new DatabaseHandler(appContext);
		// The position counts only copies that fall in this group, so the database's
		// position-based prices restart at 0 for each group. For example, quantities 2 and 1 in
		// the group ask for positions 0, 1 and 2.
		int photoPosition = 0;

		float price = 0f;
		float itemPrice = 0f;

		// A null photo list gives a price of 0 and leaves the counters unchanged.
		if (photosArrayList != null) {

			for (int i = 0; i < photosArrayList.size(); i++) {

				Photo p = photosArrayList.get(i);
				if (!photoCategories.contains(p.getProductCategory())) {
					continue;
				}

				for (int j = 0; j < p.getQuantity(); j++) {

					itemPrice = db
							.getNextItemPrice(photosArrayList.get(i)
									.getProductCategory(), photoPosition,
									this.region, GropuType.PRODUCT.value);

					photoPosition++;

					// A price of zero or below counts as a free copy.
					if (itemPrice > 0) {
						this.paidPhotosAmount++;
					} else {
						this.freePhotosAmount++;
					}

					price += itemPrice;
				}

			}
		}

		db.close();
		return price;
	}

	/**
	 * Counts copies of the given paper size, summing quantities rather than counting photos.
	 */
	private int getNumberOfPhotos(int size) {
		int numberOfPhotos = 0;
		for (int i = 0; i < photosArrayList.size(); i++) {
			Photo photo = photosArrayList.get(i);
			if (photo.getPaperSize() == size) {
				numberOfPhotos += photo.getQuantity();
			}
		}
		return numberOfPhotos;
	}

	private int getNumberOfPhotos() {
		int numberOfPhotos = 0;
		for (int i = 0; i < photosArrayList.size(); i++) {
			Photo photo = photosArrayList.get(i);
			numberOfPhotos += photo.getQuantity();
		}
		return numberOfPhotos;
	}

	public int getNumberOfRecipients() {
		return shippingArrayList.size();
	}

	/**
	 * The price ranges for this region are keyed by size. Each size's copy count is merged through
	 * BrandProperties' joint groups before the shipping price is chosen.
	 */
	private void calculateShippingRate() {
		DatabaseHandler db = new DatabaseHandler(appContext);
		Map<Integer, List<RangePrice>> priceList = db
				.getShippingPriceList(region);
		db.close();

		Map<Integer, Integer> photoCount = new HashMap<Integer, Integer>();
		// Only the six paper sizes are counted, so photos of any other size add nothing to
		// shipping.
		for (Integer size : Arrays.asList(Photo.DIM4X6, Photo.DIM5X7, Photo.DIM8X10,
				Photo.DIM4x4, Photo.DIM5x5, Photo.DIM8x8)) {
			photoCount.put(size, getNumberOfPhotos(size));
		}

		this.shippingRate = shippingPrice(priceList, photoCount,
				BrandProperties.jointGroupsAsMap());
	}

	/**
	 * Calculates total shipping cost
	 * 
	 * @param shipmentGroups
	 *            a mapping between shipment group label and shipment price
	 *            groups
	 * @param photosByGroup
	 *            a mapping between shipment group label and order amount
	 * @param jointGroups
	 *            a mapping from a shipment group label to the label it is
	 *            joined into
	 * @return total shipping cost
	 */
	static float shippingPrice(
			final Map<Integer, List<RangePrice>> shipmentGroups,
			final Map<Integer, Integer> photosByGroup,
			final Map<Integer, Integer> jointGroups) {
		
		// Sizes that map to the same joint label are priced as one group. For example, 3 copies of
		// size A and 2 of size B, with B joined into A, become 5 of A.
		final Map<Integer, Integer> joinedGroups = joinGroups(photosByGroup, jointGroups);
		
		return shippingPrice(shipmentGroups, joinedGroups);
	}
	
	/**
	 * Calculates total shipping cost
	 * 
	 * @param shipmentGroups
	 *            a mapping between shipment group label and shipment price
	 *            groups
	 * @param photosByGroup
	 *            a mapping between shipment group label and order amount
	 * @return total shipping cost
	 */
	static float shippingPrice(
			final Map<Integer, List<RangePrice>> shipmentGroups,
			final Map<Integer, Integer> photosByGroup) {
		
		// Shipping is the highest group price, not the sum. For each group with a nonzero amount
		// and a price list, the first range in list order whose highBound is above the amount
		// gives the price. For example, with ranges (highBound 5, price 2.0) and (highBound 20,
		// price 4.0), an amount of 5 picks 4.0. An amount at or above every highBound adds
		// nothing.
		float shipmentPrice = 0;
    	
    	for (Integer group : photosByGroup.keySet()) {
    		Integer amount = photosByGroup.get(group);
    		if (amount == 0 || !shipmentGroups.containsKey(group))
    			continue;
    		
			for (RangePrice rp : shipmentGroups.get(group)) {
				if (rp.highBound > amount) {
					shipmentPrice = Math.max(shipmentPrice, rp.price);
					break;
				}
			}
    	}
    	
    	return shipmentPrice;
	}
	
	private static Map<Integer, Integer> joinGroups(
			final Map<Integer, Integer> groups,
			final Map<Integer, Integer> jointGroups) {
		Map<Integer, Integer> result = new HashMap<>();
		
		// Groups with no joint mapping keep their own label, and counts landing on the same label
		// are added together.
		for (Integer group : groups.keySet()) {
			Integer newGroup = jointGroups.containsKey(group) ? 
					jointGroups.get(group) : group;
			
			if (!result.containsKey(newGroup))
				result.put(newGroup, 0);
			result.put(newGroup, result.get(newGroup)
					+ groups.get(group));
		}
		
		return result;
	}

	public float getFBDiscount() {
		float discountFB = 0;

		CampaignServices campaignServices = new CampaignServices(
				appContext);

		// Both counts come from CampaignServices.
		int numberOfFreePhotosEligible = campaignServices
				.getFBShareEligibleFreeImages();
		int numberOfFreePhotosToBeGiven = campaignServices
				.getFBShareNumberOfFreeImages();

		DatabaseHandler db = new DatabaseHandler(appContext);

		// The discount is the smaller of the two counts times the 4x6 price at the position
		// equal to the total photo count. If either count is zero, there is no discount.
		if (numberOfFreePhotosEligible > 0 && numberOfFreePhotosToBeGiven > 0) {
			if (numberOfFreePhotosToBeGiven < numberOfFreePhotosEligible) {
				// The no-argument getNumberOfPhotos counts copies of every size, and the price
				// lookup always uses 4x6, whatever sizes the order contains.
				discountFB = numberOfFreePhotosToBeGiven
						* db.getNextItemPrice(Photo.DIM4X6, getNumberOfPhotos(),
								this.region, GropuType.PRODUCT.value);
			} else {
				discountFB = numberOfFreePhotosEligible
						* db.getNextItemPrice(Photo.DIM4X6, getNumberOfPhotos(),
								this.region, GropuType.PRODUCT.value);
			}
		}

		db.close();

		return discountFB;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}

	public void setDiscount(float discount) {
		this.discount = discount;
	}

	public float getShippingRate() {
		return shippingRate;
	}

	public void setShippingRate(float shippingRate) {
		this.shippingRate = shippingRate;
	}

	public float getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String toJson() {
		// totalPrice, discount, coupon, payKey and currencyCode are only set by callers. Gson
		// leaves out null fields by default, and unset floats are written as 0.
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create();
		return gson.toJson(this);
	}

	public Integer getPaidPhotosAmount() {
		return paidPhotosAmount;
	}

	public Integer getFreePhotosAmount() {
		return freePhotosAmount;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public float getPhotosPrice() {
		return photosPrice;
	}
}

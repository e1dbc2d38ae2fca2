/*
 * Models one photo in a print order: paper size code, paper type, quantity, the source file on the
 * device and its upload state. Constructors either restore a stored row, turning integer flags
 * into booleans, or build a new entry that is not yet uploaded. The paper size code drives both
 * the printing pixel size and the aspect-ratio check against the real image. Transformed-file
 * methods build a name from id and fileName inside the app's files directory, so setFileName()
 * must run before they are relied on.
 */
package com.evvolor.app.beans;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.annotations.Expose;
import com.evvolor.app.utils.AbstractMainApplication;
import com.evvolor.app.utils.ImageUtils;

import java.io.File;
import java.io.IOException;

public class Photo {

	private static final String TAG = Photo.class.getSimpleName();
	
	/**
	 * Codes stored in paperSize; they do not follow the printed dimensions, e.g. DIM4x4 is 4 but
	 * DIM4X6 is 1, and each pairs with a _W/_H pixel size below.
	 */
	public static final int DIM4x4 = 4;
	public static final int DIM4X6 = 1;
	public static final int DIM5x5 = 5;
	public static final int DIM5X7 = 2;
	public static final int DIM8x8 = 6;
	public static final int DIM8X10 = 3;
	
	/**
	 * Printing sizes in pixels; for rectangles the width is the longer side, e.g. 4x6 prints 1200
	 * wide by 800 high.
	 */
	public static final int DIM4x4_W = 800;
	public static final int DIM4x4_H = 800;
	public static final int DIM4X6_W = 1200;
	public static final int DIM4X6_H = 800;
	public static final int DIM5x5_W = 1500;
	public static final int DIM5x5_H = 1500;
	public static final int DIM5X7_W = 2100;
	public static final int DIM5X7_H = 1500;
	public static final int DIM8x8_W = 2400;
	public static final int DIM8x8_H = 2400;
	public static final int DIM8X10_W = 3000;
	public static final int DIM8X10_H = 2400;
	
	public static final int PAPER_GLOSS = 1;
	public static final int PAPER_MATT = 2;

	int id;
	@Expose
	int paperSize;
	@Expose
	int paperType;
	@Expose
	int quantity;
	@Expose
	String deviceFileName;
	long deviceId;
	String thumbnailData;
	@Expose
	boolean uploaded;
	boolean currentlyUploading;
	@Expose
	String transformedImageFile;
	@Expose
	Integer filterId = -1;
	@Expose
	String fileName;

	public Photo() {

	}

	/**
	 * Restores a stored row: any non-zero uploaded or currentlyUploading value becomes true, and
	 * fileName is left null.
	 */
	public Photo(int id, int paperSize, int paperType, int quantity,
			String deviceFileName, int uploaded, int currentlyUploading, String thumbnailData,
			int deviceId, int filterId, String transPath) {
		super();
		this.id = id;
		this.paperSize = paperSize;
		this.paperType = paperType;
		this.quantity = quantity;
		this.deviceFileName = deviceFileName;
		this.thumbnailData = thumbnailData;
		this.deviceId = deviceId;
		this.uploaded = uploaded == 0 ? false : true;
		this.currentlyUploading = currentlyUploading == 0 ? false : true;
		this.filterId = filterId;
		this.transformedImageFile = transPath;
	}

	public Photo(int paperSize, int paperType, int quantity,
			String deviceFileName, Context context) {
		super();
		ImageUtils imageUtils = new ImageUtils();
		this.paperSize = paperSize;
		this.paperType = paperType;
		this.quantity = quantity;
		this.deviceFileName = deviceFileName;
		this.uploaded = false;
		this.currentlyUploading = false;
		// deviceId must be resolved first, since the thumbnail lookup on the next line takes it.
		this.deviceId = imageUtils.getImageId(context, deviceFileName);
		this.thumbnailData = imageUtils.getThumbnailURL(context, deviceId);
	}

	/**
	 * Builds a new, not yet uploaded entry from a thumbnail and device id already known, so
	 * ImageUtils is not called.
	 */
	public Photo(int paperSize, int paperType, int quantity,
			String deviceFileName, String thumbnailData, long deviceId) {
		super();
		this.paperSize = paperSize;
		this.paperType = paperType;
		this.quantity = quantity;
		this.deviceFileName = deviceFileName;
		this.uploaded = false;
		this.thumbnailData = thumbnailData;
		this.deviceId = deviceId;
		this.currentlyUploading = false;
	}

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public int getPaperSize() {
		return paperSize;
	}

	public void setPaperSize(int paperSize) {
		this.paperSize = paperSize;
	}

	public int getPaperType() {
		return paperType;
	}

	public void setPaperType(int paperType) {
		this.paperType = paperType;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getDeviceFileName() {
		return this.deviceFileName;
	}

	public void setDeviceFileName(String deviceFileName) {
		this.deviceFileName = deviceFileName;
	}

	/**
	 * The paper size code doubles as the product category.
	 */
	public int getProductCategory() {

		return paperSize;
	}
	
	
	/**
	 * Keeps the text after the last slash, e.g. /sdcard/DCIM/a.jpg gives a.jpg; with no slash
	 * lastIndexOf returns -1, so the whole path is kept.
	 */
	public void setFileName() {
		this.fileName = deviceFileName.substring(deviceFileName.lastIndexOf("/") + 1);
	}
	
	public String getFileName() {
		return fileName;
	}

	public long getDeviceId() {
		return deviceId;
	}

	/**
	 * Takes an int although the field is a long; the value widens on assignment.
	 */
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getThumbnailData() {
		return thumbnailData;
	}

	public void setThumbnailData(String thumbnailData) {
		this.thumbnailData = thumbnailData;
	}

	public boolean isUploaded() {
		return uploaded;
	}

	public void wasUploaded() {
		this.uploaded = true;
	}
	
	public void setUploaded(int uploaded) {
		this.uploaded = uploaded == 0 ? false : true;
	}

	public boolean isCurrentlyUploading() {
		return currentlyUploading;
	}

	public void setCurrentlyUploading(boolean currentlyUploading) {
		this.currentlyUploading = currentlyUploading;
	}
	
	/**
	 * Only exactly 1 counts as true here, whereas the row constructor and setUploaded() treat any
	 * non-zero value as true.
	 */
	public void setCurrentlyUploading(int currentlyUploading) {
		this.currentlyUploading = currentlyUploading == 1;
	}

	public String getTransformedImageFile() {
		return transformedImageFile;
	}

	public void setTransformedImageFile(String transformedImageFile) {
		this.transformedImageFile = transformedImageFile;
	}
	
	public Integer getFilterId() {
		return filterId;
	}

	public void setFilterId(Integer filterId) {
		this.filterId = filterId;
	}
	
	/**
	 * A non-empty transformed path wins. Otherwise the crop, rotation or editor output at
	 * getTransformedFile() is taken when it exists, else the original device file.
	 */
	public String getImageFileForUpload() {
		// Existence is checked first; the non-empty transformedImageFile check below then
		// overrides either result.
		String fileForUpload = getTransformedFile().exists() ? getTransformedFile().getPath() : deviceFileName;
		if (!TextUtils.isEmpty(transformedImageFile)) {
			fileForUpload = transformedImageFile;
		}
		return fileForUpload;
	}

	@Override
	public String toString() {
		return "Photo [paperSize=" + paperSize + ", paperType=" + paperType
				+ ", quantity=" + quantity + ", deviceFileName="
				+ deviceFileName + "]";
	}

	/**
	 * Maps the paper size code to its pixel width; an unknown code matches no case and returns 0,
	 * as getPrintingHeight() also does.
	 */
	public int getPrintingWidth() {
		int printingWidth = 0;
		switch (paperSize) {
		case Photo.DIM4X6:
			printingWidth = Photo.DIM4X6_W;
			break;

		case Photo.DIM5X7:
			printingWidth = Photo.DIM5X7_W;
			break;

		case Photo.DIM8X10:
			printingWidth = Photo.DIM8X10_W;
			break;

		case Photo.DIM4x4:
			printingWidth = Photo.DIM4x4_W;
			break;

		case Photo.DIM5x5:
			printingWidth = Photo.DIM5x5_W;
			break;

		case Photo.DIM8x8:
			printingWidth = Photo.DIM8x8_W;
			break;
		}
		return printingWidth;
	}

	public int getPrintingHeight() {
		int printingHeight = 0;
		switch (paperSize) {
		case Photo.DIM4X6:
			printingHeight = Photo.DIM4X6_H;
			break;

		case Photo.DIM5X7:
			printingHeight = Photo.DIM5X7_H;
			break;

		case Photo.DIM8X10:
			printingHeight = Photo.DIM8X10_H;
			break;

		case Photo.DIM4x4:
			printingHeight = Photo.DIM4x4_H;
			break;

		case Photo.DIM5x5:
			printingHeight = Photo.DIM5x5_H;
			break;

		case Photo.DIM8x8:
			printingHeight = Photo.DIM8x8_H;
			break;
		}
		return printingHeight;
	}
	
	public Uri getUri() {
		return Uri.fromFile(new File(getDeviceFileName()));
	}
	
	/**
	 * Resolves under the application's internal files directory, e.g. id 7 and fileName a.jpg give
	 * filesDir/transformed_7_a.jpg.
	 */
	public File getTransformedFile() {
		return new File(AbstractMainApplication.getInstance().getFilesDir(), getTransformedFileName());
	}
	
	public String getTransformedFileName() {
		return "transformed_" + this.id + "_" + getFileName();
	}
	
	/**
	 * Unlike getImageFileForUpload(), transformedImageFile is not consulted; only the file from
	 * getTransformedFile() can replace the original.
	 */
	public Uri getUriRespectTransformation() {
		return getTransformedFile().exists() ? Uri.fromFile(getTransformedFile()) : getUri();
	}
	
	/**
	 * Reads the bounds of the file that getUriRespectTransformation() picks, then checks its
	 * aspect ratio against the paper size code.
	 */
	public boolean paperSizeMatchImageFileSize(){
		String photoPath = getUriRespectTransformation().getPath();
		ImageDimensions dimensions = getImageDimensions(photoPath);
		return dimensions.match(this.getPaperSize());
	}
	
	/**
	 * Decodes only the header, so no pixel memory is allocated; if decoding fails BitmapFactory
	 * leaves outWidth and outHeight at -1.
	 */
	public static ImageDimensions getImageDimensions(String file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // Get info about dimensions, skip decoding
		BitmapFactory.decodeFile(file, options);
		final int height = options.outHeight;
		final int width = options.outWidth;
		Integer orientation = null;
		// Orientation stays null when EXIF reading throws; the error is logged and sent to
		// Crashlytics, but the dimensions are still returned.
		try {
			ExifInterface exif = new ExifInterface(file);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			Crashlytics.logException(e);
		}
		return new ImageDimensions(width, height, orientation);
	}
	
	/**
	 * Raw pixel width and height plus the EXIF orientation code, or null; the sizes are not
	 * swapped for rotation.
	 */
	public static class ImageDimensions {
		
		public final int height;
		
		public final int width;
		
		public final Integer orientation;
		
		public ImageDimensions(int width, int height, Integer orientation){
			this.height = height;
			this.width = width;
			this.orientation = orientation;
		}
		
		/**
		 * Square sizes allow one pixel of difference; rectangular sizes accept either orientation.
		 * Example: 3000x2000 has ratio 1.5, equal to 6/4, so DIM4X6 matches. Unknown codes give
		 * false.
		 */
		public boolean match(int paperSize) {
			boolean result = false;
			switch (paperSize) {
			case Photo.DIM4x4:
			case Photo.DIM5x5:
			case Photo.DIM8x8:
				result =  Math.abs(width - height) <= 1;
				break;
			case Photo.DIM4X6:
				result = isProportionalTo(4, 6) || isProportionalTo(6, 4);
				break;
			case Photo.DIM5X7:
				result = isProportionalTo(5, 7) || isProportionalTo(7, 5);
				break;
			case Photo.DIM8X10:
				result = isProportionalTo(8, 10) || isProportionalTo(10, 8);
				break;
			}
			return result;
		}
		
		/**
		 * Compares relative error against the expected ratio: 2100x1400 gives 1.5 against 7/5 =
		 * 1.4, diff 0.071, so it counts as 5x7. A zero height makes the ratio infinite or NaN,
		 * which fails the test.
		 */
		private boolean isProportionalTo(int w, int h) {
			final float aspectRatio = (float)width/(float)height;
			final float expectedAspectRatio = (float)w/(float)h;
			final float diff = Math.abs(aspectRatio - expectedAspectRatio)/expectedAspectRatio;
			// allow 10% difference in aspect ratio
			return diff <= 0.1f;
		}
		
	}
	
	
}

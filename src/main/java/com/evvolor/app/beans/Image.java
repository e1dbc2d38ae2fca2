/*
 * Base for gallery images. The source id and album name are fixed at construction, while a
 * selection flag and the stored row id change as the user taps.
 */
package com.evvolor.app.beans;

/**
 * An image an album lists: its id at the source, the bucket (album) it belongs to, whether the
 * user selected it, and the photos_order row made when it was selected.
 */
public abstract class Image {

	private long id;
	private String bucketDisplayName;
	private boolean selected;
	/**
	 * 0 until setDatabaseId runs, just as selected stays false until setSelected(true) is called.
	 */
	private int databaseId;

	public Image(long id, String bucketDisplayName) {
		this.id = id;
		this.bucketDisplayName = bucketDisplayName;
	}

	public long getId() {
		return id;
	}

	/**
	 * The id as a decimal string, the form Facebook gives photo ids in.
	 */
	public String getStringId() {
		return String.valueOf(id);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Only meaningful while the image is selected. Deselecting deletes this row.
	 */
	public int getDatabaseId() {
		return databaseId;
	}

	public void setDatabaseId(int databaseId) {
		this.databaseId = databaseId;
	}

}

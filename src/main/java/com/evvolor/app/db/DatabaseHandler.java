/*
 * Stores a print order's photos, the user's shipping addresses, product prices and campaign rows
 * in one local SQLite database through Android's SQLiteOpenHelper. onCreate builds all four tables
 * for a fresh install. onUpgrade brings older databases up one version at a time, adding each
 * column at the end of its table. Every read maps cursor columns by position, so column order is
 * part of the contract between the schema code and the readers. Most methods get a database
 * handle, run one statement, then close the cursor and the database before returning. Prices are
 * filtered by region and group type, and the shipping price lookup groups them by product type.
 */
package com.evvolor.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evvolor.app.beans.Campaign;
import com.evvolor.app.beans.GropuType;
import com.evvolor.app.beans.Photo;
import com.evvolor.app.beans.ProductPrice;
import com.evvolor.app.beans.ShippingAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Filled in the constructor; calling getWritableDatabase there also makes the helper run
     * onCreate or onUpgrade as soon as the handler is built. The methods below get their own local
     * handle instead of using this field.
     */
    private SQLiteDatabase db;

    // Database Version
    private static final int DATABASE_VERSION = 9;

    // Database Name
    private static final String DATABASE_NAME = "evvoLorDB";

    // Photos table name
    private static final String TABLE_PHOTOS = "photos_order";

    // Shipping Address table name
    private static final String TABLE_SHIPPING_ADDRESS = "shipping_address";

    // Product Pricing table name
    private static final String TABLE_PRODUCT_PRICING = "product_pricing";

    // Campaigns table name
    private static final String TABLE_CAMPAIGNS = "campaigns";

    // Photos Table Columns names
    private static final String KEY_ID = "id";
    /**
     * The photo columns are declared in the order they sit in the table, and getAllPhotos reads
     * them by that position (id 0, paper_size 1, up to transformation_file_name 10).
     */
    private static final String KEY_PAPER_SIZE = "paper_size";
    private static final String KEY_PAPER_TYPE = "paper_type";
    private static final String KEY_QUANTITY = "quantity";
    private static final String KEY_FILE_NAME = "file_name";
    private static final String KEY_IS_UPLOADED = "uploaded";
    private static final String KEY_IS_UPLOADING = "uploading";
    private static final String KEY_THUMBNAIL_DATA = "thumbnail_data";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_FILTER_ID = "filter_id";
    private static final String KEY_FILTER_TRANSFORMATION_FILE_NAME = "transformation_file_name";

    // Shipping Address Table Columns names
    private static final String KEY_NAME = "name";
    private static final String KEY_STREET_A = "street_a";
    private static final String KEY_STREET_B = "street_b";
    private static final String KEY_CITY = "city";
    private static final String KEY_STATE = "state";
    private static final String KEY_ZIP = "zip";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_IS_CHECKED = "is_checked";
    private static final String KEY_LAST_NAME = "last_name";

    // Product Pricing Category Table Columns names
    private static final String KEY_PRODUCT_TYPE_ID = "product_type";
    /**
     * Same column name as KEY_QUANTITY, which is why getNextItemPrice and getShippingPriceList can
     * use KEY_QUANTITY on the pricing table.
     */
    private static final String KEY_QUANTITY_PRICING = "quantity";
    private static final String KEY_PRICE = "price";
    private static final String KEY_CURRENCY = "currency";
    private static final String KEY_REGION = "region";
    /**
     * The column is TEXT, so queries compare it with a quoted value even when the caller passes an
     * int.
     */
    private static final String KEY_GROUP_TYPE = "group_type";

    //Campaign Table Columns names
    private static final String KEY_CAMPAIGN_TYPE_ID = "campaign_type";
    private static final String KEY_CAMPAIGN_KEY = "campaign_key";
    private static final String KEY_CAMPAIGN_VALUE = "campaign_value";

    /**
     * The context is passed to SQLiteOpenHelper, which opens or creates the named database file at
     * DATABASE_VERSION.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.db = this.getWritableDatabase();
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Columns that onUpgrade adds later are placed last here in the same order, so a fresh
        // table and an upgraded one have matching positions for the index-based reads.
        String CREATE_PHOTOS_ORDER_TABLE = "CREATE TABLE " + TABLE_PHOTOS + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_PAPER_SIZE + " INTEGER,"
                + KEY_PAPER_TYPE + " INTEGER,"
                + KEY_QUANTITY + " INTEGER,"
                + KEY_FILE_NAME + " TEXT,"
                + KEY_IS_UPLOADED + " INTEGER,"
                + KEY_IS_UPLOADING + " INTEGER,"
                + KEY_THUMBNAIL_DATA + " TEXT,"
                + KEY_DEVICE_ID + " INTEGER,"
                + KEY_FILTER_ID + " INTEGER,"
                + KEY_FILTER_TRANSFORMATION_FILE_NAME + " TEXT)";
        Log.d("SQLiteDatabase", CREATE_PHOTOS_ORDER_TABLE);
        db.execSQL(CREATE_PHOTOS_ORDER_TABLE);

        // last_name comes last with an empty-string default, because version 6 appended it;
        // getShippingAddressFromCursor reads it at index 9.
        String CREATE_SHIPPING_ADDRESS_TABLE = "CREATE TABLE " + TABLE_SHIPPING_ADDRESS + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_NAME + " TEXT,"
                + KEY_STREET_A + " TEXT,"
                + KEY_STREET_B + " TEXT,"
                + KEY_CITY + " TEXT,"
                + KEY_STATE + " TEXT,"
                + KEY_ZIP + " TEXT,"
                + KEY_COUNTRY + " TEXT,"
                + KEY_IS_CHECKED + " INTEGER,"
                + KEY_LAST_NAME + " TEXT DEFAULT '')";
        Log.d("SQLiteDatabase", CREATE_SHIPPING_ADDRESS_TABLE);
        db.execSQL(CREATE_SHIPPING_ADDRESS_TABLE);

        // currency and region (version 7) and group_type (version 8) come after price, matching
        // the order in which onUpgrade appends them.
        String CREATE_PRODUCT_PRICING_TABLE = "CREATE TABLE " + TABLE_PRODUCT_PRICING + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_PRODUCT_TYPE_ID + " INTEGER,"
                + KEY_QUANTITY_PRICING + " INTEGER,"
                + KEY_PRICE + " REAL,"
                + KEY_CURRENCY + " TEXT,"
                + KEY_REGION + " TEXT,"
                + KEY_GROUP_TYPE + " TEXT)";
        Log.d("SQLiteDatabase", CREATE_PRODUCT_PRICING_TABLE);
        db.execSQL(CREATE_PRODUCT_PRICING_TABLE);

        // Created here for fresh installs and in case 5 of onUpgrade for databases older than
        // version 5; both statements must stay identical.
        String CREATE_CAMPAIGNS_TABLE = "CREATE TABLE " + TABLE_CAMPAIGNS + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_CAMPAIGN_TYPE_ID + " INTEGER,"
                + KEY_CAMPAIGN_KEY + " INTEGER,"
                + KEY_CAMPAIGN_VALUE + " INTEGER)";
        Log.d("SQLiteDatabase", CREATE_CAMPAIGNS_TABLE);
        db.execSQL(CREATE_CAMPAIGNS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Applies each step from oldVersion+1 through newVersion in order. For example, going from
        // 6 to 9 runs cases 7, 8 and 9; versions with no case, such as 3, change nothing.
        int currVersion = oldVersion;
        while(currVersion < newVersion){
            currVersion++;
            switch(currVersion){
                case 2 :
                    db.execSQL("ALTER TABLE " + TABLE_PHOTOS + " ADD COLUMN " + KEY_IS_UPLOADED + " INTEGER;");
                    db.execSQL("ALTER TABLE " + TABLE_PHOTOS + " ADD COLUMN " + KEY_IS_UPLOADING + " INTEGER;");
                    break;
                case 4 :
                    db.execSQL("ALTER TABLE " + TABLE_PHOTOS + " ADD COLUMN " + KEY_THUMBNAIL_DATA + " TEXT;");
                    db.execSQL("ALTER TABLE " + TABLE_PHOTOS + " ADD COLUMN " + KEY_DEVICE_ID + " INTEGER;");
                    break;
                case 5 :
                    String CREATE_CAMPAIGNS_TABLE = "CREATE TABLE " + TABLE_CAMPAIGNS + "("
                            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + KEY_CAMPAIGN_TYPE_ID + " INTEGER,"
                            + KEY_CAMPAIGN_KEY + " INTEGER,"
                            + KEY_CAMPAIGN_VALUE + " INTEGER)";
                    Log.d("SQLiteDatabase On Upgrade", CREATE_CAMPAIGNS_TABLE);
                    db.execSQL(CREATE_CAMPAIGNS_TABLE);
                    break;
                case 6 :
                    db.execSQL("ALTER TABLE " + TABLE_SHIPPING_ADDRESS + " ADD COLUMN " + KEY_LAST_NAME + " TEXT DEFAULT '';");
                    break;
                case 7 :
                    db.execSQL("ALTER TABLE " + TABLE_PRODUCT_PRICING + " ADD COLUMN " + KEY_CURRENCY + " TEXT;");
                    db.execSQL("ALTER TABLE " + TABLE_PRODUCT_PRICING + " ADD COLUMN " + KEY_REGION + " TEXT;");
                    break;
                case 8 :
                    db.execSQL("ALTER TABLE " + TABLE_PRODUCT_PRICING + " ADD COLUMN " + KEY_GROUP_TYPE + " TEXT;");
                    break;
                case 9 :
                    // Rows that already exist get -1 in filter_id; transformation_file_name stays
                    // NULL for them.
                    db.execSQL("ALTER TABLE " + TABLE_PHOTOS + " ADD COLUMN " + KEY_FILTER_ID + " INTEGER DEFAULT -1" + ";");
                    db.execSQL("ALTER TABLE " + TABLE_PHOTOS + " ADD COLUMN " + KEY_FILTER_TRANSFORMATION_FILE_NAME + " TEXT" + ";");
                    break;
            }
        }
    }

    // Adding new photo to DB
    public int addPhotoIdReturned(Photo photo) {

        // KEY_IS_UPLOADING is not set, so a new row stores NULL there until updatePhoto writes it.
        ContentValues values = new ContentValues();
        values.put(KEY_PAPER_SIZE, photo.getPaperSize());
        values.put(KEY_PAPER_TYPE, photo.getPaperType());
        values.put(KEY_QUANTITY, photo.getQuantity());
        values.put(KEY_FILE_NAME, photo.getDeviceFileName());
        values.put(KEY_IS_UPLOADED, photo.isUploaded());
        values.put(KEY_THUMBNAIL_DATA, photo.getThumbnailData());
        values.put(KEY_DEVICE_ID, photo.getDeviceId());
        values.put(KEY_FILTER_ID, photo.getFilterId());
        values.put(KEY_FILTER_TRANSFORMATION_FILE_NAME, photo.getTransformedImageFile());

        // Inserting Row
        SQLiteDatabase db = this.getWritableDatabase();
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed; the cast to
        // int is returned as is.
        long rowId = db.insert(TABLE_PHOTOS, null, values);
        db.close(); // Closing database connection
        return (int) rowId;
    }

    // Getting all photos
    public ArrayList<Photo> getAllPhotos() {
        ArrayList<Photo> photosArrayList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_PHOTOS;

        SQLiteDatabase db = this.getWritableDatabase();
        // SELECT * gives the table's column order, which the getInt/getString indices below depend
        // on.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Photo photo = new Photo();
                photo.setID(cursor.getInt(0));
                photo.setPaperSize(cursor.getInt(1));
                photo.setPaperType(cursor.getInt(2));
                photo.setQuantity(cursor.getInt(3));
                photo.setDeviceFileName(cursor.getString(4));
                photo.setUploaded(cursor.getInt(5));
                photo.setCurrentlyUploading(cursor.getInt(6));
                photo.setThumbnailData(cursor.getString(7));
                photo.setDeviceId(cursor.getInt(8));
                photo.setFilterId(cursor.getInt(9));
                photo.setTransformedImageFile(cursor.getString(10));
                // Runs after every column has been copied into the Photo.
                photo.setFileName();

                // Adding photo to list
                photosArrayList.add(photo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return photosArrayList;
    }

    // Getting number of Photos
    public int getNumberOfPhotosInOrder() {
        int numberOfPhotos = 0;

        // Adds up the quantity of each row rather than counting rows, so two rows with quantities
        // 2 and 3 give 5. An empty table gives 0.
        String selectQuery = "SELECT " + KEY_QUANTITY + " FROM " + TABLE_PHOTOS;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // summing the quantities of all rows
        if (cursor.moveToFirst()) {
            do {
                numberOfPhotos += cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return numberOfPhotos;
    }

    // Delete Photo
    public void deletePhoto(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The id is bound as a string argument; if no row has this id, nothing is deleted.
        db.delete(TABLE_PHOTOS, KEY_ID + " = ?",
                new String[]{String.valueOf(id)});
        db.close();
    }

    // Delete All Photos
    public void deleteAllPhotos() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_PHOTOS, null,
                null);
        db.close();
    }

    /**
     * Writes only the print settings, the two upload flags and the filter fields. File name,
     * thumbnail and device id stay as inserted. Returns the number of rows changed, which is 0
     * when no row has the photo's id.
     */
    public int updatePhoto(Photo photo) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PAPER_SIZE, photo.getPaperSize());
        values.put(KEY_PAPER_TYPE, photo.getPaperType());
        values.put(KEY_QUANTITY, photo.getQuantity());
        values.put(KEY_IS_UPLOADED, photo.isUploaded());
        values.put(KEY_IS_UPLOADING, photo.isCurrentlyUploading());
        values.put(KEY_FILTER_ID, photo.getFilterId());
        values.put(KEY_FILTER_TRANSFORMATION_FILE_NAME, photo.getTransformedImageFile());

        // updating row
        int returnValue = db.update(TABLE_PHOTOS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(photo.getID())});
        db.close();
        return returnValue;
    }

    // Does DB has photos to upload
    public boolean hasPhotosToUpload() {
        boolean hasPhotos = false;

        // Only rows whose uploaded column is exactly 0 match; rows with NULL there do not.
        String selectQuery = "SELECT  * FROM " + TABLE_PHOTOS + " where " + KEY_IS_UPLOADED + "=0";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // any row means there is a photo left to upload
        if (cursor.moveToFirst()) {
            // One row is enough to answer, so the cursor is not walked any further.
            hasPhotos = true;
        }
        cursor.close();
        db.close();
        return hasPhotos;
    }

    public int getNumOfUploadedPhotos() {
        int numOfPhotos = 0;
        // count(*) always returns one row, so numOfPhotos is 0 only when no row has uploaded equal
        // to 1.
        String selectQuery = "SELECT  count(*) FROM " + TABLE_PHOTOS + " where " + KEY_IS_UPLOADED + "=1";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            numOfPhotos = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return numOfPhotos;
    }

    // Adding new shipping address
    public void addShippingAddress(ShippingAddress shippingAddress) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, shippingAddress.getName());
        values.put(KEY_LAST_NAME, shippingAddress.getLastName());
        values.put(KEY_STREET_A, shippingAddress.getStreet_a());
        values.put(KEY_STREET_B, shippingAddress.getStreet_b());
        values.put(KEY_CITY, shippingAddress.getCity());
        values.put(KEY_STATE, shippingAddress.getState());
        values.put(KEY_ZIP, shippingAddress.getZip());
        values.put(KEY_COUNTRY, shippingAddress.getCountry());
        values.put(KEY_IS_CHECKED, shippingAddress.isChecked());

        // Inserting Row
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(TABLE_SHIPPING_ADDRESS, null, values);
        db.close(); // Closing database connection
    }

    // Getting All shipping address
    public ArrayList<ShippingAddress> getAllShippingAddresses() {
        String selectQuery = "SELECT  * FROM " + TABLE_SHIPPING_ADDRESS;
        return getShippingAddresses(selectQuery);
    }

    // Getting Checked shipping address
    public ArrayList<ShippingAddress> getCheckedShippingAddresses() {
        String selectQuery = "SELECT  * FROM " + TABLE_SHIPPING_ADDRESS + " where " + KEY_IS_CHECKED + "=1";
        return getShippingAddresses(selectQuery);
    }

    /**
     * Shared by the two public address readers: it runs the given query, maps each row with
     * getShippingAddressFromCursor, and returns an empty list when there are no rows.
     */
    private ArrayList<ShippingAddress> getShippingAddresses(String selectQuery) {

        ArrayList<ShippingAddress> shippingAddressArray = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ShippingAddress shippingAddress = getShippingAddressFromCursor(cursor);
                shippingAddressArray.add(shippingAddress);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return shippingAddressArray;
    }

    /**
     * Expects a full SELECT * row with the table's column order: id at 0, address fields from 1 to
     * 7, is_checked at 8, and last_name at 9 because that column was added last.
     */
    private ShippingAddress getShippingAddressFromCursor(Cursor cursor) {
        ShippingAddress shippingAddress = new ShippingAddress();
        shippingAddress.setID(cursor.getInt(0));
        shippingAddress.setName(cursor.getString(1));
        shippingAddress.setStreet_a(cursor.getString(2));
        shippingAddress.setStreet_b(cursor.getString(3));
        shippingAddress.setCity(cursor.getString(4));
        shippingAddress.setState(cursor.getString(5));
        shippingAddress.setZip(cursor.getString(6));
        shippingAddress.setCountry(cursor.getString(7));
        // Only the stored value 1 counts as checked; 0 or NULL read as false.
        shippingAddress.setChecked(cursor.getInt(8) == 1);
        shippingAddress.setLastName(cursor.getString(9));

        return shippingAddress;
    }

    // Updating shipping address
    public int updateShippingAddress(ShippingAddress shippingAddress) {
        SQLiteDatabase db = this.getWritableDatabase();

        // is_checked is not in this update, so editing an address keeps its checked state;
        // updateShippingAddressSetChecked changes only that column.
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, shippingAddress.getName());
        values.put(KEY_LAST_NAME, shippingAddress.getLastName());
        values.put(KEY_STREET_A, shippingAddress.getStreet_a());
        values.put(KEY_STREET_B, shippingAddress.getStreet_b());
        values.put(KEY_CITY, shippingAddress.getCity());
        values.put(KEY_STATE, shippingAddress.getState());
        values.put(KEY_ZIP, shippingAddress.getZip());
        values.put(KEY_COUNTRY, shippingAddress.getCountry());

        // updating row
        return db.update(TABLE_SHIPPING_ADDRESS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(shippingAddress.getID())});
    }

    // Updating shipping address is checked
    public int updateShippingAddressSetChecked(ShippingAddress shippingAddress) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Writes only is_checked for the row with the address's id and returns the number of rows
        // updated.
        ContentValues values = new ContentValues();
        values.put(KEY_IS_CHECKED, shippingAddress.isChecked());

        // updating row
        return db.update(TABLE_SHIPPING_ADDRESS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(shippingAddress.getID())});
    }

    // Delete shipping address
    public void deleteShippingAddress(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_SHIPPING_ADDRESS, KEY_ID + " = ?",
                new String[]{String.valueOf(id)});
        db.close();
    }

    // Get shipping address
    public ShippingAddress getShippingAddress(int id) {
        // This query asks for its own column list (id, name, last_name, street_a, ...), so its
        // positions differ from getShippingAddressFromCursor and are read in that order.
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_SHIPPING_ADDRESS, new String[]{KEY_ID,
                        KEY_NAME,KEY_LAST_NAME, KEY_STREET_A, KEY_STREET_B, KEY_CITY, KEY_STATE,
                        KEY_ZIP, KEY_COUNTRY}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        try {
            // Expects a row with this id to exist; with no match the cursor is not on a row and
            // reading from it throws. The finally block closes the cursor either way.
            ShippingAddress shippingAddress = new ShippingAddress(cursor.getInt(0),
                    cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
                    cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8));
            // return shippingAddress
            return shippingAddress;
        } finally {
            cursor.close();
        }
    }

    // Adding new product price
    public void addProductPrice(ProductPrice product) {
        // Each row is one price point for a product type at a quantity, tagged with currency,
        // region and group type.
        ContentValues values = new ContentValues();
        values.put(KEY_PRODUCT_TYPE_ID, product.getProductType());
        values.put(KEY_QUANTITY_PRICING, product.getQuantityPricing());
        values.put(KEY_PRICE, product.getPrice());
        values.put(KEY_CURRENCY, product.getCurrency());
        values.put(KEY_REGION, product.getRegion());
        values.put(KEY_GROUP_TYPE, product.getGroupType());

        // Inserting Row
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(TABLE_PRODUCT_PRICING, null, values);
        db.close(); // Closing database connection
    }

    //Delete all products
    public void deleteAllProducts() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_PRODUCT_PRICING, null,
                null);
        db.close();
    }

    //Return the price of the next item
    public float getNextItemPrice(int productType, int quantity, String region, int groupType) {
        // Stays 0 when no row matches, so callers see 0 when there is no higher quantity tier.
        float price = 0;
        // Get all quantity rows
        String selectQuery = "SELECT " + KEY_QUANTITY + "," + KEY_PRICE + "," + KEY_CURRENCY + "," + KEY_REGION + "," + KEY_GROUP_TYPE +
                " FROM " + TABLE_PRODUCT_PRICING + " where " + KEY_PRODUCT_TYPE_ID + "=" + productType + " and " + KEY_REGION + "=?" + " and " +
                KEY_GROUP_TYPE + "='" + groupType + "'" + " and " + KEY_QUANTITY +" >"+quantity + " order by " +KEY_QUANTITY +
                " asc";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(region)});

        // the first row has the smallest quantity above the given one
        if (cursor.moveToFirst()) {

                // With tiers at 10, 20 and 50, a quantity of 15 returns the price stored for 20,
                // and a quantity of 20 returns the price for 50. Index 1 is the price in this
                // query's column list.
                price = cursor.getFloat(1);

        }
        cursor.close();
        db.close();
        return price;
    }

    /**
     * Builds, for one region, each product type's shipping price tiers. Rows with the shipment
     * group type are grouped by product type, each list in ascending quantity order, and the map
     * is empty when no row matches.
     */
    public Map<Integer, List<RangePrice>> getShippingPriceList(String region){
        Map<Integer, List<RangePrice>> priceList = new HashMap<>();
        // Sorting by quantity here is what keeps each per-product list in ascending highBound
        // order, since rows are appended as they are read.
        String selectQuery = "SELECT " + KEY_QUANTITY + "," + KEY_PRICE + "," + KEY_PRODUCT_TYPE_ID +
                " FROM " + TABLE_PRODUCT_PRICING + " WHERE " + KEY_REGION + "=? AND " +
                KEY_GROUP_TYPE + "='" + GropuType.SHIPMENT.value + "' ORDER BY " + KEY_QUANTITY + " ASC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(region)});

        if (cursor.moveToFirst()) {
           do {
                int quantity = cursor.getInt(0);
                float price = cursor.getFloat(1);
                int productType = cursor.getInt(2);
               // The first row of a product type creates its list. For example, rows (type 1, 5,
               // 3.0), (type 2, 5, 4.0), (type 1, 10, 5.0) give {1=[[5, 3.0], [10, 5.0]], 2=[[5,
               // 4.0]]}.
               if (!priceList.containsKey(productType)) {
                   priceList.put(productType, new ArrayList<>());
               }

               priceList.get(productType).add(new RangePrice(quantity, price));
           }
           while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return priceList;
    }

    // Getting Campaign by type
    public ArrayList<Campaign> getCampaignByType(int campaignType) {
        ArrayList<Campaign> campaignArray = new ArrayList<>();
        // Get all campaign rows

        String selectQuery = "SELECT " + KEY_CAMPAIGN_TYPE_ID + "," + KEY_CAMPAIGN_KEY + "," + KEY_CAMPAIGN_VALUE + " FROM " + TABLE_CAMPAIGNS +
                " where " + KEY_CAMPAIGN_TYPE_ID + "=" + campaignType + " order by " + KEY_CAMPAIGN_KEY + " asc";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Columns are read in the select order: type, key, value.
                Campaign campaign = new Campaign(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
                campaignArray.add(campaign);
            } while (cursor.moveToNext());

        }
        cursor.close();
        db.close();
        return campaignArray;
    }

}

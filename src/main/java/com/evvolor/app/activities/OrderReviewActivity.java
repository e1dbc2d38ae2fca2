/*
 * Shows the order summary for the current basket, lets the user apply one coupon, starts the
 * payment screen and, after a successful payment, posts the order to the server before opening the
 * upload screen. onCreate builds an Order from the user's country pricing region and fills the
 * summary table. A coupon typed in the edit field is checked by a background task that changes the
 * Order's totals and the table. When payment returns OK, a second background task sends the order
 * JSON, stores the returned order id in preferences, then hands over to UploadManagerActivity and
 * closes this screen.
 */
package com.evvolor.app.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvolor.app.R;
import com.evvolor.app.beans.Country;
import com.evvolor.app.beans.Coupon;
import com.evvolor.app.beans.Order;
import com.evvolor.app.utils.AbstractMainApplication;
import com.evvolor.app.utils.EasyTracker;
import com.brinoren.sdk.ReportIAPEvent;
import com.brinoren.sdk.Brinoren;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class OrderReviewActivity extends BaseActivity {

  /**
   * Static flag set to true by both background tasks when a request fails; it outlives this
   * activity instance.
   */
  public static boolean errorSendingData;
  public static String payKey = "";
  private final String TAG = OrderReviewActivity.class.getSimpleName();
  private String currencyCode;
  private String currency;
  private String pricingRegion;
  private String couponCode;
  private Order order;
  /**
   * Discount read from the order in onCreate; it is taken off once from the whole total, not per
   * recipient.
   */
  private float discount;
  private float shippingRate;
  /**
   * Set once a valid coupon is applied; from then on the editor listener skips validation, so only
   * one coupon can change the totals.
   */
  private boolean couponApplied = false;
  private Coupon coupon;
  /**
   * Kept so a shipping coupon can take its per-recipient cut off the total once for each
   * recipient.
   */
  private int numOfRecipients;
  private EasyTracker tracker;

  @Override
  public void onStart() {
    super.onStart();
    EasyTracker.getInstance().activityStart(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    EasyTracker.getInstance().activityStop(this);
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order_review);

    final ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(false);
    actionBar.setTitle(R.string.order_review_order_summary);

    tracker = EasyTracker.getTracker();

    findViewById(R.id.orderReviewErrorLayout).setVisibility(View.GONE);

    // Must run before the Order is built, because the pricing region and currency code it sets are
    // passed to the Order.
    updateCurrencyAndPricingRegion();
    order = new Order(this, pricingRegion);
    order.setCurrencyCode(currencyCode);

    float orderPrice = order.getPhotosPrice();
    numOfRecipients = order.getNumberOfRecipients();
    shippingRate = order.getShippingRate();
    discount = order.getFBDiscount();
    // Photos and shipping are both charged per recipient, then the discount once: price 10.00, 3
    // recipients, shipping 2.50, discount 1.00 gives 30.00 + 7.50 - 1.00 = 36.50.
    order.setTotalPrice((orderPrice * numOfRecipients + shippingRate * numOfRecipients) - discount);

    // The free prints row shows only when there are free photos, and it is always priced at zero.
    if (order.getFreePhotosAmount() > 0) {
      findViewById(R.id.orderTableFreePrints).setVisibility(View.VISIBLE);
      ((TextView) findViewById(R.id.orderReviewFreePrintsItems)).
          setText(order.getFreePhotosAmount().toString());
      ((TextView) findViewById(R.id.orderReviewFreePrintsPrice)).
          setText(currency + "0.00");

    } else {
      findViewById(R.id.orderTableFreePrints).setVisibility(View.GONE);
    }

    // The paid prints row also shows when there are no free photos, so the table always has at
    // least one prints row, even if it shows zero.
    if (order.getPaidPhotosAmount() > 0 || order.getFreePhotosAmount() == 0) {
      findViewById(R.id.orderTablePrints).setVisibility(View.VISIBLE);
      ((TextView) findViewById(R.id.orderReviewPrintsItems)).
          setText(order.getPaidPhotosAmount().toString());
      ((TextView) findViewById(R.id.orderReviewPrintsPrice)).
          setText(currency + String.format("%.2f", orderPrice));
    } else {
      findViewById(R.id.orderTablePrints).setVisibility(View.GONE);
    }
    // With no discount the row is hidden. A valid coupon can show it again later.
    if (discount == 0.0f) {
      findViewById(R.id.orderTableDiscountRow).setVisibility(View.GONE);
    } else {
      ((TextView) findViewById(R.id.orderReviewDiscountPrice)).
          setText(currency + String.format("%.2f", discount));
    }

    ((TextView) findViewById(R.id.orderReviewNumOfRecipients)).setText("x" + numOfRecipients);
    ((TextView) findViewById(R.id.orderReviewShippingRate)).
        setText(currency + String.format("%.2f", shippingRate));
    ((TextView) findViewById(R.id.orderReviewTotalPrice)).
        setText(currency + String.format("%.2f", order.getTotalPrice()));


    // set background colors
    TableLayout summaryTableLayout = (TableLayout) findViewById(R.id.orderReviewTable);
    // Stripes go by child index, even rows light blue and odd rows white. Rows hidden above still
    // count toward the index.
    for (int i = 0; i < summaryTableLayout.getChildCount(); i++) {
      TableRow tableRow = (TableRow) summaryTableLayout.getChildAt(i);
      if (i % 2 == 0) {
        tableRow.setBackgroundResource(R.drawable.db_summary_lblu_stripe);
      } else {
        tableRow.setBackgroundResource(R.drawable.db_summary_white_stripe);
      }
    }

    EditText couponCodeEditText = (EditText) findViewById(R.id.orderReviewCouponEditText);
    couponCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Validation starts on the Done action or on any key-down event, such as a hardware Enter,
        // and the keyboard is hidden first.
        if (actionId == EditorInfo.IME_ACTION_DONE ||
            (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
          InputMethodManager imm = (InputMethodManager)
              getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
          // the user is done typing.
          if (!couponApplied)
          {
            validateCouponCode();
          }
          return true;
        }
        System.out.println("Event un-caught");
        return false;
      }
    });
  }

  /**
   * Reads the code from the field into couponCode before the task starts, because doInBackground
   * reads that field from the activity.
   */
  public void validateCouponCode() {

    tracker.sendEvent("app_action", "coupon", "coupon_validation", null);
    EditText couponCodeEditText = (EditText) findViewById(R.id.orderReviewCouponEditText);
    couponCode = couponCodeEditText.getText().toString();
    new couponCodeValidatorTask().execute(this);
  }

  /**
   * Clears any earlier error text, then opens the payment screen with the order details. The
   * result comes back to onActivityResult under request code 11.
   */
  public void checkoutWithZoozClicked(View view) {
    tracker.sendEvent("ui_action", "button_clicked", "checkout", null);
    AppsFlyerLib.sendTrackingWithEvent(this.getApplicationContext(), "order_review", "payment_clicked");
    ((TextView) findViewById(R.id.orderReviewErrorMsgTextView)).setText("");
    findViewById(R.id.orderReviewErrorLayout).setVisibility(View.GONE);

    Intent intent = new Intent(this, PaymentActivity.class);
    intent.putExtra("orderUUID", order.orderUUID);
    intent.putExtra("currencyCode", order.getCurrencyCode());
    // The amount is sent in minor units, rounded: a total of 36.50 becomes 3650.
    intent.putExtra("amount", Math.round(order.getTotalPrice() * 100));
    intent.putExtra("email", order.getUserEmail());
    intent.putExtra("firstName", order.getUserFirstName());
    intent.putExtra("lastName", order.getUserLastName());
    startActivityForResult(intent, 11);
  }

  /**
   * The postPurchaseFlag is saved before the order is sent, so it is stored even if the request
   * then fails.
   */
  public void uploadPhotosProcess() {
    tracker.sendEvent("app_action", "photos_upload", "initiate_upload", null);
    SharedPreferences settings = getSharedPreferences("prefFile", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean("postPurchaseFlag", true);
    editor.commit();
    // send order details
    new sendOrderToServerTask().execute(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only an OK result for request 11, the payment screen started in checkoutWithZoozClicked,
    // continues to the upload. A cancelled or failed payment leaves the user on this screen.
    if (requestCode == 11 && resultCode == RESULT_OK) {
      successfulPayment();
    }
  }

  /**
   * Reports the final total, including any coupon, to the tracking libraries and the in-app
   * purchase report, then starts the order upload.
   */
  public void successfulPayment() {
    float price = order.getTotalPrice();
    AppsFlyerLib.sendTrackingWithEvent(this.getApplicationContext(), "purchase", Float.toString(price));
	  tracker.sendEvent("app_action", "payment_action", "payment_received", null);

    ReportIAPEvent reportEvent = new ReportIAPEvent("tx_completed");
    reportEvent.setItemPrice(price);
    Brinoren.reportInAppPurchaseEvent(reportEvent);

	  uploadPhotosProcess();
  }

  /**
   * Looks up the country from the application's properties. An unknown country falls back to
   * dollars, USD and the US pricing region.
   */
  private void updateCurrencyAndPricingRegion() {
    Map<String, Country> countryMap = AbstractMainApplication.getInstance().properties.countries;
    Country country = countryMap.get(AbstractMainApplication.getCountry());
    if (country != null) {
      currency = country.currencySymbol;
      currencyCode = country.currency;
      pricingRegion = country.region;
    } else {
      currency = "$";
      currencyCode = "USD";
      pricingRegion = "US";
    }
  }


  /**************************** ASYNC TASK Classes ************************************************

   /**
   * Validate the coupon code with the server
   */
  private class couponCodeValidatorTask extends AsyncTask<OrderReviewActivity, Void, OrderReviewActivity> {
    private final String TAG = couponCodeValidatorTask.class.getSimpleName();
    private ProgressDialog dialog;

    @Override
    protected void onPreExecute() {
      // The dialog cannot be cancelled, so the user cannot change the order while validation runs.
      dialog = new ProgressDialog(OrderReviewActivity.this);
      dialog.setMessage(OrderReviewActivity.this.getString(R.string.order_review_validating));
      dialog.setCancelable(false);
      dialog.show();
      // A failed request leaves it null, not the answer for an earlier code.
      coupon = null;
    }

    @Override
    protected OrderReviewActivity doInBackground(OrderReviewActivity... params) {
      Crashlytics.log(Log.DEBUG,TAG, "Async task: coupon code validation");
      OrderReviewActivity currActivity = null;
      // The task must get exactly one activity. With any other count it returns null before
      // sending a request.
      if (params != null && params.length == 1) {
        currActivity = params[0];
      } else {
        return currActivity;
      }
      HttpClient httpClient = new DefaultHttpClient();
      Gson gson = new Gson();
      Type couponType = new TypeToken<Coupon>() {
      }.getType();

      // Posts the code, the current total as a float string and a fixed brand value as a form
      // body. The total already includes the discount read in onCreate.
      List<NameValuePair> postValues = new ArrayList<NameValuePair>(1);
      postValues.add(new BasicNameValuePair("coupon_code", currActivity.couponCode));
      postValues.add(new BasicNameValuePair("order_value", Float.toString(currActivity.order.getTotalPrice())));
      postValues.add(new BasicNameValuePair("brand", "pnp"));
      try {
        URI url = new URI("https://api.example/".concat("/coupons/validate"));
        HttpPost request = new HttpPost(url);
        request.setEntity(new UrlEncodedFormEntity(postValues));
        HttpResponse response = httpClient.execute(request);
        // Only the first line of the response body is read and parsed as a Coupon.
        BufferedReader br = new BufferedReader(new InputStreamReader((response.getEntity().getContent())));
        String json = br.readLine();
        // When the request or parsing fails, coupon keeps the null set in onPreExecute, and
        // onPostExecute then shows the failure message.
        currActivity.coupon = gson.fromJson(json, couponType);
        Log.d(TAG, coupon.toString());
      } catch (IOException e) {
        tracker.sendException(e.getMessage(), e, true);
        Crashlytics.logException(e);
        Crashlytics.log(Log.ERROR, TAG, "IOException: Failed validating the coupon code");
      } catch (URISyntaxException e) {
        errorSendingData = true;
        tracker.sendException(e.getMessage(), e, true);
        Crashlytics.logException(e);
        Crashlytics.log(Log.ERROR, TAG, "URIException: Failed validating the coupon code");
      } catch (Exception e) {
        tracker.sendException(e.getMessage(), e, true);
        Crashlytics.logException(e);
        Crashlytics.log(Log.ERROR, TAG, "General Exception: Failed validating the coupon code");
        errorSendingData = true;
      } finally {
        httpClient.getConnectionManager().shutdown(); //release resources
      }
      return currActivity;
    }

    @Override
    protected void onPostExecute(OrderReviewActivity currActivity) {
      tracker.sendEvent("app_action", "coupon_code", "validation", null);
      Crashlytics.log(Log.DEBUG, TAG, "Post validating the coupon code");
      dialog.dismiss();
      TextView couponMsgTextView = (TextView) findViewById(R.id.orderReviewCouponMsgTextView);
      // Three outcomes: no answer gives the failed text, a valid coupon changes the totals, and an
      // invalid coupon shows the server's message unchanged.
      if (coupon == null) {
        couponMsgTextView.setText(R.string.order_review_coupon_failed);
      } else if (coupon.isValid()) {
        float couponValue = 0;
        // Types 1, 2, 3 and 5 act on the total. Any other type acts on the shipping rate.
        if (coupon.getType() == 1 || coupon.getType() == 2 || coupon.getType() == 3 || coupon.getType() == 5) {
          if (coupon.getType() == 3 || coupon.getType() == 5) {
            // Types 3 and 5 are a percentage of the total: value 20 on 36.50 takes off 7.30, which
            // leaves 29.20.
            couponValue = coupon.getValue() / 100.0f * order.getTotalPrice();
            order.setTotalPrice(order.getTotalPrice() - couponValue);
          } else {
            // Types 1 and 2 take a fixed amount, and the total is floored at zero: value 50 on
            // 36.50 gives 0.00, not -13.50.
            couponValue = coupon.getValue();
            order.setTotalPrice(order.getTotalPrice() - couponValue);
            if (order.getTotalPrice() < 0.0f) {
              order.setTotalPrice(0.0f);
            }
          }
          ((TextView) findViewById(R.id.orderReviewTotalPrice)).
              setText(currency + String.format("%.2f", order.getTotalPrice()));
        } else {
          // percentage discount on the shipping rate
          couponValue = coupon.getValue() / 100.0f * order.getShippingRate();
          // Lowers the per-recipient rate and the total by the same cut for each recipient: value
          // 40 on shipping 2.50 saves 1.00, so the rate becomes 1.50 and, with 3 recipients, the
          // total drops by 3.00.
          order.setShippingRate(order.getShippingRate() - couponValue);
          order.setTotalPrice(order.getTotalPrice() - couponValue * numOfRecipients);
          ((TextView) findViewById(R.id.orderReviewShippingRate)).
              setText(currency + String.format("%.2f", order.getShippingRate()));
          ((TextView) findViewById(R.id.orderReviewTotalPrice)).
              setText(currency + String.format("%.2f", order.getTotalPrice()));
        }
        // The discount row is shown even if onCreate hid it, and it now shows the coupon saving in
        // place of the earlier discount.
        findViewById(R.id.orderTableDiscountRow).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.orderReviewDiscountPrice)).
            setText(currency + String.format("%.2f", couponValue));
        // Locks the coupon field's action, so typing another code does nothing after this.
        couponApplied = true;
        order.setCoupon(couponCode);
        // The order stores the coupon's raw value, a percent or an amount, not the computed saving
        // shown in the table.
        order.setDiscount(coupon.getValue());
        couponMsgTextView.setText(coupon.getErrorMessgae());
        tracker.sendEvent("app_action", "coupon", "is_valid", null);
      } else {
        // The server's message is shown, and the totals stay as they were.
        couponMsgTextView.setText(coupon.getErrorMessgae());
        Crashlytics.log(Log.INFO, TAG, "Coupon:".concat(couponCode).concat(" ").concat(coupon.getErrorMessgae()));
        tracker.sendEvent("app_action", "coupon", "invalid", null);
      }
    }
  }

  /**
   * Send the order details to the server
   */
  private class sendOrderToServerTask extends AsyncTask<OrderReviewActivity, Void, OrderReviewActivity> {
    private final String TAG = sendOrderToServerTask.class.getSimpleName();
    private ProgressDialog dialog;

    @Override
    protected void onPreExecute() {
      // Shown from the task's start until onPostExecute, so the user cannot leave this screen
      // during the order request.
      dialog = new ProgressDialog(OrderReviewActivity.this);
      dialog.setMessage(OrderReviewActivity.this.getString(R.string.uploading));
      dialog.setCancelable(false);
      dialog.show();
    }

    @Override
    protected OrderReviewActivity doInBackground(OrderReviewActivity... params) {
      Crashlytics.log(Log.DEBUG, TAG, "Async task: sending the order metadata");
      OrderReviewActivity currActivity = null;
      if (params != null && params.length == 1) {
        currActivity = params[0];
      } else {
        return currActivity;
      }

      String orderJSON;
      // The JSON comes from the order as it stands after any coupon changes.
      orderJSON = order.toJson();
      HttpClient httpClient = new DefaultHttpClient();
      // Stays -1 when the request or parsing fails, and that -1 is still written to preferences
      // below.
      int orderId = -1;
      Gson gson = new Gson();
      Type hashmapType = new TypeToken<HashMap<String, String>>() {
      }.getType();
      try {
        URI url = new URI("https://api.example/".concat("/orders"));
        HttpPost request = new HttpPost(url);
        // The JSON body is sent with Accept and content-type headers that both name JSON.
        StringEntity jsonParams = new StringEntity(orderJSON, "UTF8");
        request.addHeader("Accept", "application/json");
        request.addHeader("content-type", "application/json");
        request.setEntity(jsonParams);
        HttpResponse response = httpClient.execute(request);
        BufferedReader br = new BufferedReader(new InputStreamReader((response.getEntity().getContent())));
        String json = br.readLine();
        // The first response line is parsed as a string map, and its orderId entry is turned into
        // an int. A missing key or a non-number goes to the general catch.
        HashMap<String, String> map = gson.fromJson(json, hashmapType);
        orderId = Integer.parseInt(map.get("orderId"));
      } catch (IOException e) {
        errorSendingData = true;
        tracker.sendException(e.getMessage(), e, true);
        Crashlytics.logException(e);
        Crashlytics.log(Log.ERROR, TAG, "IOException: Failed sending the order meta data to the server");
      } catch (URISyntaxException e) {
        errorSendingData = true;
        tracker.sendException(e.getMessage(), e, true);
        Crashlytics.logException(e);
        Crashlytics.log(Log.ERROR, TAG, "URIException: Failed sending the order meta data to the server");
      } catch (Exception e) {
        tracker.sendException(e.getMessage(), e, true);
        Crashlytics.logException(e);
        Crashlytics.log(Log.ERROR, TAG, "General Exception: Failed sending the order meta data to the server");
        errorSendingData = true;
      } finally {
        httpClient.getConnectionManager().shutdown(); //release resources
      }
      // Runs after the try block, whatever the outcome, so the stored orderId is the server's id
      // or -1.
      SharedPreferences settings = getSharedPreferences("prefFile", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      editor.putInt("orderId", orderId);
      editor.commit();
      return currActivity;
    }

    @Override
    protected void onPostExecute(OrderReviewActivity currActivity) {
      tracker.sendEvent("app_action", "photos_uploading", "photos_uploaded", null);
      Crashlytics.log(Log.DEBUG, TAG,"Post sending order async task, calling the upload activity");
      dialog.dismiss();
      // The upload screen opens and this activity closes even when sending failed.
      // errorSendingData is then the only sign of the failure.
      Intent uploadIntent = new Intent(currActivity, UploadManagerActivity.class);
      startActivity(uploadIntent);
      finish();
    }
  }
}

/*
 * Public-field payload bundling a card token, payer details, order identifiers, currency and a
 * nullable Integer amount.
 */
package com.evvolor.app.beans.stripe;

public class StripeChargeRequest {

    public String brand;
    public String stripeToken;
    public String lastname;
    public String firstName;
    public String email;
    public String currency;
    public String orderUUID;
    public String userId;
    public String installationUUID;
    public Integer amount;
}

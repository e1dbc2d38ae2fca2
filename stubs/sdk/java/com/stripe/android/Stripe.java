package com.stripe.android;

import java.util.UUID;

/**
 * Stand-in for the Stripe client, which is not served here. It makes no network call: a valid
 * card gets a fresh random token id; charging with it is the backend's business.
 */
public class Stripe {

    /**
     * "tok_" and a random UUID for a valid card, null for an invalid one.
     */
    public static String createToken(Card card) {
        if (!card.validateCard()) {
            return null;
        }
        return "tok_" + UUID.randomUUID().toString().replace("-", "");
    }
}

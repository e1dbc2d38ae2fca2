package com.stripe.android;

import java.util.Calendar;

/**
 * Stand-in for the Stripe client's card model, which is not served here: the card as typed, with
 * the checks made before a token is asked for.
 */
public class Card {

    private final String number;
    private final String expMonth;
    private final String expYear;
    private final String cvc;

    /**
     * Spaces in the number are dropped. The year may have two digits (20 + yy) or four.
     */
    public Card(String number, String expMonth, String expYear, String cvc) {
        // The real Stripe Card takes the expiry month and year as Integer; this stub takes strings
        // and checks their digits only in validateExpiryDate.
        this.number = number.replaceAll("\\s", "");
        this.expMonth = expMonth.trim();
        this.expYear = expYear.trim();
        this.cvc = cvc.trim();
    }

    /**
     * 12 to 19 digits passing the Luhn check.
     */
    public boolean validateNumber() {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /**
     * A card is valid to the end of its expiry month.
     */
    public boolean validateExpiryDate() {
        if (!expMonth.matches("\\d{1,2}") || !expYear.matches("\\d{2}|\\d{4}")) {
            return false;
        }
        int month = Integer.parseInt(expMonth);
        int year = Integer.parseInt(expYear);
        if (year < 100) {
            year += 2000;
        }
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        return month >= 1 && month <= 12 && (year > thisYear || (year == thisYear && month >= thisMonth));
    }

    public boolean validateCVC() {
        return cvc.matches("\\d{3,4}");
    }

    public boolean validateCard() {
        return validateNumber() && validateExpiryDate() && validateCVC();
    }
}

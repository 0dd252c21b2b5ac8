/*
 * Lists the location checks and two preset arrays: one holding only INTERNET, and one holding all
 * four checks in declaration order.
 */
package com.talsarix.talsaRixLib.services.gdpr;

/**
 * Checks that can be performed to determine GdprConsent location.
 */
public enum ConsentLocationCheck {

    INTERNET,
    TELEPHONY_MANAGER,
    TIMEZONE,
    LOCALE;

    public static ConsentLocationCheck[] INTERNET_ONLY_CHECKS = { ConsentLocationCheck.INTERNET };
    public static ConsentLocationCheck[] ALL_CHECKS = { ConsentLocationCheck.INTERNET, ConsentLocationCheck.TELEPHONY_MANAGER,
            ConsentLocationCheck.TIMEZONE, ConsentLocationCheck.LOCALE };
}

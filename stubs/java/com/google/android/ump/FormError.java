// Stand-in for the User Messaging Platform (com.google.android.ump), which is not served here.
package com.google.android.ump;

/**
 * STAND-IN for com.google.android.ump.FormError (User Messaging Platform, not served here).
 * Only the members ConsentUMPImpl calls: an error with a message.
 */
public class FormError {

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}

// Stand-in for the old Facebook Android SDK's FacebookError: an error the Facebook service reported (never raised here).
package com.facebook.android;

/**
 * Only the default constructor; the SDK's class also takes a message and offers getErrorType.
 */
public class FacebookError extends RuntimeException {
}

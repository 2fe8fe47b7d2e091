// Stand-in for the Facebook login SDK (not available here): a sign-in failure.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}

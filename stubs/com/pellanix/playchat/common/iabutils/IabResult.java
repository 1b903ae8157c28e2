// Stand-in for the in-app billing helpers' result (Play billing is not used here; see IabHelper).
package com.pellanix.playchat.common.iabutils;

/**
 * Represents the result of an in-app billing operation: a response code and a message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }
    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
    public boolean isFailure() { return !isSuccess(); }
    public String toString() { return "IabResult: " + getMessage() + " (response: " + mResponse + ")"; }
}

// Part of the Google Play billing stand-in (see IabHelper): the outcome of a billing call.
package com.dorvinia.glixeleffect.util;

public class IabResult {
    private final int response;

    public IabResult(int response, String message) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}

/*
 * Stand-in for the Google IMA SDK (not available here): it fetches and plays nothing and answers
 * through the listeners the ad view registers, on the main looper.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {
    public enum AdErrorCode {
        INTERNAL_ERROR, ADS_REQUEST_NETWORK_ERROR, VAST_EMPTY_RESPONSE, INVALID_ARGUMENTS, UNKNOWN_AD_RESPONSE,
        VAST_TRAFFICKING_ERROR, VAST_LOAD_TIMEOUT, VAST_TOO_MANY_REDIRECTS, VAST_MEDIA_LOAD_TIMEOUT,
        VAST_LINEAR_ASSET_MISMATCH, VAST_NONLINEAR_ASSET_MISMATCH, VAST_ASSET_NOT_FOUND;

        /**
         * Here the number is 1000 plus the enum position, so VAST_EMPTY_RESPONSE gives 1002; IMA
         * gives each code its own fixed number.
         */
        public int getErrorNumber() {
            return 1000 + ordinal();
        }
    }

    private final AdErrorCode code;

    AdError(AdErrorCode code, String message) {
        super(message);
        this.code = code;
    }

    public AdErrorCode getErrorCode() {
        return code;
    }

    public int getErrorCodeNumber() {
        return code.getErrorNumber();
    }
}

// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest): a request only carries
// the network extras it was given.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Bundle extras;

    protected AdRequest(Bundle extras) {
        this.extras = extras;
    }

    public static class Builder {
        protected final Bundle extras = new Bundle();

        /**
         * The stub ignores adapterClass and merges all extras into one bundle; the SDK keeps the
         * extras of each adapter class apart.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            extras.putAll(networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(extras);
        }
    }
}

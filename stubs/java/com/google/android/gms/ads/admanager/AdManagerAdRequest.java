// Stand-in for Google Mobile Ads (com.google.android.gms.ads.admanager.AdManagerAdRequest).
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

/**
 * Builds a request from the network extras bundles the builder collected.
 */
public class AdManagerAdRequest extends AdRequest {

    private AdManagerAdRequest(Bundle extras) {
        super(extras);
    }

    public static class Builder extends AdRequest.Builder {
        @Override
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            super.addNetworkExtrasBundle(adapterClass, networkExtras);
            return this;
        }

        @Override
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(extras);
        }
    }
}

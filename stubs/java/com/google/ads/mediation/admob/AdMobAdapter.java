// Stand-in for the AdMob mediation adapter class (com.google.ads.mediation.admob.AdMobAdapter):
// only its name is used, as the key of a request's network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}

// Stand-in for Google Mobile Ads' InitializationStatus: an empty report that initialisation finished.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}

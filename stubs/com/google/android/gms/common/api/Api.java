// Stand-in for Google Play services base: com.google.android.gms.common.api.Api, the token that
// GoogleApiClient.Builder.addApi takes (LocationServices.API). The real class is generic in its options.
package com.google.android.gms.common.api;

public final class Api {
}

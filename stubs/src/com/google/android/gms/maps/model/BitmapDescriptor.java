// Stand-in for the Google Maps SDK's BitmapDescriptor (play-services-maps 16 is not served): a
// marker image, which the stand-in map does not draw.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}

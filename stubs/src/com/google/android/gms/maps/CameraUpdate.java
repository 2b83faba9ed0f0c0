// Stand-in for the Google Maps SDK's CameraUpdate (play-services-maps 16 is not served): where the
// camera goes, made by CameraUpdateFactory; the stand-in map has no camera to move.
package com.google.android.gms.maps;

public final class CameraUpdate {
}

// Stand-in for Google Play services maps (not served here): a camera move. Nothing is drawn, so it holds nothing.
package com.google.android.gms.maps;

public final class CameraUpdate {
}

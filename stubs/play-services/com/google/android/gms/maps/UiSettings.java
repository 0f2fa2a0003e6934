// Stand-in for Google Play services maps (not served here): keeps the gesture switch.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean allGesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}

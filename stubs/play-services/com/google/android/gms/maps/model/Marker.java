// Stand-in for Google Play services maps (not served here): a marker that the map keeps until remove().
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Setters only store values here and nothing is drawn, unlike Google Maps, where setPosition,
 * setIcon and remove change the shown map.
 */
public final class Marker {
    private final List<Marker> onMap;
    private LatLng position;
    private String title;
    private String snippet;
    BitmapDescriptor icon;

    public Marker(MarkerOptions options, List<Marker> onMap) {
        this.onMap = onMap;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String text) {
        snippet = text;
    }

    public void setIcon(BitmapDescriptor descriptor) {
        icon = descriptor;
    }

    public void remove() {
        onMap.remove(this);
    }
}

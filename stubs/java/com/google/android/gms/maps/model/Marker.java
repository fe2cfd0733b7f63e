// Stand-in for Google Play services Maps (Marker): the device's Play services host app is absent here;
// a marker on the plain map that keeps its options (position, title, snippet, icon, anchor) and its tag,
// so the app's code and tests can read them back.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private final Runnable onChanged;
    private final Runnable onRemoved;
    private Object tag;

    /** Made by GoogleMap.addMarker: onChanged redraws the map, onRemoved takes the marker off it. */
    public Marker(MarkerOptions options, Runnable onChanged, Runnable onRemoved) {
        this.options = new MarkerOptions().position(options.getPosition())
                .anchor(options.getAnchorU(), options.getAnchorV())
                .title(options.getTitle()).snippet(options.getSnippet()).icon(options.getIcon());
        this.onChanged = onChanged;
        this.onRemoved = onRemoved;
    }

    /** The options this marker shows now (position and icon follow setPosition/setIcon). */
    public MarkerOptions getOptions() {
        return options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void setPosition(LatLng latLng) {
        options.position(latLng);
        onChanged.run();
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon(icon);
        onChanged.run();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        onRemoved.run();
    }

    @Override
    public String toString() {
        return "Marker{position=" + getPosition() + ", title=" + getTitle() + ", tag=" + tag + "}";
    }
}

// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.style.sources.Source): a named data source of a
// style.
package com.mapbox.mapboxsdk.style.sources;

public abstract class Source {
    private final String id;

    protected Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

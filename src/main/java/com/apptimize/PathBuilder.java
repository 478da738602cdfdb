/*
 * Self-typed builder for PathEvent that records a list of PropertyBag as its path. build hands the
 * builder to PathEvent, and the static getPath reads the private path from within the package.
 */
package com.apptimize;

import java.util.List;

public abstract class PathBuilder<T extends PathBuilder<T>> extends AbstractBuilder<T, PathEvent> {
    private List<PropertyBag> path;

    public PathBuilder(EventType type) {
        super(type);
    }

    public T path(List<PropertyBag> value) {
        path = value;
        return self();
    }

    @Override
    public PathEvent build() {
        return new PathEvent(this);
    }

    static List<PropertyBag> getPath(final PathBuilder<?> builder) {
        return builder.path;
    }
}

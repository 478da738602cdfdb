/*
 * Builds a converter between image URI strings and drawables on top of a DrawableUriResolver.
 * convert parses the string and asks the resolver for its drawable, and reverse asks the resolver
 * for the drawable's URI.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;

/**
 * Converters for image values: a JSON image URI to the drawable that the image cache holds for it, and back.
 */
class ImageConverters {
    /** The value type name of image bindings (hidden). */
    static final String IMAGE_TYPE = "";

    static Converter<String, Drawable> converterFor(final DrawableUriResolver resolver) {
        return new Converter<String, Drawable>() {
            public Drawable convert(String uri) throws JSONException {
                try {
                    return resolver.toDrawable(new URI(uri));
                } catch (URISyntaxException e) {
                    // A malformed URI string is rethrown as a JSONException, so callers see the
                    // same exception type as for other bad JSON values.
                    throw new JSONException(e.getMessage());
                }
            }

            public String reverse(Drawable drawable) {
                URI uri = resolver.toUri(drawable);
                // A drawable that the resolver cannot map gives a null string instead of an
                // exception.
                return uri == null ? null : uri.toString();
            }

            public Class<String> getSourceType() {
                return String.class;
            }

            public Class<Drawable> getTargetType() {
                return Drawable.class;
            }
        };
    }
}

/*
 * Turns image URI strings into URIs and records each parsed URI with a UriCollector, so reading
 * values also gathers the images they name. Instances are built only through the static factory.
 */
package com.apptimize;

import org.json.JSONException;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Reads the image URI that a value of a reserved property names, and collects it.
 */
class ImageUriConverter implements Converter<String, URI> {
    private final UriCollector collector;

    private ImageUriConverter(UriCollector collector) {
        this.collector = collector;
    }

    static ImageUriConverter create(UriCollector collector) {
        return new ImageUriConverter(collector);
    }

    @Override
    public URI convert(String value) throws JSONException {
        try {
            // A URI is collected only if it parses; a bad string is rethrown as a JSONException
            // and nothing is added.
            URI uri = new URI(value);
            collector.add(uri);
            return uri;
        } catch (URISyntaxException e) {
            throw new JSONException(e.getMessage());
        }
    }

    @Override
    public String reverse(URI value) {
        // Unlike convert, reverse does not touch the collector.
        return value.toString();
    }

    @Override
    public Class<String> getSourceType() {
        return String.class;
    }

    @Override
    public Class<URI> getTargetType() {
        return URI.class;
    }

    /**
     * The converter for a value of the named type that is not a URI string: none, as no other value type names an
     * image. A value without a type cannot be read at all.
     */
    Converter forType(String typeName) throws BindingException {
        // Example: forType(null) throws, and forType with any name returns null.
        if (typeName == null) {
            throw new BindingException("A value without a type");
        }
        return null;
    }
}

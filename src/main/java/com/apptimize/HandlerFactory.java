package com.apptimize;

import java.net.URI;

/** The handler of an image property for ImageCache: takes the override's URI string and adds it to the batch. */
final class HandlerFactory implements BiConverter<URI, String> {
    private final Batch batch;

    private HandlerFactory(Batch batch) {
        this.batch = batch;
    }

    static BiConverter<?, ?> create(Batch batch) {
        return new HandlerFactory(batch);
    }

    @Override
    public URI forward(String data) {
        URI uri = URI.create(data);
        batch.add(uri);
        return uri;
    }

    @Override
    public String reverse(URI uri) {
        return uri.toString();
    }

    @Override
    public Class<URI> getSourceType() {
        return URI.class;
    }

    @Override
    public Class<String> getTargetType() {
        return String.class;
    }
}

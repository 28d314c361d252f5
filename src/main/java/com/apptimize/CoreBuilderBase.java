/*
 * An abstract fluent builder for TimeGapEvents records. Each setter stores its field and returns
 * self(), so calls can be chained. build passes the builder itself to the TimeGapEvents
 * constructor, which takes the fields from it.
 */
package com.apptimize;

/** Builder of a {@link TimeGapEvents} record: the clock went back from {@code from} to {@code to}. */
abstract class CoreBuilderBase<T extends CoreBuilderBase<T>> extends BaseBuilder<T, TimeGapEvents> {
    long start;
    long duration;
    String sessionId;
    long from;
    long to;

    /**
     * The record kind is handed to BaseBuilder.
     */
    CoreBuilderBase(Constants constants) {
        super(constants);
    }

    public T setStart(long start) {
        this.start = start;
        return self();
    }

    public T setDuration(long duration) {
        this.duration = duration;
        return self();
    }

    public T setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return self();
    }

    public T setFrom(long from) {
        this.from = from;
        return self();
    }

    public T setTo(long to) {
        this.to = to;
        return self();
    }

    @Override
    public TimeGapEvents build() {
        return new TimeGapEvents(this);
    }
}

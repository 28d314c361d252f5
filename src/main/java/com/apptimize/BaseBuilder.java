/*
 * Holds the builder settings that every subclass shares: label, value bounds, paging offset,
 * limit, count and an attribute map, plus the Constants it was created with. Each setter stores
 * its argument and returns self(), so calls chain on the concrete subclass type. A subclass's
 * build() then turns the collected state into an attribute of type E.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.Map;

public abstract class BaseBuilder<T extends BaseBuilder<T, E>, E extends AttributeBase> implements Serializable {
    private static final long serialVersionUID = 0;
    private Map<String, Object> attributes;
    private final Constants context;
    private long count;
    private long limit;
    String label;
    long maxValue;
    long minValue;
    private long offset;

    public BaseBuilder(Constants constants) {
        this.context = constants;
    }

    /**
     * Subclasses return this. The recursive type parameter T lets the setters return the concrete
     * builder without casts.
     */
    protected abstract T self();

    public Constants getContext() {
        return this.context;
    }

    public T setLabel(String str) {
        this.label = str;
        return self();
    }

    public T setMinValue(long j) {
        this.minValue = j;
        return self();
    }

    public T setMaxValue(long j) {
        this.maxValue = j;
        return self();
    }

    public T setOffset(long j) {
        this.offset = j;
        return self();
    }

    public T setLimit(long j) {
        this.limit = j;
        return self();
    }

    public T setCount(long j) {
        this.count = j;
        return self();
    }

    public T setAttributes(Map<String, Object> map) {
        this.attributes = map;
        return self();
    }

    public Map<String, Object> getAttributes() {
        return this.attributes;
    }

    public abstract E build();

    public long getOffset() {
        return this.offset;
    }

    public long getLimit() {
        return this.limit;
    }
}

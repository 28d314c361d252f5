/*
 * Adds start, end and step values to the shared builder settings. Its build() passes the builder
 * to a new RangeAttribute.
 */
package com.apptimize;

public abstract class RangeBuilder<T extends RangeBuilder<T>> extends BaseBuilder<T, RangeAttribute> {
    long end;
    long start;
    long step;

    public RangeBuilder(Constants constants) {
        super(constants);
    }

    public T setStart(long j) {
        this.start = j;
        return self();
    }

    public T setEnd(long j) {
        this.end = j;
        return self();
    }

    /**
     * All three values stay zero until set, and the setters accept any long.
     */
    public T setStep(long j) {
        this.step = j;
        return self();
    }

    @Override
    public RangeAttribute build() {
        return new RangeAttribute(this);
    }
}

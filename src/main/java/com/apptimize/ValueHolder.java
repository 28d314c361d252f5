package com.apptimize;

/** A view value given either as a reference (image URI) or as an integer (a color). */
class ValueHolder extends ViewBase {
    private final Integer value;

    ValueHolder(Object reference, Integer value) {
        super(reference);
        this.value = value;
    }

    Integer getIntegerValue() {
        return value != null || !(reference instanceof Number) ? value : Integer.valueOf(((Number) reference).intValue());
    }
}

/*
 * Converts between Integer and ValueHolder. reverse wraps the value in a new ValueHolder with a
 * null first argument, and forward reads it back through getIntegerValue.
 */
package com.apptimize;

public class IntegerValueConverter implements BiConverter<Integer, ValueHolder> {
    @Override
    public ValueHolder reverse(Integer value) {
        return new ValueHolder(null, value);
    }

    @Override
    public Integer forward(ValueHolder holder) {
        return holder.getIntegerValue();
    }

    @Override
    public Class<Integer> getSourceType() {
        return Integer.class;
    }

    @Override
    public Class<ValueHolder> getTargetType() {
        return ValueHolder.class;
    }
}

/*
 * Parses text as a Long; Long.valueOf throws NumberFormatException for null or non-numeric text.
 */
package com.apptimize;

final class LongType implements TypedKey<Long> {
    @Override
    public Long parse(String text) {
        return Long.valueOf(text);
    }
}

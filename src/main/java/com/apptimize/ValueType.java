package com.apptimize;

/** The kind of operand a {@link Condition}'s operator takes. */
enum ValueType {
    SCALAR, MAP, LIST, SET, COMPOSITE, ACCESSOR, INVALID
}

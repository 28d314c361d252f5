package com.apptimize;

/** The operators of a targeting {@link Condition}; the wire form is the constant's name. */
enum Operator {
    EQUALS, NOT_EQUALS, MATCHES, NOT_MATCHES, GREATER_THAN, GREATER_OR_EQUAL, LESS_THAN, LESS_OR_EQUAL, IS_TRUE,
    MATCHES_MAP, IN_LIST, NOT_IN_LIST, INTERSECTS, AND, OR, NOT, IS_UNKNOWN, IS_KNOWN,
    IS_NULL, IS_NOT_NULL, IS_ACCEPTED, IS_NOT_ACCEPTED, IS_OPERATOR, IS_NOT_OPERATOR, INVALID;

    static Operator fromString(String name) {
        for (Operator operator : values()) {
            if (operator.name().equals(name)) {
                return operator;
            }
        }
        return INVALID;
    }
}

package com.apptimize;

/** What the targeting conditions of the node being walked decide (see {@link FilterBase}). */
interface RuleFlags {
    /** Whether the conditions decide the node's inclusion outright. */
    boolean hasOverride();

    /** The outright decision, when {@link #hasOverride()}. */
    Boolean getOverride();

    /** Whether the conditions force the node on. */
    Boolean isForced();
}

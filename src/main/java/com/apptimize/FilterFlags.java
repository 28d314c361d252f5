package com.apptimize;

/** What the set of active experiment ids says of the experiment being walked (see {@link FilterBase}). */
interface FilterFlags {
    /** Whether the experiment is one of the active ones. */
    boolean isActive();

    /** Whether the experiment may be enrolled in. */
    boolean isEnabled();

    /** Whether the experiment is forced on. */
    boolean isForced();
}

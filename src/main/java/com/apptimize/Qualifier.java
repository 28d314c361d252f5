package com.apptimize;

/** Whether the bucket of the walk falls in the range of the variant being walked (see {@link KeyedFilter}). */
interface Qualifier {
    Boolean isEnabled();
}

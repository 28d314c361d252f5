package com.apptimize;

/** Debug switches of the view binders. */
final class Config2 {
    /** Report skipped properties too. */
    static boolean debug;
}

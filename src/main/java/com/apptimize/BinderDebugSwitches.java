package com.apptimize;

/** Debug switches of the view binders. */
final class BinderDebugSwitches {
    /** Report skipped properties too. */
    static boolean debug;
}

package com.apptimize;

/** Flip flag of the view nodes' alternate mode (ApptimizeContext.altMode). */
final class ModeToggle {
    static boolean state;
}

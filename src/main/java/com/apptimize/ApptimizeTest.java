package com.apptimize;

/** A code-block test: subclasses add one public no-argument method per variant, named as the variant. */
public abstract class ApptimizeTest {
    public abstract void baseline();
}

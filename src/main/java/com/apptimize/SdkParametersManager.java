package com.apptimize;

/** Owner type of {@link SdkParamCollector}, and the opaque branch flag it reads. */
class SdkParametersManager {
    static boolean flag;
}

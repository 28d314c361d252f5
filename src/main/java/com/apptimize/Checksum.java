package com.apptimize;

import java.io.Serializable;

/** Checks that the arguments of a bridged call can travel in a Bundle to another process. */
final class Checksum {
    private Checksum() {
    }

    static void checkSerializable(Object[] args) {
        if (args == null) {
            return;
        }
        for (Object arg : args) {
            if (arg != null && !(arg instanceof Serializable)) {
                throw new IllegalArgumentException(arg.getClass().getName());
            }
        }
    }
}

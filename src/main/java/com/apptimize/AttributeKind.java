package com.apptimize;

/** Who provides the attributes of a scope: the app (user), the SDK (device) or the SDK's own records. */
public enum AttributeKind {
    USER, DEVICE, STORED
}

package com.apptimize;

/** The type of a test as the metadata names it. */
public final class ApptimizeTestType {
    private final String typeName;

    private ApptimizeTestType(String typeName) {
        this.typeName = typeName;
    }

    static ApptimizeTestType ParseName(String name) {
        return name == null || name.length() == 0 ? null : new ApptimizeTestType(name);
    }

    public String getTypeName() {
        return typeName;
    }

    @Override
    public String toString() {
        return typeName;
    }
}

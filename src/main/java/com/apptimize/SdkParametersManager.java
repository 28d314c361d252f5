package com.apptimize;

/** Gathers the SDK parameters of the range groups of a metadata document ({@link SdkParamCollector}). */
class SdkParametersManager {
    static boolean flag;

    /** The default parameters, overridden by those of each range group in turn. */
    TestConfig collect(Event2 metadata) {
        TestConfigBuilder builder = TestConfigBuilder.createDefault();
        metadata.accept(new FilterBase(new SdkParamCollector(this, builder)));
        return builder.build();
    }
}

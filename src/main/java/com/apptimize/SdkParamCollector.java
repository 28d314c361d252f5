package com.apptimize;

class SdkParamCollector extends ReportVisitor {
    final TestConfigBuilder newSdkParametersBuilder;
    final SdkParametersManager manager;

    SdkParamCollector(SdkParametersManager sdkParametersManager, TestConfigBuilder testConfigBuilder) {
        boolean z = SdkParametersManager.flag;
        this.manager = sdkParametersManager;
        this.newSdkParametersBuilder = testConfigBuilder;
        if (GlobalFlags.state) {
            SdkParametersManager.flag = z ? false : true;
        }
    }

    @Override
    public boolean visit(Variant variant) {
        boolean z = SdkParametersManager.flag;
        this.newSdkParametersBuilder.add(variant.getParameters());
        if (z) {
            GlobalFlags.state = !GlobalFlags.state;
        }
        return true;
    }
}

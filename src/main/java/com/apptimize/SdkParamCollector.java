/*
 * Visits variants and passes each visited variant's parameters to mergeFrom on the
 * TestConfigBuilder supplied at construction. Every visit feeds the same builder, in visiting
 * order.
 */
package com.apptimize;

class SdkParamCollector extends NodeVisitor {
    final TestConfigBuilder newSdkParametersBuilder;
    final SdkParametersManager manager;

    SdkParamCollector(SdkParametersManager sdkParametersManager, TestConfigBuilder testConfigBuilder) {
        boolean z = SdkParametersManager.flag;
        this.manager = sdkParametersManager;
        this.newSdkParametersBuilder = testConfigBuilder;
        if (BaseTask.state) {
            SdkParametersManager.flag = z ? false : true;
        }
    }

    @Override
    public boolean visit(Variant variant) {
        boolean z = SdkParametersManager.flag;
        this.newSdkParametersBuilder.mergeFrom(variant.getParameters());
        if (z) {
            BaseTask.state = !BaseTask.state;
        }
        return true;
    }
}

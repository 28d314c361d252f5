package com.apptimize;

// Visitor of the rules walk: merges the SDK parameters of each enabled variant group.
class ConfigCollector extends NodeVisitor {
    private final TestConfigBuilder builder;
    VariantEnabledFilter enabledFilter;

    ConfigCollector(TestConfigBuilder builder) {
        this.builder = builder;
    }

    @Override
    public boolean visit(Variant variant) {
        if (Boolean.TRUE.equals(enabledFilter.getValue())) {
            builder.mergeFrom(variant.getParameters());
        }
        return true;
    }
}

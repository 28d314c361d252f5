/*
 * A ReportMapper over Experiment that returns each experiment unchanged, with null as its second
 * constructor argument.
 */
package com.apptimize;

class VariantIdentityMapper extends ReportMapper<Experiment, Experiment> {
    public VariantIdentityMapper() {
        super(Experiment.class, null);
    }

    @Override
    protected Experiment map(Experiment hooker) {
        return hooker;
    }
}

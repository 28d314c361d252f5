/*
 * Accepts experiments whose experiment id equals the stored variantId and records each match in
 * the shared AtomicReference, so the caller can read it after the search. When several experiments
 * match, the last one checked remains.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class VariantIdFilter extends ExperimentMatcher {
    final long variantId;
    final MetadataDocument owner;
    final AtomicReference found;

    VariantIdFilter(MetadataDocument owner, long variantId, AtomicReference found) {
        this.owner = owner;
        this.variantId = variantId;
        this.found = found;
    }

    @Override
    public boolean matches(Experiment experiment) {
        boolean matched;
        if (experiment.getExperimentId() == this.variantId) {
            this.found.set(experiment);
            matched = true;
        } else {
            matched = false;
        }

        return matched;
    }
}

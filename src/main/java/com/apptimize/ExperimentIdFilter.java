package com.apptimize;

import java.util.Set;

// Walk filter: whether the experiment being walked is one of the forced (active) ids. While ids
// are forced, only those experiments may be enrolled in (nodes outside experiments stay open).
class ExperimentIdFilter extends ReportMapper<Experiment, Boolean> implements FilterFlags {
    private final Set<Long> ids;

    ExperimentIdFilter(Set<Long> ids) {
        super(Experiment.class, null);
        this.ids = ids;
    }

    @Override
    protected Boolean map(Experiment experiment) {
        return ids.contains(experiment.getId());
    }

    @Override
    public boolean isActive() {
        return Boolean.TRUE.equals(getValue());
    }

    @Override
    public boolean isEnabled() {
        return ids.isEmpty() || getValue() == null || getValue();
    }

    @Override
    public boolean isForced() {
        return isActive();
    }
}

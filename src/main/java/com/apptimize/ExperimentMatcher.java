package com.apptimize;

/** A visitor that looks for one experiment: it stops going down once {@link #matches} has found it. */
abstract class ExperimentMatcher extends NodeVisitor {
    /** Whether this experiment is the one looked for. */
    public abstract boolean matches(Experiment experiment);

    @Override
    public boolean visit(Experiment experiment) {
        return !matches(experiment);
    }
}

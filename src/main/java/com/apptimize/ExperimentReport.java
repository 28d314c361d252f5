package com.apptimize;

import java.util.List;

/** A node of the metadata tree that carries targeting conditions. */
interface ExperimentReport {
    /** The conditions read by {@link RuleLists}. */
    List<Condition> getAudienceRules();

    /** The conditions read by {@link TargetingRules}. */
    List<Condition> getTargetingRules();
}

package com.apptimize;

import java.util.List;

import org.json.JSONArray;

/** An experiment as the dashboard sees it: its id and which of its audience rules match a context. */
public interface RuleSource {
    Long getId();

    List<Condition> getAudienceRules();

    JSONArray getMatchingRulesJson(EvalContext context);

    JSONArray getNonMatchingRulesJson(EvalContext context);
}

package com.apptimize;

import java.util.Map;
import java.util.Set;

// Targeting groups (group name -> member keys) for the EvalContext; the group store provides them.
interface Options {
    Map<String, Set<String>> getValues();
}

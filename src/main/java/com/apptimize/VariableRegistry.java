package com.apptimize;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The dynamic variables the app has declared, by name (ChangeListener.sendVariables lists them to the dashboard). */
final class VariableRegistry {
    private static final Map<String, List<ApptimizeVar>> VARS = new LinkedHashMap<>();

    private VariableRegistry() {
    }

    static synchronized void register(ApptimizeVar var) {
        String name = VariableAccessor.getKeyName(var);
        List<ApptimizeVar> list = VARS.get(name);
        if (list == null) {
            list = new ArrayList<>();
            VARS.put(name, list);
        }
        list.add(var);
    }

    /** A copy of the registry. */
    static synchronized Map<String, List<ApptimizeVar>> getAll() {
        Map<String, List<ApptimizeVar>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, List<ApptimizeVar>> entry : VARS.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }
}

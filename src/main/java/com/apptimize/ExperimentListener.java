/*
 * Callback interface that receives selected variant ids, and named events with an ActionKey tag
 * and an argument map.
 */
package com.apptimize;

import java.util.Map;

public interface ExperimentListener {

    void onVariantSelected(long variantId);
    void onEvent(String eventName, ActionKey tag, Map<String, Object> arguments);
}

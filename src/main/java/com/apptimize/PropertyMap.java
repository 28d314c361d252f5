package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/** Property kinds by name, built by ParamsBuilder. */
final class PropertyMap extends HashMap<String, Property<?>> {
    PropertyMap(Map<String, Property<?>> params) {
        super(params);
    }
}

/*
 * An AttributeBase subtype built from a VariantBuilder. It keeps the builder's name, its ActionKey
 * config and a read-only copy of its properties. writeJson emits the name, the key's getKey()
 * value and the properties as a nested JSON object.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class SerializedAction extends AttributeBase {
	private final String label;
	private final ActionKey identifier;
	private final Map<String, Object> properties;

	public static VariantBuilder<?> createBuilder() {
		return new VariantBuilderImpl(Constants.SERIALIZED_ACTION);
	}

	protected SerializedAction(VariantBuilder<?> builder) {
		super(builder);
		this.label = builder.name;
		this.identifier = builder.config;
		// Copying before wrapping keeps later changes to the builder's map out of this action.
		this.properties = Collections.unmodifiableMap(new HashMap<String, Object>(builder.properties));
	}

	@Override
	protected void writeJson(JSONObject json) throws JSONException {
		writeFields(json);
		json.put("", new JSONObject(this.properties));
	}

	private void writeFields(JSONObject json) throws JSONException {
		json.put("", this.label);
		// identifier must be non-null when JSON is written, since getKey is called on it.
		json.put("", this.identifier.getKey());
	}
}

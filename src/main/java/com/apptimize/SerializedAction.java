package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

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
		this.label = VariantBuilder._access$800(builder);
		this.identifier = VariantBuilder._access$900(builder);
		this.properties = Collections.unmodifiableMap(new HashMap(VariantBuilder._access$1000(builder)));
	}

	@Override
	protected void writeContents(JSONObject json) {
		writeFields(json);
		json.put("", new JSONObject(this.properties));
	}

	@Override
	protected void writeFields(JSONObject json) {
		json.put("", this.label);
		json.put("", this.identifier.getKey());
	}
}

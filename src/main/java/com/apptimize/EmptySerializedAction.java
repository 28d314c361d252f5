/*
 * An AttributeBase subtype whose writeJson adds nothing to the JSON object; createEmpty hands out
 * a builder tagged with Constants.EMPTY_ACTION.
 */
package com.apptimize;

import org.json.JSONObject;

class EmptySerializedAction extends AttributeBase {
	public static TypedBuilder<?> createEmpty() {
		return new ConcreteBuilder(Constants.EMPTY_ACTION);
	}

	protected EmptySerializedAction(TypedBuilder<?> builder) {
		super(builder);
	}

	@Override
	protected void writeJson(JSONObject json) {
	}
}

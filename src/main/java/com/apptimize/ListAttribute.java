/*
 * Holds an attribute whose value is a list of AttributeItem, built through a NamedBuilder tagged
 * with LIST_TYPE and serialized as a single JSON value.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ListAttribute extends AttributeBase
{
    public static ListAttributeBuilder<?> newBuilder()
    {
        return new NamedBuilder(Constants.LIST_TYPE);
    }

    private final List<AttributeItem> items;

    protected ListAttribute(ListAttributeBuilder<?> builder)
    {
        super(builder);

        // Copied into a new ArrayList, so later changes to the list the builder returns do not
        // alter this attribute.
        this.items = new ArrayList<AttributeItem>(ListAttributeBuilder.getItems(builder));
    }

    @Override
    protected void writeJson(JSONObject object) throws JSONException
    {
        object.put("", AttributeItem.toJson(items));
    }
}

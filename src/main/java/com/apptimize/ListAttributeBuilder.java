/*
 * Generic builder that holds the item list a ListAttribute is made from; build hands the builder
 * itself to ListAttribute.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

/** Builder of a {@link ListAttribute}. */
abstract class ListAttributeBuilder<T extends ListAttributeBuilder<T>> extends BaseBuilder<T, ListAttribute> {
    private List<AttributeItem> items;

    ListAttributeBuilder(Constants constants) {
        super(constants);
    }

    public T setItems(List<AttributeItem> items) {
        this.items = items;
        return self();
    }

    static List<AttributeItem> getItems(ListAttributeBuilder<?> builder) {
        // A list that was never set, or was set to null, reads as an empty immutable list; a set
        // list is returned as stored.
        return builder.items == null ? Collections.<AttributeItem>emptyList() : builder.items;
    }

    @Override
    public ListAttribute build() {
        return new ListAttribute(this);
    }
}

/*
 * Adds a set of ids and a list of RecordMeta items to the shared builder settings. Its build()
 * passes the builder to a new SetListAttribute.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SetListBuilder<T extends SetListBuilder<T>> extends BaseBuilder<T, SetListAttribute> {
    Set<Long> ids;
    List<RecordMeta> items;

    public SetListBuilder(Constants constants) {
        super(constants);
    }

    public T setIds(Set<Long> set) {
        this.ids = set;
        return self();
    }

    public T setItems(List<RecordMeta> list) {
        this.items = list;
        return self();
    }

    /**
     * Returns the builder without storing the map, so the inherited attributes are left unchanged.
     */
    public T ignoreAttributes(Map<String, Object> map) {
        return self();
    }

    @Override
    public SetListAttribute build() {
        return new SetListAttribute(this);
    }
}

/*
 * Adds a page number, a set of ids and a list of RecordMeta items to the shared builder settings.
 * Its build() passes the builder to a new FilterAttribute.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

public abstract class FilterBuilder<T extends FilterBuilder<T>> extends BaseBuilder<T, FilterAttribute> {
    Set<Long> ids;
    List<RecordMeta> items;
    /**
     * The page number is zero unless setPageNumber is called, and ids and items stay null until
     * they are set.
     */
    int pageNumber;

    public FilterBuilder(Constants constants) {
        super(constants);
    }

    public T setPageNumber(int i) {
        this.pageNumber = i;
        return self();
    }

    public T setIds(Set<Long> set) {
        this.ids = set;
        return self();
    }

    public T setItems(List<RecordMeta> list) {
        this.items = list;
        return self();
    }

    @Override
    public FilterAttribute build() {
        return new FilterAttribute(this);
    }
}

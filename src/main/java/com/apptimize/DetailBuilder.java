/*
 * Concrete ContentBuilder whose self() returns this. Its build() yields a ContentAttribute.
 */
package com.apptimize;

public class DetailBuilder extends ContentBuilder<DetailBuilder> {
    protected DetailBuilder(Constants constants) {
        super(constants);
    }

    @Override
    public DetailBuilder self() {
        return this;
    }
}

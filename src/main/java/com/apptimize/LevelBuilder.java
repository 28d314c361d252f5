/*
 * Adds an int level to the builder settings. Its build() makes an IntegerAttribute from the
 * builder.
 */
package com.apptimize;

public abstract class LevelBuilder<T extends LevelBuilder<T>> extends BaseBuilder<T, IntegerAttribute> {
    private int level;

    public LevelBuilder(Constants constants) {
        super(constants);
    }

    public T setLevel(int i) {
        this.level = i;
        return self();
    }

    /**
     * Static reader for the private level, which is zero unless setLevel was called.
     */
    static int getValue(LevelBuilder<?> builder) {
        return builder.level;
    }

    @Override
    public IntegerAttribute build() {
        return new IntegerAttribute(this);
    }
}

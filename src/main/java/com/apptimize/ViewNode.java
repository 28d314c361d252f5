package com.apptimize;

import java.lang.reflect.Method;
import java.util.Set;

/** One view of a tracked hierarchy: applies its state's overrides to the view and follows its children. */
interface ViewNode extends DataSource {
    void refresh();

    void updateParams(DataSource dataSource, Integer viewIndex);

    void freeze();

    void update();

    void rebuildChildren();

    void collectInto(Set<DataSource> set);

    void collectDirty(boolean parentDirty, Set<DataSource> newNodes);

    void recordHook(ValueKey<?, ?, ?> key, Method entryPoint);

    void sendStartEvents();

    void sendStopEvents();
}

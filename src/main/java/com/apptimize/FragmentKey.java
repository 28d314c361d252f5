package com.apptimize;

import java.lang.ref.WeakReference;

/** A fragment as the key of the visual tracker's fragment cache: equal by identity, without keeping the fragment alive. */
final class FragmentKey {
    private final WeakReference<Object> source;
    private final int hash;

    FragmentKey(Object fragment) {
        this.source = new WeakReference<Object>(fragment);
        this.hash = System.identityHashCode(fragment);
    }

    Object getSource() {
        return source.get();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FragmentKey && ((FragmentKey) o).getSource() == getSource() && getSource() != null;
    }

    @Override
    public int hashCode() {
        return hash;
    }
}

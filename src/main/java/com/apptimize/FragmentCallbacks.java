package com.apptimize;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

/** Follows the fragments of an activity for the visual tracker: a fragment is tracked while its view exists. */
class FragmentCallbacks extends FragmentManager.FragmentLifecycleCallbacks {
    final ActivityViewTracker tracker;

    FragmentCallbacks(ActivityViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onFragmentViewCreated(FragmentManager manager, Fragment fragment, View view, Bundle state) {
        tracker.onFragmentViewCreated(new FragmentKey(fragment), view);
    }

    @Override
    public void onFragmentViewDestroyed(FragmentManager manager, Fragment fragment) {
        tracker.onFragmentDetached(new FragmentKey(fragment));
    }
}

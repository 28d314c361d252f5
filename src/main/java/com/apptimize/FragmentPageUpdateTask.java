/*
 * Records a fragment in the owner's tracked views and attaches layout listeners to its root view.
 * A tracker is passed along when tracking is off or the fragment is marked visible.
 */
package com.apptimize;

import android.view.View;

class FragmentPageUpdateTask extends BaseTask {
    @Override
    public void run() {
        owner.objectViews.track(fragment);

        final Boolean visibility = owner.visibilityStates.get(fragment);

        // A missing visibility entry counts as not visible, and the null check keeps a null
        // Boolean from being unboxed.
        if (!owner.trackingEnabled || visibility != null && visibility) {
            ViewTracker viewIfVisible = owner.getObjectTracker(fragment, root, pageAdapterPosition);
            owner.attachLayoutListeners(viewIfVisible, root);

            // With the flag nonzero, control falls through and also runs the lines below, which
            // pass a null tracker.
            if (ActivityViewTracker.flag == 0) {
                return;
            }
        }

        owner.getObjectViewList(fragment, pageAdapterPosition);
        owner.attachLayoutListeners(null, root);
    }

    FragmentPageUpdateTask(ActivityViewTracker owner, Object fragment, View root, Integer pageAdapterPosition) {
        this.owner = owner;
        this.fragment = fragment;
        this.root = root;
        this.pageAdapterPosition = pageAdapterPosition;
    }

    final ActivityViewTracker owner;
    final Object fragment;
    final View root;
    final Integer pageAdapterPosition;
}

package com.apptimize;

import android.view.View;

class FragmentPageUpdateTask extends BaseTask {
    @Override
    public void run() {
        owner.objectViews.track(fragment);

        final Boolean visibility = (Boolean) owner.visibilityStates.get(fragment);

        if (!owner.trackingEnabled || visibility != null && visibility) {
            View viewIfVisible = owner.resolveView(fragment, root, pageAdapterPosition);
            owner.applyView(viewIfVisible, root);

            if (SessionTracker.flags == 0) {
                return;
            }
        }

        owner.handleHiddenFragment(fragment, pageAdapterPosition);
        owner.applyView(null, root);
    }

    FragmentPageUpdateTask(SessionTracker owner, Object fragment, View root, Integer pageAdapterPosition) {
        this.owner = owner;
        this.fragment = fragment;
        this.root = root;
        this.pageAdapterPosition = pageAdapterPosition;
    }

    final SessionTracker owner;
    final Object fragment;
    final View root;
    final Integer pageAdapterPosition;
}

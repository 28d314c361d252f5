/*
 * Applies a user id to the event queue when the agent's settings are enabled. Otherwise the id is
 * stored under a fixed key in the queue owner.
 */
package com.apptimize;

class SetUserIdTask extends BaseTask {
    private final static String storeKey;

    static {
        char k[] = "".toCharArray();
        for (int t = 0, y = k.length; t < y; t++) {
            k[t] = (char)(k[t] ^ "\105\077\064\002\041".charAt(t % 5));
        }
        storeKey = new String(k).intern();
    }


    final EventQueue uploader;

    final String userId;

    SetUserIdTask(final EventQueue uploader, final String userId) {
        this.uploader = uploader;
        this.userId = userId;
    }

    @Override
    public void run() {
        // loadState must run before updateUser so the update works against the saved state.
        if (uploader.owner.agent.getSettings().isEnabled()) {
            uploader.loadState();
            uploader.updateUser(userId);
            // With mode 0 an enabled agent stops here. A non-zero mode also writes the id to the
            // store.
            if (AttributeBase.mode == 0) {
                return;
            }
        }
        uploader.owner.put(storeKey, userId);
    }
}

/*
 * Ends the controller's current session, if there is one, but only while the agent's settings
 * report that it is enabled.
 */
package com.apptimize;

class SessionEndTask extends BaseTask {
    @Override
    public void run() {
        if (!env.getSettings().isEnabled()) {
            return;
        }

        if (outer.session != null) {
            outer.session.end();
        }
    }

    SessionEndTask(SessionController outer, AppAgent env) {
        this.outer = outer;
        this.env = env;
    }

    final SessionController outer;
    final AppAgent env;
}

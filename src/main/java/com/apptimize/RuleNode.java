/*
 * A node in a rule tree that exposes its children and tests itself against an ExperimentVisitor.
 */
package com.apptimize;

import java.util.List;

public interface RuleNode {
    List<RuleNode> getChildren();

    boolean matches(ExperimentVisitor evalContext);
}

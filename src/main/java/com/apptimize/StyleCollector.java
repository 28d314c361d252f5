/*
 * A NodeVisitor that appends style data to a caller-owned list: targeted values add their own
 * items through collectInto, request data adds its value, and both visits return true.
 */
package com.apptimize;

import java.util.List;

class StyleCollector extends NodeVisitor {
    final List styles;
    final MetadataDocument event;

    StyleCollector(MetadataDocument event, List styles) {
        this.event = event;
        this.styles = styles;
    }

    @Override
    public boolean visit(TargetedValue config) {
        config.collectInto(styles);
        return true;
    }

    @Override
    public boolean visit(RequestData requestData) {
        styles.add(requestData.getValue());
        return true;
    }
}

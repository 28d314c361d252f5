package com.apptimize;

import java.util.List;

class StyleCollector extends NodeVisitor {
    final List styles;
    final Event2 event;

    StyleCollector(Event2 event, List styles) {
        this.event = event;
        this.styles = styles;
    }

    @Override
    public boolean visit(Config3 config) {
        config.collectInto(styles);
        return true;
    }

    @Override
    public boolean visit(RequestData requestData) {
        styles.add(requestData.getValue());
        return true;
    }
}

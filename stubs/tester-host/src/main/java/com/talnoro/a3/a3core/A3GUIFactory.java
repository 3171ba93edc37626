// Stand-in for com.talnoro.a3.a3core.A3GUIFactory of the desktop tester's API (a host program, not
// served): gives the editor panes of the templates it supports. Written from its callers (014_camel).
package com.talnoro.a3.a3core;

import com.talnoro.tags.TagSupport;

public abstract class A3GUIFactory {

    public static final String EXTENSION_POINT_ID = "com.talnoro.a3.guiFactories";

    public abstract String[] getSupportedTemplateTypes();

    public abstract A3GUIPane getTransportConfigPane(TagSupport tagSupport);

    public abstract A3GUIPane getProducerPane(Transport transport, TagSupport tagSupport);

    public abstract A3GUIPane getConsumerPane(Transport transport, TagSupport tagSupport);
}

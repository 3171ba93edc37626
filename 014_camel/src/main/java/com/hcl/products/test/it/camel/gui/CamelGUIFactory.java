/*
 * Hands the Camel editor panes to the host GUI: it claims the single template type "camel" and
 * builds a new transport, producer or consumer pane for each request, passing on only the tag
 * support.
 */
package com.hcl.products.test.it.camel.gui;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.tags.TagSupport;

public class CamelGUIFactory extends A3GUIFactory {

	private static final String[] SUPPORTED_TEMPLATES =
			new String[] { "camel" };

	/*  (non-Javadoc)
	 * @see com.talnoro.a3.a3core.A3GUIFactory#getSupportedTemplateTypes()
	 */
	public String[] getSupportedTemplateTypes() {
		return SUPPORTED_TEMPLATES;
	}

	/*  (non-Javadoc)
	 * @see com.talnoro.a3.a3core.A3GUIFactory#getTransportConfigPane(com.talnoro.tags.TagSupport)
	 */
	@Override
	public A3GUIPane getTransportConfigPane(TagSupport tagSupport) {
		return new CamelTransportConfigPane(tagSupport);
	}

	/*  (non-Javadoc)
	 * @see com.talnoro.a3.a3core.A3GUIFactory#getProducerPane(com.talnoro.a3.a3core.Transport, com.talnoro.tags.TagSupport)
	 */
	@Override
	public A3GUIPane getProducerPane(Transport transport, TagSupport tagSupport) {
			// The transport argument is not read; each call returns a fresh pane, so no state is
			// shared between editors.
			return new CamelProducerConfigPane(tagSupport);
	}

	/*  (non-Javadoc)
	 * @see com.talnoro.a3.a3core.A3GUIFactory#getConsumerPane(com.talnoro.a3.a3core.Transport, com.talnoro.tags.TagSupport)
	 */
	@Override
	public A3GUIPane getConsumerPane(Transport transport, TagSupport tagSupport) {
			return new CamelConsumerConfigPane(tagSupport);
	}
}

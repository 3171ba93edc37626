/*
 * A message catalogue for the Camel transport plugin. At class load, Eclipse NLS fills each public
 * static String field from the GHMessages properties bundle, matching keys to field names. The
 * static block then passes the class and a second bundle of message identifiers to
 * GHMessageIdDecorator. Classes such as CamelTransportConfigPanel read these fields directly for
 * label, tooltip and border text.
 */
package com.hcl.products.test.it.camel.nls;

import com.talnoro.common.GHMessageIdDecorator;

import org.eclipse.osgi.util.NLS;

public class GHMessages extends NLS {
	/**
	 * NLS resolves this as a resource bundle base name, so the properties file must sit in this
	 * package under the same simple name.
	 */
	private static final String BUNDLE_NAME = "com.hcl.products.test.it.camel.nls.GHMessages"; //$NON-NLS-1$
	/**
	 * A separate bundle that goes only to GHMessageIdDecorator, never to NLS.
	 */
	private static final String BUNDLE_MSGIDS = "com.hcl.products.test.it.camel.nls.GHMessageIdentifiers"; //$NON-NLS-1$

	/**
	 * These fields stay non-final because NLS assigns them by reflection. A field with no matching
	 * key receives an NLS missing-message text instead of staying null.
	 */
	public static String CamelFormatter_description;
	
	public static String CamelTransport_CamelActionFailed;
	public static String CamelTransport_CamelMessagePublishedSuccesfully;
	public static String CamelTransport_CamelNotStarted;
	public static String CamelTransport_CamelTransportConnectionFailed;
	public static String CamelTransport_ConsumerBaseURIIsBlank;
	public static String CamelTransport_FailedToStopCamelContext;	
	public static String CamelTransport_HeadersAreEmpty;
	public static String CamelTransport_InvalidConsumerBaseURI;	
	public static String CamelTransport_InvalidProducerBaseURI;
	public static String CamelTransport_IsBodyEmpty;
	public static String CamelTransport_ProducerAndSubscribeBaseURIAreEmpty;
	public static String CamelTransport_ProducerBaseURIIsBlank;
	public static String CamelTransport_ProvidersForTheSpecifiedComponentsWereFound;
	public static String CamelTransport_FieldMustBeOfTypeByteArray;
	public static String CamelTransport_UnableToFindTheProviderForTheComponent;
	
	/**
	 * Keys used by CamelTransportConfigPanel. Both groups share the base URI, host and port label
	 * keys, while each tooltip key belongs to either the producer or the consumer.
	 */
	public static String CamelTransportConfigPane_CamelBaseURI;
	public static String CamelTransportConfigPane_CamelProducerHostToolTipDesc;
	public static String CamelTransportConfigPane_CamelProducerBaseURIToolTipDesc;
	public static String CamelTransportConfigPane_CamelProducerPortToolTipDesc;
	
	public static String CamelTransportConfigPane_CamelConsumerHostToolTipDesc;
	public static String CamelTransportConfigPane_CamelConsumerBaseURIToolTipDesc;
	public static String CamelTransportConfigPane_CamelConsumerPortToolTipDesc;
	
	
	public static String CamelTransportConfigPane_Camelhost;
	public static String CamelTransportConfigPane_Camelport;
	
	public static String CamelTransportConfigPane_headers;
	public static String CamelTransportConfigPane_parameters;
	public static String CamelTransportConfigPane_settings;
	
	public static String CamelTransportConfigPane_ssl;
	public static String CamelTransportConfigPanel_isQueueBased;
	
	public static String CamelTransportTemplate_logicalName;
	public static String CamelTransportTemplate_logicalNameNewText;
	public static String CamelTransportTemplate_logicalTransportDescription;
	public static String CamelTransportTemplate_physicalName;
	public static String CamelTransportTemplate_physicalNameNewText;
	public static String CamelTransportTemplate_transportDescription;
	public static String CamelTransportTemplate_testTransportError;
	
	/**
	 * Titled-border texts for the consumer and producer groups of the config panel.
	 */
	public static String CamelProducerConfigPane_consumer;
	public static String CamelProducerConfigPane_producer;
	
	public static String CamelRITTypeConverterLoader_LoadingAndRetriveListOfPackages;
	
	static {
		// initialise NLS and decorate the messages with their IDs
		NLS.initializeMessages(BUNDLE_NAME, GHMessages.class);		
		// Runs after initializeMessages, so it works on fields that already hold their loaded
		// text.
		GHMessageIdDecorator.decorate(BUNDLE_MSGIDS, GHMessages.class);				
	}

	private GHMessages() {
		// This constructor is never called  
	}
}

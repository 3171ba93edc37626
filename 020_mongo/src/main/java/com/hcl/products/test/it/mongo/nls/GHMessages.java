/*
 * Loads localized user-interface and log text for the Mongo transport into the public static
 * String fields below, so other code reads a message simply as GHMessages.SomeField. The static
 * initializer runs once, on first use of the class. It first lets Eclipse NLS fill every field
 * from the properties bundle whose key equals the field name. It then hands the class and a second
 * bundle name to GHMessageIdDecorator, so that step sees fields that already hold text.
 */
package com.hcl.products.test.it.mongo.nls;

import com.talnoro.common.GHMessageIdDecorator;

import org.eclipse.osgi.util.NLS;

public class GHMessages extends NLS {
	/**
	 * Base name of the properties bundle that NLS resolves, with locale-specific variants picked
	 * by suffix; the marker comment keeps this key name out of externalization checks.
	 */
	private static final String BUNDLE_NAME = "com.hcl.products.test.it.mongo.nls.GHMessages";//$NON-NLS-1$
	/**
	 * Used only by the decorator call in the static block, never by NLS itself.
	 */
	private static final String BUNDLE_MSGIDS = "com.hcl.products.test.it.mongo.nls.GHMessageIdentifiers";

	/**
	 * Each field name must equal a key in the bundle exactly as spelled, including odd spellings
	 * such as MongoTransport_causedBby; renaming a field without renaming its key leaves NLS to
	 * supply its missing-message placeholder text instead.
	 */
	public static String FindAllOperationUI_Limit;
	public static String FindAllOperationUI_NumToSkip;
	public static String MongoCamelConnectionHelper_databaseNotSpecified;
	public static String MongoCamelConnectionHelper_failedCamelShutdown;
	public static String MongoCamelConnectionHelper_failedCloseConnection;
	public static String MongoCamelConnectionHelper_failedFetchStats;
	public static String MongoCamelConnectionHelper_mongoShutdown;
	public static String MongoCamelConnectionHelper_mongoStarted;
	public static String MongoTransport_bodySent;
	public static String MongoTransport_camelMongoActionFailed;
	public static String MongoTransport_camelMongoActionFailed2;
	public static String MongoTransport_camelNotStarted;
	public static String MongoTransport_causedBby;
	public static String MongoTransport_invalidOperation;
	public static String MongoTransport_mongoCamelNotConnected;
	public static String MongoTransport_mongoDBNotConnected;
	public static String MongoTransport_response;
	public static String MongoTransport_testConnection;
	public static String MongoTransport_Value;
	public static String MongoTransportConfigPane_Advanced;
	public static String MongoTransportConfigPane_AppName;
	public static String MongoTransportConfigPane_authentication;
	public static String MongoTransportConfigPane_authType;
	public static String MongoTransportConfigPane_clientOptions;
	public static String MongoTransportConfigPane_ConnectionsPerHost;
	public static String MongoTransportConfigPane_ConnectTimeout;
	public static String MongoTransportConfigPane_Database;
	public static String MongoTransportConfigPane_host;
	public static String MongoTransportConfigPane_port;
	public static String MongoTransportConfigPane_user;
	public static String MongoTransportConfigPane_password;
	public static String MongoTransportConfigPane_RetryWrites;
	public static String MongoTransportConfigPane_ServerSelectTimeout;
	public static String MongoTransportConfigPane_settings;
	public static String MongoTransportConfigPane_source;
	public static String MongoTransportConfigPane_ssl;
	public static String MongoTransportConfigPane_URI;

	public static String MongoTransportTemplate_transportDescription;
	public static String MongoTransportTemplate_physicalName;
	public static String MongoTransportTemplate_logicalName;
	public static String MongoTransportTemplate_logicalNameNewText;
	public static String MongoTransportTemplate_physicalNameNewText;
	public static String MongoTransportTemplate_logicalTransportDescription;
	public static String MongoTransportTemplate_onTopic;

	public static String MongoFormatter_description;

	public static String MongoMessagingPane_Collection;
	public static String MongoMessagingPane_createCollection;
	public static String MongoMessagingPane_Operation;
	public static String MongoMessagingPane_Params;
	public static String MongoMessagingPane_Props;
	public static String MongoOperation_commandBody;
	public static String MongoOperation_commandBodyNotSpecified;
	public static String MongoOperation_DBLimit;
	public static String MongoOperation_dbNotConfigured;
	public static String MongoOperation_dbNotConfigured2;
	public static String MongoOperation_Id;
	public static String MongoOperation_idNotConfigured;
	public static String MongoOperation_numDocsToSkip;
	public static String MongoOperation_query;
	public static String MongoOperation_queryNotSpecified;

	public static String UpdateOperationUI_Filter;
	public static String UpdateOperationUI_MultipUpdateTooltip;
	public static String UpdateOperationUI_MultiUpdate;
	public static String UpdateOperationUI_Upsert;
	public static String UpdateOperationUI_UpsertTooltip;

	public static String Containerd_transportNotSupported;

	/**
	 * The class only holds static text, so the private constructor means it is never instantiated.
	 */
	private GHMessages() {
	}


	static {
		// Must run before the decorator call, because NLS is what assigns values to the fields by
		// reflection; swapping the two lines would hand the decorator unset fields.
		NLS.initializeMessages(BUNDLE_NAME, GHMessages.class);
		// Runs after every field has been filled, and receives the message-identifier bundle name
		// together with the class that owns those fields.
		GHMessageIdDecorator.decorate(BUNDLE_MSGIDS, GHMessages.class);

	}
}

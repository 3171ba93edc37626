/*
 * Shared names for the Mongo plugin: identifiers, config keys read by the connection helper,
 * message header names, Camel endpoint URI formats, and null-tolerant helpers that read a field's
 * value from a message body or header.
 */
package com.hcl.products.test.it.mongo;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;

public class MongoConstants {

    public static final String PLUGIN_ID = "com.hcl.products.test.it.mongo";
    public static final String PLUGIN_MSG_FORMAT = "mongo_msg";
    public static final String PLUGIN_FORMATTER_ID = "mongo_formatter";
    public static final String EDITABLE_RESOURCE_TYPE = "mongo_transport";
    public static final String PLUGIN_TRANSPORT_NAME = "mongo";
	public static final String PLUGIN_SCHEMA_NAME = "Document";

    // keys in config data
	public static final String CONFIG_HOST = "Host";
	public static final String CONFIG_PORT = "Port";
	/**
	 * Read as a MongoAuthType by the connection helper, defaulting to ScramSha1 when absent.
	 */
	public static final String CONFIG_AUTH_TYPE = "Auth";
	public static final String CONFIG_USER = "User";
	/**
	 * Its value passes through GeneralUtils.getPlainTextPassword before use; an absent key becomes
	 * the empty string.
	 */
	public static final String CONFIG_PASS = "Pwd";
	public static final String CONFIG_DBASE = "DB";
	// source field is used only for SCRAM-SHA-1 and SCRAM-SHA-256 mechanisms to specify 
	//  the database name associated with the user's credentials.
	public static final String CONFIG_SOURCE = "SOURCE";
	
	public static final String CONFIG_APPNAME = "appName";
	/**
	 * For this key and the two timeout keys, the helper applies a value only when present, using
	 * Integer.MIN_VALUE as the absent marker; timeouts are in milliseconds.
	 */
	public static final String CONFIG_CONNS_PER_HOST = "connsPerHost";
	public static final String CONFIG_CONN_TIMEOUT = "timout";
	public static final String CONFIG_SERV_SEL_TIMEOUT = "servSelTO";
	public static final String CONFIG_RETRY_WRITES = "retry";
	/**
	 * When set, the helper builds the client from this connection string alone and ignores the
	 * host, port, auth, SSL and pool keys.
	 */
	public static final String CONFIG_URI = "URI";
	
	public static final String HEADER_OPERATION = "operation";
	public static final String HEADER_COLLECTION = "collection";

	// used to indicate whether the command is a create collection command
	public static final String HEADER_CREATE_COLLECTION  = "createCollection";
	public static final String HEADER_MULTI_UPDATE = "multiUpdate";
	public static final String HEADER_UPSERT = "upsert";

	// used to set the 'skip' value
	public static final String HEADER_DOCS_TO_SKIP = "docsToSkip";

	// used to set the 'docLimit' value
	public static final String HEADER_DOC_LIMIT = "docLimit";
	public static final String HEADER_QUERY = "query";

	public static final String HEADERS = "Headers";

	// used to indicate that the message holds values to be used as DB
	// command parameters, when producing an output message
	public static final String MONGO_PARAMETERS = "Parameters";

	// Constants required by Camel

	public static final String CAMEL_URI_NO_COLL_FORMAT = "mongodb:%s?database=%s&operation=%s";
	/**
	 * The first slot is the registry name the client was bound under; for example t1, db, c,
	 * findAll give mongodb:t1?database=db&collection=c&operation=findAll.
	 */
	public static final String CAMEL_URI_FORMAT = "mongodb:%s?database=%s&collection=%s&operation=%s";
	public static final String CAMEL_CREATE_CONNECTION = "createCollection";

    /**
     * Boolean.valueOf yields true only for "true" in any case, so a value of "yes" gives false,
     * not the default; a missing field, a null value or any exception gives the default.
     */
    public static Boolean getBooleanFieldValue(final Message message, final String fieldName, final Boolean defaultValue) {
		Boolean val = null;
		try{
			final MessageField field = message.get(fieldName);
			if (field != null && field.getValue() != null) {
				val = Boolean.valueOf(String.valueOf(field.getValue()));
			}
		} catch (final Exception e) {
		}
		return (val == null ? defaultValue : val);

	}

    /**
     * Same rule, but the field is looked up among the children of the message header.
     */
    public static Boolean getBooleanFieldValue(final A3Message message, final String fieldName, final Boolean defaultValue) {
		Boolean val = null;
		try{
			final MessageField field = message.getHeader().getChild(fieldName);
			if (field != null && field.getValue() != null) {
				val = Boolean.valueOf(String.valueOf(field.getValue()));
			}
		} catch (final Exception e) {
		}
		return val == null ? defaultValue : val;
	}

	/**
	 * Returns the value's String.valueOf text, or null when the field or its value is missing or
	 * the lookup throws.
	 */
	public static String getStringFieldValue(final Message message, final String fieldName) {
		try{
			final MessageField field = message.get(fieldName);
			if (field == null || field.getValue() == null) {
				return null;
			}
			return String.valueOf(field.getValue());
		} catch (final Exception e) {
		}
		return null;
	}

	public static String getStringFieldValue(final A3Message message, final String fieldName) {
		try{
			final MessageField field = message.getHeader().getChild(fieldName);
			if (field == null || field.getValue() == null) {
				return null;
			}
			return String.valueOf(field.getValue());
		} catch (final Exception e) {
		}
		return null;
	}

}

/*
 * Defines the MongoDB operations a test transport can run, each with an endpoint operation id and
 * a flag marking it as a consumer (read, query and stats) or a producer (insert, save, update,
 * remove) operation. Each constant supplies a configuration pane, a pair of message headers and
 * body, config validation and the endpoint URI. Constants override the base methods only where
 * they need extra settings. Static helpers look an operation up by id or split the constants into
 * the consumer and producer groups.
 */
package com.hcl.products.test.it.mongo;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.throwable.GHException;
import com.hcl.products.test.it.mongo.gui.operation.EmptyOperationUI;
import com.hcl.products.test.it.mongo.gui.operation.FindAllOperationUI;
import com.hcl.products.test.it.mongo.gui.operation.MongoOperationUI;
import com.hcl.products.test.it.mongo.gui.operation.QueryOperationUI;
import com.hcl.products.test.it.mongo.gui.operation.UpdateOperationUI;
import com.hcl.products.test.it.mongo.nls.GHMessages;
import com.mongodb.BasicDBObject;

import org.bson.Document;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum MongoOperation {
	
	/**
	 * Consumer that fetches one document by its _id, taken from the "query" setting.
	 */
	FindById("findById", true) {
		@Override
		public MongoOperationUI createConfigPane(TagSupport ts) {
			return new QueryOperationUI(getId(), ts, GHMessages.MongoOperation_Id);
		}
		
		@Override
		public PairValue<Map<String, Object>, Object> buildConsumerMessage(Config settings) {
			// The id text is read as a JSON value, so 42 finds a numeric id and {"$oid": ...} an
			// ObjectId; text that is no JSON value is sent as a string. A missing setting yields a
			// null body rather than an error, so validateConsumerConfig is what rejects it.
			Object body = settings.getString("query", null);
			try {
				body = Document.parse("{\"_id\": " + body + "}").get("_id");
			} catch (RuntimeException e) {
			}
			return PairValue.of(null, body);
		}
		
		@Override
		public void validateConsumerConfig(Config transportConfig, Config messageConfig) throws GHException {
			// The base DB check runs first, so a missing database is reported before a missing id.
			super.validateConsumerConfig(transportConfig, messageConfig);
			
			String id = messageConfig.getString("query", null);
			if (StringUtils.isBlankOrNull(id)) {
				throw new GHException(GHMessages.MongoOperation_idNotConfigured);
			}
		}
	},
	
	FindOneByQuery("findOneByQuery", true) {
		@Override
		public MongoOperationUI createConfigPane(TagSupport ts) {
			return new QueryOperationUI(getId(), ts, GHMessages.MongoOperation_query);
		}
		
		@Override
		public PairValue<Map<String, Object>, Object> buildConsumerMessage(Config settings) {
			// The query text is passed on as the raw string and is not parsed here, unlike
			// FindById.
			Object body = settings.getString("query", null);
			return PairValue.of(null, body);
		}
		
		@Override
		public void validateConsumerConfig(Config transportConfig, Config messageConfig) throws GHException {
			super.validateConsumerConfig(transportConfig, messageConfig);
			
			String query = messageConfig.getString("query", null);
			if (StringUtils.isBlankOrNull(query)) {
				throw new GHException(GHMessages.MongoOperation_queryNotSpecified);
			}
		}
	},
	
	FindAll("findAll", true) {
		@Override
		public MongoOperationUI createConfigPane(TagSupport ts) {
			return new FindAllOperationUI(getId(),ts);
		}

		@Override
		public PairValue<Map<String, Object>, Object> buildConsumerMessage(Config settings) {
			// Headers stay null when neither setting is present, so no header map is sent at all;
			// with docsToSkip=10 and no docLimit the map holds only CamelMongoDbNumToSkip=10.
			Map<String, Object> headers = null;
			
			Integer numToSkip = settings.getInteger("docsToSkip", null);
			Integer limit = settings.getInteger("docLimit", null);
			
			if (numToSkip != null || limit != null) {
				headers = new HashMap<>();
				if (numToSkip != null) {
					headers.put("CamelMongoDbNumToSkip", numToSkip);
				}
				if (limit != null) {
					headers.put("CamelMongoDbLimit", limit);
				}
			}
			
			return PairValue.of(headers, null);
		}
		
		@Override
		public void validateConsumerConfig(Config transportConfig, Config messageConfig) throws GHException {
			super.validateConsumerConfig(transportConfig, messageConfig);
			
			// The same keys are read as strings so that bad input can be reported; blank means
			// unset, and any other value must parse as an int of at least 1, so "0", "-3" and
			// "ten" all fail with the same message.
			String valStr = messageConfig.getString("docsToSkip", null);
			if (!StringUtils.isBlankOrNull(valStr)) {
				
				String message = GHMessages.MongoOperation_numDocsToSkip;
				try {
					int val = Integer.parseInt(valStr);
					if (val < 1) {
						throw new GHException(message);
					}					
				} catch (NumberFormatException e) {
					throw new GHException(message);
				}
			}
			
			valStr = messageConfig.getString("docLimit", null);
			if (!StringUtils.isBlankOrNull(valStr)) {
				String message = GHMessages.MongoOperation_DBLimit;
				try {
					int val = Integer.parseInt(valStr);
					if (val < 1) {
						throw new GHException(message);
					}					
				} catch (NumberFormatException e) {
					throw new GHException(message);
				}
			}
		}
	},
		
	/**
	 * Count, GetColStats, Insert, Save and Remove override nothing, so they get the empty pane, a
	 * null consumer body, the compiled message as producer body and a URI that names the
	 * collection.
	 */
	Count("count", true),
	
	GetDbStats("getDbStats", true) {
		@Override
		public String buildURI(String mongoId, String database, String collection) {
			// With no collection the URI drops that parameter: ("m1", "test", "") gives
			// "mongodb:m1?database=test&operation=getDbStats"; otherwise the base format is used.
			if (StringUtils.isBlankOrNull(collection)) {
				return buildURINoCollection(mongoId, database, getId());
			}
			return super.buildURI(mongoId, database, collection);
		}
	},
		
	GetColStats("getColStats", true),
	
	Command("command", true) {
		@Override
		public MongoOperationUI createConfigPane(TagSupport ts) {
			return new QueryOperationUI(getId(), ts, GHMessages.MongoOperation_commandBody);
		}
		
		@Override
		public PairValue<Map<String, Object>, Object> buildConsumerMessage(Config settings) {
			// The command body is sent as the raw text of the "query" setting.
			Object body = settings.getString("query", null);
			return PairValue.of(null, body);
		}
		
		@Override
		public void validateConsumerConfig(Config transportConfig, Config messageConfig) throws GHException {
			super.validateConsumerConfig(transportConfig, messageConfig);
			
			String command = messageConfig.getString("query", null);
			if (StringUtils.isBlankOrNull(command)) {
				throw new GHException(GHMessages.MongoOperation_commandBodyNotSpecified);
			}
		}
		
		@Override
		public String buildURI(String mongoId, String database, String collection) {
			// Command ignores the collection argument and always builds the database-only URI.
			return buildURINoCollection(mongoId, database, getId());
		}
		
		@Override
		public boolean usesCollection() {
			return false;
		}
	},
	
	Insert("insert", false),
	
	Save("save", false),
	
	Update("update", false) {
		@Override
		public MongoOperationUI createConfigPane(TagSupport ts) {
			return new UpdateOperationUI(ts, getId());
		}
		
		@Override
		public PairValue<Map<String, Object>, Object> buildProducerMessage(MessageFormatter formatter, A3Message message)  throws GHException {
			Map<String, Object> headers = null;
			
			Boolean multiUpdate = MongoConstants.getBooleanFieldValue(message, "multiUpdate", Boolean.FALSE);
			Boolean upsert = MongoConstants.getBooleanFieldValue(message, "upsert", Boolean.FALSE);
			
			if (multiUpdate || upsert) {
				headers = new HashMap<>();
				if (multiUpdate) {
					headers.put("CamelMongoDbMultiUpdate", multiUpdate);
				}
				if (upsert) {
					headers.put("CamelMongoDbUpsert", upsert);
				}
			}
			
			// The filter comes from the "query" field, while the update document is the
			// formatter's compiled output; a null value is turned into an empty string before
			// parsing.
			String filterObj = MongoConstants.getStringFieldValue(message, "query");
			String updateObj = (String)formatter.compile(message);
			
			// The body is the parsed filter document followed by the parsed update document.
			Object body = new Object[] { BasicDBObject.parse(filterObj == null ? "" : filterObj), 
										 BasicDBObject.parse(updateObj == null ? "" : updateObj) };
			
			return PairValue.of(headers, body);
		}
	},
	
	Remove("remove", false),
	;
	
	/**
	 * Decides whether getConsumers or getProducers returns this constant; every constant is in
	 * exactly one of the two.
	 */
	private  boolean isConsumer;
	private String id;
	
	private MongoOperation(String id, boolean isConsumer) {
		this.id = id;
		this.isConsumer = isConsumer;
	}

	/**
	 * Default for operations with no settings of their own.
	 */
	public MongoOperationUI createConfigPane(TagSupport ts) {
		return new EmptyOperationUI(getId());
	}
	
	public PairValue<Map<String, Object>, Object> buildConsumerMessage(Config settings) {
		return PairValue.of(null, null);
	}
	
	/**
	 * Default producer body is whatever the formatter compiles from the message, with no headers.
	 */
	public PairValue<Map<String, Object>, Object> buildProducerMessage(MessageFormatter formatter, A3Message message) throws GHException {
		return PairValue.of(null, formatter.compile(message));
	}
	
	public String buildURI(String mongoId, String database, String collection) {
		// Values go in verbatim, with no encoding: FindAll with ("m1", "shop", "orders") gives
		// "mongodb:m1?database=shop&collection=orders&operation=findAll".
		return String.format("mongodb:%s?database=%s&collection=%s&operation=%s", mongoId, database, collection, getId());
	}
	
	private static String buildURINoCollection(String mongoId, String database, String operation) {
		return String.format("mongodb:%s?database=%s&operation=%s", mongoId, database, operation);
	}
	
	/**
	 * Only the transport's DB setting is checked here; each override calls this first and then
	 * checks its own settings.
	 */
	public void validateConsumerConfig(Config transportConfig, Config messageConfig) throws GHException {
		String dbase = transportConfig.getString("DB", null);
		if (StringUtils.isBlankOrNull(dbase)) {
			throw new GHException(GHMessages.MongoOperation_dbNotConfigured);
		}
	}
	
	/**
	 * No constant overrides this, so every producer is checked only for a configured DB.
	 */
	public void validateProducerConfig(Config transportConfig, A3Message message) throws GHException {
		String dbase = transportConfig.getString("DB", null);
		if (StringUtils.isBlankOrNull(dbase)) {
			throw new GHException(GHMessages.MongoOperation_dbNotConfigured2);
		}
	}

	public String getId() {
		return id;
	}
	
	public boolean isConsumer() {
		return isConsumer;
	}
	
	public boolean usesCollection() {
		return true;
	}
	
	/**
	 * Linear, case-sensitive match on the id; a null or unknown id returns null. Because toString
	 * returns the id, fromId(op.toString()) gives back op.
	 */
	public static MongoOperation fromId(String operationId) {
		if (operationId != null) {
			for (MongoOperation operation : values()) {
				if (operation.getId().equals(operationId)) return operation;
			}
			return null;
		}
		else return null;
	}
	
	public static MongoOperation[] getConsumers() {
		return getOperationsByType(true);
	}
	
	public static MongoOperation[] getProducers() {
		return getOperationsByType(false);
	}
	
	/**
	 * Keeps the declaration order: seven consumers from FindById to Command, then four producers:
	 * Insert, Save, Update and Remove.
	 */
	private static MongoOperation[] getOperationsByType(boolean isConsumer) {
		List<MongoOperation> list = new ArrayList<>();
		for (MongoOperation operation : values()) {
			if (operation.isConsumer == isConsumer) {
				list.add(operation);
			}
		}		
		return list.toArray(new MongoOperation[list.size()]);
	}

	@Override
	public String toString() {
		return id;
	}
}

/*
 * Runs MongoDB operations through a shared Camel connection helper, acting as the tool's transport
 * for Mongo. isAvailable registers this transport with the helper and keeps the returned mongoId,
 * which every Camel URI is built from. publish takes the operation, collection and body from an
 * outgoing message and writes Mongo's result back into that message's header. receive takes them
 * from a subscriber configuration and returns the result as a text message. delete and
 * restoreState release the registration, so isAvailable must succeed again before further sends.
 */
package com.hcl.products.test.it.mongo;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.DefaultTransport;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TextMessageFormatter;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.a3utils.TransportAuthenticationManager;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.licence.Product;
import com.talnoro.ssl.SSLUtils;
import com.talnoro.ssl.SslSettings;
import com.talnoro.ssl.SslSettingsValidation;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;
import com.hcl.products.test.it.mongo.nls.GHMessages;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.text.MessageFormat;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.camel.ProducerTemplate;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;

/**
 * The <code>MongoTransport</code> class represents a connection to a MongoDb
 * transport through Camel
 */

public final class MongoTransport extends DefaultTransport implements TransportAuthenticationManager
{
	
	final static Logger log = Logger.getLogger( MongoTransport.class.getName());
	/**
	 * Stored by setAuthenticationManager and passed to SSL validation in testTransport; it stays
	 * null until a caller sets it.
	 */
	private AuthenticationManager authManager;

	/**
	 * camelContext and mongoId are set together by isAvailable and cleared together by delete;
	 * publish and receive use both without checking them.
	 */
	private MongoCamelConnectionHelper camelContext = null;
	/**
	 * Connection configuration kept by restoreState; it supplies the DB name, Host, Port and SSL
	 * settings, and is handed to the helper when registering.
	 */
	private Config                     settings;
	private String					   mongoId = null; // unique ID of this transport
	
	
	/**
	 * With no registration yet, the delete inside restoreState only reaches super.delete; a null
	 * config leaves settings null.
	 */
	public MongoTransport( Config config) throws ConfigException
	{
		restoreState( config);
	}

	/**
	 * Adds nothing to the base class state; settings are not written here.
	 */
	@Override
	public Config saveState(Config factory) {
		Config ret = super.saveState(factory);
		return ret;
	}


	/**
	 * Registers lazily: once camelContext and mongoId are both set, it returns true without
	 * contacting the helper again. On failure camelContext is reset and mongoId stays null, so the
	 * next call retries; the stored error text is what testTransport reports.
	 */
	@Override
	public boolean isAvailable()
	{
		if ( camelContext == null || mongoId == null) {
			try {
				camelContext = MongoCamelConnectionHelper.getInstance();
				mongoId = camelContext.registerTransport( settings, getID());
			}
			catch ( Exception e) {
				camelContext = null;
				
				String message = GHMessages.MongoTransport_camelNotStarted + e.getMessage();
				setAvailabilityError(message);
				log.log( Level.SEVERE, message, e);
				return false;
			}
		}
		
		return camelContext != null ? true : false;
	}
	
	
	/**
	 * Request listeners are refused when the product runs from a container; otherwise the base
	 * behaviour applies.
	 */
	@Override
	public void addRequestMessageListener(CallingContext context, TransportListener listener, Config configuration, MessageFormatter formatter) throws GHException {
		if( Product.getProduct().startedFromContainer()){
			throw new UnsupportedOperationException(GHMessages.Containerd_transportNotSupported);
		}
		super.addRequestMessageListener(context, listener, configuration, formatter);
	}


	/**
	 * The result is true only when both the connection test and the SSL checks pass, and both
	 * reports go into buffer. Any Throwable is reported with at most one level of cause. The
	 * finally block always unregisters, so a tested transport must pass isAvailable again before
	 * use.
	 */
	@Override
	public boolean testTransport(StringBuilder buffer) {
		boolean status = false;
		
		try {
			if ( isAvailable()) {
				status  = camelContext.testTransport( mongoId, buffer, settings);
			}
			else {
				buffer.append( getAvailabilityError());
				status = false;
			}
			
			// SSL validation runs even after a failed connection test, so the buffer carries both
			// sets of messages.
			SslSettingsValidation sslValidation = generateSslValidation();
			sslValidation.reportServerAndClientMessages(buffer);
			
			boolean ret = sslValidation.clientSettingsValid() && sslValidation.serverSettingsValid();
			if (!ret){
				// Host and port diagnostics run only when the client or server SSL settings fail
				// validation.
				SSLUtils.carryOutDiagnostics(settings.getString("Host"), settings.getString("Port"), SslSettings.fromConfig(settings), buffer);
			}
		
			status = status && ret;
			
			System.out.println(MessageFormat.format(GHMessages.MongoTransport_testConnection, getDescription()));

		}
		catch (Throwable t) {
			buffer.append(  GHMessages.MongoTransport_mongoDBNotConnected)
			      .append( t.getMessage()).append( System.lineSeparator());
			
			if ( t.getCause() != null) {
				buffer.append( GHMessages.MongoTransport_causedBby)
				      .append( t.getCause().getMessage()).append( '\n');
			}

			log.log( Level.SEVERE, GHMessages.MongoTransport_mongoCamelNotConnected, t);
			status = false;
		}
		finally {
			delete();
		}
		
		return status;
	}

	
	@Override 
	public String getDescription()
	{
		return MongoTransportTemplate.getDescription( this.settings);
	}
	
	
	/**
	 * The old registration is shut down first, so new settings reach the helper on the next
	 * isAvailable. A null config keeps the previous settings while still unregistering.
	 */
	@Override
	public void restoreState( Config config) throws ConfigException
	{
		delete();
		
		if ( config == null) return;
		
		this.settings = config;
	}


	/**
	 * Shuts down only a completed registration, that is one with both values set; super.delete
	 * runs in every case.
	 */
	@Override
	public void delete()
	{
		if ( camelContext != null && this.mongoId != null) {
			camelContext.shutdownTransport( mongoId);

			this.mongoId = null;
			this.camelContext = null;
		}

		super.delete();
	}

	
	/**
	 * Order matters: the operation must be read and validated before the URI and body are built
	 * from it. An unknown "operation" value fails with GHException before anything is sent.
	 * camelContext and mongoId must come from an earlier successful isAvailable.
	 */
	@Override
	public boolean publish(CallingContext context, A3Message message, MessageFormatter formatter, A3Message trigger ) throws GHException
	{
		// default to using our own formatter
		if ( formatter == null) { 
			formatter = MongoFormatter.INSTANCE;
		}

		// obtain which operation we're going to execute
		String operationStr = MongoConstants.getStringFieldValue( 
				message, "operation"); //$NON-NLS-1$
		
		MongoOperation operation = MongoOperation.fromId( operationStr);
		
		if ( operation == null) {
			throw new GHException( GHMessages.MongoTransport_invalidOperation);
		}
		
		operation.validateProducerConfig( settings, message);

		// build the URI we're going to use with Camel
		String uri = buildURI(
				operation.buildURI( 
						this.mongoId,
						settings.getString( "DB", ""),
						MongoConstants.getStringFieldValue( message, "collection")),
				message.getHeader());

		// The first value holds the Camel headers and may be null; the second is the request body.
		PairValue<Map<String, Object>, Object> requestMessage = operation.buildProducerMessage(
				formatter, 	message);
		log.log( Level.FINE,  MessageFormat.format(GHMessages.MongoTransport_bodySent, getBodyMessage(requestMessage.getSecond())));
		
		Object results;
		ProducerTemplate template = null;
		try {
			template = camelContext.getCamelContext().createProducerTemplate();
			// With no headers the plain requestBody call is used; otherwise the headers travel
			// with the body.
			if ( requestMessage.getFirst() == null) {
				results = template.requestBody( uri, requestMessage.getSecond());
			}
			else {
				results = template.requestBodyAndHeaders(
						uri,
						requestMessage.getSecond(),
						requestMessage.getFirst());
			}
		}
		catch ( Throwable t) {
			log.log( Level.SEVERE, GHMessages.MongoTransport_camelMongoActionFailed, t);

			throw new GHException( GHMessages.MongoTransport_camelMongoActionFailed + t.getMessage(), t);
		}
		finally {
			// The template is stopped whether the request succeeded or threw.
			stopTemplate( template);
		}
		
		// parse the result from Camel and build the response header
		buildProducerHeaderFromResponse( results, message.getHeader());
		
		// The result has already been written into message's header, which is how the caller sees
		// counts or the response.
		return true;
	}


	/**
	 * Same flow as publish, but the operation, collection and createCollection come from the
	 * subscriber configuration, and the result becomes the body of a new message. The template is
	 * created before the URI is built, and failure there is wrapped as GHException.
	 */
	@Override
	public A3Message receive(CallingContext context, Config configuration, MessageFormatter formatter, Wait maxWait) throws GHException
	{
		// default to using our own formatter
		if ( formatter == null) formatter = MongoFormatter.INSTANCE;
		
		// figure out which Mongo operation we're doing
		MongoOperation operation = MongoOperation.fromId( configuration.getString( "operation"));
		
		if ( operation == null) {
			throw new GHException( GHMessages.MongoTransport_invalidOperation);
		}
		
		// Validation runs before a template is created, so an invalid configuration creates no
		// Camel resources.
		operation.validateConsumerConfig( settings, configuration);

		ProducerTemplate template;
		try {
			template = camelContext.getCamelContext().createProducerTemplate(); 
		}
		catch ( Throwable t) {
			log.log( Level.SEVERE, GHMessages.MongoTransport_camelMongoActionFailed, t);
			
			throw new GHException( GHMessages.MongoTransport_camelMongoActionFailed + t.getMessage(), t);
		}
		
		// build the Mongo URI we're going to use with Camel
		String uri = buildURI(
				operation.buildURI( 
						this.mongoId,
						settings.getString( "DB"),
						configuration.getString( "collection")),
				configuration);
		
		// build the messages to send based on the operation we want to run
		PairValue<Map<String, Object>, Object> requestMessage = operation.buildConsumerMessage(
				configuration); 

		
		// send the message to Mongo
		Object results       = null;
		
		try {
			// A null header map selects requestBody, mirroring publish.
			Map<String, Object> headers = (Map<String, Object>) requestMessage.getFirst();
			
				log.log( Level.FINE, MessageFormat.format(GHMessages.MongoTransport_bodySent, requestMessage.getSecond()));
				if ( headers != null) {
					results = template.requestBodyAndHeaders( uri, requestMessage.getSecond(), headers);
				}
				else {
					results = template.requestBody( uri, requestMessage.getSecond());
				}
		}
		catch ( Throwable t) {
			log.log( Level.SEVERE, GHMessages.MongoTransport_camelMongoActionFailed, t);

			throw new GHException( GHMessages.MongoTransport_camelMongoActionFailed2 + t.getMessage(), t);
		}
		finally {
			stopTemplate( template);
		}
		
		// parse the results from Camel and build the response message
		if ( results == null) {
			// A null result becomes an empty text body rather than the text "null".
			results = "";
		}
		
		// A BSON Document is rendered as JSON; other result types fall through to toString.
		if ( results instanceof Document) {
			Document document = (Document) results;
			
			results = document.toJson();
		}
		
		Message body = TextMessageFormatter.createMessageFromText(results.toString());
		Message header = buildConsumerHeaderFromResult( operation, configuration);
		
		return new A3Message( header, body);
	}
	
	
	/**
	 * Always reports queue semantics, whatever the context or configuration.
	 */
	@Override
	public boolean hasQueueSemantics( TransportContext context, Config subscribeConfig) {
		return true;
	}
	

	/**
	 * Echoes the request settings into the reply header, adding a receive timestamp taken when the
	 * header is built; createCollection defaults to true when unset. A query is added only when
	 * non-blank. FindAll always adds docsToSkip and docLimit, even null values. Insert and the
	 * operations not listed add nothing more.
	 */
	private Message buildConsumerHeaderFromResult( MongoOperation operation, Config config)
	{
		Message header = new DefaultMessage();
		
		// build some generic fields first
		header.add( new MessageField( "operation", operation.getId()));
		
		String collection = config.getString( "collection");
		header.add( new MessageField( "collection", collection));
		
		Boolean createCollection = config.getBoolean( "createCollection", true); 
		header.add( new MessageField( "createCollection", createCollection)); 
		
		header.add(new MessageField("rcvdTimestamp", GHDate.createDateTime(), NativeTypes.DATETIME.getType()));
		
		// add some operation-specific fields
		switch ( operation) {
		case FindById:
		case FindOneByQuery:
		case Command:
			String query = config.getString( "query");
			
			if ( ! StringUtils.isBlankOrNull( query)) {
				header.add( new MessageField( "query", query));
			}
			
			break;
		case FindAll:
			String docsToSkip = config.getString( "docsToSkip");
			header.add( new MessageField( "docsToSkip", docsToSkip));
			
			String docLimit = config.getString( "docLimit");
			header.add( new MessageField( "docLimit", docLimit));
			break;
		case Insert:
			break;
		}
			
		return header;
	}
	
	
	/**
	 * Delete and update results become a child message named by acknowledgement, for example an
	 * acknowledged delete of 3 documents gives AcknowledgedDeleteResult with deletedCount 3. Any
	 * other result, including null, is stored as text in a "response" field.
	 */
	@SuppressWarnings("deprecation")
	private void buildProducerHeaderFromResponse( Object result, Message header)
	{
		if ( result instanceof DeleteResult) {
			DeleteResult delResult = (DeleteResult) result;
			String name = delResult.wasAcknowledged() 
					? "AcknowledgedDeleteResult" 
					: "UnacknowledgedDeleteResult";
			
			// An existing child of the same name is removed first, so republishing with the same
			// header replaces the counts instead of adding a second child.
			Message ackField = header.getChildMessage( name);
			if ( ackField != null) {
				header.remove( name);
			}
			
			String fieldName = "deletedCount";
			ackField = header.addChildMessage( name, null);
			ackField.add( new MessageField( fieldName, delResult.getDeletedCount()));
		}
		else if ( result instanceof UpdateResult) {
			UpdateResult updResult = (UpdateResult) result;
			
			String name = updResult.wasAcknowledged() 
					? "AcknowledgedUpdateResult" 
					: "UnacknowledgedUpdateResult";
			
			Message ackField = header.getChildMessage( name);
			if ( ackField != null) {
				header.remove( name);
			}
			
			String fieldName = "matchedCount";
			ackField = header.addChildMessage( name, null);
			ackField.add( new MessageField( fieldName, updResult.getMatchedCount()));
			ackField.add( new MessageField( "modifiedCount", updResult.getModifiedCount()));
			
			// upsertedId is added only when an upsert happened. A BsonString is unwrapped, so an
			// id "abc" is stored as abc; other BSON values use String.valueOf.
			BsonValue bsonValue = updResult.getUpsertedId();
			if ( bsonValue != null) {
				Object value = bsonValue;
				if ( bsonValue instanceof BsonString) {
					value = ((BsonString) bsonValue).getValue();
				}
				
				ackField.add( new MessageField( "upsertedId", String.valueOf(value)));
			}
			
		}
		else {
			// A null result is stored as the string "null", because String.valueOf is used.
			MessageField respField = header.getChild( "response");
			
			if ( respField == null) {
				header.add( new MessageField( "response", String.valueOf( result)));
			}
			else {
				respField.setValue( String.valueOf( result));
			}
		}
	}

	@Override
	public AuthenticationManager getAuthenticationManager() {
		return this.authManager;
	}

	@Override
	public void setAuthenticationManager(
			AuthenticationManager authenticationManager) {
		this.authManager = authenticationManager;
	}

	/**
	 * Combines the SSL settings in settings with the current authentication manager, which may be
	 * null if never set.
	 */
	private SslSettingsValidation generateSslValidation() {
		SslSettings sslSettings = SslSettings.fromConfig(settings);
		SslSettingsValidation sslValidation = SslSettingsValidation.validate(getAuthenticationManager(), sslSettings);
		return sslValidation;
	}

	/**
	 * Failures while stopping are logged at FINE and swallowed, so they cannot replace the
	 * request's own result or exception.
	 */
	static void stopTemplate(ProducerTemplate template) {
		if (template == null) {
			return;
		}
		try {
			template.stop();
		}
		catch (Exception e) {
			log.log( Level.FINE, "Could not stop producer template", e);
		}
	}

	/**
	 * Appends createCollection as a further parameter joined with '&', defaulting to true. An
	 * unset flag turns base into base&createCollection=true.
	 */
	private String buildURI(String uri, Config settings) {
		StringBuilder sb = new StringBuilder( uri);

		Boolean createCollection = settings.getBoolean("createCollection", true); 
		sb.append('&').append("createCollection" ).append('=').append(createCollection);  //$NON-NLS-1$
		
		return sb.toString();
	}
	
	/**
	 * Same as the Config overload, but the flag is read from the message header for publish.
	 */
	private String buildURI(String uri, Message header) {
		StringBuilder sb = new StringBuilder( uri);
	
		Boolean createCollection = MongoConstants.getBooleanFieldValue(header, 
				"createCollection", true); //$NON-NLS-1$
		sb.append( '&').
				append( "createCollection").append('='). //$NON-NLS-1$
				append( createCollection);
		
		return sb.toString();
	}

	/**
	 * Formats the body for logging: null gives "null" and an empty array gives "". Each array
	 * element is followed by a line separator, so {"a","b"} gives a, newline, b, newline.
	 */
	private String getBodyMessage(Object object) {
		
		if (object == null) {
			return "null"; //$NON-NLS-1$
		}
		
		if (object instanceof Object[]) {
			Object[] objects = (Object[]) object;

			if (objects.length == 0) {
				return "";
			}

			StringBuilder builder = new StringBuilder();
			for (Object object1 : objects) {
				builder.append(object1).append(System.lineSeparator());
			}

			return builder.toString();

		} else {
			return object.toString();
		}
	}
}

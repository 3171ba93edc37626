/*
 * Factory and descriptor for the Mongo transport. create builds MongoTransport instances from
 * configuration. The remaining methods supply display names and connection descriptions, and map
 * the collection, createCollection and query fields between published message headers and
 * subscriber configurations.
 */
package com.hcl.products.test.it.mongo;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.BaseTransportTemplate;
import com.talnoro.a3.a3core.EndpointTechnicalDescriber;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportSettings;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.config.Config;
import com.talnoro.ssl.SslSettings;
import com.talnoro.utils.throwable.GHException;
import com.hcl.products.test.it.mongo.nls.GHMessages;

import java.util.Collections;
import java.util.Iterator;

/**
 * A factory of Mongo transport instances
 */
public class MongoTransportTemplate extends BaseTransportTemplate implements EndpointTechnicalDescriber
{
	
		
	@Override
	public Iterator<String> getCompiledType()
	{
		return Collections.singletonList( "mongo_msg").iterator();
	}

	
	@Override
	public String getName()
	{
		return "mongo";
	}

	
	@Override
	public String getIconURL()
	{
		return "mongo/mongo.png";
	}

	/**
	 * Consumer, producer and publish-to-Docker features are supported; every other feature returns
	 * false.
	 */
	@Override
	public boolean isSupported(TransportTemplate.Feature feature) {

		switch (feature) {
		case CONSUMER:
			return true;
		case PRODUCER:
			return true;
		case PUBLISH_TO_DOCKER:
			return true;
		}

		return false;
	}

	@Override
	public String getTransportSchema()
	{
		return null;
	}

	@Override
	public Transport create( Config config) throws GHException
	{
		return new MongoTransport( config);
	}

	
	@Override
	public String getTransportDescription()
	{
		return GHMessages.MongoTransportTemplate_transportDescription;
	}


	@Override
	public String getPhysicalName()
	{
		return GHMessages.MongoTransportTemplate_physicalName;
	}


	@Override
	public String getLogicalName()
	{
		return GHMessages.MongoTransportTemplate_logicalName;
	}


	@Override
	public String getLogicalTransportDescription()
	{
		return GHMessages.MongoTransportTemplate_logicalTransportDescription;
	}


	/**
	 * Short and long descriptions are the same text, both built by the static getDescription.
	 */
	@Override
	public String getShortDescription(Config config)
	{
		return getLongDescription( config);
	}


	@Override
	public String getLongDescription(Config config)
	{
		return getDescription( config);
	}

	
	/**
	 * Producer settings arrive as an A3Message and others as a Config; the wrapper keeps only the
	 * transport, whose description is its toString.
	 */
	@Override
	public TransportSettings getSettings(TransportTemplate.Feature feature, Object settings, Transport transport) {
		if (feature == TransportTemplate.Feature.PRODUCER) {
			return new MongoTransportSettings((A3Message) settings, (MongoTransport) transport);
		} else {
			return new MongoTransportSettings((Config) settings, (MongoTransport) transport);
		}
	}


	@Override
	public String getPhysicalNameNewText()
	{
		return GHMessages.MongoTransportTemplate_physicalNameNewText;
	}


	@Override
	public String getLogicalNameNewText()
	{
		return GHMessages.MongoTransportTemplate_logicalNameNewText;
	}


	/**
	 * Returns null when the header has no collection field; a present value must be a String or
	 * the cast fails.
	 */
	@Override
	public String getEndpointForPublisher(MessageFieldNode header)
	{
		// build a string identifying where we published this message
		MessageFieldNode child = MessageFieldNodes.getChildByName(header, "collection");
		
		return child == null ? null : (String) child.getValue();
	}

	
	@Override
	public String getEndpointForSubscriber(Config subscriberConfig)
	{
		return subscriberConfig.getString( "collection");
	}


	@Override
	public String getEndpointDefaultValue()
	{
		return null; // no default for Mongo
	}


	@Override
	public String getEndpointMessageFormatPattern()
	{
		return GHMessages.MongoTransportTemplate_onTopic;
	}

	
	@Override
	public void mapPubToMonitor(Message message, Config config)
	{
		mapPubToSub( message, config);
	}

	
	/**
	 * Copies collection and query only when present, while createCollection is always written and
	 * defaults to true. The message is cleared afterwards, so it is consumed by this call.
	 */
	@Override
	public void mapPubToSub(Message message, Config config) {
		String collection = MongoConstants.getStringFieldValue( message, "collection");
		if ( collection != null) {
			config.set( "collection", collection);
		}

		Boolean createCollection = MongoConstants.getBooleanFieldValue(message, 
				"createCollection", true); 
		config.set( "createCollection", createCollection.booleanValue());
		
		String query = MongoConstants.getStringFieldValue( message, "query");
		if ( query != null) {
			config.set( "query", query);
		}

		// now that we're done, clear our message
		message.clear();
	}
	
	/**
	 * Each field is updated in place when it already exists, so repeated calls never duplicate it.
	 * A missing collection becomes "" and a missing createCollection becomes true.
	 */
	@Override
	public void mapSubToPub(Config config, Message message) {
		
		String collection = config.getString( "collection", "");

		MessageField field = message.getChild( "collection");
		if ( field == null) {
			message.add( new MessageField( "collection", collection));

		} else {
			field.setValue( collection);
		}

		Boolean createCollection = config.getBoolean("createCollection", true); 

		field = message.getChild("createCollection");
		if (field == null){
			message.add(new MessageField("createCollection", createCollection)); 
		} else {
			field.setValue(createCollection);
		}
	}


	@Override
	public void mapPubToSub( MessageFieldNode source, Config sourceConfig)
	{
		mapPubToSub(this, source, sourceConfig);
	}
	

	public static String getDescription( Config config )
	{
		SslSettings sslSettings = SslSettings.fromConfig(config);
		
		StringBuilder sb = new StringBuilder( GHMessages.MongoTransportTemplate_physicalName).append( " [");

		String uri = config.getString( "URI", null);
		if ( uri == null) {
			sb.append( "mongodb://").
			   append( config.getString( "Host", "?")).append( ":").
			   append( config.getString( "Port", "?")).
			   append(sslSettings.isUseSsl() ? "/?ssl=true" : "");
		}
		else {
			sb.append( uri);
		}

		return sb.append( "]").toString();
	}
	
	/**
	 * Both constructors ignore the settings argument; only the transport is kept for toString.
	 */
	private class MongoTransportSettings implements TransportSettings {
		private final MongoTransport transport;

		@Override
		public String toString() {
			return transport.getDescription();
		}

		public MongoTransportSettings(A3Message settings,
				MongoTransport transport) {
			this.transport = transport;
		}

		public MongoTransportSettings(Config settings, MongoTransport transport) {
			this.transport = transport;
		}
	}
}

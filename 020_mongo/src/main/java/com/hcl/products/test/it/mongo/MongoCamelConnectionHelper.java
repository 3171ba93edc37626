package com.hcl.products.test.it.mongo;

import static com.hcl.products.test.it.mongo.MongoConstants.CONFIG_APPNAME;
import static com.hcl.products.test.it.mongo.MongoConstants.CONFIG_AUTH_TYPE;
import static com.hcl.products.test.it.mongo.MongoConstants.CONFIG_CONNS_PER_HOST;
import static com.hcl.products.test.it.mongo.MongoConstants.CONFIG_CONN_TIMEOUT;
import static com.hcl.products.test.it.mongo.MongoConstants.CONFIG_DBASE;
import static com.hcl.products.test.it.mongo.MongoConstants.CONFIG_HOST;
import static com.hcl.products.test.it.mongo.MongoConstants.CONFIG_PASS;
import static com.hcl.products.test.it.mongo.MongoConstants.CONFIG_PORT;
import static com.hcl.products.test.it.mongo.MongoConstants.CONFIG_RETRY_WRITES;
import static com.hcl.products.test.it.mongo.MongoConstants.CONFIG_SERV_SEL_TIMEOUT;
import static com.hcl.products.test.it.mongo.MongoConstants.CONFIG_SOURCE;
import static com.hcl.products.test.it.mongo.MongoConstants.CONFIG_URI;
import static com.hcl.products.test.it.mongo.MongoConstants.CONFIG_USER;

import com.talnoro.config.Config;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.ssl.SslSettings;
import com.talnoro.ssl.SslSettingsUtils;
import com.talnoro.ssl.SslSettingsValidation;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.throwable.GHException;
import com.hcl.products.test.it.mongo.nls.GHMessages;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import org.apache.camel.CamelContext;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.core.osgi.OsgiDefaultCamelContext;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.support.SimpleRegistry;

/**
 * Helper class which supports the CamelContext required for the use of the
 * Camel MongoDB Component.
 */

public class MongoCamelConnectionHelper {

	final static Logger log = Logger.getLogger(MongoTransport.class.getName());

	private DefaultCamelContext context = null;
	private static MongoCamelConnectionHelper instance = null;
	private SimpleRegistry registry  = null;

	private MongoCamelConnectionHelper() {
		if (context == null) {			
			// Under OSGi the plugin is started; outside it (getDefault is null) a plain context
			// serves, as for the Camel transport.
			context = Activator.getDefault() == null ? new DefaultCamelContext()
					: new OsgiDefaultCamelContext(Activator.getDefault().getBundle().getBundleContext());
			registry = new SimpleRegistry();
			context.setRegistry(registry);
			// Each endpoint looks up its transport's client by name; autowiring would give the
			// component the first client bound and every later endpoint would use that one.
			context.setAutowiredEnabled(false);
			// The context is started once here and stays running for the life of the singleton;
			// nothing in this class stops it.
			context.start();
		}
	}

	/**
	 * Gets the camel context.
	 *
	 * @return the camel context
	 */
	public synchronized CamelContext getCamelContext() {
		return this.context;
	}

	/**
	 * The Invoking Code shall invoke this method to obtain the singular instance of the class
	 *
	 * @return the instance
	 * @throws Exception the exception
	 */
	public static MongoCamelConnectionHelper getInstance() throws Exception {
		// Double-checked locking on the class; the first call builds the context and registry,
		// later calls share them.
		if (instance == null) {
			synchronized ( MongoCamelConnectionHelper.class ) {
				if (instance == null) {
					instance = new MongoCamelConnectionHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * Register transport.
	 *
	 * @param settings the settings
	 * @param transportID the transport ID
	 * @return the string
	 * @throws Exception the exception
	 */
	public String registerTransport(final Config settings, final String transportID) throws Exception {

		MongoClient mongo = null;

        final String advancedURI = settings.getString(CONFIG_URI, null);

        if (advancedURI != null) {
            mongo = MongoClients.create(new ConnectionString(advancedURI));
        } else {
			mongo = MongoClients.create(createClientOptions(settings));
        }

        //force a call to backend
        try {
            mongo.listDatabaseNames().first();
        } catch (RuntimeException e) {
            mongo.close();
            throw e;
        }

        // The transport ID becomes the name Camel endpoints use to look up this client, so it must
        // match the ID given to testTransport and shutdownTransport.
        this.registry.bind(transportID, mongo);

        log.log(Level.FINE, MessageFormat.format(GHMessages.MongoCamelConnectionHelper_mongoStarted, transportID));
		return transportID;
	}

	/**
	 * Test transport.
	 *
	 * @param mongoId the mongo id
	 * @param buffer the buffer
	 * @param settings the settings
	 * @return true, if successful
	 */
	public boolean testTransport(final String mongoId,final  StringBuilder buffer, final Config settings) {
		final String dbase = settings.getString(CONFIG_DBASE, null);
		
		if (StringUtils.isBlankOrNull(dbase)) {
			buffer.append(GHMessages.MongoCamelConnectionHelper_databaseNotSpecified);
			return false;
		} else {
			// Builds a GetDbStats endpoint URI for this client and database, with no collection.
			final String uri = MongoOperation.GetDbStats.buildURI(mongoId, dbase, null);
			
			Object results = null;
			ProducerTemplate template = null;
			try {
				template = getCamelContext().createProducerTemplate();
				results = template.requestBody(uri, "");
				if (results != null) {
					return true;
				}
			} catch (final Throwable t) {
				log.log(Level.SEVERE, GHMessages.MongoTransport_camelMongoActionFailed, t);
			} finally {
				MongoTransport.stopTemplate(template);
			}
			
			buffer.append(GHMessages.MongoCamelConnectionHelper_failedFetchStats);
			return false;
		}  
						
	}


	/**
	 * Shutdown transport.
	 *
	 * @param mongoId the mongo id
	 */
	public void shutdownTransport(final String mongoId) {		
		// A missing ID is silently ignored.
		final MongoClient mongo = (MongoClient) this.registry.lookupByName(mongoId);
		if (mongo != null) {
			try {
				// Unbinds the client from the registry and closes it.
				this.registry.remove(mongoId);
				mongo.close();
				log.log(Level.FINE, MessageFormat.format(GHMessages.MongoCamelConnectionHelper_mongoShutdown, mongoId));
			} catch (final Throwable t) {
				log.log(Level.SEVERE, GHMessages.MongoCamelConnectionHelper_failedCloseConnection, t);
			}				
		}
	}

	private MongoCredential createClientCredentials(final Config settings) {
        MongoCredential creds = null;
        final String userName = settings.getString(CONFIG_USER, null);
		final String database = settings.getString(CONFIG_DBASE, null);
		// The auth source falls back to the configured database when blank.
		String source = settings.getString(CONFIG_SOURCE, null);
        final String password = GeneralUtils.getPlainTextPassword(settings.getString(CONFIG_PASS, ""));

		if (StringUtils.isBlankOrNull(source)) {
			source = database;
		}

		// An unset auth type is treated as SCRAM-SHA-1.
		switch (settings.getEnum(MongoAuthType.class, CONFIG_AUTH_TYPE, MongoAuthType.ScramSha1)) {
			case ScramSha256:
				creds = MongoCredential.createScramSha256Credential(userName, source, password.toCharArray());
				break;
			case Plain:
				// LDAP plain auth always authenticates against the $external source, whatever the
				// source setting says.
				creds = MongoCredential.createPlainCredential(userName, "$external", password.toCharArray());
				break;
			case SSL:
				creds = MongoCredential.createMongoX509Credential(userName);
				break;
			case MongDbCR:
				// MONGODB-CR uses the database setting directly and ignores the source setting.
				creds = MongoCredential.createCredential(userName, database, password.toCharArray());
				break;
			case None:
				creds = null;
				break;
			case ScramSha1:
			default:
				creds = MongoCredential.createScramSha1Credential(userName, source, password.toCharArray());
				break;
		}
        return creds;
    }

	private MongoClientSettings createClientOptions(final Config settings) throws GHException {

		final MongoClientSettings.Builder mongoClientSettingsBuilder = MongoClientSettings.builder();
		final String connectionString = "mongodb://" + settings.getString(CONFIG_HOST) + ":" + settings.getString(CONFIG_PORT) + "/" + settings.getString(CONFIG_DBASE);
		mongoClientSettingsBuilder.applyConnectionString(new ConnectionString(connectionString));

		final String appName = settings.getString(CONFIG_APPNAME, null);
		if(!StringUtils.isBlankOrNull(appName)) {
			mongoClientSettingsBuilder.applicationName(appName);
		}


		// Integer.MIN_VALUE marks an unset value, so only options present in the settings override
		// the driver defaults.
		final int connsPerHost = settings.getInteger(CONFIG_CONNS_PER_HOST, Integer.MIN_VALUE);
		if (connsPerHost != Integer.MIN_VALUE) {
			// same as max pool size
			mongoClientSettingsBuilder.applyToConnectionPoolSettings( builder -> builder.maxSize(connsPerHost));
		}

		final int connTimeout = settings.getInteger(CONFIG_CONN_TIMEOUT, Integer.MIN_VALUE);
		if (connTimeout != Integer.MIN_VALUE) {
			// The connection timeout setting is applied as the socket connect timeout, in milliseconds.
			mongoClientSettingsBuilder.applyToSocketSettings( builder -> builder.connectTimeout(connTimeout, TimeUnit.MILLISECONDS));
		}
		final int serverSelectTimeout = settings.getInteger(CONFIG_SERV_SEL_TIMEOUT, Integer.MIN_VALUE);
		if (serverSelectTimeout != Integer.MIN_VALUE) {
			// The server selection timeout setting is applied as the cluster's server selection
			// timeout, in milliseconds.
			mongoClientSettingsBuilder.applyToClusterSettings( builder -> builder.serverSelectionTimeout(serverSelectTimeout, TimeUnit.MILLISECONDS));
		}
		// Retry writes is only set when the key exists, so an absent key keeps the driver default.
		if (settings.getParameters_containsKey(CONFIG_RETRY_WRITES)) {
			final Boolean retry = settings.getBoolean(CONFIG_RETRY_WRITES, false);
			mongoClientSettingsBuilder.retryWrites(retry);
		}

		final SslSettings sslSettings = SslSettings.fromConfig(settings);
		if (sslSettings.isUseSsl()){
			final SslSettingsValidation sslValidation = SslSettingsValidation.validate(AuthenticationManager.getInstance(), sslSettings);
			if (!sslValidation.clientSettingsValid()) {
				// Invalid client SSL settings abort client creation instead of connecting without
				// them.
				throw new GHException("Invalid SSL Client settings");
			}
			mongoClientSettingsBuilder.applyToSslSettings(builder -> builder.enabled(sslSettings.isUseSsl()));
			// This reads the literal key "Host", the same key as CONFIG_HOST, and falls back to
			// localhost.
			final SSLContext sslContext = SslSettingsUtils.createClientContext(AuthenticationManager.getInstance(), sslSettings, settings.getString("Host", "localhost"));
			if (sslContext != null) {
				mongoClientSettingsBuilder.applyToSslSettings(builder -> builder.context(sslContext));
			}
		}
		// Credentials are attached with or without SSL; auth type None attaches none.
		final MongoCredential credential = createClientCredentials(settings);
		if (credential != null) {
			mongoClientSettingsBuilder.credential(credential);
		}

		return mongoClientSettingsBuilder.build();

  }
}

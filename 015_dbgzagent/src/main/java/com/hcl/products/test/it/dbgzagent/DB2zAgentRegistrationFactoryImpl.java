/*
 * Supplies the registration for a proxy of type DB2_Z, which also lists JDBC as a capability, and
 * reads its settings from an XML configuration file. The constructor records the file location in
 * a static field, and setConfigDoc parses that location with external entity and DTD loading
 * turned off. Each rds-*, queue and trace getter takes a parsed Document, or parses the file
 * itself when given null. It then reads one attribute of the first db2z element and falls back to
 * a constant default when the value is missing, blank or not an integer. The initial observation
 * level comes from a different source: the superclass's configuration document and its statistics
 * element.
 */
package com.hcl.products.test.it.dbgzagent;

import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.proxy.util.ProxyRegistrationException;
import com.zaldarex.vie.comms.proxy.util.ProxyRegistrationFactory;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DB2zAgentRegistrationFactoryImpl extends ProxyRegistrationFactory {

    private static final Logger log = LoggerFactory.getLogger(DB2zAgentRegistrationFactoryImpl.class.getName());
	
	/**
	 * Only the first element with this tag supplies the rds-*, queue and trace attributes; it is
	 * searched for at any depth, in document order, and any later db2z elements are ignored.
	 */
	private static final String DB2Z_ELEMENT ="db2z";
	
	/**
	 * Each default is kept as a String so that it goes through the same trim-and-parse path as a
	 * configured value; a missing, blank or malformed attribute falls back to these.
	 */
	private static final String PDTDAAS_DEFAULT_CLIENT_CONNECTION_ATTEMPTS="5";
	private static final String PDTDAAS_CLIENT_CONNECTION_ATTEMPTS_ATTRIBUTE="rds-connection-attempts";
	
	private static final String PDTDAAS_DEFAULT_CLIENT_CONNECTION_TIMEOUT="5000";
	private static final String PDTDAAS_CLIENT_CONNECTION_TIMEOUT_ATTRIBUTE="rds-client-connection-timeout";

	private static final String PDTDAAS_DEFAULT_CLIENT_READ_TIMEOUT="60000";
	private static final String PDTDAAS_CLIENT_READ_TIMEOUT_ATTRIBUTE="rds-client-read-timeout";

	private static final String PDTDAAS_DEFAULT_PORT="8001";
	private static final String PDTDAAS_PORT_ATTRIBUTE="rds-port";

	private static final String PDTDAAS_DEFAULT_SECUREPORT="8002";
	private static final String PDTDAAS_SECUREPORT_ATTRIBUTE="rds-secure-port";

	/**
	 * Zero is the default for both server timeouts; the getters pass it through like any other
	 * parsed value.
	 */
	private static final String PDTDAAS_DEFAULT_SERVER_REQUEST_TIMEOUT="0";
	private static final String PDTDAAS_SERVER_REQUEST_TIMEOUT_ATTRIBUTE="rds-server-request-timeout";

	private static final String PDTDAAS_DEFAULT_SERVER_SESSION_TIMEOUT="0";
	private static final String PDTDAAS_SERVER_SESSION_TIMEOUT_ATTRIBUTE="rds-server-session-timeout";

	/**
	 * A null default means getPdtdaasLogdir returns null, not a path, when rds-logdir is missing
	 * or blank.
	 */
	private static final String PDTDAAS_DEFAULT_LOGDIR=null;
	private static final String PDTDAAS_LOGDIR_ATTRIBUTE="rds-logdir";

	private static final String PDTDAAS_LOCALONLY_ATTRIBUTE="rds-localonly";

	private static final String PDTDAAS_TRACE_ATTRIBUTE="rds-trace";
	
	private static final String PDTDAAS_LAUNCH_TRACE_ATTRIBUTE="rds-launch-trace";

	private static final String	EVENT_QUEUE_DEPTH_ATTRIBUTE="event-queue-depth";
	private static final String EVENT_QUEUE_DEPTH_DEFAULT="1000";

	private static final String	STATUS_MESSAGE_INTERVAL_ATTRIBUTE="status-message-interval";
	private static final String STATUS_MESSAGE_INTERVAL_DEFAULT="100";

	private static final String PDTDAAS_ADDRESS_ATTRIBUTE="rds-address";

	/**
	 * Read from the statistics element, not from db2z; only the value "on", in any case, raises
	 * the observation level.
	 */
	private static final String TCP_INITIAL_STATE_ATTRIBUTE = "tcp-initial-state";
	
	
	
	/**
	 * Observation level used when the configuration does not switch statistics on.
	 */
	private int initialObservationLevel = 0;
	
	protected static final String SERVER_ELEMENT = "server";
	protected static final String IDENTIFIER_ELEMENT = "identifier";
	protected static final String STATISTICS_ELEMENT = "statistics";

	/**
	 * Static, so all instances share it: each construction overwrites it, and setConfigDoc on any
	 * instance parses the location given most recently.
	 */
	private static String configLocation;	
	private Document document;
	
	
	/**
	 * Hands the location to the superclass and also keeps it for setConfigDoc, which parses it
	 * separately from the superclass's own document.
	 */
	public DB2zAgentRegistrationFactoryImpl(String location) {
		super(location);
		DB2zAgentRegistrationFactoryImpl.configLocation=location;
	}
	
	protected com.zaldarex.vie.comms.logger.Logger.LogEvent.SourceType getSourceType() {
		return com.zaldarex.vie.comms.logger.Logger.LogEvent.SourceType.DB2_Z;
	}

	/**
	 * Builds a DB2_Z registration that also lists JDBC as a capability and carries an empty TCP
	 * registration builder; the builder is returned unbuilt, so further fields can still be set
	 * before build.
	 */
	protected Proxy.Registration.Builder createSpecificRegistration() {
		Proxy.TCPRegistration.Builder tcpProxyRegistration = Proxy.TCPRegistration.newBuilder();			
		Proxy.Registration.Builder builder = Proxy.Registration.newBuilder();
		builder.setType(Proxy.ProxyType.DB2_Z);
		
		builder.addAdditionalCapability(Proxy.ProxyType.JDBC);
		
		builder.setTcpRegistration(tcpProxyRegistration);
		return builder;
	}

	/**
	 * Only delegates to the superclass; getInitialObservationLevel reads this document, while the
	 * rds getters parse configLocation themselves when passed null.
	 */
	public Document getConfigurationDocument() {
		
		return super.getConfigurationDocument();
	}
	
	/**
	 * Starts from the field value 0 and returns 1 only when the first statistics element found
	 * anywhere under the root has tcp-initial-state equal to "on", ignoring case. A null document,
	 * a missing statistics element or any other value leaves the field value. Example: "ON" gives
	 * 1, "true" gives 0.
	 */
	@Override
	public int getInitialObservationLevel() {
		int result = initialObservationLevel;
		
		Document document=getConfigurationDocument();
		
		if (document!=null) {
			
			Element root = document.getDocumentElement();

			NodeList nl = root.getElementsByTagName(SERVER_ELEMENT);
			
			nl = root.getElementsByTagName(STATISTICS_ELEMENT);

			if (nl.getLength() > 0) {
			Element statistics = (Element) nl.item(0);

				
				
				String initialState = statistics.getAttribute(TCP_INITIAL_STATE_ATTRIBUTE);

				if ("on".equalsIgnoreCase(initialState)) {
					result = 1;
				}

			}			
		}

		return result;
	}
	
	/**
	 * Returns the rds-address text of the first db2z element, or null when there is no document,
	 * no db2z element, or the name does not resolve. The returned value is the configured string,
	 * not the resolved address.
	 */
	public String getPdtdaasAddress(Document document) throws ProxyRegistrationException {
		if (document==null) {
			// A null document triggers a full parse of configLocation here, so a parse failure
			// surfaces from this getter as ProxyRegistrationException.
			document=setConfigDoc();
		}
		String address=null;
		if (document!=null) {
			Element root = document.getDocumentElement();
			
			NodeList nl = root.getElementsByTagName(DB2Z_ELEMENT);
			if (nl.getLength()>0) {
				Element identifier=(Element) nl.item(0);
				address=identifier.getAttribute(PDTDAAS_ADDRESS_ATTRIBUTE);
			}
		}
		
		try {
			// The lookup only checks that the name resolves, and it may involve a DNS query that
			// blocks until it answers or fails.
			InetAddress.getByName(address);
		} catch (UnknownHostException e) {
			log.log(Level.ERROR, e, MessageFormat.format(GHMessages.DB2zAgentRegistrationFactoryImpl_7, address, PDTDAAS_DEFAULT_PORT), new Object[0]);
			// The failure is logged at ERROR, unlike the DEBUG fallbacks of the numeric getters,
			// and yields null instead of a default address.
			address=null;
		}
		
		return address;
	}
	
	
	/**
	 * Follows the steps shared by the numeric getters: parse the file when document is null, read
	 * the attribute of the first db2z element, trim it and parse it. Missing or blank values take
	 * the default; unparsable ones are logged at DEBUG and also take the default. Example: " 9001
	 * " gives 9001, while "80a" or "99999999999", which is beyond int range, gives 8001.
	 */
	public int getPdtdaasPort(Document document) throws ProxyRegistrationException {
		if (document==null) {
			document=setConfigDoc();
		}
		String portNumber=null;
		if (document!=null) {
			Element root = document.getDocumentElement();
			
			NodeList nl = root.getElementsByTagName(DB2Z_ELEMENT);
			if (nl.getLength()>0) {
				Element identifier=(Element) nl.item(0);
				portNumber=identifier.getAttribute(PDTDAAS_PORT_ATTRIBUTE);
			}
		}
		
		// Trimming happens here so that surrounding spaces never reach parseInt; there is no range
		// check, so "0" or "-5" is returned as parsed.
		portNumber=((portNumber!=null) && (portNumber.trim().length()>0))?portNumber.trim():PDTDAAS_DEFAULT_PORT;
		
		int retVal;
		
		try  {
			retVal=Integer.parseInt(portNumber);
		} catch (NumberFormatException e) {
			log.log(Level.DEBUG, e, MessageFormat.format(GHMessages.DB2zAgentRegistrationFactoryImpl_0, portNumber, PDTDAAS_DEFAULT_PORT), new Object[0]);
			retVal=Integer.parseInt(PDTDAAS_DEFAULT_PORT);
		}
		
		return retVal;
	}
	
	/**
	 * Same steps as getPdtdaasPort, using rds-secure-port and default 8002; the two ports are read
	 * independently, so nothing stops both from resolving to the same number.
	 */
	public int getPdtdaasSecurePort(Document document) throws ProxyRegistrationException {
		if (document==null) {
			document=setConfigDoc();
		}
		String securePortNumber=null;
		if (document!=null) {
			Element root = document.getDocumentElement();
			
			NodeList nl = root.getElementsByTagName(DB2Z_ELEMENT);
			if (nl.getLength()>0) {
				Element identifier=(Element) nl.item(0);
				securePortNumber=identifier.getAttribute(PDTDAAS_SECUREPORT_ATTRIBUTE);
			}
		}
		
		securePortNumber=((securePortNumber!=null) && (securePortNumber.trim().length()>0))?securePortNumber.trim():PDTDAAS_DEFAULT_SECUREPORT;
		
		int retVal;
		
		try  {
			retVal=Integer.parseInt(securePortNumber);
		} catch (NumberFormatException e) {
			log.log(Level.DEBUG, e, MessageFormat.format(GHMessages.DB2zAgentRegistrationFactoryImpl_4, securePortNumber, PDTDAAS_DEFAULT_SECUREPORT), new Object[0]);
			retVal=Integer.parseInt(PDTDAAS_DEFAULT_SECUREPORT);
		}
		
		return retVal;
	}
	
	/**
	 * Reads rds-client-connection-timeout with default 5000; the number is returned as written,
	 * with no unit conversion.
	 */
	public int getPdtdaasClientConnectTimeout(Document document) throws ProxyRegistrationException {
		if (document==null) {
			document=setConfigDoc();
		}
		String connectionTimeout=null;
		if (document!=null) {
			Element root = document.getDocumentElement();
			
			NodeList nl = root.getElementsByTagName(DB2Z_ELEMENT);
			if (nl.getLength()>0) {
				Element identifier=(Element) nl.item(0);
				connectionTimeout=identifier.getAttribute(PDTDAAS_CLIENT_CONNECTION_TIMEOUT_ATTRIBUTE);
			}
		}
		
		connectionTimeout=((connectionTimeout!=null) && (connectionTimeout.trim().length()>0))?connectionTimeout.trim():PDTDAAS_DEFAULT_CLIENT_CONNECTION_TIMEOUT;
		
		int retVal;
		
		try  {
			retVal=Integer.parseInt(connectionTimeout);
		} catch (NumberFormatException e) {
			log.log(Level.DEBUG, e, MessageFormat.format(GHMessages.DB2zAgentRegistrationFactoryImpl_1, connectionTimeout, PDTDAAS_DEFAULT_CLIENT_CONNECTION_TIMEOUT), new Object[0]);
			retVal=Integer.parseInt(PDTDAAS_DEFAULT_CLIENT_CONNECTION_TIMEOUT);
		}
		
		return retVal;
	}
	
	/**
	 * Reads rds-connection-attempts with default 5; a configured 0 or negative count is returned
	 * unchanged, so callers decide what such a count means.
	 */
	public int getPdtdaasClientConnectAttempts(Document document) throws ProxyRegistrationException {
		if (document==null) {
			document=setConfigDoc();
		}
		String connectAttempts=null;
		if (document!=null) {
			Element root = document.getDocumentElement();
			
			NodeList nl = root.getElementsByTagName(DB2Z_ELEMENT);
			if (nl.getLength()>0) {
				Element identifier=(Element) nl.item(0);
				connectAttempts=identifier.getAttribute(PDTDAAS_CLIENT_CONNECTION_ATTEMPTS_ATTRIBUTE);
			}
		}
		
		connectAttempts=((connectAttempts!=null) && (connectAttempts.trim().length()>0))?connectAttempts.trim():PDTDAAS_DEFAULT_CLIENT_CONNECTION_ATTEMPTS;
		
		int retVal;
		
		try  {
			retVal=Integer.parseInt(connectAttempts);
		} catch (NumberFormatException e) {
			log.log(Level.DEBUG, e, MessageFormat.format(GHMessages.DB2zAgentRegistrationFactoryImpl_2, connectAttempts, PDTDAAS_DEFAULT_CLIENT_CONNECTION_ATTEMPTS), new Object[0]);
			retVal=Integer.parseInt(PDTDAAS_DEFAULT_CLIENT_CONNECTION_ATTEMPTS);
		}
		
		return retVal;
	}
	
	/**
	 * Reads rds-client-read-timeout with default 60000, using the same trim, parse and fallback
	 * steps as the port getter.
	 */
	public int getPdtdaasClientReadTimeout(Document document) throws ProxyRegistrationException {
		if (document==null) {
			document=setConfigDoc();
		}
		String readTimeout=null;
		if (document!=null) {
			Element root = document.getDocumentElement();
			
			NodeList nl = root.getElementsByTagName(DB2Z_ELEMENT);
			if (nl.getLength()>0) {
				Element identifier=(Element) nl.item(0);
				readTimeout=identifier.getAttribute(PDTDAAS_CLIENT_READ_TIMEOUT_ATTRIBUTE);
			}
		}
		
		readTimeout=((readTimeout!=null) && (readTimeout.trim().length()>0))?readTimeout.trim():PDTDAAS_DEFAULT_CLIENT_READ_TIMEOUT;
		
		int retVal;
		
		try  {
			retVal=Integer.parseInt(readTimeout);
		} catch (NumberFormatException e) {
			log.log(Level.DEBUG, e, MessageFormat.format(GHMessages.DB2zAgentRegistrationFactoryImpl_3, readTimeout, PDTDAAS_DEFAULT_CLIENT_READ_TIMEOUT), new Object[0]);
			retVal=Integer.parseInt(PDTDAAS_DEFAULT_CLIENT_READ_TIMEOUT);
		}
		
		return retVal;
	}
	
	/**
	 * Reads rds-server-session-timeout with default 0, so an absent, blank or malformed attribute
	 * all yield 0.
	 */
	public int getPdtdaasServerSessionTimeout(Document document) throws ProxyRegistrationException {
		if (document==null) {
			document=setConfigDoc();
		}
		String sessionTimeout=null;
		if (document!=null) {
			Element root = document.getDocumentElement();
			
			NodeList nl = root.getElementsByTagName(DB2Z_ELEMENT);
			if (nl.getLength()>0) {
				Element identifier=(Element) nl.item(0);
				sessionTimeout=identifier.getAttribute(PDTDAAS_SERVER_SESSION_TIMEOUT_ATTRIBUTE);
			}
		}
		
		sessionTimeout=((sessionTimeout!=null) && (sessionTimeout.trim().length()>0))?sessionTimeout.trim():PDTDAAS_DEFAULT_SERVER_SESSION_TIMEOUT;
		
		int retVal;
		
		try  {
			retVal=Integer.parseInt(sessionTimeout);
		} catch (NumberFormatException e) {
			log.log(Level.DEBUG, e, MessageFormat.format(GHMessages.DB2zAgentRegistrationFactoryImpl_5, sessionTimeout, PDTDAAS_DEFAULT_SERVER_SESSION_TIMEOUT), new Object[0]);
			retVal=Integer.parseInt(PDTDAAS_DEFAULT_SERVER_SESSION_TIMEOUT);
		}
		
		return retVal;
	}
	
	/**
	 * Unlike the numeric getters, this does no parsing: the trimmed attribute text is returned as
	 * is, and a missing or blank attribute yields null.
	 */
	public String getPdtdaasLogdir(Document document) throws ProxyRegistrationException {
		if (document==null) {
			document=setConfigDoc();
		}
		String logDir=null;
		if (document!=null) {
			Element root = document.getDocumentElement();
			
			NodeList nl = root.getElementsByTagName(DB2Z_ELEMENT);
			if (nl.getLength()>0) {
				Element identifier=(Element) nl.item(0);
				logDir=identifier.getAttribute(PDTDAAS_LOGDIR_ATTRIBUTE);
			}
		}
		
		logDir=((logDir!=null) && (logDir.trim().length()>0))?logDir.trim():PDTDAAS_DEFAULT_LOGDIR;
		
		return logDir;
	}
	
	/**
	 * Reads rds-server-request-timeout with default 0, through the same trim, parse and fallback
	 * steps.
	 */
	public int getPdtdaasServerRequestTimeout(Document document) throws ProxyRegistrationException {
		if (document==null) {
			document=setConfigDoc();
		}
		String requestTimeout=null;
		if (document!=null) {
			Element root = document.getDocumentElement();
			
			NodeList nl = root.getElementsByTagName(DB2Z_ELEMENT);
			if (nl.getLength()>0) {
				Element identifier=(Element) nl.item(0);
				requestTimeout=identifier.getAttribute(PDTDAAS_SERVER_REQUEST_TIMEOUT_ATTRIBUTE);
			}
		}
		
		requestTimeout=((requestTimeout!=null) && (requestTimeout.trim().length()>0))?requestTimeout.trim():PDTDAAS_DEFAULT_SERVER_REQUEST_TIMEOUT;
		
		int retVal;
		
		try  {
			retVal=Integer.parseInt(requestTimeout);
		} catch (NumberFormatException e) {
			log.log(Level.DEBUG, e, MessageFormat.format(GHMessages.DB2zAgentRegistrationFactoryImpl_6, requestTimeout, PDTDAAS_DEFAULT_SERVER_REQUEST_TIMEOUT), new Object[0]);
			retVal=Integer.parseInt(PDTDAAS_DEFAULT_SERVER_REQUEST_TIMEOUT);
		}
		
		return retVal;
	}
	
	/**
	 * Reads event-queue-depth from the db2z element with default 1000; example: "250" gives 250,
	 * while "deep" is logged and gives 1000.
	 */
	public int getEventQueueDepth(Document document) throws ProxyRegistrationException {
		if (document==null) {
			document=setConfigDoc();
		}
		String queueDepth=null;
		if (document!=null) {
			Element root = document.getDocumentElement();
			
			NodeList nl = root.getElementsByTagName(DB2Z_ELEMENT);
			if (nl.getLength()>0) {
				Element identifier=(Element) nl.item(0);
				queueDepth=identifier.getAttribute(EVENT_QUEUE_DEPTH_ATTRIBUTE);
			}
		}
		
		queueDepth=((queueDepth!=null) && (queueDepth.trim().length()>0))?queueDepth.trim():EVENT_QUEUE_DEPTH_DEFAULT;
		
		int retVal;
		
		try  {
			retVal=Integer.parseInt(queueDepth);
		} catch (NumberFormatException e) {
			log.log(Level.DEBUG, e, MessageFormat.format(GHMessages.DB2zAgentRegistrationFactoryImpl_8, queueDepth, EVENT_QUEUE_DEPTH_DEFAULT), new Object[0]);
			retVal=Integer.parseInt(EVENT_QUEUE_DEPTH_DEFAULT);
		}
		
		return retVal;
	}
	
	/**
	 * Reads status-message-interval with default 100, in the same way as the other numeric
	 * getters.
	 */
	public int getStatusMessageIntreval(Document document) throws ProxyRegistrationException {
		if (document==null) {
			document=setConfigDoc();
		}
		String messageInterval=null;
		if (document!=null) {
			Element root = document.getDocumentElement();
			
			NodeList nl = root.getElementsByTagName(DB2Z_ELEMENT);
			if (nl.getLength()>0) {
				Element identifier=(Element) nl.item(0);
				messageInterval=identifier.getAttribute(STATUS_MESSAGE_INTERVAL_ATTRIBUTE);
			}
		}
		
		messageInterval=((messageInterval!=null) && (messageInterval.trim().length()>0))?messageInterval.trim():STATUS_MESSAGE_INTERVAL_DEFAULT;
		
		int retVal;
		
		try  {
			retVal=Integer.parseInt(messageInterval);
		} catch (NumberFormatException e) {
			log.log(Level.DEBUG, e, MessageFormat.format(GHMessages.DB2zAgentRegistrationFactoryImpl_2, messageInterval, STATUS_MESSAGE_INTERVAL_DEFAULT), new Object[0]);
			retVal=Integer.parseInt(STATUS_MESSAGE_INTERVAL_DEFAULT);
		}
		
		return retVal;
	}
	
	/**
	 * Returns true only when the first db2z element has rds-trace equal to "true" in any case. No
	 * trimming is done, so " true" or "yes" give false, as do a missing attribute or a missing
	 * element.
	 */
	public boolean isPdtdaasTrace(Document document) throws ProxyRegistrationException {
		if (document==null) {
			document=setConfigDoc();
		}
		boolean trace=false;
		if (document!=null) {
			Element root = document.getDocumentElement();
			NodeList nl = root.getElementsByTagName(DB2Z_ELEMENT);
			if (nl.getLength()>0) {
				Element identifier=(Element) nl.item(0);
				if (identifier.getAttribute(PDTDAAS_TRACE_ATTRIBUTE).toLowerCase().equals(Boolean.TRUE.toString()))  {
					trace=true;
				}
			}
		}
		
		return trace;
	}
	
	/**
	 * Applies the same test as isPdtdaasTrace to rds-launch-trace; the two flags are read
	 * independently.
	 */
	public boolean isPdtdaasLaunchTrace(Document document) throws ProxyRegistrationException {
		if (document==null) {
			document=setConfigDoc();
		}
		boolean trace=false;
		if (document!=null) {
			Element root = document.getDocumentElement();
			NodeList nl = root.getElementsByTagName(DB2Z_ELEMENT);
			if (nl.getLength()>0) {
				Element identifier=(Element) nl.item(0);
				if (identifier.getAttribute(PDTDAAS_LAUNCH_TRACE_ATTRIBUTE).toLowerCase().equals(Boolean.TRUE.toString()))  {
					trace=true;
				}
			}
		}
		
		return trace;
	}

	/**
	 * Parses configLocation afresh on every call with a new factory and builder, so passing one
	 * returned Document to several getters avoids reparsing the file for each. Parser setup
	 * failures and parse failures both become ProxyRegistrationException; I/O and XML errors share
	 * one message that names the location.
	 */
	public Document setConfigDoc() throws ProxyRegistrationException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db=null;
		Document document;
		
		try {
			// do not resolve external entities or DTDs while reading the configuration
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			db = dbf.newDocumentBuilder();
			
			document=null;
		} catch (ParserConfigurationException e) {
			throw new ProxyRegistrationException(GHMessages.DB2zAgentRegistrationFactoryImpl_18, e);
		}
		
		try {
			// DocumentBuilder.parse(String) takes configLocation as a URI string and reads the
			// content it names.
			document=db.parse(configLocation);
		} catch (SAXException e) {
			throw new ProxyRegistrationException(MessageFormat.format("Failed to parse {0}", configLocation), e);
		} catch (IOException e) {
			throw new ProxyRegistrationException(MessageFormat.format("Failed to parse {0}", configLocation), e);
		}
		
		return document;
	}
	
}

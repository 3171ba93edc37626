/*
 * Sends batches of log events to a remote HTTP endpoint as one length-delimited protobuf message
 * set in a POST body. The target URL is fixed at construction, or, when the base is "auto",
 * rebuilt before each post from the log manager's RTCP URL plus the endpoint path. Each post opens
 * a fresh connection, writes and closes the body, reads the status code, and disconnects. Failures
 * surface as IOException or ConnectException naming the host.
 */
package com.ibm.greenhat.logging.net.protobuf;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.impl.LogEvent;
import com.ibm.greenhat.logging.impl.LogManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

public class HttpLoggingClient {

    private static Logger logger = LogManager.getInternalLogger();

    /**
     * Stays null after a malformed base URL, or in auto mode until a non-empty RTCP URL is seen;
     * post then fails with "Server URL missing".
     */
    private URL url = null;

    // This client will resolve the target URL just before it is used
    private boolean automaticURLResolution = false;

    private final String loggingEndpoint;

    public HttpLoggingClient(URL url) {
        this.url = url;
        this.loggingEndpoint = "";
    }

    public HttpLoggingClient(String baseURL, String loggingEndpoint) {
        this.loggingEndpoint = loggingEndpoint;
        if ("auto".equals(baseURL)) {
            automaticURLResolution = true;
        } else {
            try {
                this.url = new URL(baseURL + this.loggingEndpoint);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    public void post(List<LogEvent> events) throws IOException {
        if (automaticURLResolution) {
            String rtcpUrl = LogManager.getLogManager().getRTCPUrl();
            // An empty RTCP URL keeps whatever url was resolved before, so a previously working
            // target is reused.
            if (!"".equals(rtcpUrl)) {
                url = new URL(rtcpUrl + loggingEndpoint);
            }
        }
        if (null == url) {
            throw new ConnectException("Server URL missing");
        }

        HttpURLConnection connection = null;
        try {
            logger.log(Level.DEBUG, "POSTing to %s", url);

            // https connections use the default certificate and host name
            // verification
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");

            addStandardHeaders(connection);

            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();

            // build the protobuf message set for the batch of events
            LogEventMessages.LogEventSet outgoingEvents = LogEventMessageFactory
                    .createMessageSet(events);

            // Null entries are counted out only here, and only when debug logging is on.
            if (logger.isDebugEnabled()) {
                int count = 0;
                for (LogEvent next : events) {
                    if (next != null) {
                        count++;
                    }
                }
                logger.log(Level.DEBUG, "Sending %s events", count);
            }

            // The message is prefixed with its varint length, so the receiver can find where it
            // ends.
            outgoingEvents.writeDelimitedTo(os);

            // Make sure we flush before we read in order for the request to go
            // to the ether.
            os.flush();
            os.close();

            // Reading the status completes the exchange; codes of 400 and above are only logged,
            // not thrown.
            int statusCode = connection.getResponseCode();
            logger.log(Level.DEBUG, "POST Status code: " + statusCode);
            if (statusCode >= 400) {
                logger.log(Level.DEBUG, "Remote logging HTTP Error : %s",
                        connection.getResponseMessage());
            }
        } catch (UnknownHostException e) {
            throw new IOException(String.format("unknown host: %s",
                    url.getHost()));
        } catch (ConnectException e) {
            // The port shows as -1 when the URL gives none.
            throw new ConnectException(String.format(
                    "connection refused to %s:%s", url.getHost(),
                    url.getPort()));
        } catch (Exception e) {
            throw new IOException("unable to connect", e);
        } finally {
            if (connection != null) {
                // Runs on success and failure alike, releasing each per-call connection.
                connection.disconnect();
            }
        }
    }

    private void addStandardHeaders(HttpURLConnection connection) {
        connection.setRequestProperty("Content-Type", "application/x-protobuf");
        connection.setRequestProperty("Accept", "text/plain; charset=utf-8");
    }
}

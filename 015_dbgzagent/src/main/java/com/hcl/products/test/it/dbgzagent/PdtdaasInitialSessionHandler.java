/*
 * Drives the Debug Adapter Protocol handshake on the master connection and turns reported debug
 * sessions into parked-session connections. On activation it sends initialize. The initialize
 * response and the initialized event may arrive in either order, and whichever comes second
 * triggers attach and configurationDone. Each inbound buffer from PdtdaasDapDecoder is parsed as
 * JSON and routed by message type, then by command or event name. A new-session event starts one
 * PdtdaasClient per listed session on its own thread, and unknown commands or events fall through
 * to overridable hooks that only log.
 */
package com.hcl.products.test.it.dbgzagent;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.afterburner.AfterburnerModule;
import com.hcl.products.test.it.dbgzagent.dap.DapAttachRequest;
import com.hcl.products.test.it.dbgzagent.dap.DapConfigurationDoneRequest;
import com.hcl.products.test.it.dbgzagent.dap.DapInitializeRequest;
import com.hcl.products.test.it.dbgzagent.dap.DapMessageFromPdtdaas;
import com.hcl.products.test.it.dbgzagent.dap.DapSession;
import com.hcl.products.test.it.dbgzagent.dap.DapSessionEventBody;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;

/*
 * Handles initial IBM Debug for z/OS pdtdaas session messaging with the master connection.
 */
public class PdtdaasInitialSessionHandler extends ChannelInboundHandlerAdapter {

    private static final Logger log = LoggerFactory.getLogger(DB2zAgentImpl.class.getName());
    private final DB2zAgent db2zAgent;

    /**
     * This sequence counter is shared by all requests from this handler and is pre-incremented, so
     * initialize is 1, attach is 2 and configurationDone is 3.
     */
    public int seq = 0;
    public ObjectMapper mapper = new ObjectMapper();
    public final String COMMAND_TYPE_REQUEST = "request";
    public final String INITIALIZE_COMMAND = "initialize";
    public final String INITIALIZED_EVENT = "initialized";
    public final String OUTPUT_EVENT = "output";
    public final String CONFIGURATION_DONE_COMMAND = "configurationDone";
    public final String ATTACH_COMMAND = "attach";
    public final String SESSION_EVENT = "session";
    public final String LAUNCH_COMMAND = "launch";
    public final String CLIENT_ID = "rit";
    public final String CLIENT_NAME = "Rational Integration Tester";
    public final String ADAPTER_ID = "daas";
    public final String PATH_FORMAT = "path";
    public final String NEW_SESSION = "new";
    public final String REMOVED_SESSION = "removed";
    public final String LOADED_SOURCE = "loadedSource";
    /**
     * Both of these first two flags must be true before attach is sent, which covers either order
     * of the initialize response and the initialized event.
     */
    public boolean initializeResponseReceived = false;
    public boolean initializedEventReceived = false;
    public boolean configurationDoneReceived = false;
    public boolean launchResponseReceived = false;

    public PdtdaasInitialSessionHandler(DB2zAgent db2zAgent) {
        this.db2zAgent = db2zAgent;
        mapper.registerModule(new AfterburnerModule());
    }

    @Override
    public void channelActive(ChannelHandlerContext context) throws IOException {
        // Opens the handshake as soon as the channel is connected; nothing else is sent until a
        // reply arrives.
        sendInitialize(context);
    }

    @Override
    public void channelRead(ChannelHandlerContext context, Object message) throws IOException, InterruptedException {
        ByteBuf buff = (ByteBuf)message;
        // The message is one framed body produced by PdtdaasDapDecoder.
        String messageString = buff.toString(StandardCharsets.UTF_8);

        try {
            DapMessageFromPdtdaas messageIn = mapper.readValue(messageString, DapMessageFromPdtdaas.class);
            if (messageIn.getType().equals("response")) {
                processStartupResponses(context, messageIn, messageString);
            } else if (messageIn.getType().equals("event")) {
                processStartupEvents(context, messageIn, messageString);
            } else {
                log.log(Level.INFO, MessageFormat.format(GHMessages.PdtdaasInitialSessionHandler_1, messageString));
            }
        } catch (JsonParseException | JsonMappingException e) {
            log.log(Level.ERROR, MessageFormat.format(GHMessages.PdtdaasInitialSessionHandler_2, messageString));
        } finally {
            // The buffer is released on every path, including unparseable JSON, because this
            // handler does not pass it on. Other IOExceptions propagate to exceptionCaught.
            buff.release();
        }
    }

    /**
     * Prints the failure and closes the channel, which ends the wait in
     * PdtdaasClient.createConnection and shuts down its event loop.
     */
    public void exceptionCaught(ChannelHandlerContext context, Throwable exception) throws IOException {
        exception.printStackTrace();
        context.close();
    }

    public void addDapHeaderAndSend(ChannelHandlerContext context, String request) {
        // Prepend the JSON request with the Debug Adapter Protocol's 'Content-Length' header (the body's length in
        // UTF-8 bytes).
        byte[] body = request.getBytes(StandardCharsets.UTF_8);
        // For example, a 10-byte body gives the 22-character header "Content-Length: 10\r\n\r\n"
        // and a 32-byte buffer. The header is plain ASCII, so its character count equals its byte
        // count, but the body length counts UTF-8 bytes, so é counts as 2.
        String header = new StringBuilder("Content-Length: ").append(body.length).append("\r\n\r\n").toString();

        // Write the DAP message to the channel.
        int bufLen = header.length() + body.length;
        ByteBuf buf = Unpooled.buffer(bufLen);
        buf.writeBytes(header.getBytes(StandardCharsets.US_ASCII));
        buf.writeBytes(body);
        context.writeAndFlush(buf);
    }

    public void processStartupResponses(ChannelHandlerContext context, DapMessageFromPdtdaas messageIn, String messageString)
            throws IOException {
        // Routes by command name; the DAP success flag decides whether a response advances the
        // handshake or is logged as an error.
        switch (messageIn.getCommand()) {
            case INITIALIZE_COMMAND:
                // This is the Response to the 'initialize' request that was sent upon opening masterchannel. Send
                // 'attach' and 'configurationDone' after receiving this response if the 'initializedEvent' has
                // been received.
                if (messageIn.getSuccess()) {
                    log.log(Level.DEBUG, MessageFormat.format(GHMessages.PdtdaasInitialSessionHandler_4, messageString));
                    initializeResponseReceived = true;
                    if (initializedEventReceived) {
                        // Only an instance whose class has exactly this simple name sends attach.
                        // A subclass with another name takes the launch branch, and both branches
                        // then send configurationDone.
                        if (this.getClass().getSimpleName().equals("PdtdaasInitialSessionHandler")) {
                            sendAttach(context);
                            sendConfigurationDone(context);
                        } else {
                            sendLaunch(context);
                            sendConfigurationDone(context);
                        }
                    }
                } else {
                    log.log(Level.ERROR, GHMessages.PdtdaasInitialSessionHandler_7);
                }
                break;
            case CONFIGURATION_DONE_COMMAND:
                if (messageIn.getSuccess()) {
                    configurationDoneReceived = true;
                    log.log(Level.DEBUG, MessageFormat.format(GHMessages.PdtdaasInitialSessionHandler_5, messageString));
                }
                break;
            case ATTACH_COMMAND:
                if (messageIn.getSuccess()) {
                    log.log(Level.DEBUG, MessageFormat.format(GHMessages.PdtdaasInitialSessionHandler_6, messageString));
                }
                break;
            case LAUNCH_COMMAND:
                if (messageIn.getSuccess()) {
                    launchResponseReceived = true;
                    log.log(Level.DEBUG, MessageFormat.format(GHMessages.PdtdaasInitialSessionHandler_8, messageString));
                } else {
                    log.log(Level.ERROR, MessageFormat.format(GHMessages.PdtdaasInitialSessionHandler_9, messageString));
                }
                break;
            default:
                // Commands outside the handshake go to a public hook that only logs a warning here
                // and can be overridden.
                processParkedSessionResponses(context, messageIn, messageString);
        }
    }

    public void processParkedSessionResponses(ChannelHandlerContext context, DapMessageFromPdtdaas messageIn, String messageString)
            throws IOException {
        log.log(Level.WARNING, MessageFormat.format(GHMessages.PdtdaasInitialSessionHandler_10, messageString));
    }

    public void processStartupEvents(ChannelHandlerContext context, DapMessageFromPdtdaas messageIn, String messageString)
            throws IOException, InterruptedException {
        switch (messageIn.getEvent()) {
            case INITIALIZED_EVENT:
                // After the Response:Success has been received for the 'initialize' request, the 'initialized'
                // event signals that the debug adapter is ready to accept configuration requests (i.e.
                // 'setBreakpoints', 'setFunctionBreakpoints', and 'configurationDone' requests - 'attach'
                // is sent after the 'initialized' event as well).
                log.log(Level.DEBUG, MessageFormat.format(GHMessages.PdtdaasInitialSessionHandler_11, messageString));
                initializedEventReceived = true;
                // This mirrors the check in processStartupResponses, so the requests go out when
                // the second of the two messages arrives.
                if (initializeResponseReceived) {
                    if (this.getClass().getSimpleName().equals("PdtdaasInitialSessionHandler")) {
                        sendAttach(context);
                        sendConfigurationDone(context);
                    } else {
                        sendLaunch(context);
                        sendConfigurationDone(context);
                    }
                }
                break;
            case SESSION_EVENT:
                // The 'session' event should be received once the 'attach' request has been sent. For each new
                // session in the list, open a parked session connection using that session's id and user.
                log.log(Level.DEBUG, MessageFormat.format(GHMessages.PdtdaasInitialSessionHandler_12, messageString));

                DapSessionEventBody sessionBody;
                // The event body is turned back into text and parsed a second time into the typed
                // session body. A reason that matches none of the cases is ignored.
                sessionBody = mapper.readValue(messageIn.getBody().toString(), DapSessionEventBody.class);

                switch (sessionBody.getReason()) {
                    case NEW_SESSION:
                        if (sessionBody.getSessions().isEmpty()) {
                            log.log(Level.INFO, GHMessages.PdtdaasInitialSessionHandler_0);
                        } else {
                            for (DapSession session : sessionBody.getSessions()) {
                                // Each parked connection gets its own PdtdaasClient with the
                                // session id as text and the session's user, and it connects to
                                // the static port set by the master client.
                                PdtdaasClient pdtdaasClient =
                                        new PdtdaasClient(String.valueOf(session.getSessionId()), session.getUser(), db2zAgent);
                                // createConnection blocks until that session's channel closes, so
                                // each session connects on its own thread, leaving later sessions
                                // in the list and this channel's event loop free.
                                new Thread(() -> {
                                    try {
                                        pdtdaasClient.createConnection(ConnectionType.PARKED_SESSION);
                                    } catch (Exception e) {
                                        log.log(Level.ERROR, e.toString());
                                    }
                                }).start();
                            }
                        }
                        break;
                    case REMOVED_SESSION:
                        log.log(Level.INFO, GHMessages.PdtdaasInitialSessionHandler_17);
                        break;
                    case LOADED_SOURCE:
                    default:
                        break;
                }

                break;
            default:
                processParkedSessionEvents(context, messageIn, messageString);
        }
    }

    public void processParkedSessionEvents(ChannelHandlerContext context, DapMessageFromPdtdaas messageIn, String messageString)
            throws IOException {
        // Output events are ignored silently; any other unrecognised event is logged as a warning.
        if (!messageIn.getEvent().equals(OUTPUT_EVENT)) {
            log.log(Level.WARNING, MessageFormat.format(GHMessages.PdtdaasInitialSessionHandler_13, messageString));
        }
    }

    // The 'initialize' request needs to be the first message sent by the client.
    public void sendInitialize(ChannelHandlerContext context) throws IOException {
        DapInitializeRequest initReq = new DapInitializeRequest();
        initReq.setCommand(INITIALIZE_COMMAND);
        initReq.setType(COMMAND_TYPE_REQUEST);
        // The arguments identify this client and adapter and set the DAP pathFormat to "path"
        // rather than "uri".
        initReq.setSeq(++seq);

        initReq.getArguments().setClientID(CLIENT_ID);
        initReq.getArguments().setClientName(CLIENT_NAME);
        initReq.getArguments().setAdapterID(ADAPTER_ID);
        initReq.getArguments().setPathFormat(PATH_FORMAT);

        String messageString = mapper.writeValueAsString(initReq);
        log.log(Level.DEBUG, MessageFormat.format(GHMessages.PdtdaasInitialSessionHandler_14, messageString));
        addDapHeaderAndSend(context, messageString);
    }

    public void sendConfigurationDone(ChannelHandlerContext context) throws IOException {
        // Send the minimum configuration settings for a 'configurationDone' request.
        DapConfigurationDoneRequest cfgDoneReq = new DapConfigurationDoneRequest();
        cfgDoneReq.setCommand(CONFIGURATION_DONE_COMMAND);
        cfgDoneReq.setType(COMMAND_TYPE_REQUEST);
        // Carries no arguments; in the handshake its sequence number follows attach.
        cfgDoneReq.setSeq(++seq);

        String messageOutString = mapper.writeValueAsString(cfgDoneReq);
        log.log(Level.DEBUG, MessageFormat.format(GHMessages.PdtdaasInitialSessionHandler_15, messageOutString));
        addDapHeaderAndSend(context, messageOutString);
    }

    public void sendAttach(ChannelHandlerContext context) throws IOException {
        // Send 'attach' after receiving the 'initialized' event. Send wildcard.
        DapAttachRequest attachReq = new DapAttachRequest();
        attachReq.setCommand(ATTACH_COMMAND);
        attachReq.setType(COMMAND_TYPE_REQUEST);
        attachReq.setSeq(++seq);
        // These arguments are serialised as JSON fields of the attach request, and the session
        // events handled in processStartupEvents are expected in reply.
        attachReq.getArguments().setUser("*");
        attachReq.getArguments().setUseSessionEvents(true);
        attachReq.getArguments().setAllSessions(true);
        attachReq.getArguments().setTrace(true);

        String messageOutString = mapper.writeValueAsString(attachReq);
        log.log(Level.DEBUG, MessageFormat.format(GHMessages.PdtdaasInitialSessionHandler_16, messageOutString));
        addDapHeaderAndSend(context, messageOutString);
    }

    public void sendLaunch(ChannelHandlerContext context) throws IOException {
    }
}

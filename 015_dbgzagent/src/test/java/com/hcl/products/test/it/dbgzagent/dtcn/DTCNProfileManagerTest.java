/*
 * Runs a JDK HttpServer on a free loopback port as the profile service, then drives
 * DTCNProfileManager and the filter's profile generator against it. The handler logs each
 * request's method and path, checks Basic credentials, and stores, returns or removes profile
 * bodies in a map keyed by request path. Each test instance gets its own server and maps. One test
 * reads back a created DTCN profile; the other counts the requests that reach the service when the
 * credentials are refused.
 */
package com.hcl.products.test.it.dbgzagent.dtcn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hcl.products.test.it.dbgzagent.AgentFilter;
import com.hcl.products.test.it.dbgzagent.ProfileReq;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Profiles made and read on a profile service run by the test on 127.0.0.1. */
class DTCNProfileManagerTest {

    /**
     * Keyed by the full request URI, so a GET finds a profile only at the path its POST used;
     * answer runs on the server's threads.
     */
    private final Map<String, String> profiles = new ConcurrentHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;

    @BeforeEach
    void startService() throws IOException {
        // Port 0 lets the system pick a free port, which filter() reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/dtcn/", this::answer);
        server.start();
    }

    @AfterEach
    void stopService() {
        server.stop(0);
    }

    /** Stores, gives and removes the profiles of user TESTER, password secret. */
    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().toString();
        // The header is taken as Basic: the first six characters are cut and the rest
        // Base64-decoded to user:password; a request without the header throws here.
        String credentials = new String(Base64.getDecoder().decode(exchange.getRequestHeaders().getFirst("Authorization").substring(6)));
        requests.add(exchange.getRequestMethod() + " " + path);
        int status = 200;
        String reply = "{\"message\":\"OK\"}";
        // Wrong credentials give 401 with the message the refused test expects the generator to
        // turn into No_Write_Access_For_Unauthorized_User.
        if (!credentials.equals("TESTER:secret")) {
            status = 401;
            reply = "{\"message\":\"No Write Access For Unauthorized User\"}";
        } else if ("POST".equals(exchange.getRequestMethod())) {
            profiles.put(path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            status = 201;
            reply = "{\"message\":\"Profile Created OK\"}";
        } else if ("GET".equals(exchange.getRequestMethod())) {
            // GET returns the stored body unchanged with status 200.
            reply = profiles.get(path);
        } else {
            // Any method other than POST and GET is handled as a delete of that path.
            profiles.remove(path);
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        // The length sent is the UTF-8 byte length of the reply, matching what is written next.
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private AgentFilter filter(String password) throws Exception {
        // The profile service hostname carries the server's chosen port with ssl 0, so the
        // manager's calls land on answer.
        Proxy.DB2zAgentFilter message = Proxy.DB2zAgentFilter.newBuilder().setId("rit1").setName("payroll")
                .setProfileService(Proxy.ProfileServiceInfo.newBuilder().setUser("TESTER").setPassword(password)
                        .setHostname("http://127.0.0.1:" + server.getAddress().getPort()).setSsl(0))
                .setDtcnFilter(Proxy.DTCNProfileInfo.newBuilder().setCicsRegion("CICSA").setTransactionId("PAY1")
                        .addPrograms(Proxy.Program.newBuilder().setLoadModule("PAYLOAD").setCompileUnit("PAYPGM")))
                .build();
        return AgentFilter.fromMessage(8001, "127.0.0.1", message, "DB2A", false);
    }

    @Test
    void aCreatedProfileIsReadBack() throws Exception {
        AgentFilter filter = filter("secret");
        new DTCNProfileManager().createProfile(new ProfileReq("activity1", filter, "http://127.0.0.1/recording"));
        String read = filter.getProfileGenerator().read(DTCNProfileManager.ProfileType.DTCN);
        // read gives the raw HTTP response text, so the check looks for the status line and for
        // the load module name inside the stored profile.
        assertTrue(read.startsWith("HTTP/1.1 200") && read.contains("PAYLOAD"), read);
    }

    @Test
    void aRefusedProfileIsNotKept() throws Exception {
        DTCNProfileManager manager = new DTCNProfileManager();
        AgentFilter filter = filter("wrong");
        // With the wrong password the generator's own create meets the 401 and reports it as this
        // APIResponse.
        assertEquals(APIResponse.No_Write_Access_For_Unauthorized_User, filter.getProfileGenerator().create("activity1", DTCNProfileManager.ProfileType.DTCN));

        ProfileReq request = new ProfileReq("activity1", filter, "http://127.0.0.1/recording");
        manager.createProfile(request);
        manager.deleteProfile(request);
        // Across the generator's create and the manager's create and delete only two requests
        // arrive; the request list is shown when this fails.
        assertEquals(2, requests.size(), requests.toString());
    }
}

/*
 * Runs each auto-configured gateway client against an in-process JDK HTTP server on a random
 * loopback port, and every discovered service name resolves to that port. A test sets the answer
 * through call, invokes one client method, and compares the method, URI and body the server
 * recorded with the expected text. The recorded headers let tests check the forwarded bearer token
 * and the spaceId header. All server state lives in static fields shared by every test, so each
 * call must make exactly one request, and the handler must finish recording before the client
 * returns.
 */
package com.hcl.products.onetest.gateway;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.hcl.products.onetest.gateway.client.AboutServer;
import com.hcl.products.onetest.gateway.client.LicensingManagement;
import com.hcl.products.onetest.gateway.client.ProjectsManagement;
import com.hcl.products.onetest.gateway.client.RoleManagement;
import com.hcl.products.onetest.gateway.client.SecretManagement;
import com.hcl.products.onetest.gateway.client.SpaceAclManagement;
import com.hcl.products.onetest.gateway.client.TokenManagement;
import com.hcl.products.onetest.gateway.client.UsersManagement;
import com.hcl.products.onetest.gateway.web.api.model.ProjectUpdate;
import com.hcl.products.onetest.gateway.web.api.model.RoleByUser;
import com.hcl.products.onetest.gateway.web.api.model.RoleType;
import com.hcl.products.onetest.gateway.web.api.model.SecretsType;
import com.hcl.products.onetest.gateway.web.api.model.UpdateSecretsACL;
import com.hcl.products.onetest.gateway.web.api.model.licensing.LicenseFeature;
import com.hcl.products.onetest.gateway.web.api.model.space.SpacePermission;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import feign.FeignException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationToken;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** Each gateway client, auto-configured, against a small HTTP server that answers what a test sets. */
@SpringBootTest(classes = GatewayClientsTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.NONE,
        properties = "com.hcl.products.onetest.gateway.auto-configure-clients.enable=true")
class GatewayClientsTest {

    /**
     * Minimal application class, so the context holds only what auto-configuration contributes.
     * The clients property set on the test class switches that on.
     */
    @EnableAutoConfiguration
    static class App {
    }

    /**
     * Started when the class initialises, before the Spring context is built, so the port exists
     * by the time the discovery properties below are read.
     */
    private static final HttpServer SERVER = start();
    /**
     * Body of the next answer, set by call before every request. The handler calls getBytes on it,
     * so it must not be null when a request arrives.
     */
    private static String answer;
    /**
     * Last request seen, as method, URI with its query string, and body, separated by spaces. A
     * request with no body still ends in a space, which is why expectations such as "GET
     * /rest/about " end with one.
     */
    private static String request;
    private static Headers headers;

    private static HttpServer start() {
        try {
            // Port 0 lets the system pick a free port, and a backlog of 0 takes the system
            // default.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + new String(exchange.getRequestBody().readAllBytes(), UTF_8);
                headers = exchange.getRequestHeaders();
                byte[] body = answer.getBytes(UTF_8);
                exchange.getResponseHeaders().add("Content-Type",
                        answer.matches("[\\[{\"\\d].*") ? "application/json" : "text/plain");
                // For the JDK server, a length of -1 means no response body, whereas 0 would mean
                // a chunked body of unknown length.
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @DynamicPropertySource
    static void gateway(DynamicPropertyRegistry registry) {
        // Points each of the 13 service names at the one test server through Spring Cloud's simple
        // discovery client. The lambda reads the port at resolution time.
        for (String name : List.of("about", "add-on", "notification", "licensing", "project-settings", "project", "role",
                "secret", "spaces-acl", "spaces", "token", "global-settings", "users")) {
            registry.add("spring.cloud.discovery.client.simple.instances." + name + "[0].uri",
                    () -> "http://127.0.0.1:" + SERVER.getAddress().getPort());
        }
    }

    /** Answers the next request with the given body, makes the call and checks the request it sent. */
    private static <T> T call(String body, String expectedRequest, Supplier<T> call) {
        // Single quotes let JSON be written in Java strings without escapes. Both the answer and
        // the expectation are converted, so neither can contain a real apostrophe.
        answer = body.replace('\'', '"');
        T result = call.get();
        // Compared only after the call returns, relying on the handler having stored request
        // before it sent the response.
        assertEquals(expectedRequest.replace('\'', '"'), request);
        return result;
    }

    /**
     * For calls with no result: the server answers with an empty body, which is sent with length
     * -1.
     */
    private static void call(String expectedRequest, Runnable call) {
        call("", expectedRequest, () -> {
            call.run();
            return null;
        });
    }

    @BeforeEach
    void signIn() {
        // The Jwt builder requires at least one header and one claim. The token value "t0k" is
        // what the Authorization check in about() expects to see.
        Jwt jwt = Jwt.withTokenValue("t0k").header("alg", "none").claim("sub", "u1").build();
        SecurityContextHolder.getContext().setAuthentication(new JwtAuthenticationToken(jwt));
    }

    @Autowired AboutServer about;
    @Autowired LicensingManagement licensing;
    @Autowired ProjectsManagement projects;
    @Autowired RoleManagement roles;
    @Autowired SecretManagement secrets;
    @Autowired SpaceAclManagement spaceAcl;
    @Autowired TokenManagement tokens;
    @Autowired UsersManagement users;

    @Test
    void about() {
        assertEquals("gateway", call("{'name':'gateway','version':'1.2'}", "GET /rest/about ", about::about).getName());
        assertEquals("Bearer t0k", headers.getFirst("Authorization"));
    }

    @Test
    void withoutBearerTokenNothingIsSent() {
        SecurityContextHolder.clearContext();
        request = null;
        // With the security context cleared, the client fails with a 401 before sending anything.
        // Resetting request to null first lets assertNull prove the server was never reached.
        assertThrows(FeignException.Unauthorized.class, about::about);
        assertNull(request);
    }

    @Test
    void licensingNamesTheSpace() {
        UUID space = UUID.randomUUID();
        // The space id travels as the spaceId header, not in the URI. The plain "0" answer is read
        // back as the long 0.
        assertEquals(0L, call("0", "GET /rest/licensing/preview?feature=FLOATING_USER&availableOnly=true ",
                () -> licensing.previewLicense(space, LicenseFeature.FLOATING_USER, true)));
        assertEquals(space.toString(), headers.getFirst("spaceId"));
    }

    @Test
    void tokens() {
        // The refresh token goes out form-encoded as refresh_token=r1, not as JSON.
        assertEquals("a1", call("{'access_token':'a1','refresh_token':'r2','expires_in':300}", "POST /rest/tokens/ refresh_token=r1",
                () -> tokens.accessTokenRequest("r1")).getAccessToken());
    }

    @Test
    void bodiesAreSent() {
        ProjectUpdate update = new ProjectUpdate();
        update.setName("q");
        call("{'id':'p1','name':'q'}", "PATCH /rest/projects/p1 {'name':'q'}", () -> projects.patchProject("p1", update));
        // The sent body holds only userId and role, since RoleByUser has no status field. The
        // per-user 404 in the answer comes back through the result list.
        assertEquals(404, call("[{'userId':'u9','role':'MEMBER','status':404}]", "PATCH /rest/projects/p1/roles/ [{'userId':'u9','role':'MEMBER'}]",
                () -> roles.bulkRequestRole("p1", List.of(new RoleByUser().userId("u9").role(RoleType.MEMBER)))).get(0).getStatus());
        UpdateSecretsACL acl = new UpdateSecretsACL();
        acl.setUserIds(List.of("u2"));
        call("PATCH /rest/projects/p1/secrets/c1/acl/ {'userIds':['u2']}", () -> secrets.updateSecretsACL("p1", "c1", acl));
    }

    @Test
    void pagesAreRead() {
        // Null arguments are left out of the query string. Here only type=GENERAL appears, and
        // searchUsers and getProjectMembers below likewise show only their one non-null filter.
        assertEquals("keys", call("{'content':[{'id':'c1','name':'keys'}],'totalElements':1}", "GET /rest/projects/p1/secrets/?type=GENERAL ",
                () -> secrets.getSecrets("p1", SecretsType.GENERAL, null)).getContent().get(0).getName());
        assertEquals("u2", call("{'content':[{'id':'u2'}]}", "GET /rest/projects/p1/secrets/c1/acl/ ",
                () -> secrets.getSecretsACL("p1", "c1")).getContent().get(0).getId());
        assertEquals("ann", call("{'content':[{'id':'u1','username':'ann'}],'totalElements':1}", "GET /rest/users?searchString=an ",
                () -> users.searchUsers("an", null, null, null)).getContent().get(0).getUsername());
        assertEquals("u1", call("{'content':[{'id':'u1'}],'totalElements':1}", "GET /rest/projects/p1/members/?role=OWNER ",
                () -> users.getProjectMembers("p1", RoleType.OWNER, null, null, null, null)).getContent().get(0).getId());
        UUID space = UUID.randomUUID();
        assertEquals("u1", call("{'content':[{'userId':'u1','permissions':['WRITE']}],'number':0,'size':20,'totalElements':1}",
                "GET /rest/spaces/" + space + "/members?permission=WRITE ",
                () -> spaceAcl.getMembers(space, SpacePermission.WRITE)).getContent().get(0).getUserId());
    }
}

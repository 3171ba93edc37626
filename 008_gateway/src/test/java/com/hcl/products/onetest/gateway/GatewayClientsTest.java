package com.hcl.products.onetest.gateway;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hcl.products.onetest.gateway.client.AboutServer;
import com.hcl.products.onetest.gateway.client.AddOnRegistration;
import com.hcl.products.onetest.gateway.client.EventManagement;
import com.hcl.products.onetest.gateway.client.LicensingManagement;
import com.hcl.products.onetest.gateway.client.ProjectSettingsManagement;
import com.hcl.products.onetest.gateway.client.ProjectsManagement;
import com.hcl.products.onetest.gateway.client.RoleManagement;
import com.hcl.products.onetest.gateway.client.SecretManagement;
import com.hcl.products.onetest.gateway.client.SpaceAclManagement;
import com.hcl.products.onetest.gateway.client.SpacesManagement;
import com.hcl.products.onetest.gateway.client.TokenManagement;
import com.hcl.products.onetest.gateway.client.UserGlobalSettingsManagement;
import com.hcl.products.onetest.gateway.client.UsersManagement;
import com.hcl.products.onetest.gateway.web.api.model.ProjectCreate;
import com.hcl.products.onetest.gateway.web.api.model.ProjectUpdate;
import com.hcl.products.onetest.gateway.web.api.model.RoleByUser;
import com.hcl.products.onetest.gateway.web.api.model.RoleType;
import com.hcl.products.onetest.gateway.web.api.model.SecretsType;
import com.hcl.products.onetest.gateway.web.api.model.UpdateSecret;
import com.hcl.products.onetest.gateway.web.api.model.UpdateSecretsACL;
import com.hcl.products.onetest.gateway.web.api.model.UpdateSecretsResource;
import com.hcl.products.onetest.gateway.web.api.model.extension.ExtensionStatus;
import com.hcl.products.onetest.gateway.web.api.model.licensing.LicenseFeature;
import com.hcl.products.onetest.gateway.web.api.model.licensing.LicensingStatus;
import com.hcl.products.onetest.gateway.web.api.model.licensing.operations.SystemLicenseRequest;
import com.hcl.products.onetest.gateway.web.api.model.licensing.vendor.IBMLicensingConfiguration;
import com.hcl.products.onetest.gateway.web.api.model.notification.channel.creation.SMTPChannelRegistration;
import com.hcl.products.onetest.gateway.web.api.model.space.RootSpace;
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

    @EnableAutoConfiguration
    static class App {
    }

    private static final HttpServer SERVER = start();
    private static String answer;
    private static String request;
    private static Headers headers;

    private static HttpServer start() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + new String(exchange.getRequestBody().readAllBytes(), UTF_8);
                headers = exchange.getRequestHeaders();
                byte[] body = answer.getBytes(UTF_8);
                exchange.getResponseHeaders().add("Content-Type",
                        answer.matches("[\\[{\"\\d].*") ? "application/json" : "text/plain");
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
        for (String name : List.of("about", "add-on", "notification", "licensing", "project-settings", "project", "role",
                "secret", "spaces-acl", "spaces", "token", "global-settings", "users")) {
            registry.add("spring.cloud.discovery.client.simple.instances." + name + "[0].uri",
                    () -> "http://127.0.0.1:" + SERVER.getAddress().getPort());
        }
    }

    /** Answers the next request with the given body, makes the call and checks the request it sent. */
    private static <T> T call(String body, String expectedRequest, Supplier<T> call) {
        answer = body.replace('\'', '"');
        T result = call.get();
        assertEquals(expectedRequest.replace('\'', '"'), request);
        return result;
    }

    private static void call(String expectedRequest, Runnable call) {
        call("", expectedRequest, () -> {
            call.run();
            return null;
        });
    }

    @BeforeEach
    void signIn() {
        Jwt jwt = Jwt.withTokenValue("t0k").header("alg", "none").claim("sub", "u1").build();
        SecurityContextHolder.getContext().setAuthentication(new JwtAuthenticationToken(jwt));
    }

    @Autowired AboutServer about;
    @Autowired AddOnRegistration addOns;
    @Autowired EventManagement events;
    @Autowired LicensingManagement licensing;
    @Autowired ProjectSettingsManagement projectSettings;
    @Autowired ProjectsManagement projects;
    @Autowired RoleManagement roles;
    @Autowired SecretManagement secrets;
    @Autowired SpaceAclManagement spaceAcl;
    @Autowired SpacesManagement spaces;
    @Autowired TokenManagement tokens;
    @Autowired UserGlobalSettingsManagement settings;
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
        assertThrows(FeignException.Unauthorized.class, about::about);
        assertNull(request);
    }

    @Test
    void addOns() {
        call("PUT /rest/add-on/a1/status 'DISABLED'", () -> addOns.updateStatus("a1", ExtensionStatus.DISABLED));
        assertEquals(ExtensionStatus.ENABLED, call("'ENABLED'", "GET /rest/add-on/a1/status ", () -> addOns.getStatus("a1")));
        call("DELETE /rest/add-on/a1 ", () -> addOns.unregister("key", "a1"));
        assertEquals("key", headers.getFirst("AddOn-Registration-APIKey"));
    }

    @Test
    void notifications() {
        SMTPChannelRegistration smtp = new SMTPChannelRegistration();
        smtp.setName("mail");
        smtp.setHost("127.0.0.1");
        call("POST /rest/events/channels {'host':'127.0.0.1','name':'mail'}", () -> events.createChannel(smtp));
        assertEquals("hooks", call("{'id':7,'name':'hooks'}", "GET /rest/events/channels/7 ", () -> events.getChannel(7)).getName());
    }

    @Test
    void licensing() {
        UUID space = UUID.randomUUID();
        assertEquals(0L, call("0", "GET /rest/licensing/preview?feature=FLOATING_USER&availableOnly=true ",
                () -> licensing.previewLicense(space, LicenseFeature.FLOATING_USER, true)));
        assertEquals(space.toString(), headers.getFirst("spaceId"));
        LicensingStatus status = call("{'configuration':{'server':'https://ibm'},'licenseServerStatus':'disconnected',"
                + "'availableFeatures':{},'mappedFeatures':{},'namedUsers':[],'activeUsers':{}}", "GET /rest/licensing/status ",
                licensing::getStatus);
        assertInstanceOf(IBMLicensingConfiguration.class, status.configuration());
        assertTrue(status.availableFeatures().isEmpty());
        assertEquals(LicenseFeature.USER, call("{'feature':'user','expiration':'2030-01-01T00:00:00Z'}",
                "PUT /rest/licensing/license {'userId':'u1','feature':'user'}",
                () -> licensing.requestLicense(new SystemLicenseRequest("u1", LicenseFeature.USER))).feature());
    }

    @Test
    void projectSettings() {
        assertEquals("v", call("v", "GET /rest/projects/3/settings/k ", () -> projectSettings.getUserSettings(3, "k")));
        call("PUT /rest/projects/3/settings/k v2", () -> projectSettings.updateUserSettings(3, "k", "v2"));
    }

    @Test
    void projects() {
        ProjectCreate create = new ProjectCreate();
        create.setName("p");
        assertEquals("p1", call("{'id':'p1','name':'p'}", "POST /rest/projects {'name':'p'}",
                () -> projects.createProject(create)).getId());
        assertEquals(1L, call("{'content':[{'id':'p1'}],'totalElements':1}", "GET /rest/projects?name=p&page=0 ",
                () -> projects.getAllProjects(null, "p", null, 0, null)).getTotalElements());
        ProjectUpdate update = new ProjectUpdate();
        update.setName("q");
        call("{'id':'p1','name':'q'}", "PATCH /rest/projects/p1 {'name':'q'}", () -> projects.patchProject("p1", update));
    }

    @Test
    void roles() {
        assertEquals(List.of(RoleType.OWNER), call("['OWNER']", "GET /rest/projects/p1/roles/u1?pending=false ",
                () -> roles.userRoles("p1", "u1", false)));
        assertEquals(404, call("[{'userId':'u9','role':'MEMBER','status':404}]", "PATCH /rest/projects/p1/roles/ [{'userId':'u9','role':'MEMBER'}]",
                () -> roles.bulkRequestRole("p1", List.of(new RoleByUser().userId("u9").role(RoleType.MEMBER)))).get(0).getStatus());
    }

    @Test
    void secrets() {
        assertEquals("s3cret", call("{'key':'d1','value':'s3cret'}", "GET /rest/projects/p1/secrets/c1/value/?key=d1 ",
                () -> secrets.getSecretValue("p1", "c1", "d1")).getValue());
        UpdateSecretsResource update = new UpdateSecretsResource().putSecretsItem("d1", new UpdateSecret().value("k"))
                .putSecretsItem("d2", null);
        assertEquals("c1", call("{'id':'c1','name':'keys'}", "PATCH /rest/projects/p1/secrets/c1/ {'secrets':{'d1':{'value':'k'},'d2':null}}",
                () -> secrets.updateSecretsMetadata("p1", "c1", update)).getId());
        assertEquals("keys", call("{'content':[{'id':'c1','name':'keys'}],'totalElements':1}", "GET /rest/projects/p1/secrets/?type=GENERAL ",
                () -> secrets.getSecrets("p1", SecretsType.GENERAL, null)).getContent().get(0).getName());
        UpdateSecretsACL acl = new UpdateSecretsACL();
        acl.setUserIds(List.of("u2"));
        call("PATCH /rest/projects/p1/secrets/c1/acl/ {'userIds':['u2']}", () -> secrets.updateSecretsACL("p1", "c1", acl));
        assertEquals("u2", call("{'content':[{'id':'u2'}]}", "GET /rest/projects/p1/secrets/c1/acl/ ",
                () -> secrets.getSecretsACL("p1", "c1")).getContent().get(0).getId());
    }

    @Test
    void spaceAcl() {
        UUID space = UUID.randomUUID();
        assertEquals("u1", call("{'content':[{'userId':'u1','permissions':['WRITE']}],'number':0,'size':20,'totalElements':1}",
                "GET /rest/spaces/" + space + "/members?permission=WRITE ",
                () -> spaceAcl.getMembers(space, SpacePermission.WRITE)).getContent().get(0).getUserId());
        assertEquals(200, call("", "POST /rest/spaces/" + space + "/permissions?userId=u1&permission=ADMIN&grant=true ",
                () -> spaceAcl.spacePermission("u1", space, SpacePermission.ADMIN, true)).getStatusCodeValue());
    }

    @Test
    void spaces() {
        assertTrue(RootSpace.is(call("{'id':'" + UUID.randomUUID() + "','slug':'team','parent':{'id':'00000000-0000-0000-0000-000000000000'}}",
                "GET /rest/spaces/team ", () -> spaces.getSpaceByIDorSlug("team")).getParent()));
    }

    @Test
    void tokens() {
        assertEquals("a1", call("{'access_token':'a1','refresh_token':'r2','expires_in':300}", "POST /rest/tokens/ refresh_token=r1",
                () -> tokens.accessTokenRequest("r1")).getAccessToken());
    }

    @Test
    void userSettings() {
        assertEquals(List.of("k"), call("['k']", "GET /rest/settings ", settings::getAllUserSettings));
        call("POST /rest/settings/k v", () -> settings.createUserSettings("k", "v"));
    }

    @Test
    void users() {
        assertEquals("ann", call("{'id':'u1','username':'ann'}", "GET /rest/users/u1 ", () -> users.getUserById("u1")).getUsername());
        assertEquals(1, call("[{'id':'u1'}]", "POST /rest/users-details ['u1']", () -> users.getUsers(List.of("u1"))).size());
        assertEquals("ann", call("{'content':[{'id':'u1','username':'ann'}],'totalElements':1}", "GET /rest/users?searchString=an ",
                () -> users.searchUsers("an", null, null, null)).getContent().get(0).getUsername());
        assertEquals("u1", call("{'content':[{'id':'u1'}],'totalElements':1}", "GET /rest/projects/p1/members/?role=OWNER ",
                () -> users.getProjectMembers("p1", RoleType.OWNER, null, null, null, null)).getContent().get(0).getId());
    }
}

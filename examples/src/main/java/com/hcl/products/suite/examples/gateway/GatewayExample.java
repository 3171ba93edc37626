package com.hcl.products.suite.examples.gateway;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationToken;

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
import com.hcl.products.onetest.gateway.web.api.model.CreateSecretsResource;
import com.hcl.products.onetest.gateway.web.api.model.ProjectCreate;
import com.hcl.products.onetest.gateway.web.api.model.ProjectUpdate;
import com.hcl.products.onetest.gateway.web.api.model.RoleByUser;
import com.hcl.products.onetest.gateway.web.api.model.RoleType;
import com.hcl.products.onetest.gateway.web.api.model.SecretsResource;
import com.hcl.products.onetest.gateway.web.api.model.SecretsType;
import com.hcl.products.onetest.gateway.web.api.model.UpdateSecret;
import com.hcl.products.onetest.gateway.web.api.model.UpdateSecretsACL;
import com.hcl.products.onetest.gateway.web.api.model.User;
import com.hcl.products.onetest.gateway.web.api.model.extension.ExtensionDescription;
import com.hcl.products.onetest.gateway.web.api.model.extension.ExtensionStatus;
import com.hcl.products.onetest.gateway.web.api.model.licensing.LicenseFeature;
import com.hcl.products.onetest.gateway.web.api.model.licensing.operations.SystemLicenseRequest;
import com.hcl.products.onetest.gateway.web.api.model.notification.channel.creation.SMTPChannelRegistration;
import com.hcl.products.onetest.gateway.web.api.model.space.Space;
import com.hcl.products.onetest.gateway.web.api.model.space.SpaceCreate;
import com.hcl.products.onetest.gateway.web.api.model.space.SpacePermission;

import feign.FeignException;
import stubs.servers.datasets.DatasetsServers;

/**
 * The gateway client (008), auto-configured, against the stand-in gateway of stubs/servers started
 * here: signs in, then uses spaces and their members, projects, their members' roles, users, secrets
 * and who may read them, settings, tokens, about, licensing, add-ons and notification channels.
 * Argument: the sign-in client as id:secret (default example:example); a second user, ann, is there
 * too.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
public class GatewayExample {

	public static void main(String[] args) throws Exception {
		// The limit of 2 keeps any colons after the first in the secret, so "a:b:c" gives id "a"
		// and secret "b:c"; an argument without a colon leaves no secret, and indexing it below
		// throws.
		String[] client = (args.length > 0 ? args[0] : "example:example").split(":", 2);
		// Copied into a HashMap because Map.of is immutable and cannot take the put below; a
		// client id equal to the second user's replaces that user's secret.
		Map<String, String> clients = new HashMap<>(Map.of("ann", "ann"));
		clients.put(client[0], client[1]);
		DatasetsServers servers = new DatasetsServers(clients);
		String gateway = "http://127.0.0.1:" + servers.start(0);
		// NONE starts no embedded web server; the context exists only to build the client beans.
		SpringApplicationBuilder app = new SpringApplicationBuilder(GatewayExample.class).web(WebApplicationType.NONE)
				.properties("com.hcl.products.onetest.gateway.auto-configure-clients.enable=true", "spring.main.banner-mode=off",
						"logging.level.root=WARN", "logging.level.org.springframework.cloud.loadbalancer=ERROR",
						"spring.autoconfigure.exclude=" + MongoAutoConfiguration.class.getName(),
						// the datasets client (also on this class path) would give every Feign client its error decoder
						"com.hcl.onetest.datasets.client.auto-configure-clients=false");
		for (String name : List.of("about", "add-on", "notification", "licensing", "project-settings", "project", "role", "secret",
				"spaces-acl", "spaces", "token", "global-settings", "users")) {
			app.properties("spring.cloud.discovery.client.simple.instances." + name + "[0].uri=" + gateway);
		}
		try (ConfigurableApplicationContext context = app.run()) {
			// sign in (client_credentials) and hand the token to the clients, as a resource server would
			String basic = Base64.getEncoder().encodeToString((client[0] + ":" + client[1]).getBytes());
			// The regex keeps only the access_token value from the JSON reply; if it does not
			// match, as with a reply spread over several lines since "." skips line breaks,
			// replaceAll returns the whole body unchanged and that text becomes the token.
			String token = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(gateway + "/oauth/token"))
					.header("Authorization", "Basic " + basic).header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString("grant_type=client_credentials")).build(),
					HttpResponse.BodyHandlers.ofString()).body().replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
			// Spring's Jwt rejects empty headers or claims, so one of each is added; only the
			// token value matters to the calls that carry it.
			Jwt jwt = Jwt.withTokenValue(token).header("alg", "RS256").claim("sub", client[0]).build();
			// The default holder strategy is per thread, so every client call below must run on
			// this thread to pick up the token.
			SecurityContextHolder.getContext().setAuthentication(new JwtAuthenticationToken(jwt));
			System.out.println("signed in at " + gateway + " as " + client[0]);

			System.out.println("about: " + context.getBean(AboutServer.class).about().getName());

			SpacesManagement spaces = context.getBean(SpacesManagement.class);
			// The slug "team" given here is how the space is found again on the next line, by slug
			// rather than by id.
			Space space = spaces.createSpace(new SpaceCreate("Team", "team", null, "an example space", false, false, null));
			System.out.println("space " + space.getSlug() + ": " + spaces.getSpaceByIDorSlug("team").getId());
			SpaceAclManagement spaceAcl = context.getBean(SpaceAclManagement.class);
			// The signed-in client is made admin and the second user a reader of the new space;
			// the member list then shows both with their permissions.
			spaceAcl.spacePermission(client[0], space.getId(), SpacePermission.ADMIN, true);
			spaceAcl.spacePermission("ann", space.getId(), SpacePermission.READ, true);
			spaceAcl.getMembers(space.getId()).forEach(m -> System.out.println("space member " + m.getUserId() + " " + m.getPermissions()));

			ProjectsManagement projects = context.getBean(ProjectsManagement.class);
			ProjectCreate create = new ProjectCreate();
			create.setName("Shop");
			String project = projects.createProject(create, space.getId()).getId();
			// Searches the space for projects named Shop, first page of up to 20, and prints the
			// total count.
			System.out.println("project Shop " + project + ", projects named Shop in the space: "
					+ projects.getAllProjects(space.getId(), null, "Shop", (Boolean) null, 0, 20).getTotalElements());
			ProjectUpdate rename = new ProjectUpdate();
			rename.setName("Webshop");
			projects.patchProject(project, rename);
			// Searching for both the new and the old name after the patch, this time without a
			// space, lets the output show whether the rename took effect.
			System.out.println("renamed: projects named Webshop " + projects.getAllProjects(null, "Webshop", null, 0, 20).getTotalElements()
					+ ", named Shop " + projects.getAllProjects(null, "Shop", null, 0, 20).getTotalElements());

			UsersManagement users = context.getBean(UsersManagement.class);
			System.out.println("current user: " + users.getCurrentUser().getUsername() + ", user " + client[0] + ": "
					+ users.getUserById(client[0]).getId());
			System.out.println("users matching 'ann': " + users.searchUsers("ann", null, null, null).getContent().stream().map(User::getUsername).toList());
			RoleManagement roles = context.getBean(RoleManagement.class);
			// One bulk request gives the client the owner role and the second user the member
			// role; each returned entry carries its own status.
			roles.bulkRequestRole(project, List.of(new RoleByUser().userId(client[0]).role(RoleType.OWNER),
					new RoleByUser().userId("ann").role(RoleType.MEMBER)))
					.forEach(r -> System.out.println("role " + r.getRole() + " for " + r.getUserId() + ": " + r.getStatus()));
			// Members and owners are read back separately, so the member list covers both users
			// while the owner list covers only the owner role.
			System.out.println("project members: " + users.getProjectMembers(project, null, null, null, null, null).getContent().stream()
					.map(User::getUsername).toList() + ", owners: " + roles.getRolesByUsers(project, RoleType.OWNER, null, null, null, null)
					.getContent().stream().map(User::getUsername).toList());

			SecretManagement secrets = context.getBean(SecretManagement.class);
			CreateSecretsResource keys = new CreateSecretsResource();
			keys.setName("keys");
			keys.setType(SecretsType.CLASSIFICATION);
			// One secret entry is created in the group; the same request object is reused below,
			// so the second group gets the same entry under a new name.
			keys.setSecrets(Map.of("db", new UpdateSecret().value("s3cret")));
			// Only the first group's id is kept; the access-list calls below apply to it and not
			// to the second group.
			String group = secrets.createSecrets(project, keys).getId();
			System.out.println("secret db of keys: " + secrets.getSecretValue(project, group, "db").getValue());
			keys.setName("certs");
			secrets.createSecrets(project, keys);
			System.out.println("secret groups: " + secrets.getSecrets(project, SecretsType.CLASSIFICATION, null).getContent().stream()
					.map(SecretsResource::getName).toList());
			// Printed without a line break; the line is finished after the access list has been
			// updated.
			System.out.print("who may read keys: " + secrets.getSecretsACL(project, group).getContent());
			UpdateSecretsACL readers = new UpdateSecretsACL();
			readers.setUserIds(List.of("ann"));
			// The update names only the second user, and the list is read back to show the result.
			secrets.updateSecretsACL(project, group, readers);
			System.out.println(", after the update: " + secrets.getSecretsACL(project, group).getContent().stream().map(User::getUsername).toList());

			UserGlobalSettingsManagement settings = context.getBean(UserGlobalSettingsManagement.class);
			settings.createUserSettings("theme", "dark");
			ProjectSettingsManagement projectSettings = context.getBean(ProjectSettingsManagement.class);
			// Project settings are keyed by a numeric project id, separately from the user's
			// global settings stored just above.
			projectSettings.createUserSettings(7, "rows", "50");
			System.out.println("settings: theme=" + settings.getUserSettings("theme") + " " + settings.getAllUserSettings()
					+ ", project 7 rows=" + projectSettings.getUserSettings(7, "rows"));

			TokenManagement tokens = context.getBean(TokenManagement.class);
			// The sign-in token is traded for an access token; revoking offline access next should
			// make the same trade fail.
			System.out.println("offline token traded: " + (tokens.accessTokenRequest(token).getAccessToken() != null));
			tokens.deleteOfflineAccess();
			try {
				// If the trade still succeeds after revoking, nothing is printed for this step.
				tokens.accessTokenRequest(token);
			} catch (FeignException e) {
				System.out.println("after revoking, the trade is refused: " + e.status());
			}

			LicensingManagement licensing = context.getBean(LicensingManagement.class);
			System.out.println("licences available for user: " + licensing.previewLicense(LicenseFeature.USER, true)
					+ ", licence server " + licensing.getStatus().licenseServerStatus());
			try {
				// A refused licence request is caught and printed with its status and body instead
				// of ending the run.
				licensing.requestLicense(new SystemLicenseRequest(client[0], LicenseFeature.USER));
			} catch (FeignException e) {
				System.out.println("licence request refused: " + e.status() + " " + e.contentUTF8());
			}

			AddOnRegistration addOns = context.getBean(AddOnRegistration.class);
			ExtensionDescription report = new ExtensionDescription();
			report.setName("report");
			report.setHost("127.0.0.1");
			report.setPort(9000);
			report.setHealthPath("/health");
			report.setProperties(List.of());
			// The add-on is registered with a key and then looked up and disabled by its name;
			// get(0) assumes the list is not empty.
			addOns.register("registration-key", report);
			addOns.updateStatus("report", ExtensionStatus.DISABLED);
			System.out.println("add-ons: " + addOns.getAddons().get(0).getName() + " " + addOns.getStatus("report"));

			EventManagement events = context.getBean(EventManagement.class);
			SMTPChannelRegistration mail = new SMTPChannelRegistration();
			mail.setName("mail");
			mail.setHost("127.0.0.1");
			events.createChannel(mail);
			// Only the first channel is shown; the list is fetched twice, once for its name and
			// once for its type.
			System.out.println("notification channels: " + events.getChannels().get(0).getName() + " ("
					+ events.getChannels().get(0).getType() + ")");
		} finally {
			servers.stop();
		}
	}
}

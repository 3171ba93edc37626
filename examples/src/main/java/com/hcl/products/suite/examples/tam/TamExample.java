/*
 * Calls each asset-management client on a local server started in the same process. The server
 * runs on a port returned by start(0), and every client service name resolves to it through simple
 * discovery. Within one Spring context, the steps run in sequence: create a repository, add a CSV
 * file on branch main, find it as a data set and read it. It then sends a GDIFF patch of the new
 * content, reads the branch head, and reads the messages of both commits. Each step uses ids
 * returned by the previous ones.
 */
package com.hcl.products.suite.examples.tam;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

import com.hcl.onetest.common.diff.PatchFormats;
import com.hcl.onetest.common.diff.RandomAccessInput;
import com.hcl.onetest.common.diff.model.MemoryPatch;
import com.hcl.products.onetest.tam.client.AssetManagementClient;
import com.hcl.products.onetest.tam.client.BranchManagementClient;
import com.hcl.products.onetest.tam.client.ChangesManagementClient;
import com.hcl.products.onetest.tam.client.CommitManagementClient;
import com.hcl.products.onetest.tam.client.RepositoryManagementClient;
import com.hcl.products.onetest.tam.model.AssetResource;
import com.hcl.products.onetest.tam.model.AssetType;
import com.hcl.products.onetest.tam.model.Branch;

import stubs.servers.datasets.DatasetsServers;

/**
 * The asset-management (TAM) client (011), auto-configured, against the stand-in TAM server of
 * stubs/servers started here: registers a repository, creates an asset, finds and reads it, patches
 * it (GDIFF), and reads the branch and the commits the changes made.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
public class TamExample {

	public static void main(String[] args) throws Exception {
		DatasetsServers servers = new DatasetsServers(Map.of("example", "example"));
		// The URL is built from the port that start(0) returns.
		String tam = "http://127.0.0.1:" + servers.start(0);
		// No web server is started, and MongoDB auto-configuration is left out.
		SpringApplicationBuilder app = new SpringApplicationBuilder(TamExample.class).web(WebApplicationType.NONE)
				.properties("spring.main.banner-mode=off", "logging.level.root=WARN", "logging.level.org.springframework.cloud.loadbalancer=ERROR",
						"spring.autoconfigure.exclude=" + MongoAutoConfiguration.class.getName(),
						// the datasets client (also on this class path) would give every Feign client its error decoder
						"com.hcl.onetest.datasets.client.auto-configure-clients=false");
		for (String name : List.of("repository", "asset", "branch", "commit", "changes")) {
			// Each of the five client service names gets one instance, the local server.
			app.properties("spring.cloud.discovery.client.simple.instances." + name + "[0].uri=" + tam);
		}
		String project = "shop";
		try (ConfigurableApplicationContext context = app.run()) {
			RepositoryManagementClient repositories = context.getBean(RepositoryManagementClient.class);
			// The repository id is kept, because the branch's repository map is looked up by it
			// later.
			String repository = repositories.create(project, "https://git.example/shop.git").getId();
			// get(0) expects the find to return at least the repository just created.
			System.out.println("repositories of " + project + ": " + repositories.find(project).getData().get(0).getUri());

			ChangesManagementClient edits = context.getBean(ChangesManagementClient.class);
			byte[] people = "name,city\nann,paris\n".getBytes(StandardCharsets.UTF_8);
			// The file is added on main with a commit message, and the returned resource carries
			// that commit's id.
			AssetResource created = edits.createContent(project, "main", "data/people.csv", repository, "Add people", people);
			System.out.println("created " + created.getPath() + " (" + created.getType() + ") in commit " + created.getCommitId());

			AssetManagementClient assets = context.getBean(AssetManagementClient.class);
			// The first data set on main is taken, which is the CSV just created.
			AssetResource found = assets.find(project, "main", AssetType.DATASET).getData().get(0);
			System.out.println("data sets on main: " + found.getPath() + ", content: "
					+ new String(assets.readContent(project, found.getId(), "main").getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());

			byte[] changed = "name,city\nann,nice\n".getBytes(StandardCharsets.UTF_8);
			ByteArrayOutputStream gdiff = new ByteArrayOutputStream();
			// The patch turns the old bytes, read as random-access input, into the new bytes read
			// as a stream.
			PatchFormats.GDIFF.creator().createToStream(RandomAccessInput.from(people), new ByteArrayInputStream(changed), gdiff);
			String commit = edits.updateContent(project, found.getId(), "main", "Ann moved",
					new MemoryPatch(found.getId(), "application/gdiff", gdiff.toByteArray(), 0, gdiff.size()));
			System.out.println("patched in commit " + commit + ", content: "
					+ new String(assets.readContent(project, found.getId(), "main").getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());

			BranchManagementClient branches = context.getBean(BranchManagementClient.class);
			Branch main = branches.read(project, "main");
			System.out.println("branches: " + branches.find(project).getData().get(0).getName() + ", head of the repository on main: "
					+ main.getRepositories().get(repository).getId());

			CommitManagementClient commits = context.getBean(CommitManagementClient.class);
			// Both commits are read back, so "Ann moved" and "Add people" are printed.
			System.out.println("commit " + commit + ": " + commits.getCommitDetails(project, commit).getMessage()
					+ "; commit " + created.getCommitId() + ": " + commits.getCommitDetails(project, created.getCommitId()).getMessage());
		} finally {
			// The server stops even when a step fails, after try-with-resources has closed the
			// context.
			servers.stop();
		}
	}
}

// Stand-in for com.talnoro.ghTester.project.ProjectExternalProxySource of the desktop tester's API (a
// host program, not served): where a project's virtualisation server (whose proxies record traffic)
// is; here the setting vie.server.url. Written from its callers (017_kafka).
package com.talnoro.ghTester.project;

import java.net.MalformedURLException;
import java.net.URL;

import com.talnoro.ghTester.project.core.Project;

public class ProjectExternalProxySource {

    public ProjectExternalProxySource(Project project) {
    }

    /** The server's URL; malformed when the setting is missing. */
    public URL getServerURL() throws MalformedURLException {
        return new URL(System.getProperty("vie.server.url", ""));
    }
}

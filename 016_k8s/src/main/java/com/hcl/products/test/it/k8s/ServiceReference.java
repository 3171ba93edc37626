/*
 * Parses a host name of the form name[.namespace[.svc[.cluster]]] into its parts by matching it
 * against one anchored regular expression. The public constructor runs the match once per part and
 * stores each part as an Optional. The getters turn absent parts back into null. For example,
 * "web.shop.svc.cluster.local" gives service "web", namespace "shop", cluster "cluster.local" and
 * the unambiguous flag set, while "web" gives only the service name.
 */
package com.hcl.products.test.it.k8s;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceReference {
	
	/**
	 * The named groups are what getGroup reads, and the "unambiguous" group only matches when
	 * ".svc" follows the namespace. The ^ and $ anchors make the whole host match or nothing.
	 */
	private static final Pattern K8S_FQSN_PATTERN = Pattern.compile("^"
			+ "(?<name>[a-z0-9]([-a-z0-9]*[a-z0-9])?)" 
			+ "(\\.(?<namespace>[a-z0-9]([-a-z0-9]*[a-z0-9])?)(?<unambiguous>\\.svc(\\.(?<cluster>[a-z0-9%]([.-a-z0-9a-z]*[a-z0-9])?))?)?)?" 
			+ "$");

	private final String hostname;
	
	private final Optional<String> serviceName;
	private final Optional<String> namespace;
	private final Optional<String> cluster;
	private final boolean unambiguous;

	/**
	 * A null host, or one the pattern rejects such as "Web.shop" with an upper-case letter, leaves
	 * every part empty and the flag false.
	 */
	public ServiceReference(String hostname) {
		this.hostname = hostname;
		this.serviceName = getGroup(hostname, "name");
		this.namespace = getGroup(hostname, "namespace");
		this.cluster = getGroup(hostname, "cluster");
		this.unambiguous = getGroup(hostname, "unambiguous").isPresent();
	}
	
	/**
	 * Takes the parts as given and does no parsing, so the parts need not agree with the host.
	 */
	ServiceReference(String hostname, String serviceName, String namespace, String cluster, boolean unambiguous) {
		this.hostname = hostname;
		this.serviceName = Optional.ofNullable(serviceName);
		this.namespace = Optional.ofNullable(namespace);
		this.cluster = Optional.ofNullable(cluster);
		this.unambiguous = unambiguous;
	}
	
	/**
	 * Reports an empty Optional both when the host does not match and when it matches but the
	 * group did not take part in the match.
	 */
	private static Optional<String> getGroup(String host, String part) {
		if (host != null) {
			Matcher matcher = K8S_FQSN_PATTERN.matcher(host);
			if (matcher.find()) {
				return Optional.ofNullable(matcher.group(part));
			}
		}
		return Optional.empty();
	}

	public String getHostname() {
		return hostname;
	}

	public String getServiceName() {
		return serviceName.orElse(null);
	}

	public String getNamespace() {
		return namespace.orElse(null);
	}

	public String getCluster() {
		return cluster.orElse(null);
	}

	public boolean isUnambiguousService() {
		return unambiguous;
	}
}

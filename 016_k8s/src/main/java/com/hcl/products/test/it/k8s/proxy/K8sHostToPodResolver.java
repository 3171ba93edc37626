/*
 * Turns a host and port, as a client would address them, into a pod and the container port to
 * connect to. It queries the Kubernetes core API through the supplied ApiClient. resolve picks the
 * namespace and decides whether the host names a service only, or a service first and then a pod.
 * getPodAndPortFromService maps a service port to the first matching pod and its target port, and
 * verifyPodAndPort checks a pod directly. Every failure after a name has matched becomes an
 * IOException. The only null result is getPodAndPortFromService reporting that no service of that
 * name exists.
 */
package com.hcl.products.test.it.k8s.proxy;

import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.hcl.products.test.it.k8s.ServiceReference;

import io.kubernetes.client.custom.IntOrString;
import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.ApiException;
import io.kubernetes.client.openapi.apis.CoreV1Api;
import io.kubernetes.client.openapi.models.V1ContainerPort;
import io.kubernetes.client.openapi.models.V1Pod;
import io.kubernetes.client.openapi.models.V1PodList;
import io.kubernetes.client.openapi.models.V1Service;
import io.kubernetes.client.openapi.models.V1ServiceList;
import io.kubernetes.client.openapi.models.V1ServicePort;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Resolves a string that represents a service or a pod name, after consulting the K8s API, to a pod and the container port to use.
 *
 */
public class K8sHostToPodResolver {

	/**
	 * The namespace used when the context namespace is null or blank and the host carries no
	 * namespace of its own.
	 */
	private static final String DEFAULT_NAMESPACE = "default";

	private ApiClient client;

	/**
	 * The namespace of the current kubeconfig context. It may be null.
	 */
	private String contextNamespace;
	
	public K8sHostToPodResolver(ApiClient client, String contextNamespace) {
		this.client = client;
		this.contextNamespace = contextNamespace;
	}

	/**
	 * A dotted host that parses, such as "web.shop" with context "dev", is looked up only as
	 * service "web" in namespace "shop". It never falls back to a pod. A host without dots, or a
	 * dotted host the parser rejects, is tried first as a service and then as a pod in the context
	 * namespace. Any cluster part of the host is ignored.
	 */
	public PairValue<V1Pod, Integer> resolve(String host, int port) throws ApiException, IOException {
		if (StringUtils.isBlankOrNull(host)) {
			throw new IllegalArgumentException("Cannot resolve service or pod name from empty host");
		}

		String namespace = StringUtils.isBlankOrNull(contextNamespace) ? DEFAULT_NAMESPACE : contextNamespace;
		if (host.contains(".")) {
			ServiceReference serviceReference = new ServiceReference(host);
			String serviceName = serviceReference.getServiceName();
			if (serviceName != null) {
				if (serviceReference.getNamespace() != null) {
					namespace = serviceReference.getNamespace();
				}
				
				PairValue<V1Pod, Integer> hostAndPort =  getPodAndPortFromService(serviceName, port, namespace);
				if (hostAndPort != null) {
					return hostAndPort;
				}
				
				throw new IOException(MessageFormat.format("No such service {0} in namespace {1}", serviceName, namespace));
			}
		}
		
		return resolvePodAndPort(host, port, namespace);

	}

	/**
	 * A service with this name wins over a pod of the same name. A null result from the service
	 * lookup means that no such service exists, which is the only case that falls through to the
	 * pod check.
	 */
	private PairValue<V1Pod, Integer> resolvePodAndPort(String host, int port, String namespace) throws ApiException, IOException {

		// check service first
		PairValue<V1Pod, Integer> podAndPort = getPodAndPortFromService(host, port, namespace);
		if (podAndPort != null) {
			return podAndPort;
		}

		// check pod
		return verifyPodAndPort(host, port, namespace);
	}

	/**
	 * Finds the pod by a metadata.name field selector and takes the first item. The requested port
	 * is returned unchanged, but only if some container in that pod declares it as a container
	 * port.
	 */
	private PairValue<V1Pod, Integer> verifyPodAndPort(String podName, int port, String namespace) throws ApiException, IOException {
		CoreV1Api api = new CoreV1Api(client);
		V1PodList pods = api.listNamespacedPod(namespace, null, null, null, "metadata.name=" + podName, null, null, null, null, null, null);
		if (pods != null && !pods.getItems().isEmpty()) {
			V1Pod pod = pods.getItems().get(0);
			if (podUsesPort(pod, port)) {
				return PairValue.of(pod, port);
			} else {
				throw new IOException(MessageFormat.format("Pod {0} does not have a container port {1}", podName, port));
			}
		}
		throw new IOException(MessageFormat.format("No such service or pod {0} in namespace {1}", podName, namespace));
	}

	/**
	 * Takes the first service with this name. It matches the requested port against each service
	 * port's "port" value, not its target port, and then takes the first pod selected by the
	 * service's label selector. A numeric target port is returned as is. A named one, for example
	 * "http", is looked up by name among the pod's container ports, so service port 80 with target
	 * "http" and a container port "http" of 8080 yields (pod, 8080).
	 */
	private PairValue<V1Pod, Integer> getPodAndPortFromService(String host, int port, String namespace) throws ApiException, IOException {
		CoreV1Api api = new CoreV1Api(client);

		V1ServiceList services = api.listNamespacedService(namespace, null,null, null, "metadata.name=" + host, null,null,null,null,null,null);
		if (services != null && services.getItems().size() > 0) {
			V1Service service = services.getItems().get(0);

			Optional<V1ServicePort> servicePort = service.getSpec().getPorts().stream().filter(sp -> port == sp.getPort()).findFirst();
			if (servicePort.isPresent()) {
				IntOrString targetPort = servicePort.get().getTargetPort();
				V1PodList pods = api.listNamespacedPod(namespace, null,null, null, null, buildSeviceSelector(service), null, null, null, null, null);
				if (pods != null && pods.getItems().size() != 0) {
					V1Pod pod = pods.getItems().get(0);

					if (targetPort.isInteger()) {
						// a numeric target port can be used directly
						return PairValue.of(pod, targetPort.getIntValue()); 
					}
					
					Optional<V1ContainerPort> containerWithNamedPort = findContainerPort(targetPort, pod);
					if (!containerWithNamedPort.isPresent()) {
						throw new IOException(MessageFormat.format("No container port found for service port {0}", port));
					}
					
					return PairValue.of(pod, containerWithNamedPort.get().getContainerPort());
				}
				
				throw new IOException(MessageFormat.format("No pods found for service: {0}", host));
			}
			else {
				throw new IOException(MessageFormat.format("Service {0} does not have a service port {1}", host, port));
			}
		}
		return null;
	}
	
	/**
	 * Joins the service's selector map into label-selector syntax, for example app=web and
	 * tier=front become "app=web,tier=front".
	 */
	private String buildSeviceSelector(V1Service service) {
		return service.getSpec().getSelector().entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(","));
	}

	/**
	 * Returns the first container port, across all containers, whose name equals the target port's
	 * string value. Containers that declare no ports are skipped.
	 */
	private Optional<V1ContainerPort> findContainerPort(IntOrString targetPort, V1Pod pod) {
		return pod.getSpec().getContainers().stream()
			.filter(c -> c.getPorts() != null)
			.flatMap(c -> c.getPorts().stream().filter(cp -> targetPort.getStrValue().equals(cp.getName())))
			.findFirst();
	}

	/**
	 * Boxes the requested port before comparing, so a container port with no value counts as a
	 * non-match.
	 */
	private boolean podUsesPort(V1Pod pod, int port) {
		return pod.getSpec().getContainers().stream()
				.filter(c -> c.getPorts() != null)
				.flatMap(c -> c.getPorts().stream())
				.anyMatch(cp -> Integer.valueOf(port).equals(cp.getContainerPort()));
	}
}

package com.hcl.products.test.it.k8s.ui.wizard;

import com.talnoro.ghTester.identity.IdentityStoreEditableResource;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.password.Password;
import com.hcl.products.test.it.k8s.K8sClusterSettings;

import io.kubernetes.client.util.KubeConfig;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * A set of simple methods to extract information from Kubernetes
 * configuration files
 */
public class KubeConfigUtils {

	private static final String DEFAULT_NAMESPACE = "default";
	
	private static final String NAME_PROP = "name"; //$NON-NLS-1$
	private static final String CONTEXT_PROP = "context"; //$NON-NLS-1$
	private static final String CLUSTER_PROP = "cluster"; //$NON-NLS-1$
	private static final String SKIP_TLS_VERIFY_PROP = "insecure-skip-tls-verify"; //$NON-NLS-1$
		
	private KubeConfigUtils() {

	}

	/**
	 * Has the administrator indicated the server certificate
	 * should not be checked?
	 * @param kubeconfig the kubeconfig to check
	 * @return if the skipped check indicator is present
	 */
	public static boolean isInsecure(final KubeConfig kubeconfig) {
		// A missing context, cluster name or cluster entry all read as "not insecure".
		final Map<String, Object> cluster = getCurrentCluster(kubeconfig);
		if( cluster != null) {
			if( cluster.containsKey(SKIP_TLS_VERIFY_PROP)) {
				// Assumes the YAML value parsed to a Boolean; another type fails with a
				// ClassCastException.
				return (Boolean)cluster.get(SKIP_TLS_VERIFY_PROP);
			}
		}
		return false;
	}

	/**
	 * Follows current-context to its context entry, then that entry's cluster name to the cluster
	 * map; returns null if any link is missing.
	 */
	public static Map<String,Object> getCurrentCluster(final KubeConfig kubeconfig) {
		final Map<String, Object> ctx = getCurrentContext(kubeconfig);
		if (ctx == null) {
			return null;
		}
		final String name = (String) ctx.get(CLUSTER_PROP);
		if (name == null) {
			return null;
		}
		final Map<String, Object> clusterContainer = findObjectWithName(kubeconfig.getClusters(), name);
		if (clusterContainer == null) {
			return null;
		}
		return (Map<String, Object>) clusterContainer.get(CLUSTER_PROP);
	}

	public static Map<String,Object> getCurrentContext(final KubeConfig kubeconfig) {
		final String name = kubeconfig.getCurrentContext();
		if (name == null) {
			return null;
		}
		final Map<String, Object> ctxContainer = findObjectWithName(kubeconfig.getContexts(), name);
		if (ctxContainer == null) {
			return null;
		}
		return (Map<String, Object>) ctxContainer.get(CONTEXT_PROP);
	}

	/**
	 * Returns the first entry whose name matches, so a duplicate name later in the list is
	 * ignored; a null list gives null.
	 */
	public static Map<String,Object> findObjectWithName(final List<Object> list, final String name) {
		if (list == null) {
			return null;
		}
		for (final Object obj : list) {
			final Map<String, Object> map = (Map<String, Object>) obj;
			if (name.equals(map.get(NAME_PROP))) {
				return map;
			}
		}
		return null;
	}

	/**
	 * Does the kubeconfig contain any of the certificates
	 * @param kubeconfig the kubeconfig to check
	 * @return true if any of the certificates are present
	 */
	public static boolean containsCertificateInformation(final KubeConfig kubeconfig) {
		if( kubeconfig != null &&
			(containsCaCertificate(kubeconfig) ||
			containsClientCertificate(kubeconfig) ||
			containsClientKey(kubeconfig))) {
			return true;
		}
		return false;
	}

	/**
	 * Is there a client key in this kubeconfig
	 * @param kubeconfig the kubeconfig to check
	 * @return true if a client key is present
	 */
	public static boolean containsClientKey(final KubeConfig kubeconfig) {
		if (kubeconfig != null &&
			(kubeconfig.getClientKeyData() != null ||
				kubeconfig.getClientKeyFile() != null)) {
			return true;
		}
		return false;
	}

	/**
	 * Is there a client cert in this kubeconfig
	 * @param kubeconfig the kubeconfig to check
	 * @return true if a client cert is present
	 */
	public static boolean containsClientCertificate(final KubeConfig kubeconfig) {
		if (kubeconfig != null &&
				(kubeconfig.getClientCertificateData() != null ||
					kubeconfig.getClientCertificateFile() != null)) {
				return true;
			}
			return false;
	}

	/**
	 * Is there a CA cert in this kubeconfig
	 * @param kubeconfig the kubeconfig to check
	 * @return true if a CA cert is present
	 */
	public static boolean containsCaCertificate(final KubeConfig kubeconfig) {
		if (kubeconfig != null &&
				(kubeconfig.getCertificateAuthorityData() != null ||
					kubeconfig.getCertificateAuthorityFile() != null)) {
				return true;
			}
			return false;
	}

	/**
	 * Reads the CA certificate in this kubeconfig
	 * @param kubeconfig the kubeconfig to read
	 * @return the read byte array
	 * @throws IOException
	 */
	public static byte[] readCaCertificate(final KubeConfig kubeconfig) throws IOException {
		if (kubeconfig == null) {
			return null;
		}
		// Inline data is used when present, otherwise the file path is read relative to the
		// kubeconfig's own file.
		return kubeconfig.getDataOrFileRelative(kubeconfig.getCertificateAuthorityData(),
				kubeconfig.getCertificateAuthorityFile());
	}

	/**
	 * Reads the client certificate in this kubeconfig
	 * @param kubeconfig the kubeconfig to read
	 * @return the read byte array
	 * @throws IOException
	 */
	public static byte[] readClientCertificate(final KubeConfig kubeconfig) throws IOException {
		if (kubeconfig == null) {
			return null;
		}
		return kubeconfig.getDataOrFileRelative(kubeconfig.getClientCertificateData(),
				kubeconfig.getClientCertificateFile());
	}

	/**
	 * Reads the client key in this kubeconfig
	 * @param kubeconfig the kubeconfig to read
	 * @return the byte array read
	 * @throws IOException
	 */
	public static byte[] readClientKey(final KubeConfig kubeconfig) throws IOException {
		if (kubeconfig == null) {
			return null;
		}
		return kubeconfig.getDataOrFileRelative(kubeconfig.getClientKeyData(), kubeconfig.getClientKeyFile());
	}

	/**
	 * Creates a settings object
	 * @param kubeconfig the kubeconfig to use for connectivity
	 * @param identityStoreResource the identity store which can hold
	 * the client key and CA cert
	 * @param caCertificateAlias the alias to assign the CA certificate to
	 * in the identity store
	 * @param clientKeyAlias the alias of the clientkey to assign it to in the
	 * identity store
	 * @return the cluster settings for use
	 */
	public static K8sClusterSettings createSettings(final KubeConfig kubeconfig,
													final IdentityStoreEditableResource identityStoreResource,
													final String caCertificateAlias,
													final String clientKeyAlias) {
		// Assumes a non-null kubeconfig; unlike the other helpers it has no null check.
		final K8sClusterSettings settings = new K8sClusterSettings();

		// Add the cluster information
		settings.setAddress(kubeconfig.getServer());

		// Add any CA certificate
		if( identityStoreResource != null && caCertificateAlias != null) {
			settings.setCaIdentityStoreId(identityStoreResource.getID());
			settings.setCaCertAlias(caCertificateAlias);
		}
		
		settings.setSkipTlsVerify(isInsecure(kubeconfig));
		
		// Setup credentials
		K8sClusterSettings.K8sAuthType authType = null;
		String token = null;
		if (kubeconfig.getCredentials() != null) {
			token = (String) kubeconfig.getCredentials().get("token"); //$NON-NLS-1$
			if (token != null) {
				settings.setBearerToken(token);
				authType = K8sClusterSettings.K8sAuthType.TOKEN;
			}
		}
		
		final String username = kubeconfig.getUsername();
		settings.setUsername(username);
		
		final String password = kubeconfig.getPassword();
		// The password is stored encrypted, and null is kept as null.
		if (password == null) {
			settings.setPassword(null);
		} else {
			settings.setPassword(Password.encrypt(password));
		}

		if (username != null && password != null) {
			authType = K8sClusterSettings.K8sAuthType.BASIC;
		}

		if (identityStoreResource != null && clientKeyAlias != null) {
			settings.setClientIdStoreId(identityStoreResource.getID());
			settings.setClientKeyAlias(clientKeyAlias);
			authType = K8sClusterSettings.K8sAuthType.CERTS;
		}
		settings.setAuthType(authType);
		
		// A blank or missing namespace falls back to "default".
		if (StringUtils.isBlankOrNull(kubeconfig.getNamespace())) {
			settings.setNamespace(DEFAULT_NAMESPACE);
		} else {
			settings.setNamespace(kubeconfig.getNamespace());
		}
		
		return settings;
	}
}

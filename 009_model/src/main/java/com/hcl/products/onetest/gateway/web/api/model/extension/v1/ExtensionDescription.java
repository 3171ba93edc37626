/*
 * Registration record for one extension, bound from JSON by Jackson, checked with Bean Validation
 * annotations and described for OpenAPI. It holds where the extension is reached (host, port,
 * health and API-doc paths, optional PEM certificate), its name, and its polymorphic properties.
 * It also holds a status kept outside the JSON, which only moves through the guarded setStatus.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.v1;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

@Deprecated
public class ExtensionDescription {

    @NotNull
    @JsonProperty(value = "healthPath")
    private String healthPath = null;

    /**
     * The "/v2/api-docs" default exists only in the schema. The field itself stays null when the
     * JSON leaves it out, so readers must apply the default themselves.
     */
    @JsonProperty(value = "swaggerPath")
    @Schema(nullable = true, description = "Optional, if not provided /v2/api-docs is the default", defaultValue =  "/v2/api-docs")
    private String swaggerPath = null;


    @JsonProperty(value = "cert")
    @Schema(nullable = true, description = "Public certificate in PEM format see https://en.wikipedia.org/wiki/Privacy-Enhanced_Mail\n\nThe string must start with -----BEGIN CERTIFICATE----- and end with -----END CERTIFICATE-----")
    private String cert = null;

    @NotNull
    @JsonProperty(value = "host")
    private String host = null;


    /**
     * The range 0 to 65535 and the non-null rule are enforced only when a Bean Validation
     * validator is run on this object. Plain Jackson binding accepts any integer.
     */
    @NotNull
    @Min(0)
    @Max(65535)
    @JsonProperty(value = "port")
    private Integer port = null;

    @NotNull
    @JsonProperty(value = "name")
    private String name = null;

    /**
     * The declared type is the marker base class, so Jackson sends this field through
     * ExtensionDeserializer, which needs an "elements" key to succeed.
     */
    @JsonProperty(value = "properties", required = true)
    private AbstractExtensionProperties properties;

    private ExtensionStatus status = ExtensionStatus.ENABLED;

    @JsonIgnore
    public ExtensionStatus getStatus() {
        return status;
    }

    /**
     * Returns true only when the stored status actually changed. While DISABLED, only ENABLED is
     * accepted. For example, ENABLED→DISABLED returns true, then DISABLED again returns false, and
     * ENABLED returns true.
     */
    @JsonIgnore
    public boolean setStatus(ExtensionStatus status) {
        if (this.status == ExtensionStatus.DISABLED && status != ExtensionStatus.ENABLED)
            return false;

        // A repeat of the current value counts as "no change" and returns false. Callers can use
        // the result to act only on real transitions.
        if (this.status == status) return false;

        this.status = status;
        return true;
    }


    public AbstractExtensionProperties getProperties() {
        return properties;
    }

    public void setProperties(AbstractExtensionProperties properties) {
        this.properties = properties;
    }

    public String getHealthPath() {
        return healthPath;
    }

    public void setHealthPath(String healthPath) {
        this.healthPath = healthPath;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSwaggerPath() {
        return swaggerPath;
    }

    public void setSwaggerPath(String swaggerPath) {
        this.swaggerPath = swaggerPath;
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }


}

// Stand-in for NewRequester of the test-management adapter library (not served): sends a task's
// progress (and, when given, its result) to the server as the server's user; written from its
// callers (009_model's ETMLogProgress).
package com.ibm.rqm.adapter.library.data;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class NewRequester {

    /** Header by which the server says a request was not authenticated. */
    static final String AUTH_MSG = "X-com-ibm-team-repository-web-auth-msg";

    private final ServerInformation server;
    private final HttpClient http = HttpClient.newHttpClient();

    public NewRequester(ServerInformation server) {
        this.server = server;
    }

    /**
     * PUTs the task's progress document to the task URL (resolved against the server URL) with the
     * user's Basic credentials. Texts are written as given: callers escape them for XML.
     *
     * @param statusCode the HTTP-style status of the task (200: running well)
     * @param result the task's result, sent with its last update; may be null
     * @param attachments URLs of files attached to the result; may be null
     */
    public void logProgress(String taskUrl, int percentage, int statusCode, String message, ILogResult result,
            CustomProperty[] properties, String[] attachments) throws AdapterException {
        StringBuilder xml = new StringBuilder("<progress percentage=\"" + percentage + "\" status=\"" + statusCode + "\">");
        if (message != null) {
            xml.append("<message>").append(message).append("</message>");
        }
        for (CustomProperty p : properties == null ? new CustomProperty[0] : properties) {
            xml.append("<property name=\"").append(p.getPropertyName()).append("\">").append(p.getPropertyValue()).append("</property>");
        }
        if (result != null) {
            xml.append("<result state=\"").append(result.getStatus()).append("\">");
            if (result.getNotes() != null) {
                xml.append("<notes>").append(result.getNotes()).append("</notes>");
            }
            if (result.getLinkContributions() != null) {
                for (ILogResult.LinkContribution link : result.getLinkContributions()) {
                    xml.append("<link href=\"").append(link.url()).append("\">").append(link.label()).append("</link>");
                }
            }
            xml.append("</result>");
        }
        for (String attachment : attachments == null ? new String[0] : attachments) {
            xml.append("<attachment href=\"").append(attachment).append("\"/>");
        }
        xml.append("</progress>");

        String credentials = Base64.getEncoder().encodeToString((server.user + ":" + server.password).getBytes(StandardCharsets.UTF_8));
        HttpRequest request = HttpRequest.newBuilder(URI.create(server.url).resolve(taskUrl))
                .header("Authorization", "Basic " + credentials)
                .header("Content-Type", "application/xml")
                .PUT(HttpRequest.BodyPublishers.ofString(xml.toString())).build();
        HttpResponse<String> response;
        try {
            response = http.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            throw new AdapterException("Progress of " + taskUrl + " not sent: " + e, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new AdapterException("Progress of " + taskUrl + " interrupted", e);
        }
        if (response.statusCode() >= 300 || response.headers().firstValue(AUTH_MSG).isPresent()) {
            throw new AdapterException("Progress of " + taskUrl + " refused: " + response.statusCode() + " " + response.body());
        }
    }
}

/*
 * Wraps an AssetsUpdateData payload in a SimpleOTSEvent of the fixed type held in EVENT_TYPE. The
 * constructor, which is also Jackson's creator, fills the envelope itself with a new random UUID,
 * a source URI built from the payload, the JSON content type and the current instant. As a result,
 * an event rebuilt from JSON gets a fresh id and time.
 */
package com.hcl.products.onetest.tam.model.stream;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.uuid.Generators;
import com.hcl.onetest.common.event.cloudevents.serialization.jackson.annotation.Data;
import com.hcl.onetest.common.event.onetest.EventType;
import com.hcl.onetest.common.event.onetest.SimpleOTSEvent;

import io.swagger.v3.oas.annotations.media.Schema;

import java.net.URI;
import java.time.Instant;

import javax.validation.constraints.NotNull;

@Schema(description = "Represents an event generated when assets are updated.\n Subject contains project and repository details of updated assets.\n Data contains updated summary for all assets updated. ")
@JsonTypeName(AssetsUpdatedEvent.EVENT_TYPE)
public class AssetsUpdatedEvent extends SimpleOTSEvent<AssetsUpdateData> {

    public static final String EVENT_TYPE = "com.hcl.onetest.assets.store.update";

    @JsonCreator
    public AssetsUpdatedEvent(@Data AssetsUpdateData data) {
        super(Generators.randomBasedGenerator().generate(),
                AssetsUpdatedEvent.computeSourceUri(data),
                EventType.parse(EVENT_TYPE),
                "application/json",
                Instant.now(),
                data,
                null);
    }

    /**
     * A non-null spaceId selects the space path; otherwise the project path is used. Example:
     * spaceId s1 and repositoryId r1 give /rest/spaces/s1/repositories/r1/, and any null id is
     * formatted as the text null.
     */
    private static URI computeSourceUri(AssetsUpdateData data) {
        if(data.getSpaceId() != null)
            return URI.create(String.format("/rest/spaces/%s/repositories/%s/", data.getSpaceId(),data.getRepositoryId()));
        return URI.create(String.format("/rest/projects/%s/repositories/%s/", data.getProjectId(),data.getRepositoryId()));
    }

    @Override
    @Schema(description = "Instant when assets update is completed")
    @NotNull
    public Instant time() {
        return super.time();
    }

    @Override
    public String toString() {
        return toDefaultString();
    }
}

/*
 * Wraps a WorkbenchEditUpdateData in a SimpleOTSEvent of type EVENT_TYPE. On construction it fills
 * a random UUID id, a source URI from the data, JSON content type and the current time.
 */
package com.hcl.products.onetest.tam.model.stream.workbench;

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

@Schema(description = "Triggered when an edit for workbench changes")
@JsonTypeName(WorkbenchEditUpdateEvent.EVENT_TYPE)
public class WorkbenchEditUpdateEvent extends SimpleOTSEvent<WorkbenchEditUpdateData> {

  public static final String EVENT_TYPE = "com.hcl.onetest.workbench.edits.update";

  @JsonCreator
  public WorkbenchEditUpdateEvent(@Data WorkbenchEditUpdateData data) {
    // Each construction, including deserialization through this creator, yields a new random id
    // and the current instant. A null data fails in computeSourceUri.
    super(Generators.randomBasedGenerator().generate(),
        computeSourceUri(data),
        EventType.parse(EVENT_TYPE),
        "application/json",
        Instant.now(),
        data,
        null);
  }

  /**
   * spaceId wins when non-null. Space "s2" with repository "r2" gives
   * "/rest/spaces/s2/repositories/r2/"; otherwise the projectId fills the projects form of the
   * path.
   */
  private static URI computeSourceUri(WorkbenchEditUpdateData data) {
    if (data.getSpaceId() != null) {
      return URI
          .create(String.format("/rest/spaces/%s/repositories/%s/", data.getSpaceId(),
              data.getRepositoryId()));
    } else {
      return URI
          .create(String.format("/rest/projects/%s/repositories/%s/", data.getProjectId(),
              data.getRepositoryId()));
    }
  }

  @Schema(description = "Instant when edit got updated")
  @NotNull
  @Override
  public Instant time() {
    return super.time();
  }

  @Override
  public String toString() {
    return toDefaultString();
  }
}

/*
 * Wraps an EditsUpdateData in a SimpleOTSEvent of type EVENT_TYPE and fills the envelope when
 * constructed: a random UUID id, a source URI derived from the data, JSON content type and the
 * current time.
 */
package com.hcl.products.onetest.tam.model.stream.edits;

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

@Schema(description = "This event is triggered for changes in edits for a particular user.\n Here, edit changes could be change in edit count for an user.")
@JsonTypeName(EditsUpdatedEvent.EVENT_TYPE)
public class EditsUpdatedEvent extends SimpleOTSEvent<EditsUpdateData> {

  public static final String EVENT_TYPE = "com.hcl.onetest.assets.edits.update";

  @JsonCreator
  public EditsUpdatedEvent(@Data EditsUpdateData data) {
    // Each call, including the one Jackson makes through this creator, generates a fresh random id
    // and stamps Instant.now(). data must not be null, since computeSourceUri dereferences it.
    super(Generators.randomBasedGenerator().generate(),
        computeSourceUri(data),
        EventType.parse(EVENT_TYPE),
        "application/json",
        Instant.now(),
        data,
        null);
  }

  /**
   * Space takes precedence over project. spaceId "s1" with repositoryId "r1" gives
   * "/rest/spaces/s1/repositories/r1/"; a null spaceId with projectId "p1" gives
   * "/rest/projects/p1/repositories/r1/". A null id is formatted as the text "null".
   */
  private static URI computeSourceUri(EditsUpdateData data) {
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

  /**
   * Only delegates to the inherited time; overriding it attaches the schema description and
   * NotNull to that property.
   */
  @Schema(description = "Instant when edits count got updated")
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

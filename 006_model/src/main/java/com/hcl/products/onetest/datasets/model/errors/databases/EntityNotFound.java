/*
 * Signals a 404 problem for an entity missing from a given database connection, recording both
 * names in the detail text and in the properties map.
 */
package com.hcl.products.onetest.datasets.model.errors.databases;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.hcl.onetest.common.error.OTSProblem;
import com.hcl.products.onetest.datasets.model.errors.DatasetsError;

import java.text.MessageFormat;
import java.util.AbstractMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.zalando.problem.Status;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EntityNotFound extends DatasetsError {
    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/databases/entity-not-found");
    public final static Status DEFAULT_STATUS = Status.NOT_FOUND;
    public final static String DEFAULT_TITLE = "Entity Not Found";
    public final static String DEFAULT_DETAIL = "Could not find entity [{0}] in database [{1}].";
    private static final long serialVersionUID = 1L;


    /**
     * The parameters come as connectionId then entityName, but the message puts entityName first:
     * EntityNotFound("db1", "users") gives "Could not find entity [users] in database [db1].".
     * Neither argument may be null, because Collectors.toMap rejects null values.
     */
    public EntityNotFound(String connectionId,
                          String entityName) {
        super(DEFAULT_TITLE,
                MessageFormat.format(DEFAULT_DETAIL, entityName, connectionId),
                DEFAULT_TYPE,
                DEFAULT_STATUS,
                Stream.of(
                                new AbstractMap.SimpleImmutableEntry<>("entityName", entityName),
                                new AbstractMap.SimpleImmutableEntry<>("connectionId", connectionId)
                        )
                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
    }

}

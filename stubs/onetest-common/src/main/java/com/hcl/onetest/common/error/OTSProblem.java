// Stand-in for the maker's com.hcl.onetest.common.error.OTSProblem (not served): a zalando Problem
// whose type is an OTSProblem.Type; written from its callers.
package com.hcl.onetest.common.error;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.net.URI;

import org.zalando.problem.Problem;

public interface OTSProblem extends Problem {

    OTSProblemExtensions extensions();

    default Type getProblemType() {
        return new Type(Problem.DEFAULT_TYPE);
    }

    @Override
    default URI getType() {
        Type type = getProblemType();
        return type == null ? Problem.DEFAULT_TYPE : type.toUri();
    }

    /** A problem type: a URI, usually a path such as "/datasets/cursor/not-found". */
    final class Type {
        private final URI uri;

        private Type(URI uri) {
            this.uri = uri;
        }

        @JsonCreator
        public static Type parse(String value) {
            return new Type(URI.create(value));
        }

        public URI toUri() {
            return uri;
        }

        @JsonValue
        @Override
        public String toString() {
            return uri.toString();
        }
    }
}

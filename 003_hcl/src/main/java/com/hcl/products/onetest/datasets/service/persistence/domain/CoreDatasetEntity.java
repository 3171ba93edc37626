/*
 * JPA entity for one row of the core_dataset table, holding a project id, canonical path, origin
 * and classification id under a sequence-generated id. The constructor copies a CoreDataset model
 * in, and toModel builds a fresh model out; neither direction carries the id. Equality and hashing
 * rest only on the database id, and the table rejects a second row with the same project_id and
 * canonical_path pair.
 */
package com.hcl.products.onetest.datasets.service.persistence.domain;

import com.hcl.products.onetest.datasets.model.CoreDataset;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import java.io.Serializable;
import java.util.Objects;

/**
 * Database representation of metadata for a dataset. The metadata stored here
 * represents a single source of truth for the classification, for a canonical
 * location of the dataset, for a given project.
 */
@Entity
@Table(name = "core_dataset", uniqueConstraints = {
        @UniqueConstraint(columnNames = {"project_id", "canonical_path"})})
public class CoreDatasetEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    // With an allocation size of 1, each insert draws its id straight from hibernate_sequence
    // instead of reserving a block of values in memory.
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "cdsSequenceGenerator")
    @SequenceGenerator(name = "cdsSequenceGenerator", sequenceName = "hibernate_sequence", allocationSize = 1)
    private Long id;

    /*
     * Project ID is a composite key together with the datasets canonicalName.
     */
    @Column(name = "project_id", nullable = false)
    private String projectId;

    // Paths longer than 2048 characters do not fit this column.
    @Column(name = "canonical_path", nullable = false, length = 2048)
    private String canonicalPath;
    @Column(name = "origin")
    private String origin;
    @Column(name = "classification_id")
    private String classificationId;

    /*
     * JPA Constructor
     */
    CoreDatasetEntity() {
    }

    // The id stays null here, so the persistence provider assigns it when the entity is first
    // saved.
    public CoreDatasetEntity(CoreDataset model) {

        setProjectId(model.getProjectId());
        // The model's origin type is stored in the origin column, and toModel maps it back the
        // same way.
        setOrigin(model.getOriginType());
        setClassificationId(model.getClassificationId());
        setCanonicalPath(model.getCanonicalPath());
    }

    public Long getId() {

        return this.id;
    }

    public void setId(Long id) {

        this.id = id;
    }

    public String getProjectId() {

        return projectId;
    }

    public void setProjectId(String projectId) {

        this.projectId = projectId;
    }

    public String getCanonicalPath() {

        return canonicalPath;
    }

    public void setCanonicalPath(String canonicalPath) {

        this.canonicalPath = canonicalPath;
    }

    public String getOrigin() {

        return origin;
    }

    public void setOrigin(String origin) {

        this.origin = origin;
    }

    public String getClassificationId() {

        return classificationId;
    }

    public void setClassificationId(String classificationId) {

        this.classificationId = classificationId;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CoreDatasetEntity dBDatasetMetadata = (CoreDatasetEntity) o;
        // Objects.equals(null, null) would be true, so without this check every unsaved entity
        // would equal every other one; unsaved entities equal only themselves.
        if (dBDatasetMetadata.getId() == null || getId() == null) {
            return false;
        }
        return Objects.equals(getId(), dBDatasetMetadata.getId());
    }

    @Override
    public int hashCode() {

        // An unsaved entity hashes to 0, and its hash changes once an id is assigned.
        return Objects.hashCode(getId());
    }

    @Override
    public String toString() {

        return "CoreDatasetEntity [id=" + id + ", projectId=" + projectId + ", canonicalPath=" + canonicalPath + ", origin="
                + origin + ", classificationId=" + classificationId + "]";
    }

    public CoreDataset toModel() {

        return CoreDataset.builder()
                .originType(getOrigin())
                .projectId(getProjectId())
                .canonicalPath(getCanonicalPath())
                .classificationId(getClassificationId())
                .build();
    }
}

/*
 * A JPA entity that stores one project's database connection as a row of database_connection, at
 * most one row for each pair of project id and connection id. The constructor copies a
 * DatabaseConnection model in, taking the project from its argument. toModel builds the model back
 * out of the stored columns. The surrogate id comes from the sequence named hibernate_sequence,
 * one value per insert because the allocation size is 1. Neither the project id nor the surrogate
 * id appears in the model that toModel returns.
 */
package com.hcl.products.onetest.datasets.service.persistence.domain;

import com.hcl.products.onetest.datasets.model.databases.DatabaseConnection;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import java.io.Serializable;

/**
 * Database representation of a database connection of a project. The connection is found by the
 * pair of project id and connection id; the generated id is internal.
 */
@Entity
@Table(name = "database_connection", uniqueConstraints = {
        @UniqueConstraint(columnNames = {"project_id", "connection_id"})})
public class DatabaseConnectionEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    // With an allocation size of 1, each insert takes its value straight from the sequence, with
    // no block of ids kept in memory.
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "dbcSequenceGenerator")
    @SequenceGenerator(name = "dbcSequenceGenerator", sequenceName = "hibernate_sequence", allocationSize = 1)
    private Long id;

    // Together with connection_id this forms the unique pair, so inserting a second new entity for
    // the same project and connection id breaks the constraint.
    @Column(name = "project_id", nullable = false)
    private String projectId;

    @Column(name = "connection_id", nullable = false)
    private String connectionId;

    @Column(name = "name")
    private String name;
    @Column(name = "driver")
    private String driver;
    @Column(name = "driver_name")
    private String driverName;
    // The length only sets the column size when the schema is generated from these mappings; it
    // does not check values at run time.
    @Column(name = "url", length = 2048)
    private String url;
    @Column(name = "username")
    private String username;
    @Column(name = "password")
    private String password;
    @Column(name = "db_schema")
    private String schema;
    @Column(name = "description", length = 2048)
    private String description;
    @Column(name = "cert", length = 8192)
    private String cert;
    @Column(name = "cert_password")
    private String certPassword;
    // A Boolean, not a boolean, so a model with no value for secure stores NULL.
    @Column(name = "secure")
    private Boolean secure;
    @Column(name = "classification_id")
    private String classificationId;
    @Column(name = "owner_id")
    private String ownerId;

    /*
     * JPA Constructor
     */
    DatabaseConnectionEntity() {
    }

    // The id stays null, so the entity counts as new until it is saved or given a stored id.
    public DatabaseConnectionEntity(String projectId, DatabaseConnection model) {
        // The project is taken from the argument, because the model carries only the connection's
        // own fields.
        this.projectId = projectId;
        this.connectionId = model.getId();
        this.name = model.getName();
        this.driver = model.getDriver();
        this.driverName = model.getDriverName();
        this.url = model.getUrl();
        this.username = model.getUsername();
        this.password = model.getPassword();
        this.schema = model.getSchema();
        this.description = model.getDescription();
        this.cert = model.getCert();
        // The model's getCertPwd feeds this column, and toModel writes it back through the
        // builder's certPassword.
        this.certPassword = model.getCertPwd();
        this.secure = model.isSecure();
        this.classificationId = model.getClassificationId();
        this.ownerId = model.getOwnerId();
    }

    public Long getId() {
        return this.id;
    }

    // Setting a stored id makes JPA treat the entity as an existing row, so saving it updates that
    // row rather than inserting a new one.
    public void setId(Long id) {
        this.id = id;
    }

    public DatabaseConnection toModel() {
        // The stored connectionId becomes the model's id; projectId and the surrogate id are left
        // out.
        return DatabaseConnection.builder()
                .id(connectionId)
                .name(name)
                .driver(driver)
                .driverName(driverName)
                .url(url)
                .username(username)
                .password(password)
                .schema(schema)
                .description(description)
                .cert(cert)
                .certPassword(certPassword)
                .secure(secure)
                .classificationId(classificationId)
                .ownerId(ownerId)
                .build();
    }
}

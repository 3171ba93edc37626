/*
 * Declares the OpenAPI metadata for the service's REST documentation entirely through annotations,
 * so the class body stays empty. Its tags group operations into datasets, cursors, metadata, rows,
 * columns, cells, encryption, files and undo/redo changes.
 */
package com.hcl.products.onetest.datasets.service.config;

import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.annotations.info.Info;
import io.swagger.v3.oas.annotations.info.License;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.context.annotation.Configuration;

/**
 * An operation tagged with one of these names picks up the matching description in the generated
 * document. The Cursors text describes how clients must use cursors: ping each one about every
 * minute or it expires, and save before deletion or unwritten changes are lost. The Rows text
 * numbers rows from the contentStartsOn row, which counts as row 1, so row 3 is two rows below it.
 */
@Configuration
@OpenAPIDefinition(
    info = @Info(
        title = "Datasets Service",
        description = "REST API Documentation for the Datasets microservice",
        version = "10.1",
        license = @License(name = "Licensed Materials - Property of Example Corp.  (c) Copyright Example Corp.  All Rights Reserved.")
    ),
    tags = {
        @Tag(name = "Datasets",  description = "Global dataset information on a per-project basis."),
        @Tag(name = "Cursors",   description = "Cursors are server entities which provide dataset read/write access to clients. "
            + "Cursors will automatically expire after a period of inactivity. "
            + "Make a .../{cursorId}/ping/ call every minute to keep them active during use. "
            + "If a save/write operation is not performed before a cursor is deleted, any unwritten changes will be discarded."),
        @Tag(name = "Metadata",  description = "Operations pertaining to a cursor's copy of the dataset metadata."),
        @Tag(name = "Rows",      description = "Operations pertaining to row numbers and content. All row numbers are relative to the contentStartsOn property in the dataset metadata, which is considered Row 1."),
        @Tag(name = "Columns",   description = "Operations pertaining to columns and column headers."),
        @Tag(name = "Cells",     description = "Operations pertaining to specific cells."),
        @Tag(name = "Encryption",description = "Operations pertaining to encryption of data."),
        @Tag(name = "File",      description = "Upload or download complete dataset files."),
        @Tag(name = "Changes",   description = "Operations pertaining to undo/redo of data changes")
    }
)
public class OAS3Configuration {

}

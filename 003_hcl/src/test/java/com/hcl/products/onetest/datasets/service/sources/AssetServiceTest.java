/*
 * Checks that a failed content read from TAM makes pulling a data set's file raise
 * InternalServerErrorException. Mockito injects the mocked metadata store and TAM client into the
 * asset service. The metadata stub supplies the project, origin part, branch and type that the
 * pull reads before it asks TAM for content.
 */
package com.hcl.products.onetest.datasets.service.sources;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.when;

import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.service.errors.InternalServerErrorException;
import com.hcl.products.onetest.datasets.service.persistence.IDatasetMetadataService;
import com.hcl.products.onetest.tam.client.AssetManagementClient;

import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.junit.jupiter.MockitoExtension;

/** Pulling a TAM data set's file, with the metadata store and TAM as mocks. */
@ExtendWith(MockitoExtension.class)
class AssetServiceTest {
    @Mock IDatasetMetadataService metadata;
    @Mock AssetManagementClient tam;
    @InjectMocks AssetService assets;

    @Test
    void unreadableContentIsAnErrorAndNotAnEmptyFile(@TempDir Path dir) {
        when(metadata.findByDatasetId("d1", null)).thenReturn(Optional.of(Dataset.builder().projectId("p1").datasetId("d1")
                .originPart("a1").originBranch("main").datasetType("csv").build()));
        // Every content read throws, as a refused connection would, whatever arguments are given.
        when(tam.readContent(any(), any(), any())).thenThrow(new IllegalStateException("connection refused"));
        assertThrows(InternalServerErrorException.class, () -> assets.pullDatasetFile("p1", "d1", dir.resolve("d1.csv").toString()));
    }
}

/*
 * Drives cursor jobs on a CSV data set of type wb end to end through the Spring-wired controller
 * and services. Before each test a two-row CSV is written to a temporary folder, and its path,
 * Base64-encoded for URLs, becomes the data set id. Cursor c1 is then opened in reserved,
 * sequential, overwrite mode. The mocked metadata store keeps saved data sets in the stored map,
 * so later lookups find them. Tests edit, find, encrypt or delete rows and read them back through
 * row(n). Because the cursor lifespan is 0, the cleanup after each test closes c1.
 */
package com.hcl.products.onetest.datasets.service.api;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.when;

import com.hcl.products.onetest.common.journal.internal.Journal;
import com.hcl.products.onetest.datasets.model.AccessModeEnum;
import com.hcl.products.onetest.datasets.model.ColumnEncryptionBody;
import com.hcl.products.onetest.datasets.model.Cursor;
import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.model.FetchModeEnum;
import com.hcl.products.onetest.datasets.model.FindReplaceFields;
import com.hcl.products.onetest.datasets.model.RowList;
import com.hcl.products.onetest.datasets.model.ShareModeEnum;
import com.hcl.products.onetest.datasets.model.journal.ChangeEditType;
import com.hcl.products.onetest.datasets.model.journal.JournalChangeBody;
import com.hcl.products.onetest.datasets.service.cache.CachedCursor;
import com.hcl.products.onetest.datasets.service.config.DatasetsConfigProperties;
import com.hcl.products.onetest.datasets.service.errors.CursorNotFoundException;
import com.hcl.products.onetest.datasets.service.persistence.IDatasetMetadataService;
import com.hcl.products.onetest.datasets.service.sources.AssetService;
import com.hcl.products.onetest.datasets.service.sources.FabricationService;
import com.hcl.products.onetest.datasets.service.sources.WorkbenchService;
import com.hcl.products.onetest.datasets.service.util.EncryptorUtil;
import com.hcl.products.onetest.datasets.util.DataSetUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * The cursor jobs on a workbench ("wb") data set, through the controller and services as Spring
 * joins them; metadata storage, TAM, secrets and data fabrication are mocks.
 */
@SpringJUnitConfig(CursorJobsTest.Config.class)
@TestPropertySource(properties = {"com.hcl.products.onetest.datasets.max-cursors=50",
        "com.hcl.products.onetest.datasets.cursor-lifespan=0"})
class CursorJobsTest {
    // Only these five classes go into the context, so every other collaborator they need must come
    // from a @MockBean below.
    @EnableConfigurationProperties(DatasetsConfigProperties.class)
    @Import({CursorController.class, CursorService.class, DatasetService.class, BackendService.class, WorkbenchService.class})
    static class Config {
    }

    // The data set type passed on every call.
    static final String WB = "wb";

    @MockBean IDatasetMetadataService metadata;
    @MockBean AssetService assets;
    @MockBean SecretService secrets;
    @MockBean FabricationService fabrication;
    @Autowired CursorController controller;
    @Autowired CursorService cursors;
    @Autowired DatasetService datasets;
    @TempDir Path dir;
    final Map<String, Dataset> stored = new HashMap<>();
    String id;

    @BeforeEach
    void openCursor() throws Exception {
        // Lookups answer from the stored map and give Optional.empty for an id that was never
        // saved.
        when(metadata.findByDatasetId(any(), any())).thenAnswer(i -> Optional.ofNullable(stored.get(i.<String>getArgument(0))));
        // Saving records the data set under its id; the answer returns the previous entry, as
        // HashMap.put does, not the saved data set.
        when(metadata.save(any(), any())).thenAnswer(i -> stored.put(i.<Dataset>getArgument(0).getDatasetId(), i.getArgument(0)));
        Path csv = dir.resolve("people.csv");
        Files.writeString(csv, "name,city\nann,paris\nbob,oslo\n");
        // The data set id is the CSV file's absolute path in URL-safe Base64, which ties cursor c1
        // to the file written just above.
        id = Base64.getUrlEncoder().encodeToString(csv.toString().getBytes(StandardCharsets.UTF_8));
        controller.addCursorClient(WB, id, "c1", Cursor.builder().shareMode(ShareModeEnum.RESERVED)
                .fetchMode(FetchModeEnum.SEQUENTIAL).accessMode(AccessModeEnum.OVERWRITE).wrap(false).build());
    }

    @AfterEach
    void expireCursors() {
        // With cursor-lifespan=0, c1 is already past its life here, so this closes it and each
        // test starts from a newly opened cursor.
        datasets.cleanExpiredCursors();
    }

    // Passes n twice and no password, so encrypted cells stay encrypted, and keeps the first row
    // returned; rows count from 1, and row 1 is ann,paris.
    List<String> row(int n) {
        return cursors.workerGetRows(WB, id, "c1", null, null, n, n, null, false).get(0);
    }

    @Test
    void rowEditIsJournalledUndoneAndRedone() {
        // Replaces row 1 with cy,rome; the edit should become journal change 1, which the undo and
        // redo below both target.
        controller.modifyRows(WB, id, "c1", null, new RowList(List.of(1), List.of(List.of("cy", "rome"))));
        assertEquals(List.of("cy", "rome"), row(1));
        assertEquals(1, controller.changes(WB, id, "c1", "undo").getBody().getChanges().size());

        controller.applyChanges(WB, id, "c1", new JournalChangeBody(1, ChangeEditType.UNDO));
        assertEquals(List.of("ann", "paris"), row(1));

        controller.applyChanges(WB, id, "c1", new JournalChangeBody(1, ChangeEditType.REDO));
        assertEquals(List.of("cy", "rome"), row(1));
    }

    @Test
    void reopenedJournalUndoesTheLatestChangeFirst() throws Exception {
        controller.modifyRows(WB, id, "c1", null, new RowList(List.of(1), List.of(List.of("cy", "rome"))));
        controller.modifyRows(WB, id, "c1", null, new RowList(List.of(2), List.of(List.of("di", "bern"))));
        Path journal = DataSetUtil.createJournalPath(cursors.workerGetCursor(WB, id, "c1", null).getFilePath());
        // Reading the journal file directly, undoing 2 changes must list change 2 before change 1,
        // so the latest change comes first.
        assertEquals(2, (int) new Journal(journal).getChangesToPerform(2, ChangeEditType.UNDO).get(0).getChangeNum());
    }

    @Test
    void findReplaceReportsTheCellAndReplaces() throws Exception {
        // Looks for oslo to replace with bergen; the answer gives the cell found as row 2, column
        // 2 (bob,oslo counted from 1), and that row then reads bergen.
        FindReplaceFields fields = new FindReplaceFields("oslo", "bergen", 1, 1, false, true, true, false);
        var found = controller.find(WB, id, "c1", fields).getBody();
        assertEquals(2, found.getRow());
        assertEquals(2, found.getColumn());
        assertEquals(List.of("bob", "bergen"), row(2));
    }

    @Test
    void encryptedColumnDecryptsOnlyWithItsKey() {
        // Encrypts the city column with the password, after which a plain read of row 1 no longer
        // shows paris.
        cursors.workerEncryptColumns(WB, id, "c1", List.of("city"), "s3cret", null);
        assertNotEquals("paris", row(1).get(1));
        // The cursor metadata id holds a value that EncryptorUtil checks passwords against: it
        // accepts s3cret and rejects wrong.
        String key = cursors.workerGetCursor(WB, id, "c1", null).getCursor().getCursorMetadata().getId();
        assertTrue(EncryptorUtil.isValid("s3cret", key));
        assertFalse(EncryptorUtil.isValid("wrong", key));
        // A fresh encryption of the same password also validates, so the check does not depend on
        // one particular stored value.
        assertTrue(EncryptorUtil.isValid("s3cret", EncryptorUtil.encrypt("s3cret")));

        // Given the right password the read decrypts the city cell, while a wrong password leaves
        // it unreadable instead of failing.
        assertEquals("paris", cursors.workerGetRows(WB, id, "c1", null, null, 1, 1, "s3cret", false).get(0).get(1));
        assertNotEquals("paris", cursors.workerGetRows(WB, id, "c1", null, null, 1, 1, "wrong", false).get(0).get(1));

        cursors.workerDecryptColumns(WB, id, "c1", List.of("city"), "s3cret", null);
        assertEquals(List.of("ann", "paris"), row(1));
    }

    @Test
    void rowsListedOutOfOrderAreDeletedAndRestoredByUndo() {
        // Rows are listed as 2 then 1; both must be deleted, leaving zero rows, and a single undo
        // restores both in their original order.
        controller.deleteRows(WB, id, "c1", null, new ArrayList<>(List.of(2, 1)), null, null);
        assertEquals(0, cursors.workerGetCursor(WB, id, "c1", null).getCursor().getTotalRows());

        controller.applyChanges(WB, id, "c1", new JournalChangeBody(1, ChangeEditType.UNDO));
        assertEquals(List.of("ann", "paris"), row(1));
        assertEquals(List.of("bob", "oslo"), row(2));
    }

    @Test
    void unknownCursorIsReportedWithTheBundleText() {
        // c9 was never opened, so the lookup fails, and only the opening text of the message is
        // checked.
        var e = assertThrows(CursorNotFoundException.class, () -> cursors.workerGetCursor(WB, id, "c9", null));
        assertTrue(e.getMessage().startsWith("Cursor [c9] was not found"), e.getMessage());
    }

    @Test
    void expiredCursorIsClosedAndItsFilesRemoved() throws Exception {
        CachedCursor cursor = cursors.workerGetCursor(WB, id, "c1", null);
        // Sleeps past the zero lifespan so the cursor counts as expired when cleaning runs.
        Thread.sleep(5);
        datasets.cleanExpiredCursors();
        assertNull(datasets.lookUpDataset(WB, id, false).getCursor("c1", WB));
        // The cursor's working file, taken before cleaning, must be gone afterwards.
        assertFalse(new File(cursor.getFilePath()).exists());
    }
}

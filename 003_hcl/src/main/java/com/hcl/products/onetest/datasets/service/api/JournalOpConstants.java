/*
 * Replays and reverses journaled edits to a dataset cursor, with one enum constant for each kind
 * of change. Each constant reads the JournalChange payload in one of two ways: it turns the
 * payload into a request body through JournalUtil, or it pulls raw string fields such as
 * "index_list" or "orig_data" out of it. It then calls the matching CursorService worker method
 * for the cursor named by project, asset, cursor id and retrieval time. Undo is the inverse worker
 * call driven by the same payload, so one payload must carry enough for both directions. Where
 * deserialization fails, the step logs at warn level and returns without touching the cursor,
 * while DataSetException from the workers propagates to the caller.
 */
package com.hcl.products.onetest.datasets.service.api;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.afterburner.AfterburnerModule;
import com.hcl.products.onetest.common.journal.JournalUtil;
import com.hcl.products.onetest.datasets.DataSetException;
import com.hcl.products.onetest.datasets.IDataSetCursor;
import com.hcl.products.onetest.datasets.model.AddRowsBody;
import com.hcl.products.onetest.datasets.model.ColumnEncryptionBody;
import com.hcl.products.onetest.datasets.model.ColumnsList;
import com.hcl.products.onetest.datasets.model.ColumnsNameChangeList;
import com.hcl.products.onetest.datasets.model.EncryptionKeyChangeBody;
import com.hcl.products.onetest.datasets.model.RowList;
import com.hcl.products.onetest.datasets.model.journal.JournalChange;
import com.hcl.products.onetest.datasets.service.cache.CachedCursor;
import com.hcl.products.onetest.datasets.util.DatasetsLogger;
import com.hcl.products.onetest.datasets.util.ParseUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Each constant pairs a redo with its inverse undo. ADD_COLUMNS and DELETE_COLUMNS share the same
 * two worker calls with their roles swapped, and so do ENCRYPT_COLUMN and DECRYPT_COLUMN.
 */
public enum JournalOpConstants {

    ADD_ROWS {

        @Override
        protected void redo(CursorService cursorService, CursorController cursorController, JournalChange change, String projectId, String assetId, String cursorId,
                            String lastRetrievalTime) throws DataSetException {
            try {
                // Re-inserts the journaled rows at the index stored in the AddRowsBody.
                cursorService.workerAddRows(projectId, assetId, cursorId, lastRetrievalTime, (AddRowsBody) JournalUtil.deSerializePayLoad(change.getPayLoad(), AddRowsBody.class), false);
            } catch (JsonProcessingException e) {
                DatasetsLogger.getLogger().warn(e.getMessage());
            }
        }

        @Override
        protected void undo(CursorService cursorService, CursorController cursorController, JournalChange change, String projectId, String assetId, String cursorId,
                            String lastRetrievalTime) throws DataSetException {
            try {
                AddRowsBody arb = JournalUtil.deSerializePayLoad(change.getPayLoad(), AddRowsBody.class);
                // Removes exactly the block the add created, as an inclusive range: index 5 with 3
                // rows gives rows 5 to 7. No index list is passed, only the from and to bounds.
                cursorService.workerDeleteRows(projectId, assetId, cursorId, lastRetrievalTime, null, arb.getIndex(), arb.getIndex() + arb.getRowContent().size() - 1);
            } catch (JsonProcessingException e) {
                DatasetsLogger.getLogger().warn(e.getMessage());
            }
        }
    },

    DELETE_ROWS {

        @Override
        protected void redo(CursorService cursorService, CursorController cursorController, JournalChange change, String projectId, String assetId, String cursorId,
                            String lastRetrievalTime) throws DataSetException {
            // The payload holds from, to and index_list as strings, and any of them may be absent;
            // an absent bound reaches the worker as null.
            String from = (String) change.getPayLoad().get("from");
            String to = (String) change.getPayLoad().get("to");
            String indexes = (String) change.getPayLoad().get("index_list");
            List<String> values = new ArrayList<>();
            List<Integer> indexList = null;
            // The cursor is fetched only for its metadata separator, which is needed to split
            // index_list.
            CachedCursor cc = cursorService.workerGetCursor(projectId, assetId, cursorId, lastRetrievalTime);
            if (indexes != null) {
                indexList = new ArrayList<>();
                ParseUtils.parseString(indexes, values, cc.getCursor().getCursorOptions().getMetadata().getSeparator());
                for (String val : values) {
                    // A non-numeric entry throws NumberFormatException, which is not caught here.
                    indexList.add(Integer.parseInt(val));
                }
            }
            cursorService.workerDeleteRows(projectId, assetId, cursorId, lastRetrievalTime, indexList, from == null ? null : Integer.parseInt(from), to == null ? null : Integer.parseInt(to));
        }

        @Override
        protected void undo(CursorService cursorService, CursorController cursorController, JournalChange change, String projectId, String assetId, String cursorId,
                            String lastRetrievalTime) throws DataSetException {
            try {
                // The deleted rows were journaled as an AddRowsBody, so undoing the delete means
                // adding that body back.
                AddRowsBody arb = JournalUtil.deSerializePayLoad(change.getPayLoad(), AddRowsBody.class);
                // an index of -1 means the deleted rows were scattered; restore each one at its original position
                if (arb.getIndex() == -1) {
                    CachedCursor apiCursor = cursorService.workerGetCursor(projectId, assetId, cursorId, lastRetrievalTime);
                    IDataSetCursor dstCursor = apiCursor.getCursor();
                    List<String> values = new ArrayList<>();
                    ParseUtils.parseString((String) change.getPayLoad().get("index_list"), values, dstCursor.getCursorOptions().getMetadata().getSeparator());
                    // Indexes and saved rows are paired by position, so the first index receives
                    // the first saved row, and so on. More indexes than saved rows makes iter.next
                    // throw.
                    Iterator<List<String>> iter = arb.getRowContent().iterator();
                    for (String val : values) {
                        Integer rowNum = Integer.parseInt(val);
                        // Rows are written directly onto the underlying cursor instead of through
                        // workerAddRows, so the cached cursor has to be marked modified by hand
                        // afterwards.
                        dstCursor.addRow(rowNum, iter.next(), false);
                    }
                    apiCursor.markModified();
                } else {
                    // For a contiguous delete, the whole saved block goes back in one insert
                    // starting at arb.getIndex().
                    cursorService.workerAddRows(projectId, assetId, cursorId, lastRetrievalTime, arb, false);
                }
            } catch (JsonProcessingException e) {
                DatasetsLogger.getLogger().warn(e.getMessage());
            }
        }
    },

    CHANGE_ROWS {

        @Override
        protected void redo(CursorService cursorService, CursorController cursorController, JournalChange change, String projectId, String assetId, String cursorId,
                            String lastRetrievalTime) throws DataSetException {
            try {
                // Writes the contents from the RowList payload onto the listed row numbers of the
                // cached cursor.
                cursorService.workerModifyRows((RowList) JournalUtil.deSerializePayLoad(change.getPayLoad(), RowList.class),
                        cursorService.workerGetCursor(projectId, assetId, cursorId, lastRetrievalTime));
            } catch (JsonProcessingException e) {
                DatasetsLogger.getLogger().warn(e.getMessage());
            }
        }

        @Override
        protected void undo(CursorService cursorService, CursorController cursorController, JournalChange change, String projectId, String assetId, String cursorId,
                            String lastRetrievalTime) throws DataSetException {
            try {
                // orig_data is a JSON string nested inside the payload, so it is parsed separately
                // into a list of rows with its own mapper.
                ObjectMapper mapper = new ObjectMapper();
                mapper.registerModule(new AfterburnerModule());
                TypeReference<List<List<String>>> ref = new TypeReference<List<List<String>>>() {
                };
                List<List<String>> origRows = mapper.readValue((String) change.getPayLoad().get("orig_data"), ref);

                RowList rowList = JournalUtil.deSerializePayLoad(change.getPayLoad(), RowList.class);
                // Pairs the journaled row numbers with the contents those rows had before the
                // change, so modifying with this list restores the old values.
                RowList oldRowList = new RowList(rowList.getRowNumbers(), origRows);
                cursorService.workerModifyRows(oldRowList, cursorService.workerGetCursor(projectId, assetId, cursorId, lastRetrievalTime));

                // When there are more row numbers than saved rows, the surplus rows had no earlier
                // content. They are treated as the trailing rows of the cursor and deleted.
                if (oldRowList.getRowNumbers().size() > oldRowList.getRowContent().size()) {//special handling for (undoing) adding rows via paste
                    CachedCursor cc = cursorService.workerGetCursor(projectId, assetId, cursorId, lastRetrievalTime);
                    cc.getCursor().getTotalRows();

                    // The start of the trailing surplus is inclusive and is computed from the row
                    // count re-read after the modify. With 10 total rows, 5 row numbers and 3
                    // saved rows, the surplus is 2, so rows 9 to 10 are deleted.
                    Integer rowStartDelete = ((int) cc.getCursor().getTotalRows()) - (oldRowList.getRowNumbers().size() - oldRowList.getRowContent().size()) + 1;
                    cursorService.workerDeleteRows(projectId, assetId, cursorId, lastRetrievalTime, null, rowStartDelete, ((int) cc.getCursor().getTotalRows()));
                }
            } catch (JsonProcessingException e) {
                DatasetsLogger.getLogger().warn(e.getMessage());
            }
        }
    },

    ADD_COLUMNS {

        @Override
        protected void redo(CursorService cursorService, CursorController cursorController, JournalChange change, String projectId, String assetId, String cursorId,
                            String lastRetrievalTime) throws DataSetException {
            try {
                // Adds the columns described by the ColumnsList payload.
                cursorService.workerAddColumns(projectId, assetId, cursorId, lastRetrievalTime, JournalUtil.deSerializePayLoad(change.getPayLoad(), ColumnsList.class));
            } catch (JsonProcessingException e) {
                DatasetsLogger.getLogger().warn(e.getMessage());
            }
        }

        @Override
        protected void undo(CursorService cursorService, CursorController cursorController, JournalChange change, String projectId, String assetId, String cursorId,
                            String lastRetrievalTime) throws DataSetException {
            try {
                ColumnsList columnsList = JournalUtil.deSerializePayLoad(change.getPayLoad(), ColumnsList.class);
                // Undo deletes by name only, using the column names from the same payload.
                cursorService.workerDeleteColumns(projectId, assetId, cursorId, lastRetrievalTime, columnsList.getColumnNames());
            } catch (JsonProcessingException e) {
                DatasetsLogger.getLogger().warn(e.getMessage());
            }
        }
    },

    DELETE_COLUMNS {

        @Override
        protected void redo(CursorService cursorService, CursorController cursorController, JournalChange change, String projectId, String assetId, String cursorId,
                            String lastRetrievalTime) throws DataSetException {
            try {
                ColumnsList columnsList = JournalUtil.deSerializePayLoad(change.getPayLoad(), ColumnsList.class);
                // Performs the same deletion as ADD_COLUMNS.undo, but the payload still holds the
                // full ColumnsList so that undo can re-add it.
                cursorService.workerDeleteColumns(projectId, assetId, cursorId, lastRetrievalTime, columnsList.getColumnNames());
            } catch (JsonProcessingException e) {
                DatasetsLogger.getLogger().warn(e.getMessage());
            }
        }

        @Override
        protected void undo(CursorService cursorService, CursorController cursorController, JournalChange change, String projectId, String assetId, String cursorId,
                            String lastRetrievalTime) throws DataSetException {
            try {
                ColumnsList columnsList = JournalUtil.deSerializePayLoad(change.getPayLoad(), ColumnsList.class);
                // Re-adds the columns from the journaled ColumnsList.
                cursorService.workerAddColumns(projectId, assetId, cursorId, lastRetrievalTime, columnsList);
            } catch (JsonProcessingException e) {
                DatasetsLogger.getLogger().warn(e.getMessage());
            }
        }
    },

    RENAME_COLUMNS {

        @Override
        protected void redo(CursorService cursorService, CursorController cursorController, JournalChange change, String projectId, String assetId, String cursorId,
                            String lastRetrievalTime) throws DataSetException {
            try {
                // Applies the journaled rename from the old names to the new names.
                cursorService.workerModifyColumns(projectId, assetId, cursorId, lastRetrievalTime, JournalUtil.deSerializePayLoad(change.getPayLoad(), ColumnsNameChangeList.class));
            } catch (JsonProcessingException e) {
                DatasetsLogger.getLogger().warn(e.getMessage());
            }
        }

        @Override
        protected void undo(CursorService cursorService, CursorController cursorController, JournalChange change, String projectId, String assetId, String cursorId,
                            String lastRetrievalTime) throws DataSetException {
            try {
                ColumnsNameChangeList cols = JournalUtil.deSerializePayLoad(change.getPayLoad(), ColumnsNameChangeList.class);
                // Swaps the two name lists so that each new name is renamed back to its old name.
                cursorService.workerModifyColumns(projectId, assetId, cursorId, lastRetrievalTime, new ColumnsNameChangeList(cols.getNewColumnNames(), cols.getOldColumnNames()));
            } catch (JsonProcessingException e) {
                DatasetsLogger.getLogger().warn(e.getMessage());
            }
        }
    },

    /**
     * Both directions read a ColumnEncryptionBody holding the column names and the key;
     * DECRYPT_COLUMN is the mirror image of this constant.
     */
    ENCRYPT_COLUMN {
        @Override
        protected void redo(CursorService cursorService, CursorController cursorController, JournalChange change, String projectId, String assetId, String cursorId,
                            String lastRetrievalTime) throws DataSetException {
            encryptColumn(cursorService, cursorController, change, projectId, assetId, cursorId, lastRetrievalTime);
        }

        @Override
        protected void undo(CursorService cursorService, CursorController cursorController, JournalChange change, String projectId, String assetId, String cursorId,
                            String lastRetrievalTime) throws DataSetException {
            decryptColumn(cursorService, cursorController, change, projectId, assetId, cursorId, lastRetrievalTime);
        }
    },

    DECRYPT_COLUMN {

        @Override
        protected void redo(CursorService cursorService, CursorController cursorController, JournalChange change, String projectId, String assetId, String cursorId,
                            String lastRetrievalTime) throws DataSetException {
            decryptColumn(cursorService, cursorController, change, projectId, assetId, cursorId, lastRetrievalTime);
        }

        @Override
        protected void undo(CursorService cursorService, CursorController cursorController, JournalChange change, String projectId, String assetId, String cursorId,
                            String lastRetrievalTime) throws DataSetException {
            encryptColumn(cursorService, cursorController, change, projectId, assetId, cursorId, lastRetrievalTime);
        }
    },

    CHANGE_ENCRYPTION_PASSWORD {

        @Override
        protected void redo(CursorService cursorService, CursorController cursorController, JournalChange change, String projectId, String assetId, String cursorId,
                            String lastRetrievalTime) throws DataSetException {
            try {
                // The payload carries the old and new keys, plus a "columns" string of column
                // names that is split using the cursor's separator.
                EncryptionKeyChangeBody ekc = JournalUtil.deSerializePayLoad(change.getPayLoad(), EncryptionKeyChangeBody.class);
                List<String> columnNames = new ArrayList<>();
                CachedCursor apiCursor = cursorService.workerGetCursor(projectId, assetId, cursorId, lastRetrievalTime);
                ParseUtils.parseString((String) change.getPayLoad().get("columns"), columnNames, apiCursor.getCursor().getCursorOptions().getMetadata().getSeparator());
                // Decrypts with the old key first so the data is plain before it is encrypted with
                // the new key; if decryption throws, the encrypt step never runs. Unlike the
                // single-column helpers, these calls pass null instead of lastRetrievalTime.
                cursorService.workerDecryptColumns(projectId, assetId, cursorId, columnNames, ekc.getOldKey(), null);
                cursorService.workerEncryptColumns(projectId, assetId, cursorId, columnNames, ekc.getNewKey(), null);
            } catch (JsonProcessingException e) {
                DatasetsLogger.getLogger().warn(e.getMessage());
            }
        }

        @Override
        protected void undo(CursorService cursorService, CursorController cursorController, JournalChange change, String projectId, String assetId, String cursorId,
                            String lastRetrievalTime) throws DataSetException {
            try {
                EncryptionKeyChangeBody ekc = JournalUtil.deSerializePayLoad(change.getPayLoad(), EncryptionKeyChangeBody.class);
                List<String> columnNames = new ArrayList<>();
                CachedCursor apiCursor = cursorService.workerGetCursor(projectId, assetId, cursorId, lastRetrievalTime);
                ParseUtils.parseString((String) change.getPayLoad().get("columns"), columnNames, apiCursor.getCursor().getCursorOptions().getMetadata().getSeparator());
                // Runs in the reverse order of redo: decrypt with the new key, then encrypt again
                // with the old one.
                cursorService.workerDecryptColumns(projectId, assetId, cursorId, columnNames, ekc.getNewKey(), null);
                cursorService.workerEncryptColumns(projectId, assetId, cursorId, columnNames, ekc.getOldKey(), null);
            } catch (JsonProcessingException e) {
                DatasetsLogger.getLogger().warn(e.getMessage());
            }
        }
    };


    /**
     * Shared by DECRYPT_COLUMN.redo and ENCRYPT_COLUMN.undo. It reads the column names and key
     * from the payload and decrypts with that key, and unlike redo and undo it declares no
     * DataSetException.
     */
    protected void decryptColumn(CursorService cursorService, CursorController cursorController, JournalChange change, String projectId, String assetId, String cursorId, String lastRetrievalTime) {
        try {
            ColumnEncryptionBody body = JournalUtil.deSerializePayLoad(change.getPayLoad(), ColumnEncryptionBody.class);
            cursorService.workerDecryptColumns(projectId, assetId, cursorId, body.getColumnNames(), body.getKey(), lastRetrievalTime);
        } catch (JsonProcessingException e) {
            DatasetsLogger.getLogger().warn(e.getMessage());
        }
    }

    /**
     * Shared by ENCRYPT_COLUMN.redo and DECRYPT_COLUMN.undo; it reads the same payload as
     * decryptColumn and calls the encrypt worker instead.
     */
    protected void encryptColumn(CursorService cursorService, CursorController cursorController, JournalChange change, String projectId, String assetId, String cursorId, String lastRetrievalTime) {
        try {
            ColumnEncryptionBody body = JournalUtil.deSerializePayLoad(change.getPayLoad(), ColumnEncryptionBody.class);
            cursorService.workerEncryptColumns(projectId, assetId, cursorId, body.getColumnNames(), body.getKey(), lastRetrievalTime);
        } catch (JsonProcessingException e) {
            DatasetsLogger.getLogger().warn(e.getMessage());
        }
    }

    /**
     * Applies the journaled change again to the identified cursor; DataSetException raised by the
     * worker calls passes through.
     */
    protected abstract void redo(CursorService cursorService, CursorController cursorController, JournalChange change, String projectId, String assetId, String cursorId,
                                 String lastRetrievalTime) throws DataSetException;

    /**
     * Reverts the change. The row positions and column names in the payload describe the cursor as
     * redo left it, so undo relies on the cursor being in that state.
     */
    protected abstract void undo(CursorService cursorService, CursorController cursorController, JournalChange change, String projectId, String assetId, String cursorId,
                                 String lastRetrievalTime) throws DataSetException;


}

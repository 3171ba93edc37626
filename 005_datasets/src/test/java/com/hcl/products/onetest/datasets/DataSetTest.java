/*
 * Reads data sets through the factory and cursor interface from a CSV resource, a generated Excel
 * workbook and H2 tables, and checks column encryption and the row parsing helpers. Each test
 * opens a cursor with options(...) in private open mode and reads rows with getNextRow until it
 * returns null or reaches a limit, then closes the cursor. The temp folder is new for each test,
 * so the copy of people.csv that encryption rewrites never reaches another test.
 */
package com.hcl.products.onetest.datasets;

import static org.junit.jupiter.api.Assertions.*;

import com.hcl.products.onetest.datasets.csv.DataSetRowCSV;
import com.hcl.products.onetest.datasets.db.DataSelector;
import com.hcl.products.onetest.datasets.db.DatabaseSource;
import com.hcl.products.onetest.datasets.exceptions.DataSetInvalidPasswordException;
import com.hcl.products.onetest.datasets.model.databases.DatabaseConnection;
import com.hcl.products.onetest.datasets.model.databases.vendor.VendorH2;
import com.hcl.products.onetest.datasets.options.CursorOptions;
import com.hcl.products.onetest.datasets.options.DSAccessMode;
import com.hcl.products.onetest.datasets.options.DSFetchMode;
import com.hcl.products.onetest.datasets.options.DSOpenMode;
import com.hcl.products.onetest.datasets.util.ParseUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/** Reads CSV, Excel and database data sets through their cursors, and encrypted CSV columns. */
class DataSetTest {
    /**
     * The name column of the three data rows in order; every source below holds these.
     */
    static final List<String> NAMES = List.of("ann", "bob", "cy");

    @TempDir
    Path dir;

    static CursorOptions options(DSAccessMode access, DSFetchMode fetch) {
        // Only access and fetch vary across tests; the open mode is always PRIVATE and the other
        // arguments are fixed.
        return new CursorOptions(DSOpenMode.PRIVATE, access, fetch, false, false, "");
    }

    /** The CSV copied where the library may write its ".metadata" beside it. */
    DataSet csv() throws Exception {
        Path p = dir.resolve("people.csv");
        try (InputStream in = getClass().getResourceAsStream("/people.csv")) {
            // Files.copy refuses an existing target, which cannot occur here because the temp
            // folder is new for each test.
            Files.copy(in, p);
        }
        return DataSetFactory.getDataSet(p.toString());
    }

    static List<String> names(IDataSetCursor cur, int max) {
        List<String> out = new ArrayList<>();
        // Stops after max values or when getNextRow returns null; the cap matters for RANDOM,
        // which yields six rows from three in the test below and so is not relied on to end by
        // itself.
        for (DataSetRow r; out.size() < max && (r = cur.getNextRow()) != null;) {
            out.add(r.getValue("name"));
        }
        return out;
    }

    @ParameterizedTest
    @EnumSource(value = DSFetchMode.class, names = {"SEQUENTIAL", "RANDOM", "SHUFFLED"})
    void readsCsvInEachFetchMode(DSFetchMode mode) throws Exception {
        IDataSetCursor cur = csv().getCursor(options(DSAccessMode.READ, mode));
        assertEquals(3, cur.getTotalRows());
        List<String> got = names(cur, 6);
        cur.close();
        // SEQUENTIAL keeps file order, SHUFFLED returns each row once in some order and then ends,
        // and RANDOM keeps drawing, so six reads give six names, each one of the three.
        if (mode == DSFetchMode.SEQUENTIAL) {
            assertEquals(NAMES, got);
        } else if (mode == DSFetchMode.SHUFFLED) {
            assertEquals(3, got.size());
            assertTrue(got.containsAll(NAMES), got.toString());
        } else {
            assertEquals(6, got.size());
            assertTrue(NAMES.containsAll(got), got.toString());
        }
    }

    @Test
    void readsExcel() throws Exception {
        Path p = dir.resolve("people.xlsx");
        // Every cell, ages included, is written as a string, and row 0 is the header that supplies
        // the column names.
        try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(p)) {
            Sheet s = wb.createSheet();
            String[][] cells = {{"name", "age"}, {"ann", "31"}, {"bob", "42"}, {"cy", "53"}};
            for (int i = 0; i < cells.length; i++) {
                Row r = s.createRow(i);
                r.createCell(0).setCellValue(cells[i][0]);
                r.createCell(1).setCellValue(cells[i][1]);
            }
            wb.write(out);
        }
        IDataSetCursor cur = DataSetFactory.getDataSet(p.toString()).getCursor(options(DSAccessMode.READ, DSFetchMode.SEQUENTIAL));
        assertEquals(3, cur.getTotalRows());
        assertEquals(NAMES, names(cur, 3));
        cur.close();
    }

    @Test
    void unreadableExcelFileFailsToOpen() throws Exception {
        Path p = dir.resolve("broken.xlsx");
        // A text file with an .xlsx name; opening a cursor on it is expected to throw
        // IllegalStateException.
        Files.writeString(p, "name,age\nann,31\n");
        assertThrows(IllegalStateException.class, () -> DataSetFactory.getDataSet(p.toString()).getCursor(options(DSAccessMode.READ, DSFetchMode.SEQUENTIAL)));
    }

    @Test
    void readsDatabase() throws Exception {
        String url = "jdbc:h2:mem:people;DB_CLOSE_DELAY=-1";
        try (Connection c = DriverManager.getConnection(url); Statement st = c.createStatement()) {
            st.execute("CREATE TABLE PEOPLE(ID INT PRIMARY KEY, NAME VARCHAR(20))");
            // The rows go in out of ID order, yet the sequential read must yield ann, bob, cy,
            // which is ID order, not insertion order.
            st.execute("INSERT INTO PEOPLE VALUES (2, 'bob'), (1, 'ann'), (3, 'cy')");
        }
        DatabaseConnection conn = DatabaseConnection.builder().id("1").url(url).driver("org.h2.Driver").build();
        DatabaseSource src = new DatabaseSource(new VendorH2(), conn, new DataSelector(null, "PEOPLE", "ID", null));
        IDataSetCursor cur = DataSetFactory.getDataSet(src).getCursor(options(DSAccessMode.READ, DSFetchMode.SEQUENTIAL));
        assertEquals(3, cur.getTotalRows());
        List<String> got = new ArrayList<>();
        for (DataSetRow r; (r = cur.getNextRow()) != null;) {
            // H2 stores unquoted identifiers in upper case, so the column is read as NAME.
            got.add(r.getValue("NAME"));
        }
        assertEquals(NAMES, got);
        cur.close();
    }

    @Test
    void encryptedColumnOpensOnlyWithItsPassword() throws Exception {
        DataSet ds = csv();
        IDataSetCursor cur = ds.getCursor(options(DSAccessMode.OVERWRITE, DSFetchMode.SEQUENTIAL));
        // Encrypting needs OVERWRITE access, and close(true, false, false) must write the change
        // back, since the file afterwards no longer holds the plain line ann,31.
        assertTrue(cur.encryptColumn("age", "s3cret"));
        cur.close(true, false, false);
        assertFalse(Files.readAllLines(dir.resolve("people.csv")).contains("ann,31"));

        // The password goes to getCursor: the right one gives 31, and a wrong one gives other text
        // without failing, while decryptColumn with it throws.
        cur = ds.getCursor(options(DSAccessMode.READ, DSFetchMode.SEQUENTIAL), "s3cret");
        assertEquals("31", cur.getNextRow().getValue("age"));
        cur.close();

        cur = ds.getCursor(options(DSAccessMode.READ, DSFetchMode.SEQUENTIAL), "wrong");
        assertNotEquals("31", cur.getNextRow().getValue("age"));
        // Copied to an effectively final local for the lambda, because cur is reassigned above.
        IDataSetCursor wrong = cur;
        assertThrows(DataSetInvalidPasswordException.class, () -> wrong.decryptColumn("age", "wrong"));
        cur.close();
    }

    @Test
    void tabSeparatedRowParsesBackIntoItsValues() {
        // The separator is the two characters backslash and t, not a tab character, and
        // createString and parseString must agree on it for the round trip.
        String line = ParseUtils.createString(List.of("ann", "31"), "\\t");
        List<String> got = new ArrayList<>();
        ParseUtils.parseString(line, got, "\\t");
        assertEquals(List.of("ann", "31"), got);
    }

    @Test
    void shortRowWithMaskedEncryptedColumnIsOnlyInvalid() {
        DataSetMetadata md = new DataSetMetadata();
        md.getColHdrs().addAll(List.of("name", "age"));
        ParseUtils.indexHeaders(md);
        md.getEncryptedColumns().add("age");
        CursorOptions co = options(DSAccessMode.READ, DSFetchMode.SEQUENTIAL);
        co.setMetadata(md);
        // The row text dan has one value for two headers; with age marked as encrypted the row
        // must only be flagged invalid, and its name still reads back.
        DataSetRowCSV row = new DataSetRowCSV(co, "dan", 1, null, true);
        assertFalse(row.isValid());
        assertEquals("dan", row.getValue("name"));
    }

    @Test
    void firstRowGoesIntoEmptyTable() throws Exception {
        String url = "jdbc:h2:mem:empty;DB_CLOSE_DELAY=-1";
        try (Connection c = DriverManager.getConnection(url); Statement st = c.createStatement()) {
            st.execute("CREATE TABLE PEOPLE(ID INT PRIMARY KEY, NAME VARCHAR(20))");
        }
        DatabaseConnection conn = DatabaseConnection.builder().id("2").url(url).driver("org.h2.Driver").build();
        DatabaseSource src = new DatabaseSource(new VendorH2(), conn, new DataSelector(null, "PEOPLE", "ID", null));
        IDataSetCursor cur = DataSetFactory.getDataSet(src).getCursor(options(DSAccessMode.OVERWRITE, DSFetchMode.SEQUENTIAL));
        // The first row added to the empty table is then read back as the first row.
        cur.addRow(-1, new ArrayList<>(List.of("1", "ann")), false);
        assertEquals("ann", cur.getNextRow().getValue("NAME"));
        // The 25-character name exceeds VARCHAR(20), and the resulting database error is expected
        // to surface as IllegalStateException.
        assertThrows(IllegalStateException.class, () -> cur.addRow(-1, new ArrayList<>(List.of("2", "a name longer than twenty")), false));
        cur.close();
    }
}

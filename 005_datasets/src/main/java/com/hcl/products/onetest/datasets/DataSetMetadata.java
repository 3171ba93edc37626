/*
 * Holds a dataset's settings: column headers, encrypted column names, row counts and positions,
 * replacement strings, display data, key, type and separator. It stores them as a flat XML file
 * with one element per non-null setting under a data root. The path constructor reads the file at
 * once through readMetaData, which gets its values from readMap. persistMetaData turns the fields
 * into an ordered string map that writeMap writes out, using the same element names that
 * readMetaData looks up. Header and encrypted-column strings are split and joined with the current
 * separator, so the separator must be known first. doCopy gives a copy with its own collections.
 */
package com.hcl.products.onetest.datasets;

import com.hcl.products.onetest.datasets.security.internal.DataSetEncryption;
import com.hcl.products.onetest.datasets.util.DataSetUtil;
import com.hcl.products.onetest.datasets.util.DatasetsLogger;
import com.hcl.products.onetest.datasets.util.ParseUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The DataSetMetadata class represents the metadata file associated to the dataset on disk. This metadata is read in from the dataset as
 * part of the cursor creation process.
 *
 */

public class DataSetMetadata {

    private String classificationId = null;

    private String metaDataLocalPath = null;
    /**
     * These defaults stand until a file is read: header at row 1, data from row 2, zero rows and a
     * comma separator.
     */
    private int currentRow = 1;
    private long totalRows = 0;
    /**
     * Names of encrypted columns. getEncryptedColumns hands out this live set, and DataSet removes
     * names from it through the set's iterator.
     */
    private Set<String> encryptedColumns = new HashSet<>(0);
    private int columnHeaderRow = 1;
    private int dataStartRow = 2;
    private String nullReplacement = null;
    private String emptyStringReplacement = null;
    private boolean emptyStringIsNull = false;
    private String tdfData = null;
    /**
     * Persisted as uniqID and exposed through getId. isValidId checks a candidate id against this
     * value.
     */
    private String key = null;
    /**
     * Header lookup map. setColHdrsIndexed stores the given map itself, while doCopy copies its
     * entries.
     */
    private Map<String, Integer> colHdrsIndexed = new HashMap<>(0);
    /**
     * Live header list returned by getColHdrs. DataSetRow appends blank headers to it when it is
     * empty.
     */
    private List<String> colHdrs = new ArrayList<>();
    private String displayName = null;
    private String displayPath = null;
    private String type = null;
    private String separator = ",";

    public String getDatasetType() {
        return type;
    }

    public void setDatasetType(String type) {
        this.type = type;
    }

    /**
     *
     * Instantiates a new DataSetMetaData from the specified file path.
     *
     * @param metaDataLocalPath
     *            This is the path of to the file that contains the metadata of a dataset.
     */
    public DataSetMetadata(String metaDataLocalPath) {
        // Reading happens here, so a missing or unreadable file is only logged by readMap and the
        // defaults remain.
        this.metaDataLocalPath = metaDataLocalPath;
        readMetaData();
    }

    /**
     * Metadata with defaults and no path. Callers set a path before persisting, as
     * DataSet.createMetaData does.
     */
    public DataSetMetadata() {
    }

    /**
     * Persists the specified metaData.
     */
    public void persistMetaData() {
        // Writes to the path given at construction or by the last setMetaDataLocalPath call.
        persistMetaData(metaDataLocalPath);
    }

    /**
     * Parses the XML file into a map of element name to text. Returns null, after logging, when no
     * parser can be built or parsing fails.
     */
    protected final Map<String, String> readMap() {
        try {
            final HashMap<String, String> metadata = new HashMap<>();

            DefaultHandler handler = new DefaultHandler() {
                String name = null;
                String value = "";

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                    name = qName;
                }

                @Override
                public void endElement(final String uri, final String localName, String qName) throws SAXException {
                    // Only the element that started most recently is stored. The root's end tag
                    // follows a child's start, so the root is not stored, except that an empty
                    // root gives a data entry with empty text.
                    if (name.equals(qName)) {
                        metadata.put(name, value);
                        // value is cleared only here, so text between elements would be prefixed
                        // to the next value; writeMap writes no text between elements.
                        value = "";
                    }
                }

                @Override
                public void characters(char ch[], int start, int length) throws SAXException {
                    // Text can arrive in several chunks, so it is appended rather than assigned.
                    value += new String(ch, start, length);
                }
            };

            SAXParser saxParser = getParser();
            if (saxParser == null) {
                return null;
            }

            saxParser.parse(new File(DataSetUtil.adjustFilePath(this.metaDataLocalPath)), handler);
            return metadata;
        } catch (FileNotFoundException e) {
            DatasetsLogger.getLogger().error("Metadata FileNotFound ", e);
        } catch (FactoryConfigurationError e) {
            DatasetsLogger.getLogger().error("Metadata FactoryConfigurationError ", e);
        } catch (Exception e) {
            DatasetsLogger.getLogger().error("Metadata GeneralException ", e);
        }

        return null;
    }

    private SAXParser getParser() {
        SAXParser saxParser = null;
        try {
            SAXParserFactory saxDoc = SAXParserFactory.newInstance();
            // External general entities are turned off and DOCTYPE declarations rejected. Any
            // setup failure is logged and null is returned, which makes readMap return null.
            saxDoc.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxDoc.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            saxParser = saxDoc.newSAXParser();
        } catch (Exception e) {
            DatasetsLogger.getLogger().error("Metadata Disable External Entities Exception ", e);
        }
        return saxParser;
    }

    protected final void writeMap(Map<String, String> map, String path) {
        XMLStreamWriter writer = null;
        File newFile = new File(DataSetUtil.adjustFilePath(path));
        try {
            if (!newFile.toString().startsWith(newFile.getCanonicalPath())) {
                DatasetsLogger.getLogger().error("Path invalid " + newFile.toString());
            }
            // createNewFile does nothing if the file exists; the stream opened below with append
            // set to false then truncates it, so each call rewrites the whole file.
            newFile.createNewFile();
        } catch (IOException ioe) {
            DatasetsLogger.getLogger().error("Write Map IOException ", ioe);
            return;
        }

        try (OutputStream os = new FileOutputStream(newFile, false);) {
            XMLOutputFactory factory = XMLOutputFactory.newInstance();
            writer = factory.createXMLStreamWriter(os, StandardCharsets.UTF_8.name());

            // Declares XML 1.1 in UTF-8. Values go through writeCharacters, which escapes markup
            // characters.
            writer.writeStartDocument(StandardCharsets.UTF_8.name(), "1.1");
            writer.writeStartElement("data");
            for (Map.Entry<String, String> e : map.entrySet()) {
                // Null values are skipped, so their elements are absent and readMetaData gets null
                // for them. For example, a null key writes no uniqID and reads back as null.
                if (e.getValue() != null) {
                    writer.writeStartElement(e.getKey());
                    writer.writeCharacters(e.getValue());
                    writer.writeEndElement();
                }
            }
            writer.writeEndElement();
            writer.writeEndDocument();
            // Flushing here pushes the XML out before try-with-resources closes the file stream.
            writer.flush();
        } catch (FileNotFoundException e) {
            DatasetsLogger.getLogger().error("Write Map fileNotFound ", e);
        } catch (IllegalArgumentException e) {
            DatasetsLogger.getLogger().error("Write Map IllegalARg ", e);
        } catch (FactoryConfigurationError e) {
            DatasetsLogger.getLogger().error("Write Map FactoryConfigError ", e);
        } catch (XMLStreamException e) {
            DatasetsLogger.getLogger().error("Write Map XMLStreamException ", e);
        } catch (IOException e) {
            DatasetsLogger.getLogger().error("Write Map IOException OutputStream ", e);
        } finally {
            // The writer is flushed inside the try block, before try-with-resources closes the
            // underlying stream; here it is released.
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (XMLStreamException e) {
                    // Purposefully ignored
                    DatasetsLogger.getLogger().debug("Write Map XMLStreamException2 ", e);
                }
            }
        }
    }

    /**
     * When readMap returns null, the fields keep their current values.
     */
    public void readMetaData() {
        Map<String, String> data = readMap();
        if (data != null) {
            // The separator is set first because the header and encrypted-column strings below are
            // split with it.
            if (data.containsKey("separator")) {
                separator = data.get("separator");
            }

            ParseUtils.parseHeaders(data.get("colHdrs"), this, separator);

            List<String> encryptedColumnsList = new ArrayList<>();
            String hdrs = data.get("encHdrs");
            // An empty encHdrs value gives an empty set without any parsing.
            if (!hdrs.isEmpty()) {
                ParseUtils.parseString(hdrs, encryptedColumnsList, separator);
            }

            // A new set replaces the old one, so a set taken earlier from getEncryptedColumns no
            // longer reflects this object.
            encryptedColumns = new HashSet<>(encryptedColumnsList);
            totalRows = Long.parseLong(data.get("totalRows"));
            currentRow = Integer.parseInt(data.get("currentRow"));
            dataStartRow = Integer.parseInt(data.get("dataStartRow"));
            columnHeaderRow = Integer.parseInt(data.get("columnHeaderRow"));
            // The id is stored under the element name uniqID.
            key = data.get("uniqID");
            tdfData = data.get("tdfdata");
            nullReplacement = data.get("nullStringReplacement");
            emptyStringReplacement = data.get("emptyStringReplacement");
            // parseBoolean yields true only for the text true, in any case; a missing element
            // gives false.
            emptyStringIsNull = Boolean.parseBoolean(data.get("treatEmptyStringAsNull"));
            displayName = data.get("displayName");
            displayPath = data.get("displayPath");
            classificationId = data.get("classificationId");
            type = data.get("datasetType");
        }
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        // Switching to a different separator clears the header list, which is joined with the
        // separator when persisted; setting the same separator keeps the list. colHdrsIndexed is
        // not touched.
        if (!separator.equals(this.separator)) {
            this.colHdrs.clear();
        }
        this.separator = separator;
    }

    /**
     *
     * getId
     *
     * @return String This is the unique key data set id.
     */
    public String getId() {
        return key;
    }

    /**
     *
     * setId
     *
     * @param id
     *            This key value that is used to uniquely identify the dataset.
     */
    public void setId(String id) {
        this.key = id;
    }

    /**
     * This interrogates the string for whether it is declared as a key. This step is used to analyze the validity of a possible unique key
     * value.
     *
     * @param id
     *            This key value that is used to uniquely identify the dataset.
     * @return True if the key is valid.
     */
    public boolean isValidId(String id) {
        // Returns false for a null or empty id, or when no stored key exists.
        if (id == null || id.isEmpty() || key == null || key.isEmpty()) {
            return false;
        }

        try {
            // Only an InvalidKeyException counts as invalid; the decryptor that is built is
            // discarded.
            DataSetEncryption.getDecryptor(id, this.key);
            return true;
        } catch (InvalidKeyException e) {
            // Purposefully ignored
        }
        return false;
    }

    /**
     *
     * Copy this object.
     *
     * @return A copy of the Metadata object.
     */
    public DataSetMetadata doCopy() {
        DataSetMetadata dsm = new DataSetMetadata();
        // Collections go into new containers, so DataSet can clear the copy's headers without
        // changing this object.
        dsm.colHdrs = new ArrayList<>();
        dsm.colHdrs.addAll(this.colHdrs);
        dsm.colHdrsIndexed.putAll(this.colHdrsIndexed);
        dsm.columnHeaderRow = this.columnHeaderRow;
        dsm.currentRow = this.currentRow;
        dsm.dataStartRow = this.dataStartRow;
        dsm.displayName = this.displayName;
        dsm.displayPath = this.displayPath;
        dsm.emptyStringIsNull = this.emptyStringIsNull;
        dsm.emptyStringReplacement = this.emptyStringReplacement;
        // Encrypted names are added one by one into the copy's own set.
        for (String encCol : encryptedColumns) {
            dsm.encryptedColumns.add(encCol);
        }
        dsm.key = this.key;
        dsm.metaDataLocalPath = this.metaDataLocalPath;
        dsm.nullReplacement = this.nullReplacement;
        dsm.tdfData = this.tdfData;
        dsm.totalRows = this.totalRows;
        dsm.classificationId = this.classificationId;
        dsm.type = this.type;
        dsm.separator = this.separator;

        return dsm;
    }

    public String getMetaDataLocalPath() {
        return this.metaDataLocalPath;
    }

    public void setMetaDataLocalPath(String metaDataLocalPath) {
        this.metaDataLocalPath = metaDataLocalPath;
    }

    public int getCurrentRow() {
        return this.currentRow;
    }

    public void setCurrentRow(int currentRow) {
        this.currentRow = currentRow;
    }

    public long getTotalRows() {
        return totalRows;
    }

    public void setTotalRows(long totalRows) {
        this.totalRows = totalRows;
    }

    /**
     * Returns the live set, so removals through it change this metadata.
     */
    public Set<String> getEncryptedColumns() {
        return this.encryptedColumns;
    }

    public int getColumnHeaderRow() {
        return this.columnHeaderRow;
    }

    public void setColumnHeaderRow(int columnHeaderRow) {
        this.columnHeaderRow = columnHeaderRow;
    }

    public int getDataStartRow() {
        return this.dataStartRow;
    }

    public void setDataStartRow(int dataStartRow) {
        this.dataStartRow = dataStartRow;
    }

    public String getNullReplacement() {
        return this.nullReplacement;
    }

    public void setNullReplacement(String nullReplacement) {
        this.nullReplacement = nullReplacement;
    }

    public String getEmptyStringReplacement() {
        return this.emptyStringReplacement;
    }

    public void setEmptyStringReplacement(String emptyStringReplacement) {
        this.emptyStringReplacement = emptyStringReplacement;
    }

    public boolean isEmptyStringIsNull() {
        return this.emptyStringIsNull;
    }

    public void setEmptyStringIsNull(boolean emptyStringIsNull) {
        this.emptyStringIsNull = emptyStringIsNull;
    }

    public String getTdfData() {
        return tdfData;
    }

    public void setTdfData(String tdfData) {
        this.tdfData = tdfData;
    }

    public Map<String, Integer> getColHdrsIndexed() {
        return this.colHdrsIndexed;
    }

    /**
     * Stores the caller's map itself, so later changes to that map show up here.
     */
    public void setColHdrsIndexed(Map<String, Integer> colHdrsIndexed) {
        this.colHdrsIndexed = colHdrsIndexed;
    }

    public List<String> getColHdrs() {
        return colHdrs;
    }

    public void setColHdrs(List<String> colHdrs) {
        // A null list is ignored; otherwise the list is copied, so later changes to the caller's
        // list do not affect this object.
        if (colHdrs != null)
            this.colHdrs = new ArrayList<>(colHdrs);
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayPath() {
        return displayPath;
    }

    public void setDisplayPath(String displayPath) {
        this.displayPath = displayPath;
    }

    public String getClassificationId() {
        return classificationId;
    }

    public void setClassificationId(String classificationId) {
        this.classificationId = classificationId;
    }

    /**
     *
     * persist
     *
     * @param path
     *            Persists data to the specified file
     */
    public void persistMetaData(String path) {
        // Insertion order sets the element order in the file, and these keys are the names
        // readMetaData looks up.
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        // Headers and encrypted column names are each joined into one string with the current
        // separator.
        data.put("colHdrs", ParseUtils.createString(this.colHdrs, separator));
        data.put("encHdrs", ParseUtils.createString(new ArrayList<>(this.encryptedColumns), separator));
        data.put("totalRows", Long.toString(this.totalRows));
        // currentRow is an int; it is written as decimal text and read back with Integer.parseInt.
        data.put("currentRow", Long.toString(this.currentRow));
        data.put("dataStartRow", Integer.toString(this.dataStartRow));
        data.put("columnHeaderRow", Integer.toString(this.columnHeaderRow));
        data.put("uniqID", this.key);
        data.put("tdfdata", this.tdfData);
        data.put("nullStringReplacement", this.nullReplacement);
        data.put("emptyStringReplacement", this.emptyStringReplacement);
        data.put("treatEmptyStringAsNull", Boolean.toString(this.emptyStringIsNull));
        data.put("displayName", this.displayName);
        data.put("displayPath", this.displayPath);
        data.put("classificationId", this.classificationId);
        data.put("datasetType", type);
        data.put("separator", separator);

        writeMap(data, path);
    }
}

package com.hcl.products.onetest.datasets.service.cache;

import com.hcl.products.onetest.datasets.IDataSetCursor;
import com.hcl.products.onetest.datasets.model.Cursor;

import java.time.OffsetDateTime;

/**
 * Cache entry for one user's open cursor on a dataset, tracking its temp file, its last
 * modification and last activity, and whether it holds unsaved changes.
 */
public class CachedCursor
{

    /** Path to the temporary file backing this cursor **/
    private String filePath;

    private String projectId;

    private String datasetId;

    /** The ID of the cursor, taken from its metadata **/
    private String cursorId;

    /** User Id of the owner of the cursor **/
    private String userId;
    
    /** Actual DataSetCursor object **/
    private IDataSetCursor datasetCursor;

    /** Last time the dataset cursor was modified **/
    private OffsetDateTime lastModified;

    /** Last time the dataset cursor was last viewed **/
    private OffsetDateTime lastActive;

    /** Indicates whether or not the dataset has been modified. **/
    private Boolean unsavedChanges = false;

    private Cursor metadata;
    /**
     * 
     * @param p_projectId Project Id
     * @param p_datasetId Dataset Id
     * @param filePath Path to the temporary file of the cursor
     * @param metadataBody Cursor Metadata
     * @param p_dataCursor Dataset DatasetCursor
     * @param userId User Id of the owner of the cursor
     */
    public CachedCursor(final String p_projectId, final String p_datasetId, String filePath, final Cursor metadataBody,
            final IDataSetCursor p_dataCursor, String userId)
    {
        this.projectId = p_projectId;
        this.datasetId = p_datasetId;
        // The cursor ID comes from the metadata, so metadataBody must not be null.
        this.cursorId = metadataBody.getCursorId();
        this.userId = userId;
        this.datasetCursor = p_dataCursor;
        this.metadata = metadataBody;
        // Both timestamps start at construction time, so a new cursor counts as active and
        // modified from the moment it is created.
        this.lastActive = OffsetDateTime.now();
        this.lastModified = OffsetDateTime.now();
        this.filePath=filePath;
    }

    /**
     * Retrieves the Project Id
     * 
     * @return Project Id
     */
    public String getProjectId()
    {
        return this.projectId;
    }

    /**
     * Retrieves the Dataset Id
     * 
     * @return Dataset Id
     */
    public String getDatasetId()
    {
        return this.datasetId;
    }

    /**
     * Retrieves the ID of the cursor associated with this instance.
     * 
     * @return Name of the cursor associated with this instance.
     */
    public String getCursorId()
    {
        return this.cursorId;
    }

    /**
     * Records the current time as the last modification and flags unsaved changes.
     */
    public void markModified()
    {
        this.lastModified = OffsetDateTime.now();
        // Once set, the unsaved flag is only ever raised here; nothing in this class clears it.
        this.unsavedChanges = true;
    }

    /**
     * Sets the time of last activity to the current time.
     */
    public void renew()
    {
        // Only renew moves lastActive forward; markModified does not, so modifying a cursor alone
        // does not push back its expiry.
        this.lastActive = OffsetDateTime.now();
    }

    /**
     * Tests whether or not the life-span of the cursor has been exceeded.
     * 
     * @param lifespan IN - Life-span to use during the test.
     * @return True if the life-span of the cursor has been exceeded, false if
     *         not.
     */
    public boolean isExpired(long lifespan)
    {
        // The lifespan is in seconds and counts from the last activity, not from the last
        // modification. For example, lastActive 10:00:00 with a lifespan of 300 expires after
        // 10:05:00.
        OffsetDateTime expiration = this.lastActive.plusSeconds(lifespan);

        // isAfter is strict, so at exactly the expiration instant the cursor is not yet expired.
        return OffsetDateTime.now().isAfter(expiration);
    }

    /**
     * Retrieves the dataset cursor associated with this instance.
     * 
     * @return Dataset cursor associated with this instance.
     */
    public IDataSetCursor getCursor()
    {
        return this.datasetCursor;
    }

    /**
     * Retrieves the time of last activity recorded by this instance.
     * 
     * @return Time of last activity recorded by this instance.
     */
    public OffsetDateTime getLastActive()
    {
        return this.lastActive;
    }

    /**
     * Retrieves the moment of the last modification to this instance.
     * 
     * @return Moment of last modification to this instance.
     */
    public OffsetDateTime getLastModified()
    {
        return this.lastModified;
    }

    /**
     * Retrieves the cursorMetadata
     * 
     * @return Cursor Metadata
     */
    public Cursor getCursorMetadata()
    {
        // Builds a fresh copy of the metadata with the current lastActive and unsavedChanges
        // values; the stored metadata itself is never changed.
        return this.metadata.toBuilder().lastActive(this.lastActive).unsavedChanges(this.unsavedChanges).build();

    }
    
    /**
     * Retrieves the file path to the temporary .otd file
     * @return filePath of temporary .otd file
     */
    public String getFilePath()
    {
    	return filePath;
    }

	/**
	 * Retrieves the User Id associated with this Cursor
	 * @return userId associated with the cursor
	 */
	public String getUserId() {
		return userId;
	}
}

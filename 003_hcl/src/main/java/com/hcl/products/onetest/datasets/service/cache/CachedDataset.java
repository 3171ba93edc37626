package com.hcl.products.onetest.datasets.service.cache;

import com.fasterxml.uuid.Generators;
import com.hcl.products.onetest.datasets.IDataSetCursor;
import com.hcl.products.onetest.datasets.model.Cursor;
import com.hcl.products.onetest.datasets.service.sources.IDatasetSourceService;
import com.hcl.products.onetest.datasets.service.util.DatasetsUtil;
import com.hcl.products.onetest.datasets.util.DataSetUtil;
import com.hcl.products.onetest.datasets.util.DatasetsLogger;

import java.io.File;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cache entry for one dataset within a project, holding per-user cursors and the temp file paths
 * that back them.
 */
public class CachedDataset
{
    private static final Logger log = LoggerFactory.getLogger(CachedDataset.class);
    private String projectId;

    private String datasetId;
    
    private String datasetType;

    private String otdPath;
    
    private OffsetDateTime lastAccessed;
    
    private IDatasetSourceService sourceService;
    
    public IDatasetSourceService getSourceService() {
    	return sourceService;
    }
    /** Active cursors per user: keyed by userId, then by cursorId **/
    private final ConcurrentMap<String, HashMap<String, CachedCursor>> activeCursors = new ConcurrentHashMap<>();
    
    /**
     * Keyed by userId concatenated with cursorId, so paths are remembered even before a cursor is
     * registered in activeCursors.
     */
    private final ConcurrentMap<String, String> activeCursorIdPaths = new ConcurrentHashMap<>();
    
    /** Special case where the global view for a data set is constructed. */
    private CachedCursor globalViewCursor;
    
    private String globalViewPath = null;

    public CachedDataset(String projectId,  String datasetId, String datasetType, IDatasetSourceService sourceService)
    {
    	this.projectId = projectId;
    	this.datasetId = datasetId;
    	this.sourceService=sourceService;
    	this.datasetType = datasetType;
    	this.lastAccessed=OffsetDateTime.now();
		// The time-based UUID keeps the global view file name unique per instance, even for the
		// same dataset ID.
		this.globalViewPath = new File(System.getProperty("java.io.tmpdir") + File.separator, datasetId
                + Generators.timeBasedGenerator().generate().toString() + "." + datasetType).toString();
    }

    public String getProjectId()
    {
    	return this.projectId;
    }
    
    public String getDatasetId()
    {
    	return this.datasetId;
    }

	/**
	 * @param filePath the filePath to set
	 */
	public void setDatasetPath(String filePath) {
		// Both branches assign the new path, so any existing path is always replaced.
		if (this.otdPath != null) {
			try {

				this.otdPath=filePath;
			} catch (Exception e)
			{
				log.warn("Failed to set new filePath for dataset [{}]",this.datasetId);
			}

		} else {
			this.otdPath=filePath;
		}
	}

    public OffsetDateTime getLastAccessed()
    {
    	return this.lastAccessed;
    }
    
	public String getLocalPath(String userId, String cursorId) {
		// A null cursorId is treated as the empty string so it still forms a usable key.
		if (cursorId == null)
			cursorId = "";
		lastAccessed = OffsetDateTime.now();
		// Once a dataset path has been set, every user and cursor shares that single file.
		if (this.otdPath != null) {
			return this.otdPath;
		} else {
			String filePath = null;
			
			Map<String,CachedCursor> cursors = activeCursors.get(userId);
			
			// Lookup order: a registered cursor's file, then a remembered path, then a newly
			// allocated path.
			if((cursors != null) && cursors.containsKey(cursorId)) {
				//Cursor has already been setup, grab its temp file location
				filePath = cursors.get(cursorId).getFilePath();
			}
			else if(activeCursorIdPaths.containsKey(userId + cursorId)){
				//Cursor has not been loaded yet, but it's temp file may exist from a different cursor
				filePath = activeCursorIdPaths.get(userId+cursorId);
			}
			else if(cursors == null){
				//No cursors found, create a new list to store the users cursors
				activeCursors.putIfAbsent(userId, new HashMap<>());
			}
			
			// New paths go in a per-user subfolder of java.io.tmpdir, named with a time-based UUID
			// followed by the cursorId.
			if(filePath == null) {
				//a file hasn't been created yet, so make a new location for it
				String fileId = Generators.timeBasedGenerator().generate().toString();
				activeCursorIdPaths.put(userId +cursorId,
						new File(System.getProperty("java.io.tmpdir") + File.separator + userId,
								fileId + cursorId + "." + datasetType).toString());
				filePath = activeCursorIdPaths.get(userId + cursorId);
			}
			return filePath;
		}
	}
    
    private class LockDownload {}
    
    private static ConcurrentMap<String,LockDownload> datasetPathLock= new ConcurrentHashMap<String,LockDownload>();
	/**
	 * Resolves the path for the current user and downloads the dataset file if it is not yet on
	 * disk.
	 */
	public String getLocalPath(String cursorId)
    {
    	String userId = DatasetsUtil.getUserId(projectId);
    	String datasetPath = getLocalPath(userId, cursorId);
    	// One lock object per path means concurrent callers for the same file wait instead of
    	// downloading it twice.
    	LockDownload theBlocker = datasetPathLock.computeIfAbsent(datasetPath, ds -> { return new LockDownload();});
    	synchronized (theBlocker) {
			File ds = new File(datasetPath);
	    	if (!ds.exists()) {
	    		// The source service may return a different path, and that returned path is the
	    		// one used from here on.
	    		datasetPath = sourceService.pullDatasetFile(this.projectId, this.datasetId, datasetPath);
	    		try {    			
	    			// A missing metadata file is not fatal; only a warning is logged.
	    			sourceService.pullMetadataFile(this.projectId, this.datasetId, datasetPath);
	    		} catch (Exception e) {
	    			DatasetsLogger.getLogger().warn("Metadata file didn't exist");
	    		}
	    	}
	    	// The lock is removed under the returned path, which can differ from the key it was
	    	// created under.
	    	datasetPathLock.remove(datasetPath);
		}
    	return datasetPath;
    }
    
    public synchronized void cleanExpiredCursors(long lifeSpan)
    {
    	try {
	    	for(HashMap<String, CachedCursor> userCursors: this.activeCursors.values()) {
	    		// iterate over a copy, deleteCursor removes entries from userCursors
	    		for(CachedCursor cur: new ArrayList<>(userCursors.values())) {
	    			if(cur.isExpired(lifeSpan)) {
	    				// deleteCursor closes the cursor, deletes its temp files and lowers the
	    				// global cursor count.
	    				this.deleteCursor(cur.getCursorId(), cur.getUserId());
	    				//delete any journals or temp folders once deleting the cursor as a last cleanup step
	    				DatasetsUtil.getJournal(DataSetUtil.createJournalPath(cur.getFilePath())).destroy();
	    			}
	    		}
	    	}
    	}
    	catch(Exception e) {
    		log.warn("Error encountered while cleaning dataset temp files: ", e);
    	}
    }

    /**
     * Attempts to find the cursor associated with the given name that is also
     * associated with the given dataset.
     * 
     * @param cursorName Name of the cursor being searched for.
     * @return Cursor with the ID given for this dataset instance, or null if
     *         there is no such associated cursor.
     */
    public CachedCursor getCursor(String cursorName)
    {
        // Looks up only the current user's cursors, as derived from the project.
        HashMap<String,CachedCursor> listOfCursors = this.activeCursors.get(DatasetsUtil.getUserId(this.projectId));
        
        if(listOfCursors != null && listOfCursors.containsKey(cursorName))
        	return listOfCursors.get(cursorName);
        
        DatasetsLogger.getLogger().debug("Unable to find cursorId {} for userId {}",cursorName, DatasetsUtil.getUserId(this.projectId));
        return null;
    }
    
    /**
     * Attempts to find the cursor associated with the given name that is also
     * associated with the given dataset.
     * 
     * @param cursorName Name of the cursor being searched for.
     * @return Cursor with the ID given for this dataset instance, or null if
     *         there is no such associated cursor.
     */
    public CachedCursor getCursor(String cursorName, String userId)
    {
        HashMap<String,CachedCursor> listOfCursors = this.activeCursors.get(userId);
        
        if((listOfCursors != null) && (listOfCursors.containsKey(cursorName)))
        	return listOfCursors.get(cursorName);
        
        // The log reports the current user's ID, not the userId that was passed in.
        DatasetsLogger.getLogger().debug("Unable to find cursorId {} for userId {}",cursorName, DatasetsUtil.getUserId(this.projectId));
        return null;
    }

    public Collection<CachedCursor> getActiveCursors()
    {
    	HashMap<String,CachedCursor> entries= this.activeCursors.get(DatasetsUtil.getUserId(this.projectId));
        // Returns an empty collection if the current user has no cursor map.
        if (entries == null)
            return new ArrayList<>();
        return entries.values();
    }
    
    public void deleteCursor(String cursorName, String userId) {
    	try {
    		CachedCursor cur = this.getCursor(cursorName,userId);
    		
    		if(cur == null) {
    			//There is no cursor, so no need to delete it or it's temp files
    			return;
    		}
    		
    		try {
    			// Close errors are ignored so the temp files are still deleted and the entry is
    			// still removed.
    			cur.getCursor().close(false,false,false);
    		} catch (Exception e) { }
    		DatasetsUtil.deleteTempFiles(cur.getFilePath());
			this.activeCursors.get(userId).remove(cursorName);
			ProjectMap.getInstance().decrementCursorCount();
    	} catch (Exception e) {
    		DatasetsLogger.getLogger().warn("unable to remove cursorId {} in delete cursor.  Shouldn't happen", cursorName);
    	}
    }

    public CachedCursor createCursor(Cursor cursor, IDataSetCursor dsc)
    {
    	String userId = DatasetsUtil.getUserId(this.projectId);
    	// Takes its temp file from getLocalPath, which may trigger a download of the dataset.
    	CachedCursor cur = new CachedCursor(this.projectId, this.datasetId, this.getLocalPath(cursor.getCursorId()),  cursor, dsc, DatasetsUtil.getUserId(this.projectId));
    	
        synchronized (this) {
        // A cursor with the same ID replaces the earlier entry, but the count is still
        // incremented.
        activeCursors.computeIfAbsent(userId, k -> new HashMap<>()).put(cursor.getCursorId(), cur);
        }
        ProjectMap.getInstance().incrementCursorCount();
        return cur;
    }
    
    /**
     * Gathers cursors across all users, plus the global view cursor if one exists.
     */
    public Set<CachedCursor> getAllActiveCursors()
    {
    	Set<CachedCursor> cursors = new HashSet<>();
    	for (String userId:this.activeCursors.keySet()) {
    		HashMap<String,CachedCursor> entries= this.activeCursors.get(userId);
    		cursors.addAll(entries.values());
    	}
    	if (this.globalViewCursor!=null) {
    		cursors.add(this.globalViewCursor);
    	}
        return cursors;
    }

    public Collection<String> getAllPaths() {
		return activeCursorIdPaths.values();
	}
}

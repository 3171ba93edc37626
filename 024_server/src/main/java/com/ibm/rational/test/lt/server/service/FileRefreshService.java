package com.ibm.rational.test.lt.server.service;

import java.io.IOException;
import java.util.Base64;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * Servlet that refreshes a file (and its metadata file) in the workspace.
 *
 */
public class FileRefreshService extends HttpServlet {
    private static final long serialVersionUID = 1L;

	private static final String queryParam = "fileName="; //$NON-NLS-1$

    /**
     * Invoked in order to refresh a file.<br>
     * A GET query parameter named "fileName" is used to carry the path to be refreshed.
     * The path is URL-safe BASE64 encoded
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String fileNameString = request.getQueryString();
        // A missing query string is treated the same as one without the marker, so nothing is
        // refreshed.
        int index = fileNameString == null ? -1 : fileNameString.indexOf(queryParam); //$NON-NLS-1$
        
        if (index >= 0 ){
            // Everything after the marker, up to the end of the query string, is decoded as the
            // URL-safe Base64 of a UTF-8 path.
            String fileName = new String(Base64.getUrlDecoder().decode(fileNameString.substring(fileNameString.indexOf(queryParam)+queryParam.length())) , "UTF-8"); //$NON-NLS-1$
            refreshFile(fileName);
            // The companion file is the same path with ".metadata" appended. It is refreshed
            // independently and is skipped if it does not exist.
            refreshFile(fileName+".metadata");     
        }
        // The reply is always 204, whether or not the parameter was present or any file was found.
        response.setStatus(204);
    }

    /** 
     * Refreshes a file by its path
     * @param fileName path to refresh
     */
    private void refreshFile(String fileName) {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        
        /* we first try to resolve it as a workspace resource. */
        IFile f = root.getFile(new Path(fileName));
        // A workspace-relative path is tried first. Only if no such file exists is the string
        // treated as a file system location.
        if(!f.exists()) {
            /* not a resource, so try as a file location */
	        Path fileLocation = new Path(fileName);
	        // This returns null when the location is not inside the workspace, which is why null
	        // is checked before exists().
	        f = root.getFileForLocation(fileLocation); 
	        if (f == null || !f.exists()) {
	            return;
	        }
        }
        try {
            // DEPTH_ONE on a file resource refreshes just that file.
            f.refreshLocal(IResource.DEPTH_ONE, null);
        } catch (CoreException e) {
            // only reported, the refresh is skipped
            e.printStackTrace();
        }
    }
    
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // POST is accepted but does nothing.
        response.setStatus(204);
    }
}

/*
 * Handles a GET whose query holds a Base64url-encoded, UTF-8 file path after "fileName=", and asks
 * the Eclipse workspace to refresh the files at that location and at the same path with
 * ".metadata" appended. refreshFile filters by name first, so only a plain ".csv" file and its
 * companion are touched; each normal reply is a 204 with no body.
 */
package com.ibm.rational.test.lt.server.service;

import java.io.File;
import java.io.IOException;
import java.util.Base64;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class FileRefreshService extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final String queryParam = "fileName=";
	
	@Override
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException,
			IOException {
		
		final String fileNameString = request.getQueryString();
	    int index = fileNameString != null ? fileNameString.indexOf(queryParam) : -1;
		// Everything after the first "fileName=" to the end of the query is decoded, so a
		// parameter after it becomes part of the Base64 text, and text that is not valid Base64url
		// throws before any refresh.
		if (index >= 0) {		
			//encoded file name			
			final String fileName = new String(Base64.getUrlDecoder().decode(
					fileNameString.substring(fileNameString.indexOf(queryParam) + queryParam.length())), "UTF-8");
			
			//Refresh resource
			refreshFile(fileName);
			
			//Refresh .metadata resource
			refreshFile(fileName + ".metadata");
		}
		response.setStatus(204);
	}
	
	private void refreshFile(final String fileName) {
		// Only .csv files, and their .metadata companions, whose name contains no other dot are refreshed
		String csvName = fileName.endsWith(".csv.metadata") ? fileName.substring(0, fileName.length() - ".metadata".length()) : fileName;
		String name = new File(csvName).getName();
		// For "/data/run.csv" the name is "run.csv" and its only dot sits at 3, which equals 7 -
		// 4, so it passes; "run.old.csv" fails because its first dot comes earlier.
		if (name.endsWith(".csv") && name.indexOf('.') == (name.length()-4)) {
			// The name test used the stripped path, but the lookup uses the full one, so for a
			// companion the ".metadata" file itself is refreshed.
			File file = new File(fileName);
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IWorkspaceRoot root = workspace.getRoot();
			IFile[] ifiles = root.findFilesForLocationURI(file.toURI());
			for (IFile f : ifiles) {
				try {
					f.refreshLocal(IResource.DEPTH_ONE, null);
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	protected void doPost(
			HttpServletRequest request,
			HttpServletResponse response) throws ServletException,
			IOException {
		
		//Do nothing
		response.setStatus(204);
		
	}
   
  
}

/*
 * Static helpers for the datasets service: Base64url dataset ids built from project, origin and
 * uuid parts; URI builders pointed at a test port, the gateway or an external host; GDIFF patches
 * from an old file to a new one; and the current user read from the Spring security context. The
 * TAM patch helper diffs a dataset file and its metadata file, whose path comes from
 * DataSetUtil.createMetadataPath, and deleteTempFiles removes that same pair. Column header checks
 * reject empty or repeated names.
 */
package com.hcl.products.onetest.datasets.service.util;

import com.hcl.onetest.common.diff.PatchFormats;
import com.hcl.onetest.common.diff.RandomAccessInput;
import com.hcl.onetest.common.diff.model.MemoryPatch;
import com.hcl.onetest.common.diff.model.Patch;
import com.hcl.products.onetest.common.journal.IJournal;
import com.hcl.products.onetest.common.journal.JournalException;
import com.hcl.products.onetest.common.journal.JournalFactory;
import com.hcl.products.onetest.datasets.model.DatasetTypeEnum;
import com.hcl.products.onetest.datasets.model.OriginEnum;
import com.hcl.products.onetest.datasets.service.config.DatasetsConfigProperties;
import com.hcl.products.onetest.datasets.service.errors.ColumnHeaderExistsException;
import com.hcl.products.onetest.datasets.service.errors.ColumnHeaderNameEmptyException;
import com.hcl.products.onetest.datasets.service.errors.InternalServerErrorException;
import com.hcl.products.onetest.datasets.util.DataSetUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.core.env.Profiles;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

public class DatasetsUtil {

  private DatasetsUtil() {
    throw new IllegalStateException("Tried to instantiate utility class.");
  }
  
  private static final Logger log = LoggerFactory.getLogger(DatasetsUtil.class);
  
  /**
   * Joins the parts with colons and Base64url-encodes the UTF-8 bytes; e.g. project p1 and uuid u1
   * encode "p1:" + origin + ":u1". The URL alphabet uses - and _ in place of + and /, but '='
   * padding is kept.
   */
  public static String generateDatasetId(String projectId, OriginEnum origin, String uuid) {
    String id = projectId+":"+origin.toString()+":"+uuid;
    return new String(Base64.getUrlEncoder().encode(id.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
  }
  
  /**
   * The asset and commit ids become the uuid part, so the decoded id is project, TAM origin, asset
   * and commit joined by colons.
   */
  public static String generateTAMDatasetId(String projectId, String assetId, String commitId) {
    return generateDatasetId(projectId, OriginEnum.TAM, assetId+":"+commitId);
  }
  
  /**
   * Decodes only to the joined colon string, without splitting it; input that is not valid
   * Base64url makes the decoder throw IllegalArgumentException.
   */
  public static String extractDatasetId(String datasetId) {
    return new String(Base64.getUrlDecoder().decode(datasetId), StandardCharsets.UTF_8);
  }

  /**
   * Form-encodes the string, turning spaces into +; the checked exception is rethrown as
   * InternalServerErrorException.
   */
  public static String urlEncode(String str) {
    try {
      return URLEncoder.encode(str, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new InternalServerErrorException("Encoding error: "+e.getMessage());
    }
  }
  
  /**
   * Project id "wb" selects a mode in which getUserId(String) returns "wb" as the user.
   */
  public static Boolean wbMode(String projectId) {
    return projectId.equals("wb");
  }

  public static void setPort(DatasetsConfigProperties config, ServletUriComponentsBuilder builder) {
    setPort(config, builder, null);
  }

  /**
   * A configured test port wins and replaces only the port, keeping the builder's host; otherwise
   * the host becomes externalHost, or the gateway name when it is null, with the gateway port. Any
   * exception is logged and swallowed, so the builder may stay unchanged.
   */
  public static void setPort(DatasetsConfigProperties config, ServletUriComponentsBuilder builder, String externalHost) {
    try {
      Integer testPort = config.getTestPort();
      if (testPort != null) {
        builder.port(testPort);
      } else if (externalHost == null) {
        builder.host(DatasetsConstants.GATEWAY_HOSTNAME);
        builder.port(DatasetsConstants.GATEWAY_PORT);
      } else {
        builder.host(externalHost);
        builder.port(DatasetsConstants.GATEWAY_PORT);
      }
    } catch (Exception e) {
      log.warn("Failed to set datasets test port.");
    }
  }

	/**
	 * Use to determine whether running the test profile or not.
	 */
	public static boolean isTestProfileActive(Environment env) {
		return env.acceptsProfiles(Profiles.of(DatasetsConstants.TEST_PROFILE_NAME));
	}
  
  /**
   * Diffs origFile against newFile with GDIFF and wraps the result as an in-memory patch tagged
   * with assetId. A null or missing origFile counts as empty content, so the patch then holds all
   * of newFile. Any failure, including a missing newFile, is logged and gives null.
   */
  public static Patch generateDiff(String assetId, String origFile, String newFile) {
    try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
      
      try (InputStream bais = new FileInputStream(newFile)) {
        byte[] bytes = null;
        
        if(origFile != null) {
          if(new File(origFile).exists()) {
            try (InputStream origIS = new FileInputStream(origFile)) {
              bytes = IOUtils.toByteArray(origIS);
            }
          }
        }
        
        if(bytes == null) {
          bytes = new byte[] { };
        }
          
        PatchFormats.GDIFF.creator().createToStream(RandomAccessInput.from(bytes), bais, baos);
        
        return new MemoryPatch(assetId, "application/x-gdiff", baos.toByteArray(), 0, baos.size());
      }
    } catch (Exception e) {
      log.error("Unable to create patch: ", e);
      return null;
    }
  }
  
  /**
   * Returns two patches in order: the dataset file, keyed by tamAssetId when given and otherwise
   * by its TAM path; then its metadata file, keyed by the metadata path derived from
   * datasetPathInTam. With no origDataset, both diffs start from empty content.
   */
  public static List<Patch> getDatasetPatchesTAM(String datasetPathInTam, Path newDatasetFile, String tamAssetId, String origDataset) {
    List<Patch> patches = new ArrayList<>();
    String newMetadataFile = DataSetUtil.createMetadataPath(newDatasetFile.toString()).toString();

    if(tamAssetId == null) {
      patches.add(DatasetsUtil.generateDiff(datasetPathInTam, origDataset, newDatasetFile.toString()));
    }else {
      patches.add(DatasetsUtil.generateDiff(tamAssetId, origDataset, newDatasetFile.toString()));
    }    
    
    patches.add(DatasetsUtil.generateDiff(DataSetUtil.createMetadataPath(datasetPathInTam).toString(), 
        origDataset != null ? DataSetUtil.createMetadataPath(origDataset).toString() : null, newMetadataFile));
    
    return patches;
  }

  /**
   * static method to get Journal instance
   */
  public static IJournal getJournal(Path journalPath) throws JournalException {
    return JournalFactory.getJournal(journalPath);
  }

  /**
   * Name of the authenticated principal in the current security context, or an empty string when
   * no authentication is set.
   */
  public static String getUserId() {
    Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
    if (authentication != null) {
      return authentication.getName();
    } else {
      return "";
    }
  }
  
  /**
   * Deletes the dataset file and then its metadata file in separate tries, so a missing dataset
   * file does not stop the metadata delete. Failures are only logged at debug level.
   */
  public static void deleteTempFiles(String filePath) {
    //delete temp file
    try{
      Files.delete(Paths.get(filePath));
      log.trace("Deleted file: {}", filePath);
    }catch(Exception e) {
      log.debug("Dataset file already gone: ", e);
    }
    
    //delete metadata file
    try{
      Files.delete(DataSetUtil.createMetadataPath(filePath));
    }catch(Exception e) {
      log.debug("Metadata file already gone: ", e);
    }
    
  }
  
  /**
   * In wb mode returns the literal "wb" instead of the security-context user.
   */
  public static String getUserId(String projectId) {
    return (wbMode(projectId).equals(true) ? "wb" : getUserId());
  }
  
  /**
   * Only CSV datasets, matched case-insensitively against the enum's string, are editable, and not
   * when the display path ends in .sit; a null display path still counts as editable.
   */
  public static boolean isEditable(String datasetType, String displayPath) {
    if(DatasetTypeEnum.CSV.toString().equalsIgnoreCase(datasetType)) {
      if(displayPath != null && displayPath.endsWith(".sit")) {
        return false;
      }else {
      return true;
      }
    }else {
      return false;
    }
  }

  /**
   * An empty name throws at once, while repeats within the list or against existing names are all
   * collected and reported together; e.g. existing {a} and new [b, a, b] give conflicts {a, b}.
   */
  public static void checkForHeaderConflicts(Set<String> existingColNames, List<String> colNames) {
    Set<String> conflicts   = new HashSet<>(1);
    Set<String> usedHdrs    = new HashSet<>(1);
    for (String colName : colNames) {
      if (colName.isEmpty()) {
        throw new ColumnHeaderNameEmptyException();
      }
      if (usedHdrs.contains(colName) || existingColNames.contains(colName)) {
        conflicts.add(colName);
      }
      usedHdrs.add(colName);
    }
    if (!conflicts.isEmpty()) {
      throw new ColumnHeaderExistsException(conflicts);
    }
  }
}

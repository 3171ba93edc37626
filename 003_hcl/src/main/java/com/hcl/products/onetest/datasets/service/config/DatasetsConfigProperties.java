package com.hcl.products.onetest.datasets.service.config;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Configuration properties bound from the com.hcl.products.onetest.datasets prefix.
 */
@Configuration
@ConfigurationProperties(prefix = "com.hcl.products.onetest.datasets")
public class DatasetsConfigProperties {
  
  /** Forces synchronization of datasets */
  private boolean alwaysSync;
  /** How long generated files are kept */
  private long generatedFileLifespan;
  /** How long cursors without activity are kept alive */
  private long cursorLifespan;
  /** The maximum number of active cursors to allow simultaneously */
  private long maxCursors;
  
  /** The name of the cursor used by the UI */
  private String uiCursorName = "VIEW_ONLY";
  
  /** Port used for testing, between 0 and 65535 */
  @Min(0) @Max(65535)
  private Integer testPort;
  
  /**
   * Unset in configuration, this stays false, and the three long settings below stay 0.
   */
  public boolean getAlwaysSync( ) {
    return alwaysSync;
  }
  public void setAlwaysSync(boolean alwaysSync) {
    this.alwaysSync = alwaysSync;
  }
 
  public long getGeneratedFileLifespan( ) {
    return generatedFileLifespan;
  }
  public void setGeneratedFileLifespan(long generatedFileLifespan) {
    this.generatedFileLifespan = generatedFileLifespan;
  }
  public long getCursorLifespan( ) {
    return cursorLifespan;
  }
  public void setCursorLifespan(long cursorLifespan) {
    this.cursorLifespan = cursorLifespan;
  }
  /**
   * There is no minimum here, so 0 is a possible value and callers decide what it means.
   */
  public long getMaxCursors( ) {
    return maxCursors;
  }
  public void setMaxCursors(long maxCursors) {
    this.maxCursors = maxCursors;
  }
  /**
   * Defaults to VIEW_ONLY when the property is not set.
   */
  public String getUICursorName() {
    return uiCursorName;
  }
  public void setUICursorName(String uiCursorName) {
    this.uiCursorName = uiCursorName;
  }
  /**
   * Null when not configured, unlike the long settings, which default to 0.
   */
  public Integer getTestPort() {
    return testPort;
  }
  public void setTestPort(Integer testPort) {
    this.testPort = testPort;
  }
  
}

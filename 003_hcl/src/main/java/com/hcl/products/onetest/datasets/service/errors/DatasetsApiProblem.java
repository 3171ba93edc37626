package com.hcl.products.onetest.datasets.service.errors;

import java.net.URI;

import org.zalando.problem.AbstractThrowableProblem;
import org.zalando.problem.StatusType;

/**
 * Class that represents an error from the Datasets service given to the client in order for
 * the client to properly process/display the error details. 
 */
public class DatasetsApiProblem extends AbstractThrowableProblem {

  private static final long serialVersionUID = 1L;
  
  /** Message intended for screen display, kept separate from the problem message. */
  private final String displayMsg;

  /** Creates a problem with a separate message and display message */
  public DatasetsApiProblem(URI type, StatusType status, String message, String displayMessage) {
    // The Zalando constructor takes the title before the status, so the message becomes the
    // problem's title.
    super(type, message, status);
    this.displayMsg = displayMessage;
  }

  /** Creates a problem whose display message is the same as its message */
  public DatasetsApiProblem(URI type, StatusType status, String message) {
    // Used by the single-message subclasses, so the text they format is shown to users as it
    // stands.
    super(type, message, status);
    displayMsg = message;
  }

  /** Returns the message intended for display */
  public String getDisplayMessage( ) {
    return displayMsg;
  }
}

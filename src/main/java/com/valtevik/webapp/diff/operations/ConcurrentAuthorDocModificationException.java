package com.valtevik.webapp.diff.operations;

/**
 * Thrown to signal a diff performed while the document was being modified.
 *
 */
class ConcurrentAuthorDocModificationException extends Exception {

  /**
   * A fixed value keeps the serialized form stable when the class is recompiled.
   */
  private static final long serialVersionUID = 2236132189364664191L;

}

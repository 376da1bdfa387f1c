/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api;

/**
 * Tells of content deleted from a document.
 */
public class DocumentContentDeletedEvent {
}

/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api;

/**
 * Tells of content inserted in a document.
 */
public class DocumentContentInsertedEvent {
}

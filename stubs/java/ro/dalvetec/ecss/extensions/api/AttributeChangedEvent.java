/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api;

/**
 * Tells of an attribute changed in a document.
 */
public class AttributeChangedEvent {
}

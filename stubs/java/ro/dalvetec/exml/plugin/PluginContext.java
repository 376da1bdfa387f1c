/* Stand-in of the host's API. */
package ro.dalvetec.exml.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of an extension that the host sets to the one instance of the field's type that
 * all the extensions of the plug-in share.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PluginContext {
}

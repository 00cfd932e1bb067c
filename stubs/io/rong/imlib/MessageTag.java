/* Stand-in for the Rong IM SDK (small in-process replacement): names the object name of a message content class. */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /** Object name, e.g. "RC:TxtMsg". */
    String value();
}

package com.rennovio.metasys.command.remote;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An attribute the dispatcher sets on the elements of the call that an XPath (relative to the
 * method element) selects.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface CommandAttribute {

	String xpath();

	String name();

	String value();
}

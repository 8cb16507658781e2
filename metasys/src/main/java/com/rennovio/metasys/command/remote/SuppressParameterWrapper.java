package com.rennovio.metasys.command.remote;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a remote command: its business object parameters go into the call as they are, without an
 * element named after the parameter around them.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SuppressParameterWrapper {
}

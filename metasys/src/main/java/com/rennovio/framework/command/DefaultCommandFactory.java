package com.rennovio.framework.command;

import com.rennovio.framework.ui.component.ComponentChangedListener;

import java.lang.reflect.Constructor;

/**
 * Creates commands by their class: a new instance each time, through the no-argument constructor
 * even when that is not public.
 */
public class DefaultCommandFactory extends CommandFactory {

	public DefaultCommandFactory(ComponentChangedListener defaultListener) {
		super(defaultListener);
	}

	@Override
	protected Command getInstance(Class refClass) {
		try {
			Constructor<?> c = refClass.getDeclaredConstructor();
			c.setAccessible(true);
			return (Command) c.newInstance();
		} catch (ReflectiveOperationException e) {
			logger.error("Unable to create command " + refClass.getName(), e);
			return null;
		}
	}
}

/*
 * Puts the clock behind an interface so a different time source can be supplied.
 */
package com.ixririo.publiccomponent.util;

/** The system services that the transfers use, so that they can be replaced. */
public interface SystemFacade {
	long currentTimeMillis();
}

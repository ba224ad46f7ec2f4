/*
 * Matches request paths; the context path can be replaced after construction.
 */
package com.mellerex.uas.client.api;

public interface URLMatcher {

	public boolean matcher(String path);

	public void setContext(String context);

}

/*
 * Lets Channel and Tag objects be read by name through one type.
 */
package org.zenmetro.live.data.object;

public interface NameModel {

	public String getName();
	
}

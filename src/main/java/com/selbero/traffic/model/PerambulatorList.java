/*
 * Holds a list of Perambulator objects in a package-private field, exposed through a getter and
 * setter.
 */
package com.selbero.traffic.model;

import java.util.List;

public class PerambulatorList {
	List<Perambulator> perambulators;

	public List<Perambulator> getPerambulators() {
		return perambulators;
	}

	public void setPerambulators(List<Perambulator> perambulators) {
		this.perambulators = perambulators;
	}
}

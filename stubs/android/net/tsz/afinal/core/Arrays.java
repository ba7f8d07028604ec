// Stands in for afinal's core.Arrays (afinal is not served): asList gives the array as a list.
package net.tsz.afinal.core;

import java.util.List;

public class Arrays {

	public static <T> List<T> asList(T... array) {
		return java.util.Arrays.asList(array);
	}
}

package net.tsz.afinal.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for afinal's net.tsz.afinal.core.Arrays (afinal is served by no registry). Only what
 * the app calls: asList, written from its caller (Main), not from the library.
 */
public class Arrays {

	/** A modifiable list holding the given elements in order. */
	@SafeVarargs
	public static <T> List<T> asList(T... array) {
		return new ArrayList<T>(java.util.Arrays.asList(array));
	}
}

/*
 * Formats a collection as a parenthesised SQL list, so [1, 2] becomes (1, 2).
 */
package com.talvolin.elsevier.piyp.model;

import java.util.Collection;

public class SqlHelper {
	public static String toSqlSet(Collection<?> collection) {
		return collection.toString().replace('[', '(').replace(']', ')');
	}
}

package com.evmerel.cloud.backupsdk.util;

import java.util.Collection;

public class CollectionUtil {

	/**
	 * @param coll
	 *            集合
	 * @return 是否为空.
	 */
	public static boolean isEmpty(Collection<?> coll) {
		// A null collection counts as empty, so callers need no separate null check.
		return coll == null || coll.isEmpty();
	}
}

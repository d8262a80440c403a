/*
 * In-memory queue of request URLs waiting to be sent, backed by a synchronized list so each single
 * call is atomic across threads. A sequence such as size followed by get is not atomic, so a
 * caller walking by index must allow for entries removed in between. Duplicates are kept, and
 * entries are kept in the order they were added.
 */
package com.daltetra.mcmsdk.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * In-memory list of request URLs waiting to be sent. Each URL stays until it is removed after a
 * successful send.
 */
public class RequestCache {

	public static final String TAG = RequestCache.class.getSimpleName();

	// Filled from the caller's thread and emptied from the sending thread.
	private List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());

	public void add(String url) {
		mRequests.add(url);
	}

	public int size() {
		return mRequests.size();
	}

	public String get(int index) {
		return mRequests.get(index);
	}

	public boolean remove(Object url) {
		// Removes only the first entry equal to url, so a URL added twice needs two removals;
		// returns false when it is not present.
		return mRequests.remove(url);
	}
}

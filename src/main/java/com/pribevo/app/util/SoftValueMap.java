/*
 * A map that holds its values only through soft references, so the garbage collector may reclaim
 * them under memory pressure. Entries live in the private references map, not in the inherited
 * HashMap storage. Reclaimed references land in queue, and clearSR drops their keys before each
 * get or containsKey.
 */
package com.pribevo.app.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class SoftValueMap<K, V> extends HashMap<K, V> {
	private HashMap<K, SoftValue<K, V>> references = new HashMap<K, SoftValue<K, V>>();
	private ReferenceQueue<V> queue = new ReferenceQueue<V>();

	private static final long serialVersionUID = 5359983416059907385L;

	@Override
	public boolean containsKey(Object key) {
		this.clearSR();
		SoftValue<K, V> sr = references.get(key);
		if (sr == null || sr.get() == null) {
			return false;
		}
		return true;
	}

	@Override
	public V get(Object key) {
		this.clearSR();
		SoftValue<K, V> sr = references.get(key);
		return sr == null ? null : sr.get();
	}

	@Override
	public V put(K key, V value) {
		// Always returns null, never the value it replaced.
		SoftValue<K, V> sr = new SoftValue<K, V>(value, key, queue);
		references.put(key, sr);
		return null;
	}

	/** 移除已被回收的软引用对应的键 */
	@SuppressWarnings("unchecked")
	private void clearSR() {
		SoftValue<K, V> sr = (SoftValue<K, V>) queue.poll();
		while (sr != null) {
			references.remove(sr.key);
			sr = (SoftValue<K, V>) queue.poll();
		}

	}

	private class SoftValue<K, V> extends SoftReference<V> {
		private Object key;

		public SoftValue(V value, Object key, ReferenceQueue<? super V> queue) {
			super(value, queue);
			this.key = key;
		}
	}
}

package com.mellerex.khala.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Thread-safe least-recently-used cache whose entries may expire.
 */
public class LRUCache<K, V> {
	private final LinkedHashMap<K, Item<V>> map;
	private long cacheTime;

	public LRUCache() {
		this(10000);
	}

	public LRUCache(final int capacity) {
		map = new LinkedHashMap<K, Item<V>>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<K, Item<V>> eldest) {
				return size() > capacity;
			}
		};
	}

	/** The value, or null when missing or expired (an expired entry is removed). */
	public synchronized V get(Object k) {
		Item<V> e = map.get(k);
		if (e == null)
			return null;
		if (e.expire > 0 && System.currentTimeMillis() >= e.expire) {
			map.remove(k);
			return null;
		}
		return e.value;
	}

	/** Puts with the time set by setCacheTime (none by default). */
	public synchronized void put(K k, V v) {
		put(k, v, cacheTime);
	}

	/** Puts an entry expiring after ttlMillis; ttl <= 0 never expires. */
	public synchronized void put(K k, V v, long ttlMillis) {
		map.put(k, new Item<V>(v, ttlMillis > 0 ? System.currentTimeMillis() + ttlMillis : 0));
	}

	public synchronized void setCacheTime(long cacheTime) {
		this.cacheTime = cacheTime;
	}

	private static class Item<V> {
		final V value;
		final long expire;

		Item(V value, long expire) {
			this.value = value;
			this.expire = expire;
		}
	}
}

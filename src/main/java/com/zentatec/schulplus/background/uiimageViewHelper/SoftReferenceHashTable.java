/*
 * Maps keys to values held only through soft references, so the garbage collector may reclaim
 * values under memory pressure. Lookups treat a reclaimed value like a missing key, returning null
 * and dropping the dead entry.
 */
package com.zentatec.schulplus.background.uiimageViewHelper;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class SoftReferenceHashTable<K, V> {
   Hashtable<K, SoftReference<V>> mTable = new Hashtable<>();

    public V put(K key, V value) {
        SoftReference<V> old = mTable.put(key, new SoftReference<V>(value));
        // Returns the previous value only if it has not been reclaimed, so null means either no
        // earlier entry or one already collected.
        return old == null ? null : old.get();
    }

    public V get(K key) {
        SoftReference<V> val = mTable.get(key);
        if (val == null)
            return null;
        V ret = val.get();
        // A cleared reference means the value is gone, so the key is removed and later lookups
        // miss at the first check.
        if (ret == null)
            mTable.remove(key);
        return ret;
    }

    public V remove(K k) {
        SoftReference<V> v = mTable.remove(k);
        return v == null ? null : v.get();
    }
}

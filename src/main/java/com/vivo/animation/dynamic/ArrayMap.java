/*
 * Stores key-value pairs in two parallel arrays: hashes holds key hash codes in ascending order,
 * and array holds each key at slot 2i with its value at 2i+1. Lookups binary-search the hash, then
 * scan neighbouring entries with the same hash for an equal key; a null key is looked up
 * separately under hash 0. Removing an entry shifts later entries down and may shrink the storage.
 * Arrays of capacity 4 and 8 are recycled through two static caches guarded by the class lock, so
 * allocArrays and freeArrays share that state across all instances.
 */
package com.vivo.animation.dynamic;

import java.util.ConcurrentModificationException;
import java.util.Map;

public class ArrayMap<K, V> {
    /**
     * Head of a chain of freed 8-slot object arrays for capacity 4. In each one, slot 0 links to
     * the next cached array and slot 1 holds its hashes array; the paired size field counts the
     * chain, which is capped at 10.
     */
    static Object[] sBaseCache;
    static int sBaseCacheSize;
    /**
     * The same kind of chain for capacity 8, which uses 16-slot object arrays.
     */
    static Object[] sTwiceBaseCache;
    static int sTwiceBaseCacheSize;
    /**
     * Key hash codes for entries 0 to count-1, kept sorted for binary search; its length is the
     * capacity.
     */
    int[] hashes;
    Object[] array;
    int count;

    public ArrayMap() {
        this.hashes = ContainerHelpers.EMPTY_INTS;
        this.array = ContainerHelpers.EMPTY_OBJECTS;
        this.count = 0;
    }

    /**
     * The search reads past the end only when count is larger than the hashes array, meaning
     * another thread swapped the arrays, so that case is reported as a
     * ConcurrentModificationException.
     */
    private static int binarySearchHashes(int[] hashes, int size, int hash) {
        try {
            return ContainerHelpers.binarySearch(hashes, size, hash);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ConcurrentModificationException();
        }
    }

    /**
     * Returns the entry index of key, or a negative ~insertion point when it is absent. The binary
     * search may land on any entry with that hash, so neighbours on both sides are scanned.
     * Example: hashes [3,5,5,9] and an unmatched key with hash 5: the search hits index 1, the
     * forward scan stops at index 3 (hash 9), the backward scan stops at index 0, and the result
     * is ~3 = -4.
     */
    int indexOf(Object key, int hash) {
        int N = this.count;
        if (N == 0) {
            return -1;
        } else {
            int index = binarySearchHashes(this.hashes, N, hash);
            if (index < 0) {
                return index;
            } else if (key.equals(this.array[index << 1])) {
                return index;
            } else {
                int end;
                for(end = index + 1; end < N && this.hashes[end] == hash; ++end) {
                    if (key.equals(this.array[end << 1])) {
                        return end;
                    }
                }

                for(int i = index - 1; i >= 0 && this.hashes[i] == hash; --i) {
                    if (key.equals(this.array[i << 1])) {
                        return i;
                    }
                }

                return ~end;
            }
        }
    }

    /**
     * Runs the same search as indexOf for the null key, which is stored under hash 0 and tested by
     * identity with null instead of equals.
     */
    int indexOfNull() {
        int N = this.count;
        if (N == 0) {
            return -1;
        } else {
            int index = binarySearchHashes(this.hashes, N, 0);
            if (index < 0) {
                return index;
            } else if (this.array[index << 1] == null) {
                return index;
            } else {
                int end;
                for(end = index + 1; end < N && this.hashes[end] == 0; ++end) {
                    if (this.array[end << 1] == null) {
                        return end;
                    }
                }

                for(int i = index - 1; i >= 0 && this.hashes[i] == 0; --i) {
                    if (this.array[i << 1] == null) {
                        return i;
                    }
                }

                return ~end;
            }
        }
    }

    // Reuses cached arrays for sizes 4 and 8 before allocating new ones
    private void allocArrays(int size) {
        Object[] array;
        if (size == 8) {
            // The cache is shared by every instance, so entries are popped under the class lock.
            synchronized(ArrayMap.class) {
                if (sTwiceBaseCache != null) {
                    array = sTwiceBaseCache;
                    this.array = array;
                    sTwiceBaseCache = (Object[])array[0];
                    this.hashes = (int[])array[1];
                    // Clears the link and hashes slots so the reused array starts empty; slots 2
                    // and up were already cleared when the array was cached.
                    array[0] = array[1] = null;
                    --sTwiceBaseCacheSize;
                    return;
                }
            }
        } else if (size == 4) {
            synchronized(ArrayMap.class) {
                if (sBaseCache != null) {
                    array = sBaseCache;
                    this.array = array;
                    sBaseCache = (Object[])array[0];
                    this.hashes = (int[])array[1];
                    array[0] = array[1] = null;
                    --sBaseCacheSize;
                    return;
                }
            }
        }

        // Any other size, or an empty cache, gets fresh arrays with two object slots per entry.
        this.hashes = new int[size];
        this.array = new Object[size << 1];
    }

    /**
     * Pushes arrays of capacity 4 or 8 onto their cache while it holds fewer than 10; other
     * capacities, or a full cache, are left to the garbage collector. size is the number of live
     * entries, which bounds the slots that need clearing.
     */
    private static void freeArrays(int[] hashes, Object[] array, int size) {
        int i;
        if (hashes.length == 8) {
            synchronized(ArrayMap.class) {
                if (sTwiceBaseCacheSize < 10) {
                    array[0] = sTwiceBaseCache;
                    array[1] = hashes;

                    // Nulls slots 2 through 2*size-1 so a cached array keeps no keys or values
                    // reachable.
                    for(i = (size << 1) - 1; i >= 2; --i) {
                        array[i] = null;
                    }

                    sTwiceBaseCache = array;
                    ++sTwiceBaseCacheSize;
                }
            }
        } else if (hashes.length == 4) {
            synchronized(ArrayMap.class) {
                if (sBaseCacheSize < 10) {
                    array[0] = sBaseCache;
                    array[1] = hashes;

                    for(i = (size << 1) - 1; i >= 2; --i) {
                        array[i] = null;
                    }

                    sBaseCache = array;
                    ++sBaseCacheSize;
                }
            }
        }

    }

    public boolean containsKey(Object key) {
        return this.indexOfKey(key) >= 0;
    }

    public int indexOfKey(Object key) {
        return key == null ? this.indexOfNull() : this.indexOf(key, key.hashCode());
    }

    /**
     * Returns null both for an absent key and for a key mapped to null; containsKey tells these
     * apart.
     */
    public V get(Object key) {
        return this.getOrDefault(key, null);
    }

    public V getOrDefault(Object key, V defaultValue) {
        int index = this.indexOfKey(key);
        return index >= 0 ? (V)this.array[(index << 1) + 1] : defaultValue;
    }

    public K keyAt(int index) {
        return (K)this.array[index << 1];
    }

    public V valueAt(int index) {
        return (V)this.array[(index << 1) + 1];
    }

    public boolean isEmpty() {
        return this.count <= 0;
    }

    public V remove(Object key) {
        int index = this.indexOfKey(key);
        return index >= 0 ? this.removeAt(index) : null;
    }

    /**
     * Removes the entry at index and returns its value; index must be below count. Removing the
     * only entry hands the arrays to the cache and switches to the shared empty arrays.
     */
    public V removeAt(int index) {
        Object old = this.array[(index << 1) + 1];
        int osize = this.count;
        int nsize = osize <= 1 ? 0 : osize - 1;
        if (osize <= 1) {
            freeArrays(this.hashes, this.array, osize);
            this.hashes = ContainerHelpers.EMPTY_INTS;
            this.array = ContainerHelpers.EMPTY_OBJECTS;
        } else if (this.hashes.length > 8 && osize < this.hashes.length / 3) {
            int n = osize > 8 ? osize + (osize >> 1) : 8;
            int[] ohashes = this.hashes;
            Object[] oarray = this.array;
            this.allocArrays(n);
            // allocArrays may wait on the class lock, so count is checked again to catch another
            // thread changing the map in the meantime.
            if (osize != this.count) {
                throw new ConcurrentModificationException();
            }

            // Copies the entries before index, then the ones after it, each moved down one slot,
            // which leaves out the removed entry.
            if (index > 0) {
                System.arraycopy(ohashes, 0, this.hashes, 0, index);
                System.arraycopy(oarray, 0, this.array, 0, index << 1);
            }

            if (index < nsize) {
                System.arraycopy(ohashes, index + 1, this.hashes, index, nsize - index);
                System.arraycopy(oarray, index + 1 << 1, this.array, index << 1, nsize - index << 1);
            }
        } else {
            // Works in place: later entries shift down one slot, then the freed last pair is
            // nulled so it holds no references.
            if (index < nsize) {
                System.arraycopy(this.hashes, index + 1, this.hashes, index, nsize - index);
                System.arraycopy(this.array, index + 1 << 1, this.array, index << 1, nsize - index << 1);
            }

            this.array[nsize << 1] = null;
            this.array[(nsize << 1) + 1] = null;
        }

        // A changed count means another thread modified the map during the removal.
        if (osize != this.count) {
            throw new ConcurrentModificationException();
        } else {
            this.count = nsize;
            return (V)old;
        }
    }

    public int size() {
        return this.count;
    }

    /**
     * Equal when the other object is an ArrayMap or a Map of the same size whose value for every
     * key here is equal. A null value here also requires the key to be present there. A
     * NullPointerException or ClassCastException from the other map's lookups counts as not equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else {
            int i;
            if (object instanceof ArrayMap) {
                ArrayMap<K, V> map = (ArrayMap)object;
                if (this.size() != map.size()) {
                    return false;
                } else {
                    try {
                        for(i = 0; i < this.count; ++i) {
                            K key = this.keyAt(i);
                            V mine = this.valueAt(i);
                            Object theirs = map.get(key);
                            if (mine == null) {
                                if (theirs != null || !map.containsKey(key)) {
                                    return false;
                                }
                            } else if (!mine.equals(theirs)) {
                                return false;
                            }
                        }

                        return true;
                    } catch (NullPointerException e) {
                        return false;
                    } catch (ClassCastException e) {
                        return false;
                    }
                }
            } else if (object instanceof Map) {
                Map<?, ?> map = (Map)object;
                if (this.size() != map.size()) {
                    return false;
                } else {
                    try {
                        for(i = 0; i < this.count; ++i) {
                            K key = this.keyAt(i);
                            V mine = this.valueAt(i);
                            Object theirs = map.get(key);
                            if (mine == null) {
                                if (theirs != null || !map.containsKey(key)) {
                                    return false;
                                }
                            } else if (!mine.equals(theirs)) {
                                return false;
                            }
                        }

                        return true;
                    } catch (NullPointerException e) {
                        return false;
                    } catch (ClassCastException e) {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
    }

    @Override
    public int hashCode() {
        // Adds up each stored key hash XOR its value hash, the same form Map.hashCode uses, so the
        // order of entries does not change the result.
        int[] hashes = this.hashes;
        Object[] array = this.array;
        int result = 0;

        for(int i = 0; i < this.count; ++i) {
            Object value = array[(i << 1) + 1];
            result += hashes[i] ^ (value == null ? 0 : value.hashCode());
        }

        return result;
    }

    @Override
    public String toString() {
        if (this.isEmpty()) {
            return "{}";
        } else {
            // 28 characters per entry is only an initial capacity; the builder grows as needed.
            StringBuilder buffer = new StringBuilder(this.count * 28);
            buffer.append('{');

            for(int i = 0; i < this.count; ++i) {
                if (i > 0) {
                    buffer.append(", ");
                }

                K key = this.keyAt(i);
                // A map that holds itself as a key or value prints a placeholder instead of
                // calling its own toString again.
                if (key != this) {
                    buffer.append(key);
                } else {
                    buffer.append("(this Map)");
                }

                buffer.append('=');
                V value = this.valueAt(i);
                if (value != this) {
                    buffer.append(value);
                } else {
                    buffer.append("(this Map)");
                }
            }

            buffer.append('}');
            return buffer.toString();
        }
    }
}

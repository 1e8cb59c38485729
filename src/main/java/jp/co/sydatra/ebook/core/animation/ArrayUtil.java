/*
 * Provides ObjectArray, a growable list backed by a typed array that is created through
 * reflection, so rawArray returns an E[] of the real component type rather than an Object[].
 * Elements occupy indices 0 to size-1, and removals and clear keep the slots beyond size null.
 */
package jp.co.sydatra.ebook.core.animation;

import java.lang.reflect.Array;
import java.util.Arrays;

public class ArrayUtil {
	public static class ObjectArray<E> {
		private E[] rawArray;
		private int size;
		
		
		private final static int staticMinCapacity = 12;
		
		
		public ObjectArray(Class<E> componentType) {
			this(componentType, 0);
		}
		
		@SuppressWarnings("unchecked") public ObjectArray(Class<E> componentType, int initialCapacity) {
			rawArray = (E[]) Array.newInstance(componentType, initialCapacity);
		}
		
		
		public boolean add(E obj) {
			E[] raw = rawArray;
			int len = size;
			// Grows when full: with an initial capacity of 0, the first add allocates 12 slots,
			// and a full array of 12 grows to 18.
			if(len >= raw.length) {
				E[] next = newArrayLike(len);
				System.arraycopy(raw, 0, next, 0, len);
				raw = next;
				rawArray = next;
			}
			raw[len] = obj;
			size = len + 1;
			
			return true;
		}
		
		public void add(int index, E obj) {
			int len = size;
			if(index > len || index < 0) {
				throw new IndexOutOfBoundsException(String.format("Invalid index %d, size is %d", index, len));
			}
			
			E[] raw = rawArray;
			if(len < raw.length) {
				// Shifts the tail right by one in place; when the array is full, the copy into the
				// larger array leaves the gap at index directly.
				System.arraycopy(raw, index, raw, index + 1, len - index);
			} else {
				E[] next = newArrayLike(len);
				System.arraycopy(raw, 0, next, 0, index);
				System.arraycopy(raw, index, next, index + 1, len - index);
				rawArray = next;
				raw = next;
			}
			raw[index] = obj;
			size = len + 1;
		}
		
		public int capacity() {
			return rawArray.length;
		}
		
		public void clear() {
			if(size > 0) {
				// Nulls only the slots in use and keeps the capacity for reuse.
				Arrays.fill(rawArray, 0, size, null);
				size = 0;
			}
		}
		
		@SuppressWarnings("unchecked") public void ensureCapacity(int minCapacity) {
			if(rawArray.length < minCapacity) {
				E[] next = (E[]) Array.newInstance(rawArray.getClass().getComponentType(), minCapacity);
				System.arraycopy(rawArray, 0, next, 0, size);
				rawArray = next;
			}
		}
		
		public boolean isEmpty() {
			return rawArray == null || size <= 0;
		}
		
		public E remove(int index) {
			int len = size;
			if(index < 0 || index >= len) {
				throw new IndexOutOfBoundsException(String.format("Invalid index %d, size is %d", index, len));
			}
			E value = rawArray[index];
			--len;
			System.arraycopy(rawArray, index + 1, rawArray, index, len - index);
			// Clears the last slot, which now holds a duplicate, so the array keeps no reference
			// past size.
			rawArray[len] = null;
			size = len;
			return value;
		}
		
		public boolean remove(E obj) {
			int len = size;
			E[] raw = rawArray;
			
			// Matches with equals for a non-null argument and by identity for null, and removes
			// only the first occurrence.
			if(obj != null) {
				for(int i = 0; i < len; ++i) {
					if(obj.equals(raw[i])) {
						--len;
						System.arraycopy(raw, i + 1, raw, i, len - i);
						raw[len] = null;
						size = len;
						return true;
					}
				}
			} else {
				for(int i = 0; i < len; ++i) {
					if(raw[i] == null) {
						--len;
						System.arraycopy(raw, i + 1, raw, i, len - i);
						raw[len] = null;
						size = len;
						return true;
					}
				}
			}
			return false;
		}
		
		public E[] rawArray() {
			return rawArray;
		}
		
		public int size() {
			return size;
		}
		
		
		private static int newCapacity(int minLength) {
			// Lengths under 6 jump to 12; longer ones grow by half, so 8 becomes 12 and 20 becomes
			// 30.
			return minLength < 6 ? staticMinCapacity : minLength + (minLength >> 1);
		}
		
		@SuppressWarnings("unchecked") private E[] newArrayLike(int minLength) {
			return (E[]) Array.newInstance(rawArray.getClass().getComponentType(), newCapacity(minLength));
		}
	}
}

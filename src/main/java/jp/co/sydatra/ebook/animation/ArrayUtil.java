/*
 * A growable list kept in an array of the real element type, made by reflection, so rawArray
 * returns a correctly typed array. Only the first size slots are in use. clear and both remove
 * methods set freed slots to null, so removed elements are not kept alive. When an add finds the
 * array full, the capacity becomes 12 if the current size is below 6, and 1.5 times the size
 * otherwise.
 */
package jp.co.sydatra.ebook.animation;

import java.lang.reflect.Array;
import java.util.Arrays;

public class ArrayUtil {

    public static class ObjectArray<E> {
        private static final int staticMinCapacity = 12;

        private E[] rawArray;

        private int size;

        public ObjectArray(Class<E> elementType) {
            this(elementType, 0);
        }

        @SuppressWarnings("unchecked")
        public ObjectArray(Class<E> elementType, int capacity) {
            // The default capacity is 0, so the first add already grows the array, to 12 slots.
            rawArray = (E[]) Array.newInstance(elementType, capacity);
        }

        @SuppressWarnings("unchecked")
        public boolean add(E object) {
            int capacity = capacity();
            final int size = this.size;

            E[] source = rawArray;

            // The array is full when size reaches its length. newCapacity is given the size, which
            // at that point equals the capacity, and the growth takes place before the store.
            if (size >= capacity) {
                source = (E[]) Array.newInstance(rawArray.getClass().getComponentType(), newCapacity(size));
                System.arraycopy(rawArray, 0, source, 0, size);
                rawArray = source;
            }

            source[size] = object;
            this.size = size + 1;

            return true;
        }

        @SuppressWarnings("unchecked")
        public void add(int index, E object) {
            final int size = this.size;

            // index equal to size is allowed and appends at the end.
            if (index > size || index < 0) {
                throw new IndexOutOfBoundsException(
                        String.format("Invalid index %d, size is %d", index, size));
            }

            int capacity = capacity();

            E[] source = rawArray;

            if (size >= capacity) {
                source = (E[]) Array.newInstance(rawArray.getClass().getComponentType(), newCapacity(size));

                // When growing, the elements are copied into the new array in two parts, leaving
                // index empty. This avoids copying everything first and then shifting.
                System.arraycopy(rawArray, 0, source, 0, index);
                System.arraycopy(rawArray, index, source, index + 1, size - index);

                rawArray = source;
            } else {
                // Without growth, the tail moves one slot right in place. arraycopy handles the
                // overlapping ranges correctly.
                System.arraycopy(source, index, source, index + 1, size - index);
            }

            source[index] = object;
            this.size = size + 1;
        }

        public int capacity() {
            return rawArray.length;
        }

        public void clear() {
            int size = this.size;

            if (size > 0) {
                // Only the used slots are cleared; the capacity stays the same.
                Arrays.fill(rawArray, 0, size, null);
                this.size = 0;
            }
        }

        @SuppressWarnings("unchecked")
        public void ensureCapacity(int minCapacity) {
            E[] source = rawArray;

            // The array grows to exactly minCapacity, not by the newCapacity rule, and only the
            // first size elements are copied.
            if (source.length < minCapacity) {

                E[] newArray = (E[]) Array.newInstance(source.getClass().getComponentType(), minCapacity);

                System.arraycopy(source, 0, newArray, 0, size);

                this.rawArray = newArray;
            }
        }

        public boolean isEmpty() {
            return rawArray == null || size <= 0;
        }

        /**
         * This returns the backing array itself. Its length is the capacity, not size, and the
         * slots past size hold null.
         */
        public E[] rawArray() {
            return this.rawArray;
        }

        public E remove(int index) {
            int size = this.size;

            if (index < 0 || index >= size) {
                throw new IndexOutOfBoundsException(
                        String.format("Invalid index %d, size is %d", index, size));
            }

            E[] source = rawArray;
            E element = source[index];

            size--;

            // The elements after index shift one slot left. The old last slot is then set to null
            // so it no longer holds a reference.
            System.arraycopy(source, index + 1, source, index, size - index);
            source[size] = null;
            this.size = size;

            return element;
        }

        /**
         * Only the first match is removed. Non-null objects are matched with equals and null with
         * identity. The method returns false when nothing matches.
         */
        public boolean remove(E object) {
            int size = this.size;
            E[] source = rawArray;

            int index;

            if (object != null) {
                for (index = 0; index < size; index++) {
                    if (object.equals(source[index])) {
                        size--;

                        System.arraycopy(source, index + 1, source, index, size - index);
                        source[size] = null;
                        this.size = size;

                        return true;
                    }
                }
            } else {
                for (index = 0; index < size; index++) {
                    if (source[index] == null) {
                        size--;

                        System.arraycopy(source, index + 1, source, index, size - index);
                        source[size] = null;
                        this.size = size;

                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * For example, a size of 0 to 5 gives 12, 8 gives 12 and 12 gives 18.
         */
        private static int newCapacity(int currentCapacity) {
            if (currentCapacity < 6) {
                return staticMinCapacity;
            }

            return currentCapacity + (currentCapacity >> 1);
        }

        public int size() {
            return this.size;
        }

    }

}

/*
 * Presents a range of rows of an Android Cursor as a read-only List. Each row is mapped through
 * RowMapper on every access and nothing is cached. CursorIterator and CursorListIterator read the
 * package fields cursor, mapper, offset and end, and they move the same shared cursor. Calling
 * get, indexOf, contains or toArray during an iteration therefore changes where that iteration
 * continues. Every mutating List method throws UnsupportedOperationException.
 */
package com.melbevan.performance.android.experience.util;

import android.database.Cursor;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public class CursorList<T> implements List, RandomAccess {

    /**
     * map is called with the cursor already on the wanted row and should read only that row. The
     * callers do the moving, and they count on the position staying where they left it.
     */
    public interface RowMapper<U> {
        public U map(Cursor cursor);
    }

    Cursor cursor;
    RowMapper<T> mapper;
    /**
     * offset is the first cursor row in the view and end is exclusive; setRange keeps size equal
     * to end minus offset.
     */
    int offset;
    int end;
    private int size;

    public CursorList(Cursor cursor, RowMapper<T> mapper, int start, int end) {
        this.cursor = cursor;
        this.mapper = mapper;
        setRange(start, end);
    }

    public CursorList(Cursor cursor, RowMapper<T> mapper) {
        this(cursor, mapper, 0, cursor.getCount());
    }

    // Returns the match position relative to fromIndex, or -1.
    private int indexOfFrom(Object object, int fromIndex) {
        // The result counts from fromIndex, not from the list start, and lastIndexOf builds its
        // absolute index from that.
        cursor.moveToPosition(offset + fromIndex);
        for (int i = 0; i < (size - fromIndex); i++) {
            if (mapper.map(cursor).equals(object)) {
                return i;
            }
            cursor.moveToNext();
        }
        return -1;
    }

    public void setRange(int start, int end) {
        // An empty cursor gives an empty view. Otherwise, with 10 rows, setRange(3, 20) gives
        // offset 3, end 10 and size 7, and setRange(15, 20) clamps offset to 9 for a size of 1.
        if (cursor.getCount() == 0) {
            offset = 0;
            this.end = 0;
        } else {
            offset = Math.max(0, Math.min(start, cursor.getCount() - 1));
            this.end = Math.min(end, cursor.getCount());
            this.end = Math.max(this.end, 0);
        }

        this.size = this.end - offset;
    }

    @Override
    public void add(int index, Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean add(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(int index, Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean contains(Object object) {
        // The test is against Object.class, so only null is rejected, and it is rejected before
        // any row is mapped.
        if (!(new Object().getClass().isInstance(object))) {
            return false;
        }

        return (indexOfFrom(object, 0) != -1);
    }

    @Override
    public boolean containsAll(Collection collection) {
        for (Object obj : collection) {
            if (!contains(obj)) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object get(int index) {
        // An index outside the range returns null instead of throwing.
        if (index < 0 || index >= size) {
            return null;
        }
        int pos = index + offset;
        cursor.moveToPosition(pos);
        return mapper.map(cursor);
    }

    @Override
    public int indexOf(Object object) {
        return indexOfFrom(object, 0);
    }

    @Override
    public boolean isEmpty() {
        return size == 0;
    }

    @Override
    public Iterator iterator() {
        // Parking one row before offset lets the iterator's first next() land on the first row of
        // the view.
        cursor.moveToPosition(offset - 1);
        return new CursorIterator(this);
    }

    @Override
    public int lastIndexOf(Object object) {
        // With matches at relative positions 2 and 5, indexOf gives 2. indexOfFrom(object, 3) then
        // returns 2, so prev becomes 3+2=5. indexOfFrom(object, 6) returns -1, so the result is 5.
        int index = -1;
        int prev = indexOf(object);

        while (prev != -1) {
            index = prev;
            int next = indexOfFrom(object, prev + 1);
            prev = next == -1 ? -1 : prev + 1 + next;
        }

        return index;
    }

    @Override
    public ListIterator listIterator() {
        // This is the same starting position as iterator(), so nextIndex() starts at 0.
        cursor.moveToPosition(offset - 1);
        return new CursorListIterator(this);
    }

    @Override
    public ListIterator listIterator(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean remove(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean retainAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object set(int index, Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public List subList(int start, int end) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object[] toArray() {
        return toArray(new Object[size]);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object[] toArray(Object[] array) {
        // A too-small array is swapped for a new one of exactly size, which is filled by the same
        // loop.
        if (array.length < size) {
            return toArray();
        }

        Object item;
        cursor.moveToPosition(offset);
        for (int i = 0; i < size; i++) {
            item = (Object) mapper.map(cursor);
            array[i] = item;
            cursor.moveToNext();
        }

        // Slots past size in a larger array are set to null.
        for (int i = size; i < array.length; i++) {
            array[i] = null;
        }
        return array;
    }
}

/*
 * Drives a ListIterator directly from the position of the list's shared cursor. next() steps
 * forward and then maps the row, while previous() maps the current row and then steps back. Both
 * indices are computed as the cursor position minus offset. It relies on listIterator() having
 * parked the cursor one row before offset.
 */
package com.melbevan.performance.android.experience.util;

import java.util.ListIterator;
import java.util.NoSuchElementException;

class CursorListIterator implements ListIterator {
    final CursorList list;

    CursorListIterator(CursorList list) {
        this.list = list;
    }

    @Override
    public void add(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasNext() {
        return list.cursor.getPosition() < list.end;
    }

    @Override
    public boolean hasPrevious() {
        return list.cursor.getPosition() >= list.offset;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        list.cursor.moveToNext();
        return list.mapper.map(list.cursor);
    }

    @Override
    public int nextIndex() {
        // Right after listIterator(), the position is offset-1, so nextIndex is 0 and
        // previousIndex is -1; one next() moves them to 1 and 0.
        return (list.cursor.getPosition() - list.offset) + 1;
    }

    @Override
    public Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        // The row is mapped before stepping back, so next() followed by previous() returns the
        // same element twice.
        Object result = list.mapper.map(list.cursor);
        list.cursor.moveToPrevious();
        return result;
    }

    @Override
    public int previousIndex() {
        return list.cursor.getPosition() - list.offset;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set(Object object) {
        throw new UnsupportedOperationException();
    }
}

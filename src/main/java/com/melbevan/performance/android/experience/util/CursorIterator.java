package com.melbevan.performance.android.experience.util;

import java.util.Iterator;

class CursorIterator implements Iterator {
    final CursorList list;

    CursorIterator(CursorList list) {
        this.list = list;
    }

    @Override
    public boolean hasNext() {
        // next advances before mapping, and iterator() does not reposition the cursor. Iteration
        // continues from wherever the cursor was left.
        return list.cursor.getPosition() < (list.end - 1);
    }

    @Override
    public Object next() {
        list.cursor.moveToNext();
        return list.mapper.map(list.cursor);
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}

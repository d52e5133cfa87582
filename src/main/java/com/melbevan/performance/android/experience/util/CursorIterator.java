package com.melbevan.performance.android.experience.util;

import java.util.Iterator;

class CursorIterator implements Iterator {
    final CursorList list;

    CursorIterator(CursorList list) {
        this.list = list;
    }

    @Override
    public boolean hasNext() {
        // next advances before mapping; iterator() places the cursor just before the first row.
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

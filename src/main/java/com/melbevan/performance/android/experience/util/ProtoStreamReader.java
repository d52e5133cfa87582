/*
 * Static reader that drains a fixed number of delimited messages from one stream into one table,
 * flushing them through a single reused buffer.
 */
package com.melbevan.performance.android.experience.util;

import com.google.protobuf.Parser;
import com.melbevan.performance.android.experience.storage.DbAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;

/**
 * Reads length-delimited protobuf messages from an archive stream into a table.
 */
public class ProtoStreamReader {
    /**
     * Marks a class that stores messages of type T.
     */
    public interface TypeMarker<T> {
    }

    /**
     * Reads count messages with parser and inserts them for runId in batches of batchSize. The
     * table's transaction is opened here if none is open, so the caller commits or rolls back the
     * whole import (SensorHub.startAll and flushAll).
     */
    public static void readBatches(Class clazz, long runId, DbAdapter adapter, int count, int batchSize,
                                   InputStream in, Parser parser) throws IOException {
        if (!adapter.inTransaction()) {
            adapter.beginTransaction();
        }
        // The buffer's runtime type is clazz[]; slots past n may still hold the previous batch,
        // which is why insertAll also gets n.
        Object[] batch = (Object[]) Array.newInstance(clazz, batchSize);
        int n = 0;
        for (int i = 0; i < count; i++) {
            batch[n++] = parser.parseDelimitedFrom(in);
            // The final index flushes a partial batch: count 25 with batchSize 10 inserts 10, then
            // 10, then 5.
            if (n == batchSize || i == count - 1) {
                adapter.insertAll(runId, batch, n);
                n = 0;
            }
        }
    }
}

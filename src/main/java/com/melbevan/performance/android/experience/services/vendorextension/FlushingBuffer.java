/*
 * Collects elements in a fixed-size array and hands them to a Flusher in batches. allocate must
 * run before add, because the array is created there. add stores each element at the current count
 * and flushes when the array fills, after which the count restarts at zero. finish clears and
 * drops the array and the flusher, and finalize calls it when that was skipped.
 */
package com.melbevan.performance.android.experience.services.vendorextension;

import android.util.Log;

import java.lang.reflect.Array;
import java.util.concurrent.atomic.AtomicInteger;

public class FlushingBuffer<T> implements FlushableBuffer
{
  public interface Flusher<U>
  {
    void flush(U[] buffer, int count);
  }

  private final AtomicInteger count;
  private final int capacity;
  private Flusher<T> flusher;
  private T[] buffer;

  public FlushingBuffer(final int initialCapacity,
                        final Flusher<T> f)
  {
    this.count = new AtomicInteger(0);
    this.capacity = initialCapacity;
    this.flusher = f;
  }
  @Override
  public void flush()
  {
    this.flusher.flush(this.buffer, this.count.get());
    this.count.set(0);
  }

  public void allocate(final Class<T> klazz)
  {
    this.buffer = (T[]) Array.newInstance(klazz, this.capacity);
  }

  public void add(final T element)
  {
    this.buffer[this.count.get()] = element;
    if (this.count.incrementAndGet() == this.capacity)
    {
      flush();
    }
  }

  @Override
  protected void finalize() throws Throwable {
    if (null != this.buffer)
    {
      finish();
      Log.w("FlshngPntrBffr<T>", "finish was not called! may cause leaks...");
    }
    super.finalize();
  }

  @Override
  public void finish() {
    for (int i = 0; i < this.capacity; i++)
    {
      this.buffer[i] = null;
    }
    this.buffer = null;
    this.flusher = null;
  }
}

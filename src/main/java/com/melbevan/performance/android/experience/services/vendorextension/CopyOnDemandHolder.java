package com.melbevan.performance.android.experience.services.vendorextension;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds a snapshot made by the copier and remakes it only when read after an update. Updates and
 * recopies take the same lock on this holder.
 */
public class CopyOnDemandHolder<T extends CopyOnDemandHolder.Copyable<T>, U>
{
  public interface Copyable<V>
  {
    V copy();
  }

  public interface Updater<W>
  {
    void run(W value);
  }

  private final AtomicBoolean dirty;
  private final Copyable<T> copier;
  private final Updater<U> updater;
  private T current;

  public CopyOnDemandHolder(final Copyable<T> copier, final Updater<U> updater)
  {
    this.copier = copier;
    // The first snapshot is made here, so getCurrent returns a copy even before any update.
    this.current = this.copier.copy();
    this.dirty = new AtomicBoolean(false);
    this.updater = updater;
  }

  /**
   * Returns the current copy as is if there was no update since it was made,
   * else creates a new copy first and returns that.
   */
  public T getCurrent()
  {
    // create a copy only if someone asks for it AND something has changed since the last copy
    if (this.dirty.get()) {
      synchronized (this)
      {
        this.current = this.copier.copy();
        this.dirty.set(false);
      }
    }
    return this.current;
  }

  public void update(final U data)
  {
    synchronized (this)
    {
      this.updater.run(data);
      // Set only after the updater has run, so the next getCurrent copies state that includes this
      // update.
      this.dirty.set(true);
    }
  }
}

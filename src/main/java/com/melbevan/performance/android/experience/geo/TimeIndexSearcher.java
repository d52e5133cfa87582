package com.melbevan.performance.android.experience.geo;

import android.database.Cursor;

import com.melbevan.performance.android.experience.util.CursorList;

import java.util.Collections;
import java.util.List;

/**
 * Generic class to find a matching index by a timestamp.
 */
public class TimeIndexSearcher {
  private List<IndexEntry> points;
  private Cursor cursor;
  private CursorList<Long> timestamps;

  /**
   * Never reassigned, so every subtraction of startOffset below subtracts zero.
   */
  private int startOffset = 0;

  public interface IndexEntry {
  }

  /**
   * Find a matching index position by timestamps.
   *
   * @param timestamp the timestamp expected
   * @param lastPosition position to start looking for in the cursor
   * @return the index
   */
  public int findPosition(long timestamp, int lastPosition) {
    // cursor, timestamps and points must be set first, and the timestamps must be ascending for
    // binarySearch.
    cursor.moveToPosition(lastPosition);

    int checkPosition;
    int idx;
    boolean foundInRange;

    // trying to reduce the number of timestamps that we check by looking in a range based on the
    // previous point
    checkPosition = Math.min(30, cursor.getCount() - lastPosition);
    // Window of at most 30 entries starting at lastPosition. Example: 100 rows and lastPosition 90
    // give a window of 10.
    timestamps.setRange(lastPosition, lastPosition + checkPosition);
    idx = Collections.binarySearch(timestamps, timestamp);

    // not found directly, use the insertion point
    if (idx < 0) {
      // before the first element of the range
      if (idx == -1) {
        // start of the cursor
        if (lastPosition <= 0) {
          idx = 0;
        }
        // not found at start
        else {
          // Set past the window so the full search below runs.
          idx = checkPosition;
        }
      }
      // in the middle of the range
      else {
        // Takes the entry just before the insertion point. Example: idx -4 gives insertion point 3
        // and returns 2.
        idx = -idx - 1 - 1;
      }
    }

    // if not in the bounds/enough bounds, do a full search on the entire tracklist
    foundInRange = idx < checkPosition - 1;

    // A hit on the last window slot also falls back. Example: with a window of 30, only 0..28 are
    // accepted.
    if (!foundInRange) {
      // search the entire cursor as a fallback
      timestamps.setRange(0, cursor.getCount());

      try {
        idx = Collections.binarySearch(timestamps, timestamp);
      }
      catch (Exception e1) {
        // Any failure of the full search is reported as -1.
        return -1;
      }

      if (idx <= 0) {
        // Exact hits above 0 are kept. Misses map to the entry before the insertion point, floored
        // at 0. Example: -5 gives 3.
        idx = Math.max(-idx - startOffset - 1 - 1, 0);
      }
    }
    // closest offset to pos found
    else {
      idx += lastPosition - startOffset;
    }

    // bounds checking to ensure valid result
    if (idx >= points.size()) {
      // Keeps the result inside points. An empty points list yields -1.
      idx = points.size() - 1;
    }

    return idx;
  }

  /**
   * Find index of time series by time.
   *
   * @param timestamps list of timestamps to find a time from
   * @param timeInMS time offset to search for
   * @return matched offset in list of timestamps
   */
  public int findIndex(List<Long> timestamps, long timeInMS) {
    int index = Collections.binarySearch(timestamps, timeInMS);
    if (index <= 0) {
      // -size-1 means the time is after every entry, which returns -1. An empty list also returns
      // -1.
      if (index == -timestamps.size() - 1) {
        index = -1;
      }
      else {
        // Example: a time between entries 2 and 3 gives -4, which maps to 2. A time before the
        // first entry maps to 0.
        index = Math.max(-index - startOffset - 1 - 1, 0);
      }
    }
    return index;
  }

  /**
   * Setup a {@link android.database.Cursor} in case, in the event the range provided to the timestamps
   * does not correspond to the offset requested.
   *
   * @param cursor the cursor with fields specified by the timestamp field selector from {@link #setTimestamps(com.melbevan.performance.android.experience.util.CursorList)}
   */
  public void setCursor(Cursor cursor) {
    this.cursor = cursor;
  }

  /**
   * Setup the list of timestamps that can be searched through.
   *
   * @param timestamps a list that pulls timestamps from the cursor, at the same offset as original
   * @see com.melbevan.performance.android.experience.util.CursorList
   */
  public void setTimestamps(CursorList<Long> timestamps) {
    this.timestamps = timestamps;
  }

  /**
   * Setup the list of points to search through.
   *
   * @param points the points to set
   */
  public void setPoints(List points) {
    this.points = points;
  }
}

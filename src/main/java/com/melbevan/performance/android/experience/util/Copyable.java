package com.melbevan.performance.android.experience.util;

/**
 * A marker interface for objects that can generate copies of themselves.
 */
public interface Copyable<T> {
}

/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.melbevan.performance.android.experience.runlist.adapter;

class UnusedPlaceholder {}

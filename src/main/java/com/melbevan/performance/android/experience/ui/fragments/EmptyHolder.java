/*
 * Declares an empty package-private class with no members.
 */
package com.melbevan.performance.android.experience.ui.fragments;

class EmptyHolder {
}

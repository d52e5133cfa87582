/*
 * Declares an empty package-private class that has no members and no behavior.
 */
package com.melbevan.performance.android.experience.ui.fragments;

class FragmentStub {
}

/*
 * Callback the adapters invoke with the position of a row the user taps.
 */
package com.raltalin.android.reminder.adapter;

public interface AdapterCallback {
    public void selectedItemAtPosition(int position);
}

/*
 * The string arrives already formatted, so the receiver can show it as is.
 */
package com.norrolio.testamcatlib.callbacks;

/**
 * Receives the date picked in a date picker dialog, already formatted.
 */
public interface OnDatePick {
    void setDate(String date);
}

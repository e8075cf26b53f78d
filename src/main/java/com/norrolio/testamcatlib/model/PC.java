/*
 * Declares an empty public class with no fields or methods.
 */
package com.norrolio.testamcatlib.model;

public class PC {
}

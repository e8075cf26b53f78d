/*
 * The answer is a boxed Boolean, so implementations should allow for null.
 */
package com.norrolio.testamcatlib.callbacks;

/**
 * Told whether the candidate chose the diploma path in the registration form.
 */
public interface DiplomaFlowDeciderCallback {
    void haveDoneDiploma(Boolean haveDoneDiploma);
}

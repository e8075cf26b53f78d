package com.norrolio.testamcatlib.enums;

/*
* It accepts int value and returns exit/submit type instance
* */
public class ExitType {
    public static final int COMPLETED = 1; // Submitted test successfully before time out
    public static final int FORCE_EXIT = 4; // Submitted test successfully via menu clicking force exit button = get submitted
    public static final int EXPIRED = 9; // Test time expired
    public static final int EMPTY_EXPIRED = 12; // Test time expired from empty activity
    public static final int EMPTY_FORCE_EXIT = 13; // Submitted test successfully via menu clicking force exit button = get submitted from empty activity

    /*
    * value can have only of the above mentioned five values
    * */
    int value;

    private ExitType() {}

    private ExitType(int value) {
        this.value = value;
    }

    /**
     * Only 1, 4, 9 and 12 are kept as given; every other input, including 13 itself and unknown
     * values such as 0, becomes EMPTY_FORCE_EXIT.
     */
    public static ExitType getInstance(int value) {
        if (value == COMPLETED || value == FORCE_EXIT || value == EXPIRED || value == EMPTY_EXPIRED ){
            return new ExitType(value);
        } else {
            return new ExitType(EMPTY_FORCE_EXIT);
        }
    }

    public int getValue() {
        return value;
    }

    /**
     * setValue skips the check in getInstance, so the value can end up outside the five constants.
     */
    public void setValue(int value) {
        this.value = value;
    }

}

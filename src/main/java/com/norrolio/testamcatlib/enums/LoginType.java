package com.norrolio.testamcatlib.enums;

/*
* This enum will indicate Login Type */
public enum LoginType {
    AMCAT_TEST_LOGIN,
    SVAR_TEST_LOGIN,
    /**
     * The trailing comma after the last constant is legal Java and adds no constant.
     */
    AMCAT_AUTO_LOGIN,
}

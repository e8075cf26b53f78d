/*
 * Holds a name string and a value string, both changed through plain getters and setters with no
 * checks.
 */
package com.norrolio.testamcatlib.model;

public class NameValuePair {
    String Name;
    String value;

    public String getName() {
        return Name;
    }
    public void setName(String Name) {
        this.Name=Name;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value=value;
    }

}

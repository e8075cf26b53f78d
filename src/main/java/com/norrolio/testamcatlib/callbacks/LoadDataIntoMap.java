/*
 * A field reports its value, its element key, its group and subgroup ids, and for dropdowns the
 * key-value map of its options.
 */
package com.norrolio.testamcatlib.callbacks;

import com.norrolio.testamcatlib.utils.MyLinkedHashMap;

/**
 * Lets a registration form field report its value (and, for dropdowns, its option map) to the form.
 */
public interface LoadDataIntoMap {
    void loadData(String value, String elementKey, int subgroupId, MyLinkedHashMap<String, String> keyValueMap, int groupId);
}

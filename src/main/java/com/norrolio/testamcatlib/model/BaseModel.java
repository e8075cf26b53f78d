/*
 * Checks at run time, through reflection, that fields marked with the Required annotation hold a
 * value. The first field that fails stops the check with a CriticalValueInvalidException naming
 * that field.
 */
package com.norrolio.testamcatlib.model;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.annotations.Required;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;

import java.lang.reflect.Field;

public class BaseModel {
    /**
     * Scans only the fields declared by obj's own runtime class, not inherited ones, and a null
     * obj returns without any check. A null Required field throws, a String of length 0 throws,
     * and any other non-null value passes.
     */
    public static void checkRequired(Object obj) throws CriticalValueInvalidException {
        if(obj!=null){
            Class<? extends Object> classType = obj.getClass();
            Field fields[] = classType.getDeclaredFields();
            AMLog.d("CLASS NAME : " + classType.getName());
            if(fields.length > 0){
                for (int i = 0; i < fields.length; i++) {
                    AMLog.v("FIELD NAME : "+fields[i].getName());
                    if(fields[i].isAnnotationPresent(Required.class)){
                        // Saves the field's accessibility flag so it can be put back after the
                        // private value has been read.
                        boolean access = fields[i].isAccessible();
                        fields[i].setAccessible(true);
                        Required required = fields[i].getAnnotation(Required.class);
                        if(required != null){
                            try {
                                if (fields[i].get(obj) == null) {
                                    throw new CriticalValueInvalidException(fields[i].getName()+" is NULL ");
                                } else if (fields[i].get(obj) instanceof String) {
                                    if (((String) fields[i].get(obj)).length() < 1) {
                                        throw new CriticalValueInvalidException(fields[i].getName()+" is EMPTY ");
                                    }
                                }
                                AMLog.d("print val : "+fields[i].get(obj));
                                fields[i].setAccessible(access);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                                AMLog.e(e);
                            }
                        }
                    }
                }
            }
        }
    }
}

/*
 * Wraps an integer module-class code in a small parcelable object so it can be passed between
 * Android components and compared by value. Callers get instances through getInstance, which
 * checks the code against the fixed constants and, after logging an exception, substitutes
 * MODULE_CLASS_INVALID for anything else. The one int is the whole state: it is what gets
 * parcelled, compared in equals, returned as the hash and printed by toString.
 */
package com.norrolio.testamcatlib.enums;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;

/*
* It accepts int value and Maps the value to ModuleClass type instance
*1. All legacy Module Class value mapped in Module Type and with constraint on name as it is in code.
 */
public class ModuleClass implements Parcelable {
    /**
     * The codes are not contiguous: 16, 19 and 20 have no constant, and the set jumps from 23 to
     * 46, so a range check such as value <= 23 would reject a valid code.
     */
    public static final int MODULE_CLASS_MCQ = 1;
    public static final int MODULE_CLASS_SJT = 2;
    public static final int MODULE_CLASS_SVAR_ONLINE = 3; //Phone
    public static final int MODULE_CLASS_TYPING = 4;
    public static final int MODULE_CLASS_AUTOMATA = 5;
    public static final int MODULE_CLASS_ESSAYWRITING = 6;
    public static final int MODULE_CLASS_DATA_ENTRY = 7;
    public static final int MODULE_CLASS_PRACTICAL = 8;
    public static final int MODULE_CLASS_CAREER_COUNSELING = 9;
    public static final int MODULE_CLASS_BIOMETRIC_SIMULATION = 10;
    public static final int MODULE_CLASS_PERSONALITY_LIKERT = 11;
    public static final int MODULE_CLASS_PERSONALITY_FORCECHOICE = 12;
    public static final int MODULE_CLASS_WRITEX_MODULE = 13;
    public static final int MODULE_CLASS_MIXED = 14;
    public static final int MODULE_CLASS_SVAR_OFFLINE = 15;
    public static final int MODULE_CLASS_SVAR_CBT = 22; //CBT
    public static final int MODULE_CLASS_VIDEO_INTERVIEW = 21;
    public static final int MODULE_CLASS_CHAT_SIMULATION = 17;
    public static final int MODULE_CLASS_CALL_SIMULATION = 18;
    public static final int MODULE_CLASS_MULTICHAT = 23;
    public static final int MODULE_CLASS_PERSONALITY_LIKERT_FORCECHOICE = 46;
    public static final int MODULE_CLASS_INVALID = -1;

    /**
     * getInstance limits this to a listed constant or -1, but setModuleType and the parcel
     * constructor store whatever int they are given.
     */
    private int moduleType;

    /**
     * Android's Parcelable contract looks up this static CREATOR field to rebuild instances; it
     * hands off to the protected Parcel constructor.
     */
    public static final Creator<ModuleClass> CREATOR = new Creator<ModuleClass>() {
        @Override
        public ModuleClass createFromParcel(Parcel in) {
            return new ModuleClass(in);
        }

        @Override
        public ModuleClass[] newArray(int size) {
            return new ModuleClass[size];
        }
    };

    private ModuleClass(int value) {
        moduleType = value;
    }

    /**
     * Each call returns a new object, so compare results with equals or getModuleType rather than
     * ==. For example, getInstance(22) yields moduleType 22, while getInstance(16) logs and yields
     * -1.
     */
    public static ModuleClass getInstance(int value){
        switch (value){
            case MODULE_CLASS_MCQ: return new ModuleClass(MODULE_CLASS_MCQ);
            case MODULE_CLASS_SJT: return new ModuleClass(MODULE_CLASS_SJT);
            case MODULE_CLASS_SVAR_ONLINE: return new ModuleClass(MODULE_CLASS_SVAR_ONLINE);
            case MODULE_CLASS_TYPING: return new ModuleClass(MODULE_CLASS_TYPING);
            case MODULE_CLASS_AUTOMATA: return new ModuleClass(MODULE_CLASS_AUTOMATA);
            case MODULE_CLASS_ESSAYWRITING: return new ModuleClass(MODULE_CLASS_ESSAYWRITING);
            case MODULE_CLASS_DATA_ENTRY: return new ModuleClass(MODULE_CLASS_DATA_ENTRY);
            case MODULE_CLASS_PRACTICAL: return new ModuleClass(MODULE_CLASS_PRACTICAL);
            case MODULE_CLASS_CAREER_COUNSELING: return new ModuleClass(MODULE_CLASS_CAREER_COUNSELING);
            case MODULE_CLASS_BIOMETRIC_SIMULATION: return new ModuleClass(MODULE_CLASS_BIOMETRIC_SIMULATION);
            case MODULE_CLASS_PERSONALITY_LIKERT: return new ModuleClass(MODULE_CLASS_PERSONALITY_LIKERT);
            case MODULE_CLASS_PERSONALITY_FORCECHOICE: return new ModuleClass(MODULE_CLASS_PERSONALITY_FORCECHOICE);
            case MODULE_CLASS_WRITEX_MODULE: return new ModuleClass(MODULE_CLASS_WRITEX_MODULE);
            case MODULE_CLASS_MIXED: return new ModuleClass(MODULE_CLASS_MIXED);
            case MODULE_CLASS_SVAR_OFFLINE: return new ModuleClass(MODULE_CLASS_SVAR_OFFLINE);
            case MODULE_CLASS_SVAR_CBT: return new ModuleClass(MODULE_CLASS_SVAR_CBT);
            case MODULE_CLASS_VIDEO_INTERVIEW: return new ModuleClass(MODULE_CLASS_VIDEO_INTERVIEW);
            case MODULE_CLASS_CHAT_SIMULATION: return new ModuleClass(MODULE_CLASS_CHAT_SIMULATION);
            case MODULE_CLASS_CALL_SIMULATION: return new ModuleClass(MODULE_CLASS_CALL_SIMULATION);
            case MODULE_CLASS_MULTICHAT: return new ModuleClass(MODULE_CLASS_MULTICHAT);
            case MODULE_CLASS_PERSONALITY_LIKERT_FORCECHOICE: return new ModuleClass(MODULE_CLASS_PERSONALITY_LIKERT_FORCECHOICE);
            // MODULE_CLASS_INVALID has no case of its own, so passing -1 also lands here and logs
            // an exception before returning -1.
            default:{ AMLog.e(new Exception("MODULE CLASS is invalid")); return new ModuleClass(MODULE_CLASS_INVALID); }
        }
    }

    public int getModuleType() {
        return moduleType;
    }

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes exactly one int, and the Parcel constructor must read fields back in the same
        // order, so a new field needs matching changes in both places.
        dest.writeInt(moduleType);
    }

    protected ModuleClass(Parcel in) {
        moduleType = in.readInt();
    }

    /**
     * Returns false for null or a non-ModuleClass; hashCode is overridden to match.
     */
    @Override
    public boolean equals(Object he) {
        if (!(he instanceof ModuleClass)) return false;
        // Equality depends only on the code, so two instances with code 5, from separate
        // getInstance calls or a parcel round trip, are equal.
        return this.getModuleType() == ((ModuleClass)he).getModuleType();
    }

    @Override
    public int hashCode() {
        // Returning the code keeps hashing consistent with equals, since equal codes give equal
        // hashes (46 hashes to 46).
        return moduleType;
    }

    @Override
    public String toString(){
        // Prints the bare number, e.g. "14" for MODULE_CLASS_MIXED, not the constant name.
        return String.valueOf(moduleType);
    }
}

/*
 * Holds a question's state code and its number, and writes both to and reads both from an Android
 * Parcel as two ints.
 */
package com.norrolio.testamcatlib.model

import android.os.Parcel
import android.os.Parcelable

data class QuestionState(
    val state: Int = 0,
    val questionNo: Int = 0
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes state before questionNo, and createFromParcel reads two ints back in that order into
     * the (state, questionNo) constructor, so both sides must change together.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(state)
        out.writeInt(questionNo)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<QuestionState> {
            override fun createFromParcel(parcel: Parcel): QuestionState {
                return QuestionState(
                    parcel.readInt(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<QuestionState?> {
                return arrayOfNulls(size)
            }
        }

    }
}

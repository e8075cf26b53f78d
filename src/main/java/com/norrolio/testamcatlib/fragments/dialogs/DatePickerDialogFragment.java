/*
 * Shows a system date picker that opens on today's date and passes the chosen day to an OnDatePick
 * callback as a dd-MM-yyyy string. newInstance stores the callback and the form in static fields,
 * so every instance shares them and they must be set before the dialog is created. onCreateDialog
 * reads the form to decide whether future dates are blocked, and onDateSet reads the callback.
 */
package com.norrolio.testamcatlib.fragments.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.norrolio.testamcatlib.callbacks.OnDatePick;
import com.norrolio.testamcatlib.model.RegistrationForm;

import java.text.DecimalFormat;
import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static OnDatePick onDatePick;
    private static RegistrationForm registrationFormm;

    /**
     * Writes the shared static fields rather than fragment arguments, so a later call replaces the
     * callback and form for any instance already showing.
     */
    public static DatePickerDialogFragment newInstance(OnDatePick datePick, RegistrationForm registrationForm) {
        DatePickerDialogFragment frag = new DatePickerDialogFragment();
        onDatePick = datePick;
        registrationFormm = registrationForm;
        return frag;
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        // A date of birth cannot lie in the future
        if (registrationFormm != null && registrationFormm.getName().equalsIgnoreCase("dob")) {
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        return datePickerDialog;
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Format the chosen date as dd-MM-yyyy
        DecimalFormat mFormat = new DecimalFormat("00");
        // The picker's month is zero-based, hence month + 1; for example day 7 and month 11 give
        // "07-12-" followed by the four-digit year.
        String selectedDate = mFormat.format(day) + "-" + mFormat.format(month + 1) + "-" + String.valueOf(year);
        // With no stored callback, the chosen date is dropped.
        if (onDatePick != null) {
            onDatePick.setDate(selectedDate);
        }
    }
}

/*
 * Turns one RegistrationForm descriptor into an Android field view, and later reads that field
 * back as a validated value. getInstance wraps the view chosen by handleViewEvent in a FrameLayout
 * tagged with the descriptor. handleViewEvent chooses by subgroup flag, then name fragment, then
 * type string. getValue and getSimpleValues read that tag back and reach widgets by fixed child
 * indexes, so each builder's child order must match its reader. List-backed fields hand loading
 * and picking to the ShowDataIntoList and LoadDataIntoMap callbacks. Radio listeners show or hide
 * sibling fields by id or tag, and the static haveDone12 and firstEmail carry answers between
 * instances.
 */
package com.norrolio.testamcatlib.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.RegistrationActivity;
import com.norrolio.testamcatlib.adapter.BubbleAdapter;
import com.norrolio.testamcatlib.adapter.DropDownAdapter;
import com.norrolio.testamcatlib.callbacks.DiplomaFlowDeciderCallback;
import com.norrolio.testamcatlib.callbacks.LoadDataIntoMap;
import com.norrolio.testamcatlib.callbacks.OnDatePick;
import com.norrolio.testamcatlib.callbacks.ShowDataIntoList;
import com.norrolio.testamcatlib.fragments.dialogs.DatePickerDialogFragment;
import com.norrolio.testamcatlib.model.RegistrationForm;
import com.norrolio.testamcatlib.model.SearchModel;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.MyLinkedHashMap;
import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper FrameLayout whose child added in getInstance is the field widget; every reader reaches
 * it with getChildAt(0). As an OnDatePick it is also the target that the date picker dialog
 * reports to, through setDate on this same instance.
 */
public class RegistrationFormView extends FrameLayout implements OnDatePick {

    public static final int REQUEST_CODE_FILE_UPLOAD = 516;
    /**
     * Shared by every instance in the process, not kept per form. The "done 12th" radio listener
     * sets it, and getValue copies it into the mandatory flag of boardPercent12, boardName12 and
     * passingYear12. Its initial false keeps those three fields optional until that question is
     * answered with anything other than "no".
     */
    private static boolean haveDone12 = false;
    /**
     * Assigned only by createButtonFileUpload, so it stays null in instances built for other
     * types. Its text doubles as the stored value, which getUploadResumeValue reads back by id.
     */
    private TextView resumeButton;
    /**
     * Assigned only by createButtonCalender and written by setDate. The tag holds the chosen date,
     * not the text: the tag starts as the empty string, so the "select date" prompt shown as text
     * is never taken for a value.
     */
    private TextView calenderButton;
    /**
     * One Toast, created in the main constructor and reused by every validation message, so a new
     * message replaces the text of the last one instead of queueing another toast.
     */
    private Toast toast;
    /**
     * Host callback for opening pick lists, handing off the resume upload and wiring the
     * multi-select and autocomplete views; the touch, click and build code below calls it.
     */
    private ShowDataIntoList showDataIntoList;
    /**
     * Host callback that loads option data for a keyed element such as "3_State". Several builders
     * call it at build time; the degree selectors call it only when the user picks something.
     */
    private LoadDataIntoMap dataIntoMap;
    /**
     * Hosting activity, used for inflating and colouring views. It also serves findViewById across
     * the whole window for the class-12 toggles and supplies the platform fragment manager. Cast
     * to RegistrationActivity, it reaches the current fragment's group body.
     */
    private Activity context;
    /**
     * The second context argument cast to RegistrationActivity; only the diploma radio question
     * calls it.
     */
    private DiplomaFlowDeciderCallback passResult;
    /**
     * Static email saved when getTextBoxValue reads the emailId field and compared when it reads
     * retypeEmail. The comparison only holds if emailId is read first in the same pass; otherwise
     * it holds a value from an earlier read, or null.
     */
    private static String firstEmail;

    /**
     * Constructor used by getInstance. The cast of context1 throws ClassCastException unless the
     * host is a RegistrationActivity. The toast starts with empty text and gets its text before
     * each show.
     */
    private RegistrationFormView(Activity context, ShowDataIntoList showDataIntoList, LoadDataIntoMap dataIntoMap, Context context1) {
        super(context);
        this.context = context;
        this.showDataIntoList = showDataIntoList;
        this.dataIntoMap = dataIntoMap;
        this.passResult = (RegistrationActivity) context1;
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    /**
     * Inflation-style constructor. It leaves the context, callbacks and toast null, so builders
     * and getValue cannot run on an instance made this way.
     */
    private RegistrationFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds and returns the wrapper for one descriptor. It returns null when handleViewEvent
     * produced no view, as with dropdown, checkbox and multi-select types whose descriptor has
     * null data. When isSubGroup is true the descriptor is shown only as a heading and no input is
     * built.
     */
    public static RegistrationFormView getInstance(RegistrationForm registrationForm, Activity context, ShowDataIntoList showDataIntoList, LoadDataIntoMap dataIntoMap, boolean isSubGroup, Context context1) {
        RegistrationFormView view = new RegistrationFormView(context, showDataIntoList, dataIntoMap, context1);
        // Full parent width and content height, with the margins cleared explicitly so the block
        // lines up with its siblings.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(0, 0, 0, 0);
        view.setLayoutParams(layoutParams);

        View view1;
        if (isSubGroup) {
            view1 = view.handleViewEvent(registrationForm, true);
        } else {
            view1 = view.handleViewEvent(registrationForm, false);
        }

        // A null view means nothing is attached or tagged, and the caller gets null instead of an
        // empty wrapper.
        if (view1 != null) {
            view.addView(view1);
            // getValue casts this tag back to RegistrationForm, and the workExp radio listener
            // casts the tag of every child of the group body. The tag must therefore stay the
            // descriptor object itself.
            view.setTag(registrationForm);

            return view;
        } else {
            return null;
        }

    }


    /**
     * Plain label for Disclaimer entries and for any type string handleViewEvent does not
     * recognise. getSimpleValues has no case for Disclaimer, so such fields read back as the empty
     * string.
     */
    public TextView createTextView(RegistrationForm registrationForm) {

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int start = 16;
        int top = 8;
        int end = 16;
        int bottom = 8;
        // setMargins takes raw pixels, so these 16 and 8 values do not scale with screen density;
        // the same holds for every margin and padding set in this class.
        llp.setMargins(start, top, end, bottom);

        TextView textView = new TextView(context);
        textView.setLayoutParams(llp);

        // Like the other fields, the label is tagged with its type string; findViewWithTag lookups
        // by type inside the wrapper can therefore match it.
        textView.setTag(registrationForm.getType());

        textView.setTextSize(14);
        textView.setText(registrationForm.getLabel());

        return textView;

    }

    /**
     * Heading for a subgroup, built when getInstance gets isSubGroup true. It is blue and 18sp so
     * it stands apart from the field labels.
     */
    public TextView createSubGroupView(RegistrationForm registrationForm) {

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int start = 0;
        int top = 16;
        int end = 0;
        int bottom = 16;
        llp.setMargins(start, top, end, bottom);

        TextView textView = new TextView(context);
        textView.setLayoutParams(llp);

        // Only a "Work Experience" heading carries the whole descriptor as its tag; every other
        // heading carries the type string like an ordinary field.
        if(registrationForm.getSubgroupLabel().equalsIgnoreCase("Work Experience")){
            textView.setTag(registrationForm);
        }
        else{
            textView.setTag(registrationForm.getType());
        }


        textView.setTextColor(ContextCompat.getColor(context, R.color.new_theme_blue_color));
        textView.setTextSize(18);

        // NO_GRAVITY is applied only from API level 17 on; earlier levels keep the TextView
        // default gravity.
        if (Build.VERSION.SDK_INT >= 17)
            textView.setGravity(Gravity.NO_GRAVITY);

        textView.setText(registrationForm.getSubgroupLabel());

        // A heading that contains "class 12th" gets the fixed id labelSchooling, so the "done
        // 12th" radio listener can find it with findViewById and hide or show it. If several
        // headings match, findViewById returns only one of them.
        if (registrationForm.getSubgroupLabel() != null && registrationForm.getSubgroupLabel().toLowerCase().contains("class 12th")) {
            textView.setId(R.id.labelSchooling);
        }

        return textView;

    }

    /**
     * Text input for the Text Box and Text Area types. The hint ends in "*" when the field is
     * mandatory at build time; the keyboard follows the datatype and the IME action follows the
     * formId. The returned TextInputLayout becomes the wrapper's child 0, which getTextBoxValue
     * reads directly.
     */
    public TextInputLayout createEditText(final RegistrationForm registrationForm, boolean isMultiLine) {


        // Inflating with a null parent drops the layout_ attributes of the layout root, so sizing
        // comes from the container it is later added to.
        TextInputLayout textInputLayout = (TextInputLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.view_text_input_edit_text, null);

        textInputLayout.setHint(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));
        textInputLayout.setFocusable(false);

        if (registrationForm.getDatatype() != null) {

            // Datatype strings match case-sensitively. Numeric and Mobile get the same raw input
            // type and Email gets the email variation; any other value, or null, keeps what the
            // layout defines.
            switch (registrationForm.getDatatype()) {

                case "Numeric":
                    textInputLayout.getEditText().setRawInputType(Configuration.KEYBOARD_12KEY);
                    break;

                case "Mobile":
                    textInputLayout.getEditText().setRawInputType(Configuration.KEYBOARD_12KEY);
                    break;

                case "Email":
                    textInputLayout.getEditText().setRawInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;

            }

        }

        if (!(isMultiLine)) {
            textInputLayout.getEditText().setMaxLines(5);
        } else {
            textInputLayout.getEditText().setMaxLines(1);
        }

        // A formId of 0 shows a Done action on the soft keyboard; every other formId sends
        // IME_NULL, which means no special action.
        if (registrationForm.getFormId() == 0) {
            textInputLayout.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            textInputLayout.getEditText().setImeOptions(EditorInfo.IME_NULL);
        }

        // getTextBoxValue and validated locate this layout with findViewWithTag(type) to attach
        // inline errors. Every view under the wrapper with the same type tag competes for that
        // lookup, and the first match wins.
        textInputLayout.setTag(registrationForm.getType());

        // Only the subgroup-4 field named boardPercent12 gets this id. The class-12 radio listener
        // uses it to hide or show the field.
        if (registrationForm.getSubgroupId() == 4 && registrationForm.getName() != null && registrationForm.getName().equalsIgnoreCase("boardPercent12")) {
            textInputLayout.setId(R.id.percent_12_schooling);
        }

        // For fields that are optional at build time, typing anything turns the shared descriptor
        // mandatory, so getTextBoxValue validates the text. Clearing it makes the field optional
        // again and removes any error. Example: typing "a" sets mandatory to true, and deleting it
        // sets it back to false. Fields mandatory from the start get no watcher, and the hint
        // built earlier keeps no asterisk either way.
        if (!(registrationForm.isMandatory()))
            textInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() > 0) {
                        registrationForm.setIsMandatory(true);
                    } else {
                        registrationForm.setIsMandatory(false);
                        textInputLayout.setError(null);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        return textInputLayout;

    }

    /**
     * Generic dropdown: a vertical LinearLayout with the label at index 0 and a Spinner at index
     * 1. getValue and getSimpleValues read the spinner as getChildAt(0).getChildAt(1), so the
     * order of the two addView calls must not change. Returns null when the descriptor or its data
     * is null.
     */
    public LinearLayout createDropDown(RegistrationForm registrationForm) {

        if (registrationForm == null || registrationForm.getData() == null)
            return null;

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int start = 16;
        int top = 5;
        int end = 16;
        int bottom = 15;
        // Outer block margins; the label and the spinner each add their own inner margins below.
        llp.setMargins(start, top, end, bottom);

        LinearLayout parentlayout = new LinearLayout(context);
        parentlayout.setOrientation(LinearLayout.VERTICAL);
        parentlayout.setLayoutParams(llp);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int startText = 0;
        int topText = 12;
        int endText = 0;
        int bottomText = 12;
        layoutParams.setMargins(startText, topText, endText, bottomText);

        CustomTextView textView = new CustomTextView(context);
        textView.setTextColor(ContextCompat.getColor(context, R.color.text_input_layout_hint_color));
        textView.setLayoutParams(layoutParams);
        textView.setText(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));
        parentlayout.addView(textView);


        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        int startSpin = 0;
        int topSpin = 2;
        int endSpin = 0;
        int bottomSpin = 2;
        layoutParams1.setMargins(startSpin, topSpin, endSpin, bottomSpin);

        MyLinkedHashMap<String, String> hashMap;
        // CommonUtils splits non-empty data into key/value pairs using "," and the escaped "\\|"
        // separator; this four-argument form also receives the descriptor. An empty data string
        // skips parsing and gives an empty map.
        if (registrationForm.getData() != null && registrationForm.getData().length() > 0) {
            hashMap = CommonUtils.getKeyValMapFromSplit(registrationForm.getData(), ",", "\\|", registrationForm);
        } else {
            hashMap = new MyLinkedHashMap<>();
        }

        Spinner spinner = new Spinner(context);
        spinner.setLayoutParams(layoutParams1);
        spinner.setMinimumWidth(200);

        // With a null or empty map no adapter is set, so getSelectedItem later returns null and a
        // mandatory field fails with the "please select" toast.
        if (hashMap != null && !hashMap.isEmpty())
            spinner.setAdapter(new DropDownAdapter(context, hashMap));

        parentlayout.addView(spinner);

        // The subgroup-4 passingYear12 and boardName12 dropdowns get fixed ids on their outer
        // layout, so the class-12 radio listener hides or shows the label and the spinner
        // together.
        if (registrationForm.getSubgroupId() == 4 && registrationForm.getName() != null && registrationForm.getName().equalsIgnoreCase("passingYear12")) {
            parentlayout.setId(R.id.passing_year_12_schooling);
        }
        if (registrationForm.getSubgroupId() == 4 && registrationForm.getName() != null && registrationForm.getName().equalsIgnoreCase("boardName12")) {
            parentlayout.setId(R.id.boardName_12_schooling);
        }

        return parentlayout;

    }

    /**
     * Radio question. Its RadioGroup holds the label TextView at index 0, then one RadioButton per
     * data entry. getRadioButtonValue skips the label through its instanceof check and returns the
     * checked button's tag. The listeners react to the workExp, diploma and class-12 questions.
     */
    public RadioGroup createRadioGroup(final RegistrationForm registrationForm) {


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int startText = 16;
        int topText = 12;
        int endText = 16;
        int bottomText = 12;
        layoutParams.setMargins(startText, topText, endText, bottomText);

        CustomTextView textView = new CustomTextView(context);
        textView.setTextColor(ContextCompat.getColor(context, R.color.text_input_layout_hint_color));
        textView.setLayoutParams(layoutParams);
        textView.setText(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));

        RadioGroup radiogroup = new RadioGroup(context);
        radiogroup.addView(textView);

        // Three-argument form without the descriptor; a null result leaves the group holding only
        // its label.
        MyLinkedHashMap<String, String> hashMap = CommonUtils.getKeyValMapFromSplit(registrationForm.getData(), ",", "\\|");


        if (hashMap != null) {
            // Keys are copied to an array so the loop can index them by position; button order
            // follows the map's iteration order.
            Object[] keySet = hashMap.keySet().toArray();
            for (int i = 0; i < hashMap.size(); i++) {

                RadioGroup.LayoutParams layoutParams1 = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                int start = 0;
                int top = 8;
                int end = 0;
                int bottom = 8;
                layoutParams1.setMargins(start, top, end, bottom);

                RadioButton radioButton = new RadioButton(context);
                radioButton.setLayoutParams(layoutParams1);
                radioButton.setTextColor(ContextCompat.getColor(context, R.color.text_color_registration_form));

                // The button shows the value text and carries the key as tag. getRadioButtonValue
                // returns the tag, while the listeners below compare the display text.
                String key = (String) keySet[i];
                radioButton.setText(hashMap.get(key));
                radioButton.setTag(key);


                // Runs whenever a button's state changes. Only the newly checked button acts, so
                // the uncheck event of the previously chosen button is ignored.
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                        if (isChecked) {
                            String text = buttonView.getText().toString();

                            switch (registrationForm.getName()) {
                                // The work-experience answer shows or hides dependent fields in
                                // the current fragment's group body. A child in subgroup 5, or
                                // with typeSpecialCase "subgroup_case", is hidden and made
                                // optional for "Fresher" in any case. Any other answer shows and
                                // requires it, so getValue stops or starts demanding those fields.
                                case "workExp":
                                    LinearLayout layout = ((RegistrationActivity) context).getCurrentFragment().getGroupBodyLayout();

                                    for (int i = 0; i < layout.getChildCount(); i++) {
                                        View view = layout.getChildAt(i);
                                        // Every child of the group body must carry its descriptor
                                        // as tag, as getInstance sets it; a child with any other
                                        // tag would fail this cast.
                                        RegistrationForm regform = (RegistrationForm) view.getTag();

                                        if (regform.getSubgroupId() == 5 || (regform.getTypeSpecialCase() != null && regform.getTypeSpecialCase().equalsIgnoreCase("subgroup_case"))) {
                                            if (text.equalsIgnoreCase("Fresher")) {
                                                view.setVisibility(View.GONE);
                                                regform.setIsMandatory(false);
                                            } else {
                                                view.setVisibility(View.VISIBLE);
                                                regform.setIsMandatory(true);
                                            }

                                        }

                                    }

                                    break;

                                // These lookups go through the activity and search the whole
                                // window. Each result is null when the matching field was not
                                // built, hence the null checks below.
                                default:
                                    String str = buttonView.getText().toString();
                                    TextView textView1 = (TextView) context.findViewById(R.id.labelSchooling);
                                    TextInputLayout perc12 = (TextInputLayout) context.findViewById(R.id.percent_12_schooling);
                                    LinearLayout board12 = (LinearLayout) context.findViewById(R.id.boardName_12_schooling);
                                    LinearLayout pass12 = (LinearLayout) context.findViewById(R.id.passing_year_12_schooling);
                                    // An answer of "no" in any case on hasDiplomaDegree calls
                                    // haveDoneDiploma(true), and any other answer calls it with
                                    // false; the host receives the flag unchanged.
                                    if (str.equalsIgnoreCase("no")) {
                                        if (registrationForm.getName() != null && registrationForm.getName().toLowerCase().equalsIgnoreCase("hasDiplomaDegree"))
                                            passResult.haveDoneDiploma(true);
                                        // For the "done 12th" question, "no" hides the class-12
                                        // heading and its percentage, passing-year and board
                                        // fields, and clears haveDone12 so getValue makes those
                                        // fields optional. Any other answer shows them and sets
                                        // the flag.
                                        if (registrationForm.getLabel() != null && registrationForm.getLabel().toLowerCase().contains("done 12th")) {
                                            if (textView1 != null)
                                                textView1.setVisibility(View.GONE);
                                            if (perc12 != null)
                                                perc12.setVisibility(View.GONE);
                                            if (pass12 != null)
                                                pass12.setVisibility(GONE);
                                            if (board12 != null)
                                                board12.setVisibility(View.GONE);
                                            haveDone12 = false;

                                        }

                                    } else {
                                        if (registrationForm.getName() != null && registrationForm.getName().toLowerCase().equalsIgnoreCase("hasDiplomaDegree"))
                                            passResult.haveDoneDiploma(false);
                                        if (registrationForm.getLabel() != null && registrationForm.getLabel().toLowerCase().contains("done 12th")) {
                                            if (textView1 != null)
                                                textView1.setVisibility(View.VISIBLE);
                                            if (perc12 != null)
                                                perc12.setVisibility(View.VISIBLE);
                                            if (pass12 != null)
                                                pass12.setVisibility(VISIBLE);
                                            if (board12 != null)
                                                board12.setVisibility(View.VISIBLE);
                                            haveDone12 = true;
                                        }
                                    }


                                    break;
                            }

                        }
                    }
                });

                // The button is added after the label, so button indexes in the group start at 1.
                radiogroup.addView(radioButton);
            }
        }

        return radiogroup;
    }

    /**
     * File-upload field: the label at index 0 and the resume button at index 1 of a vertical
     * LinearLayout. The button's text is its value; it starts as the type string, and
     * getSimpleValues treats that text or an empty text as no file chosen.
     */
    private LinearLayout createButtonFileUpload(final RegistrationForm registrationForm) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int startText = 16;
        int topText = 5;
        int endText = 16;
        int bottomText = 0;
        layoutParams.setMargins(startText, topText, endText, bottomText);

        LinearLayout parentlayout = new LinearLayout(context);
        parentlayout.setOrientation(LinearLayout.VERTICAL);
        parentlayout.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int start1 = 0;
        int top2 = 12;
        int end2 = 0;
        int bottom2 = 0;
        layoutParams1.setMargins(start1, top2, end2, bottom2);

        CustomTextView textView1 = new CustomTextView(context);
        textView1.setTextColor(ContextCompat.getColor(context, R.color.text_input_layout_hint_color));
        textView1.setLayoutParams(layoutParams1);
        textView1.setText(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));

        parentlayout.addView(textView1);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int start2 = 0;
        int top = 12;
        int end = 0;
        int bottom = 12;
        layoutParams2.setMargins(start2, top, end, bottom);


        resumeButton = new TextView(context);
        // getUploadResumeValue finds the button by this id inside the wrapper's first child, so
        // the id must stay on this TextView.
        resumeButton.setId(R.id.resume_upload_button_id);

        resumeButton.setGravity(Gravity.CENTER);
        resumeButton.setSingleLine();
        // When a long single-line text is cut, the start is dropped, so the end, such as a file
        // extension, stays visible.
        resumeButton.setEllipsize(TextUtils.TruncateAt.START);
        resumeButton.setPadding(0, 8, 0, 8);
        resumeButton.setLayoutParams(layoutParams2);

        // While the activity is finishing, the button gets empty text and no grey background, and
        // that empty text reads back as no file.
        if (!((Activity) context).isFinishing()) {
            resumeButton.setText(registrationForm.getType());
            resumeButton.setTextColor(ContextCompat.getColor(context, R.color.white_full));
            resumeButton.setBackgroundColor(ContextCompat.getColor(context, R.color.new_theme_light_gray_color));
        } else {
            resumeButton.setText("");
            resumeButton.setTextColor(ContextCompat.getColor(context, R.color.new_theme_blue_color));
        }


        resumeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The descriptor is handed to the host callback; a JSONException thrown from
                    // there is only printed.
                    showDataIntoList.checkPermissionAndUploadResume(registrationForm);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        parentlayout.addView(resumeButton);

        return parentlayout;
    }

    /**
     * Date field: the label at index 0 and a tappable TextView at index 1 that opens the date
     * picker. The picked date comes back through setDate, and getCalenderValue reads it from the
     * button's tag.
     */
    private LinearLayout createButtonCalender(final RegistrationForm registrationForm) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int startText = 16;
        int topText = 5;
        int endText = 16;
        int bottomText = 0;
        layoutParams.setMargins(startText, topText, endText, bottomText);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int startText2 = 0;
        int topText2 = 12;
        int endText2 = 0;
        int bottomText2 = 0;
        layoutParams1.setMargins(startText2, topText2, endText2, bottomText2);

        CustomTextView textView = new CustomTextView(context);
        textView.setTextColor(ContextCompat.getColor(context, R.color.text_input_layout_hint_color));
        textView.setLayoutParams(layoutParams1);
        textView.setText(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));

        linearLayout.addView(textView);


        int startText1 = 0;
        int topText1 = 12;
        int endText1 = 0;
        int bottomText1 = 0;
        layoutParams1.setMargins(startText1, topText1, endText1, bottomText1);

        // The button's own params carry no margins.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        calenderButton = new TextView(context);
        calenderButton.setGravity(Gravity.LEFT);
        calenderButton.setLayoutParams(layoutParams2);

        // Colours are applied only while the activity is not finishing; otherwise the TextView
        // keeps its default colours.
        if (!((Activity) context).isFinishing()) {
            calenderButton.setTextColor(ContextCompat.getColor(context, R.color.text_color_registration_form));
            calenderButton.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_info_view));
        }

        calenderButton.setText(CommonUtils.findString("select_date", R.string.select_date));
        // An empty tag means no date yet; setDate replaces it with the picked text.
        calenderButton.setTag("");


        calenderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bindCalendar(registrationForm);
            }
        });

        linearLayout.addView(calenderButton);

        return linearLayout;
    }

    /**
     * Opens DatePickerDialogFragment with this view as the OnDatePick target, using the activity's
     * platform FragmentManager and this class's simple name as the fragment tag. The picked date
     * reaches setDate on the same instance, which is why each calendar field needs its own
     * wrapper.
     */
    private void bindCalendar(RegistrationForm registrationForm) {
        DatePickerDialogFragment
                .newInstance(this, registrationForm)
                .show(context.getFragmentManager(),
                        getClass().getSimpleName());
    }

    /**
     * Multiple-choice field: the label at index 0, then one CheckBox per data entry that shows the
     * value and carries the key as tag. getCheckBoxValuesList reads the checked tags back in child
     * order. Returns null when the descriptor or its data is null.
     */
    public LinearLayout createCheckBox(RegistrationForm registrationForm) {

        if (registrationForm == null || registrationForm.getData() == null)
            return null;

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int start = 16;
        int top = 5;
        int end = 16;
        int bottom = 15;
        llp.setMargins(start, top, end, bottom);

        LinearLayout parentlayout = new LinearLayout(context);
        parentlayout.setOrientation(LinearLayout.VERTICAL);
        parentlayout.setLayoutParams(llp);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int startText = 0;
        int topText = 12;
        int endText = 0;
        int bottomText = 12;
        layoutParams.setMargins(startText, topText, endText, bottomText);

        CustomTextView textView = new CustomTextView(context);
        textView.setTextColor(ContextCompat.getColor(context, R.color.text_input_layout_hint_color));
        textView.setLayoutParams(layoutParams);
        textView.setText(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));
        parentlayout.addView(textView);


        // A null map gives a field with only its label; getCheckBoxValuesList then returns an
        // empty list and shows no toast.
        MyLinkedHashMap<String, String> hashMap = CommonUtils.getKeyValMapFromSplit(registrationForm.getData(), ",", "\\|");

        if (hashMap != null) {
            String keySet[] = hashMap.keySet().toArray(new String[0]);
            for (int i = 0; i < hashMap.size(); i++) {

                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                int start1 = 16;
                int top1 = 5;
                int end1 = 16;
                int bottom1 = 5;
                layoutParams1.setMargins(start1, top1, end1, bottom1);

                CheckBox checkBox = new CheckBox(context);
                checkBox.setLayoutParams(layoutParams1);
                if (!((Activity) context).isFinishing()) {
                    checkBox.setTextColor(ContextCompat.getColor(context, R.color.text_color_registration_form));
                }


                String key = keySet[i];
                checkBox.setText(hashMap.get(key));
                checkBox.setTag(key);

                parentlayout.addView(checkBox);
            }
        }

        return parentlayout;
    }


    /**
     * City picker: the label at index 0, the spinner at index 1 and a hidden TextInputLayout at
     * index 2. The spinner holds only the "select city" prompt under key "0"; the real choice is
     * made in the list the host opens on touch. Returns null when the descriptor or its data is
     * null.
     */
    public LinearLayout createDropDownForCity(final RegistrationForm registrationForm) {

        if (registrationForm == null || registrationForm.getData() == null)
            return null;


        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int start = 16;
        int top = 5;
        int end = 16;
        int bottom = 15;
        llp.setMargins(start, top, end, bottom);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(llp);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int startText = 0;
        int topText = 12;
        int endText = 0;
        int bottomText = 12;
        layoutParams.setMargins(startText, topText, endText, bottomText);

        CustomTextView textView = new CustomTextView(context);
        if (!((Activity) context).isFinishing()) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.text_input_layout_hint_color));
        }

        textView.setLayoutParams(layoutParams);
        textView.setText(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));

        linearLayout.addView(textView);


        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        int startSpin = 0;
        int topSpin = 2;
        int endSpin = 0;
        int bottomSpin = 2;
        layoutParams1.setMargins(startSpin, topSpin, endSpin, bottomSpin);

        MyLinkedHashMap<String, String> hashMap = new MyLinkedHashMap<>();
        // While the activity is finishing no prompt is added, the map stays empty and the spinner
        // gets no adapter.
        if (!((Activity) context).isFinishing())
            hashMap.put("0", CommonUtils.findString("select_city", R.string.select_city));

        Spinner spinner = new Spinner(context);
        spinner.setLayoutParams(layoutParams1);
        spinner.setMinimumWidth(200);

        // On finger-up the host opens its list for this element. Returning false leaves the event
        // unconsumed, so the Spinner still handles the touch itself.
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Element keys are the subgroup id plus a suffix; subgroup 3 gives
                        // "3_city".
                        String elementKey = registrationForm.getSubgroupId() + "_city";
                        showDataIntoList.showList(registrationForm.getName(), elementKey);
                        break;
                }

                return false;
            }
        });


        if (!hashMap.isEmpty()) {
            spinner.setAdapter(new DropDownAdapter(context, hashMap));
        }

        linearLayout.addView(spinner);

        // Kept GONE at index 2, after the spinner, so the spinner stays at index 1 where getValue
        // looks for it.
        TextInputLayout textInputLayout = (TextInputLayout) ((Activity) context).getLayoutInflater()
                .inflate(R.layout.view_text_input_edit_text, null);

        textInputLayout.setHint(registrationForm.getLabel() + (!registrationForm.isMandatory() ? "" : "*"));
        textInputLayout.setFocusable(false);
        textInputLayout.setVisibility(View.GONE);

        linearLayout.addView(textInputLayout);

        return linearLayout;


    }

    /**
     * State picker with the same shape as the city picker. It also asks dataIntoMap to load the
     * state list at build time, with no map, the group id and the key subgroupId plus "_State"
     * with a capital S; subgroup 2 gives "2_State".
     */
    public LinearLayout createDropDownForState(final RegistrationForm registrationForm) {
        if (registrationForm == null || registrationForm.getData() == null)
            return null;

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int start = 16;
        int top = 5;
        int end = 16;
        int bottom = 15;
        llp.setMargins(start, top, end, bottom);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(llp);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int startText = 0;
        int topText = 12;
        int endText = 0;
        int bottomText = 12;
        layoutParams2.setMargins(startText, topText, endText, bottomText);

        CustomTextView textView2 = new CustomTextView(context);
        if (!((Activity) context).isFinishing()) {
            textView2.setTextColor(ContextCompat.getColor(context, R.color.text_input_layout_hint_color));
        }

        textView2.setLayoutParams(layoutParams2);
        textView2.setText(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));
        linearLayout.addView(textView2);


        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        int startSpin = 0;
        int topSpin = 2;
        int endSpin = 0;
        int bottomSpin = 2;
        layoutParams3.setMargins(startSpin, topSpin, endSpin, bottomSpin);

        MyLinkedHashMap<String, String> hashMap = new MyLinkedHashMap<>();
        if (!((Activity) context).isFinishing())
            hashMap.put("0", CommonUtils.findString("select_state", R.string.select_state));

        Spinner spinner = new Spinner(context);
        spinner.setLayoutParams(layoutParams3);
        spinner.setMinimumWidth(200);

        final int groupId = registrationForm.getGroupId();

        final String elementKey = registrationForm.getSubgroupId() + "_State";

        // Runs once per build, before any touch; the touch handler below only opens the host's
        // list.
        dataIntoMap.loadData(registrationForm.getName(), elementKey, registrationForm.getSubgroupId(), null, groupId);

        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        String elementKey = registrationForm.getSubgroupId() + "_State";
                        showDataIntoList.showList(registrationForm.getName(), elementKey);
                        break;
                }

                return false;
            }
        });


        // The adapter holds only the prompt, so until the host changes it the spinner shows the
        // select-state text.
        if (!hashMap.isEmpty()) {
            spinner.setAdapter(new DropDownAdapter(context, hashMap));
        }

        linearLayout.addView(spinner);

        TextInputLayout textInputLayout = (TextInputLayout) ((Activity) context).getLayoutInflater()
                .inflate(R.layout.view_text_input_edit_text, null);

        textInputLayout.setHint(registrationForm.getLabel() + (!registrationForm.isMandatory() ? "" : "*"));
        textInputLayout.setFocusable(false);
        textInputLayout.setVisibility(View.GONE);

        linearLayout.addView(textInputLayout);
        return linearLayout;

    }

    /**
     * Radio-group form of the degree selector, chosen by handleViewEvent for any name that
     * contains "selector". The label is child 0, and each RadioButton gets its loop index as id
     * and its key as tag. Checking a button asks dataIntoMap to load data for the picked text,
     * along with a map of all parsed entries plus a select-degree prompt.
     */
    public RadioGroup createRadioGroupForDegreeSelector(RegistrationForm registrationForm) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int startText = 16;
        int topText = 12;
        int endText = 16;
        int bottomText = 12;
        layoutParams.setMargins(startText, topText, endText, bottomText);

        CustomTextView textView = new CustomTextView(context);
        textView.setTextColor(ContextCompat.getColor(context, R.color.text_input_layout_hint_color));
        textView.setLayoutParams(layoutParams);
        textView.setText(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));

        RadioGroup radiogroup = new RadioGroup(context);
        radiogroup.addView(textView);

        MyLinkedHashMap<String, String> hashMap = CommonUtils.getKeyValMapFromSplit(registrationForm.getData(), ",", "\\|");

        if (hashMap != null) {
            Object[] keySet = hashMap.keySet().toArray();
            for (int i = 0; i < hashMap.size(); i++) {

                RadioGroup.LayoutParams layoutParams4 = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                int start = 0;
                int top = 8;
                int end = 0;
                int bottom = 8;
                layoutParams4.setMargins(start, top, end, bottom);

                RadioButton radioButton = new RadioButton(context);
                radioButton.setLayoutParams(layoutParams4);
                if (!((Activity) context).isFinishing())
                    textView.setTextColor(ContextCompat.getColor(context, R.color.text_input_layout_hint_color));

                // The prompt map is rebuilt for each button from the same data, so every button
                // carries an equal copy. Non-empty data gives the parsed entries plus the prompt
                // under "-1"; empty data gives only the prompt under "0".
                final MyLinkedHashMap<String, String> separatedKeyValuePair;
                if (registrationForm.getData() != null && registrationForm.getData().length() > 0) {
                    separatedKeyValuePair = CommonUtils.getKeyValMapFromSplit(registrationForm.getData(), ",", "\\|");
                    separatedKeyValuePair.put("-1", CommonUtils.findString("select_degree", R.string.select_degree));
                } else {
                    separatedKeyValuePair = new MyLinkedHashMap<>();
                    separatedKeyValuePair.put("0", CommonUtils.findString("select_degree", R.string.select_degree));
                }

                final String key = (String) keySet[i];
                radioButton.setText(hashMap.get(key));
                // Ids run 0, 1, 2 and so on in button order. getValue resolves
                // getCheckedRadioButtonId with findViewById, which searches from this wrapper down
                // through its children.
                radioButton.setId(i);
                radioButton.setTag(key);


                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (isChecked) {
                            // Example: subgroup 6 and a button labelled "B.Tech" call
                            // loadData("B.Tech", "6_degreeSelector", 6, map, groupId). The display
                            // text is passed first, not the key.
                            String elementKey = registrationForm.getSubgroupId() + "_degreeSelector";
                            int groupId = registrationForm.getGroupId();
                            String selectedValue = buttonView.getText().toString();

                            dataIntoMap.loadData(selectedValue, elementKey, registrationForm.getSubgroupId(), separatedKeyValuePair, groupId);
                        }
                    }
                });

                radiogroup.addView(radioButton);
            }
        }

        return radiogroup;

    }

    /**
     * Degree picker with the label, spinner and hidden input at indexes 0, 1 and 2. The spinner
     * lists the parsed data plus a select-degree prompt under key "0". At build time the host also
     * loads degree data under subgroupId plus "_degree", and it opens its list on touch.
     */
    public LinearLayout createDropDownForDegree(final RegistrationForm registrationForm) {

        if (registrationForm == null || registrationForm.getData() == null)
            return null;

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int start = 16;
        int top = 5;
        int end = 16;
        int bottom = 15;
        llp.setMargins(start, top, end, bottom);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(llp);


        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int startText = 0;
        int topText = 12;
        int endText = 0;
        int bottomText = 12;
        layoutParams2.setMargins(startText, topText, endText, bottomText);

        CustomTextView textView2 = new CustomTextView(context);
        textView2.setLayoutParams(layoutParams2);
        textView2.setText(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));

        linearLayout.addView(textView2);

        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        int startSpin = 0;
        int topSpin = 2;
        int endSpin = 0;
        int bottomSpin = 2;
        layoutParams3.setMargins(startSpin, topSpin, endSpin, bottomSpin);


        MyLinkedHashMap<String, String> hashMap;
        if (registrationForm.getData() != null && registrationForm.getData().length() > 0) {
            hashMap = CommonUtils.getKeyValMapFromSplit(registrationForm.getData(), ",", "\\|");

            // put replaces any parsed entry whose key is already "0" with the prompt. While the
            // activity is finishing no prompt is added.
            if (!((Activity) context).isFinishing())
                hashMap.put("0", CommonUtils.findString("select_degree", R.string.select_degree));
        } else {
            hashMap = new MyLinkedHashMap<>();
            if (!((Activity) context).isFinishing())
                hashMap.put("0", CommonUtils.findString("select_degree", R.string.select_degree));
        }


        Spinner spinner = new Spinner(context);
        spinner.setMinimumWidth(200);
        spinner.setLayoutParams(layoutParams3);

        final String elementKey = registrationForm.getSubgroupId() + "_degree";
        final int groupId = registrationForm.getGroupId();

        // Load request made at build time with no map; the touch listener reuses the same captured
        // elementKey.
        dataIntoMap.loadData(registrationForm.getName(), elementKey, registrationForm.getSubgroupId(), null, groupId);

        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_UP:
                        showDataIntoList.showList(registrationForm.getName(), elementKey);
                        break;
                }

                return false;
            }
        });

        if (hashMap != null && !hashMap.isEmpty())
            spinner.setAdapter(new DropDownAdapter(context, hashMap));

        linearLayout.addView(spinner);

        TextInputLayout textInputLayout = (TextInputLayout) ((Activity) context).getLayoutInflater()
                .inflate(R.layout.view_text_input_edit_text, null);

        textInputLayout.setHint(registrationForm.getLabel() + (!registrationForm.isMandatory() ? "" : "*"));
        textInputLayout.setFocusable(false);
        textInputLayout.setVisibility(View.GONE);

        linearLayout.addView(textInputLayout);

        return linearLayout;
    }

    /**
     * Stream picker with the degree picker's three-child shape. Unlike the other pickers it passes
     * its own map to loadData: the parsed data plus the select-stream prompt under "0". The host
     * therefore gets the same map object that is handed to the spinner adapter.
     */
    public LinearLayout createDropDownForSubject(RegistrationForm registrationForm) {

        if (registrationForm == null || registrationForm.getData() == null)
            return null;

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int start = 16;
        int top = 5;
        int end = 16;
        int bottom = 15;
        llp.setMargins(start, top, end, bottom);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(llp);


        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int startText = 0;
        int topText = 12;
        int endText = 0;
        int bottomText = 12;
        layoutParams2.setMargins(startText, topText, endText, bottomText);

        CustomTextView textView2 = new CustomTextView(context);
        if (!((Activity) context).isFinishing())
            textView2.setTextColor(ContextCompat.getColor(context, R.color.text_input_layout_hint_color));

        textView2.setLayoutParams(layoutParams2);
        textView2.setText(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));

        linearLayout.addView(textView2);

        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        int startSpin = 0;
        int topSpin = 2;
        int endSpin = 0;
        int bottomSpin = 2;
        layoutParams3.setMargins(startSpin, topSpin, endSpin, bottomSpin);

        final String elementKey = registrationForm.getSubgroupId() + "_stream";
        final int groupId = registrationForm.getGroupId();
        final MyLinkedHashMap<String, String> hashMap;

        if (registrationForm.getData() != null && registrationForm.getData().length() > 0) {
            hashMap = CommonUtils.getKeyValMapFromSplit(registrationForm.getData(), ",", "\\|");
            if (!((Activity) context).isFinishing())
                hashMap.put("0", CommonUtils.findString("select_stream", R.string.select_stream));
        } else {
            hashMap = new MyLinkedHashMap<>();
            if (!((Activity) context).isFinishing())
                hashMap.put("0", CommonUtils.findString("select_stream", R.string.select_stream));
        }

        dataIntoMap.loadData(registrationForm.getName(), elementKey, registrationForm.getSubgroupId(), hashMap, groupId);

        Spinner spinner = new Spinner(context);
        spinner.setLayoutParams(layoutParams3);
        spinner.setMinimumWidth(200);

        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                switch (event.getAction()) {

                    case MotionEvent.ACTION_UP:
                        String elementKey = registrationForm.getSubgroupId() + "_stream";
                        showDataIntoList.showList(registrationForm.getName(), elementKey);
                        break;
                }

                return false;
            }
        });

        if (!hashMap.isEmpty()) {
            spinner.setAdapter(new DropDownAdapter(context, hashMap));
        }

        linearLayout.addView(spinner);

        TextInputLayout textInputLayout = (TextInputLayout) ((Activity) context).getLayoutInflater()
                .inflate(R.layout.view_text_input_edit_text, null);

        textInputLayout.setHint(registrationForm.getLabel() + (!registrationForm.isMandatory() ? "" : "*"));
        textInputLayout.setFocusable(false);
        textInputLayout.setVisibility(View.GONE);

        linearLayout.addView(textInputLayout);

        return linearLayout;
    }

    /**
     * College picker with the same three-child shape. No data is loaded at build time. With
     * non-empty data the spinner lists only the parsed entries. The select-college prompt appears
     * only when the data is empty and the activity is not finishing. On touch the host opens its
     * list under subgroupId plus "_college".
     */
    public LinearLayout createDropDownForCollege(final RegistrationForm registrationForm) {

        if (registrationForm == null || registrationForm.getData() == null)
            return null;

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int start = 16;
        int top = 5;
        int end = 16;
        int bottom = 15;
        llp.setMargins(start, top, end, bottom);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(llp);


        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int startText = 0;
        int topText = 12;
        int endText = 0;
        int bottomText = 12;
        layoutParams2.setMargins(startText, topText, endText, bottomText);

        CustomTextView textView2 = new CustomTextView(context);
        textView2.setLayoutParams(layoutParams2);
        textView2.setText(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));

        linearLayout.addView(textView2);

        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        int startSpin = 0;
        int topSpin = 2;
        int endSpin = 0;
        int bottomSpin = 2;
        layoutParams3.setMargins(startSpin, topSpin, endSpin, bottomSpin);

        final MyLinkedHashMap<String, String> hashMap;
        if (registrationForm.getData() != null && registrationForm.getData().length() > 0) {
            hashMap = CommonUtils.getKeyValMapFromSplit(registrationForm.getData(), ",", "\\|");
        } else {
            hashMap = new MyLinkedHashMap<>();
            if (!((Activity) context).isFinishing())
                hashMap.put("0", CommonUtils.findString("select_college", R.string.select_college));
        }

        Spinner spinner = new Spinner(context);
        spinner.setMinimumWidth(200);
        spinner.setLayoutParams(layoutParams3);

        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        String elementKey = registrationForm.getSubgroupId() + "_college";
                        showDataIntoList.showList(registrationForm.getName(), elementKey);
                        break;
                }

                return false;
            }
        });


        if (hashMap != null && !hashMap.isEmpty())
            spinner.setAdapter(new DropDownAdapter(context, hashMap));

        linearLayout.addView(spinner);

        TextInputLayout textInputLayout = (TextInputLayout) ((Activity) context).getLayoutInflater()
                .inflate(R.layout.view_text_input_edit_text, null);

        textInputLayout.setHint(registrationForm.getLabel() + (!registrationForm.isMandatory() ? "" : "*"));
        textInputLayout.setFocusable(false);
        textInputLayout.setVisibility(View.GONE);

        linearLayout.addView(textInputLayout);

        return linearLayout;
    }

    /**
     * University picker. It works like the college picker, but it also asks dataIntoMap at build
     * time to load university data under subgroupId plus "_university".
     */
    public LinearLayout createDropDownForUniversity(final RegistrationForm registrationForm) {

        if (registrationForm == null || registrationForm.getData() == null)
            return null;

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int start = 16;
        int top = 5;
        int end = 16;
        int bottom = 15;
        llp.setMargins(start, top, end, bottom);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(llp);


        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int startText = 0;
        int topText = 12;
        int endText = 0;
        int bottomText = 12;
        layoutParams2.setMargins(startText, topText, endText, bottomText);

        CustomTextView textView2 = new CustomTextView(context);
        if (!((Activity) context).isFinishing())
            textView2.setTextColor(ContextCompat.getColor(context, R.color.text_input_layout_hint_color));

        textView2.setLayoutParams(layoutParams2);
        textView2.setText(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));

        linearLayout.addView(textView2);

        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        int startSpin = 0;
        int topSpin = 2;
        int endSpin = 0;
        int bottomSpin = 2;
        layoutParams3.setMargins(startSpin, topSpin, endSpin, bottomSpin);

        final MyLinkedHashMap<String, String> hashMap;
        if (registrationForm.getData() != null && registrationForm.getData().length() > 0) {
            hashMap = CommonUtils.getKeyValMapFromSplit(registrationForm.getData(), ",", "\\|");
        } else {
            hashMap = new MyLinkedHashMap<>();
            if (!((Activity) context).isFinishing())
                hashMap.put("0", CommonUtils.findString("select_university", R.string.select_university));
        }

        Spinner spinner = new Spinner(context);
        spinner.setLayoutParams(layoutParams3);
        spinner.setMinimumWidth(200);

        final String elementKey = registrationForm.getSubgroupId() + "_university";
        final int groupId = registrationForm.getGroupId();

        dataIntoMap.loadData(registrationForm.getName(), elementKey, registrationForm.getSubgroupId(), null, groupId);

        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_UP:
                        String elementKey = registrationForm.getSubgroupId() + "_university";
                        showDataIntoList.showList(registrationForm.getName(), elementKey);
                        break;
                }

                return false;
            }
        });

        if (hashMap != null && !hashMap.isEmpty())
            spinner.setAdapter(new DropDownAdapter(context, hashMap));

        linearLayout.addView(spinner);

        TextInputLayout textInputLayout = (TextInputLayout) ((Activity) context).getLayoutInflater()
                .inflate(R.layout.view_text_input_edit_text, null);

        textInputLayout.setHint(registrationForm.getLabel() + (!registrationForm.isMandatory() ? "" : "*"));
        textInputLayout.setFocusable(false);
        textInputLayout.setVisibility(View.GONE);

        linearLayout.addView(textInputLayout);

        return linearLayout;
    }

    /**
     * Country or nationality picker with the three-child shape. The select-nationality prompt goes
     * in under key "0" after parsing, replacing any parsed "0" entry. The adapter is set even when
     * the map holds only that prompt. Data for subgroupId plus "_country" is loaded at build time,
     * and the host's list opens on touch.
     */
    public LinearLayout createDropDownForCountry(final RegistrationForm registrationForm) {

        if (registrationForm == null || registrationForm.getData() == null)
            return null;

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int start = 16;
        int top = 5;
        int end = 16;
        int bottom = 15;
        llp.setMargins(start, top, end, bottom);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(llp);


        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int startText = 0;
        int topText = 12;
        int endText = 0;
        int bottomText = 12;
        layoutParams2.setMargins(startText, topText, endText, bottomText);

        CustomTextView textView2 = new CustomTextView(context);
        if (!((Activity) context).isFinishing())
            textView2.setTextColor(ContextCompat.getColor(context, R.color.text_input_layout_hint_color));

        textView2.setLayoutParams(layoutParams2);
        textView2.setText(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));

        linearLayout.addView(textView2);

        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        int startSpin = 0;
        int topSpin = 2;
        int endSpin = 0;
        int bottomSpin = 2;
        layoutParams3.setMargins(startSpin, topSpin, endSpin, bottomSpin);

        MyLinkedHashMap<String, String> hashMap;
        if (registrationForm.getData() != null && registrationForm.getData().length() > 0) {
            hashMap = CommonUtils.getKeyValMapFromSplit(registrationForm.getData(), ",", "\\|");
        } else {
            hashMap = new MyLinkedHashMap<>();
        }

        Spinner spinner = new Spinner(context);
        spinner.setLayoutParams(layoutParams3);
        spinner.setMinimumWidth(200);

        if (hashMap != null && !((Activity) context).isFinishing())
            hashMap.put("0", CommonUtils.findString("select_nationality", R.string.select_nationality));

        final String elementKey = registrationForm.getSubgroupId() + "_country";
        final int groupId = registrationForm.getGroupId();

        dataIntoMap.loadData(registrationForm.getName(), elementKey, registrationForm.getSubgroupId(), null, groupId);

        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_UP:
                        showDataIntoList.showList(registrationForm.getName(), elementKey);
                        break;
                }

                return false;
            }
        });


        if (hashMap != null)
            spinner.setAdapter(new DropDownAdapter(context, hashMap));

        linearLayout.addView(spinner);

        TextInputLayout textInputLayout = (TextInputLayout) ((Activity) context).getLayoutInflater()
                .inflate(R.layout.view_text_input_edit_text, null);

        textInputLayout.setHint(registrationForm.getLabel() + (!registrationForm.isMandatory() ? "" : "*"));
        textInputLayout.setFocusable(false);
        textInputLayout.setVisibility(View.GONE);

        linearLayout.addView(textInputLayout);

        return linearLayout;

    }

    /**
     * Spinner form of the degree selector. Its label has no "*", even when the field is mandatory.
     * The spinner lists the parsed entries plus a prompt under "-1", or only a prompt under "0"
     * when the data is empty. Each selection is reported to dataIntoMap.
     */
    public LinearLayout createDropDownForDegreeSelector(RegistrationForm registrationForm) {

        if (registrationForm == null || registrationForm.getData() == null)
            return null;

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int start = 16;
        int top = 5;
        int end = 16;
        int bottom = 15;
        llp.setMargins(start, top, end, bottom);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(llp);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int startText = 0;
        int topText = 12;
        int endText = 0;
        int bottomText = 12;
        layoutParams2.setMargins(startText, topText, endText, bottomText);

        CustomTextView textView2 = new CustomTextView(context);
        if (!((Activity) context).isFinishing()) {
            textView2.setTextColor(ContextCompat.getColor(context, R.color.text_input_layout_hint_color));
        }

        textView2.setLayoutParams(layoutParams2);
        textView2.setText(registrationForm.getLabel());

        linearLayout.addView(textView2);

        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        int startSpin = 0;
        int topSpin = 2;
        int endSpin = 0;
        int bottomSpin = 2;
        layoutParams3.setMargins(startSpin, topSpin, endSpin, bottomSpin);

        final MyLinkedHashMap<String, String> hashMap;
        if (registrationForm.getData() != null && registrationForm.getData().length() > 0) {
            hashMap = CommonUtils.getKeyValMapFromSplit(registrationForm.getData(), ",", "\\|");
            hashMap.put("-1", CommonUtils.findString("select_degree", R.string.select_degree));
        } else {
            hashMap = new MyLinkedHashMap<>();
            hashMap.put("0", CommonUtils.findString("select_degree", R.string.select_degree));
        }

        Spinner spinner = new Spinner(context);
        spinner.setLayoutParams(layoutParams3);
        spinner.setMinimumWidth(200);

        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_UP:
                        break;
                }

                return false;
            }
        });

        final MyLinkedHashMap<String, String> separatedKeyValuePair = hashMap;

        // Each selection builds a one-entry map from the entry separatedKeyValuePair returns for
        // that position. The position itself goes into the subgroup-id argument of loadData.
        // Example: position 2 calls loadData(name, subgroupId + "_degreeSelector", 2, map of that
        // entry, groupId).
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                String elementKey = registrationForm.getSubgroupId() + "_degreeSelector";
                MyLinkedHashMap<String, String> linkedHashMap = new MyLinkedHashMap<>();
                linkedHashMap.put(separatedKeyValuePair.getKey(position), separatedKeyValuePair.getValue(position));
                int groupId = registrationForm.getGroupId();

                dataIntoMap.loadData(registrationForm.getName(), elementKey, position, linkedHashMap, groupId);


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (hashMap != null)
            spinner.setAdapter(new DropDownAdapter(context, hashMap));

        linearLayout.addView(spinner);

        return linearLayout;
    }

    /**
     * Picks the builder for a descriptor. A subgroup heading comes first. Next, any name
     * containing "selector" in any case becomes a degree-selector radio group, whatever its type.
     * Otherwise the type string picks the builder by exact, case-sensitive match, and unknown
     * types become a plain label. getValue repeats the name tests, so a new name rule must be
     * added in both places.
     */
    private View handleViewEvent(RegistrationForm registrationForm, boolean isSubGroup) {

        View view = null;

        if (isSubGroup) {
            view = createSubGroupView(registrationForm);
        } else if (registrationForm.getName().toLowerCase().contains(RegistrationViewType.SELECTOR)) {
            view = createRadioGroupForDegreeSelector(registrationForm);
        } else {

            switch (registrationForm.getType()) {
                case RegistrationViewType.DISCLAIMER:
                    view = createTextView(registrationForm);
                    break;

                case RegistrationViewType.TEXT_BOX:
                    view = createEditText(registrationForm, false);
                    break;
                case RegistrationViewType.AUTO_COMPLETE:
                    view = createAutoCompleteView(registrationForm, true);
                    break;

                case RegistrationViewType.TEXT_AREA:
                    view = createEditText(registrationForm, true);
                    break;
                case RegistrationViewType.DROP_DOWN:
                    // The name tests run in this order, and the first match wins. Example:
                    // "bachelorDegree", lower-cased, contains "degree" but neither "has" nor
                    // "year", so it gets the degree picker. "hasDiplomaDegree" contains "has" and
                    // falls through to the generic dropdown. "secondaryState" gets the state
                    // picker, while exactly "stateapplying" is excluded.
                    if ((registrationForm.getName().toLowerCase().contains(RegistrationViewType.COUNTRY.toLowerCase()) ||
                            registrationForm.getName().toLowerCase().contains(RegistrationViewType.NATIONALITY.toLowerCase()))) {
                        view = createDropDownForCountry(registrationForm);
                    } else if (registrationForm.getName().toLowerCase().contains(RegistrationViewType.STATE.toLowerCase()) && !(registrationForm.getName().toLowerCase().equals("stateapplying"))) {
                        view = createDropDownForState(registrationForm);
                    } else if (registrationForm.getName().toLowerCase().contains(RegistrationViewType.CITY.toLowerCase())) {
                        view = createDropDownForCity(registrationForm);
                    } else if (registrationForm.getName().contains(RegistrationViewType.UNIVERSITY)) {
                        view = createDropDownForUniversity(registrationForm);
                    } else if (registrationForm.getName().toLowerCase().contains(RegistrationViewType.COLLEGE.toLowerCase())) {
                        view = createDropDownForCollege(registrationForm);
                    } else if (registrationForm.getName().toLowerCase().contains(RegistrationViewType.UNIVERSITY)) {
                        view = createDropDownForUniversity(registrationForm);
                    } else if (registrationForm.getName().toLowerCase().contains(RegistrationViewType.DEGREE) && !(registrationForm.getName().toLowerCase().contains("has")) && !(registrationForm.getName().toLowerCase().contains("year"))) {
                        view = createDropDownForDegree(registrationForm);
                    } else if (registrationForm.getName().toLowerCase().contains(RegistrationViewType.STREAM)) {
                        view = createDropDownForSubject(registrationForm);
                    } else {

                        view = createDropDown(registrationForm);
                    }
                    break;
                case RegistrationViewType.RADIO_BUTTON:
                    view = createRadioGroup(registrationForm);
                    break;
                case RegistrationViewType.CHECKBOX:
                    view = createCheckBox(registrationForm);
                    break;
                case RegistrationViewType.CALENDAR:
                    view = createButtonCalender(registrationForm);
                    break;
                case RegistrationViewType.FILE_UPLOAD:
                    view = createButtonFileUpload(registrationForm);
                    break;
                case RegistrationViewType.MULTI_SELECT_DROP_DOWN:
                    view = createMultiDropDown(registrationForm);
                    break;
                // Disclaimer entries and unknown types share the label builder.
                default:
                    view = createTextView(registrationForm);
            }
        }
        return view;
    }


    /**
     * Called by the date picker with its formatted date. The string becomes both the text and the
     * tag. getCalenderValue parses the tag with the pattern dd-MM-yyyy, so a date in any other
     * form reads back as null.
     */
    @Override
    public void setDate(String date) {
        calenderButton.setText(date);
        calenderButton.setTag(date);
    }

    /**
     * Reads the field's current answer and validates it if mandatory. List fields return the
     * selected key; other fields return a String, JSONArray or List from getSimpleValues. A
     * missing or invalid mandatory answer shows a toast or error and returns the empty string, and
     * unhandled special cases return a single space. For externally loaded lists,
     * separatedKeyValuePair maps keys to display texts, and the key whose text equals the selected
     * item is returned.
     */
    public Object getValue(MyLinkedHashMap<String, String> separatedKeyValuePair) {

        final RegistrationForm registrationForm = (RegistrationForm) getTag();

        Spinner spinner;
        RadioGroup radioGroup;
        RadioButton radioButton;

        // The three class-12 fields take their mandatory flag from the static haveDone12 on every
        // read, overriding whatever the descriptor or a text watcher set before.
        if (registrationForm.getName() != null && !(registrationForm.getName().equalsIgnoreCase("")) && registrationForm.getName().equalsIgnoreCase("boardPercent12")) {
            registrationForm.setIsMandatory(haveDone12);
        } else if (registrationForm.getName() != null && !(registrationForm.getName().equalsIgnoreCase("")) && registrationForm.getName().equalsIgnoreCase("boardName12")) {
            registrationForm.setIsMandatory(haveDone12);
        } else if (registrationForm.getName() != null && !(registrationForm.getName().equalsIgnoreCase("")) && registrationForm.getName().equalsIgnoreCase("passingYear12")) {
            registrationForm.setIsMandatory(haveDone12);
        }


        // A null typeSpecialCase marks a regular field. The branches below mirror the name tests
        // in handleViewEvent, so each reader finds the widget shape its builder made: a spinner as
        // child 1 of the LinearLayout at child 0.
        if (registrationForm.getTypeSpecialCase() == null) {

            String selectedValue;

            if (registrationForm.getType().equals("Drop Down")) {
                if ((registrationForm.getName().toLowerCase().contains(RegistrationViewType.COUNTRY.toLowerCase())
                        ||
                        registrationForm.getName().toLowerCase().contains(RegistrationViewType.NATIONALITY.toLowerCase()))) {

                    spinner = (Spinner) ((LinearLayout) getChildAt(0)).getChildAt(1);

                    selectedValue = (String) spinner.getSelectedItem();
                    AMLog.d("key corresponding value : " + CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue));

                    // An optional field returns the looked-up key even while the prompt is still
                    // selected. A mandatory one needs a selection that matches neither the country
                    // nor the nationality prompt.
                    if (!registrationForm.isMandatory()) {
                        return CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue);
                    } else if (selectedValue != null && !selectedValue.isEmpty() && !selectedValue.equals(CommonUtils.findString("select_country", R.string.select_country))
                            && !selectedValue.equals(CommonUtils.findString("select_nationality", R.string.select_nationality))) {
                        return CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue);
                    } else {
                        // The empty result marks the failed check; the toast tells the user which
                        // choice is missing.
                        toast.setText(CommonUtils.findString("please_select_country", R.string.please_select_country));
                        toast.show();
                        return "";
                    }

                } else if (registrationForm.getName().toLowerCase().contains(RegistrationViewType.STATE.toLowerCase()) && !(registrationForm.getName().toLowerCase().equals("stateapplying"))) {

                    spinner = (Spinner) ((LinearLayout) getChildAt(0)).getChildAt(1);

                    selectedValue = (String) spinner.getSelectedItem();
                    AMLog.d("key corresponding value : " + CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue));

                    // Same rule as country, with the select-state prompt as the only text
                    // rejected.
                    if (!registrationForm.isMandatory()) {
                        return CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue);

                    } else if (selectedValue != null && !selectedValue.isEmpty() && !selectedValue.equals(CommonUtils.findString("select_state", R.string.select_state))) {
                        return CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue);

                    } else {
                        toast.setText(CommonUtils.findString("please_select_state", R.string.please_select_state));
                        toast.show();
                        return "";
                    }

                } else if (registrationForm.getName().toLowerCase().contains(RegistrationViewType.CITY.toLowerCase())) {

                    spinner = (Spinner) ((LinearLayout) getChildAt(0)).getChildAt(1);
                    selectedValue = (String) spinner.getSelectedItem();
                    AMLog.d("key corresponding value : " + CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue));

                    if (!registrationForm.isMandatory()) {
                        return CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue);

                    } else if (selectedValue != null && !selectedValue.isEmpty() && !selectedValue.equals(CommonUtils.findString("select_city", R.string.select_city))) {
                        return CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue);

                    } else {
                        toast.setText(CommonUtils.findString("please_select_city", R.string.please_select_city));
                        toast.show();
                        return "";
                    }


                } else if (registrationForm.getName().toLowerCase().contains(RegistrationViewType.COLLEGE.toLowerCase())) {

                    spinner = (Spinner) ((LinearLayout) getChildAt(0)).getChildAt(1);

                    selectedValue = (String) spinner.getSelectedItem();

                    AMLog.d("key corresponding value : " + CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue));
                    if (!registrationForm.isMandatory()) {
                        return CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue);

                    } else {
                        if (selectedValue != null && !selectedValue.isEmpty() && !selectedValue.equals(CommonUtils.findString("select_college", R.string.select_college))) {
                            // When no external list was supplied, the college answer is read
                            // through getSimpleValues, which parses the descriptor's own data
                            // through its Drop Down case.
                            if (separatedKeyValuePair != null && separatedKeyValuePair.size() > 0) {
                                return CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue);
                            } else {
                                return getSimpleValues(registrationForm);
                            }
                        } else {
                            toast.setText(CommonUtils.findString("please_select_college", R.string.please_select_college));
                            toast.show();
                            return "";
                        }
                    }

                } else if (registrationForm.getName().toLowerCase().contains(RegistrationViewType.UNIVERSITY.toLowerCase())
                        && !registrationForm.getName().toLowerCase().contains("rollno")) {

                    spinner = (Spinner) ((LinearLayout) getChildAt(0)).getChildAt(1);

                    selectedValue = (String) spinner.getSelectedItem();
                    AMLog.d("key corresponding value : " + CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue));

                    if (!registrationForm.isMandatory()) {
                        return CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue);

                    } else if (selectedValue != null && !selectedValue.isEmpty() && !selectedValue.equals(CommonUtils.findString("select_university", R.string.select_university))) {
                        return CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue);
                    } else {
                        toast.setText(CommonUtils.findString("please_select_university", R.string.please_select_university));
                        toast.show();
                        return "";
                    }


                } else if (registrationForm.getName().toLowerCase().contains(RegistrationViewType.STREAM.toLowerCase())) {

                    spinner = (Spinner) ((LinearLayout) getChildAt(0)).getChildAt(1);

                    selectedValue = (String) spinner.getSelectedItem();
                    AMLog.d("key corresponding value : " + CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue));

                    if (!registrationForm.isMandatory()) {
                        return CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue);

                    } else if (selectedValue != null && !selectedValue.isEmpty() && !selectedValue.equals(CommonUtils.findString("select_stream", R.string.select_stream))) {
                        return CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue);

                    } else {
                        toast.setText(CommonUtils.findString("please_select_stream", R.string.please_select_stream));
                        toast.show();
                        return "";
                    }


                } else if (registrationForm.getName().toLowerCase().contains(RegistrationViewType.SELECTOR.toLowerCase())) {

                    RadioGroup rg = (RadioGroup) getChildAt(0);

                    // With nothing checked the id is -1, View.NO_ID. findViewById then returns
                    // null and the answer becomes the empty string, which fails the mandatory
                    // check.
                    RadioButton radioBtn = (RadioButton) findViewById(rg.getCheckedRadioButtonId());

                    if (radioBtn != null) {
                        selectedValue = (String) radioBtn.getText();
                    } else {
                        selectedValue = "";
                    }


                    AMLog.d("key corresponding value : " + CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue));

                    if (!registrationForm.isMandatory()) {
                        return CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue);

                    } else if (selectedValue != null && !selectedValue.isEmpty() && !selectedValue.equals(CommonUtils.findString("select_degree", R.string.select_degree))) {
                        return CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue);

                    } else {
                        toast.setText(CommonUtils.findString("please_select_degree", R.string.please_select_degree));
                        toast.show();
                        return "";
                    }


                } else if (registrationForm.getName().toLowerCase().contains(RegistrationViewType.DEGREE.toLowerCase())
                        && !(registrationForm.getName().toLowerCase().contains("has")) && !(registrationForm.getName().toLowerCase().contains("year"))) {
                    spinner = (Spinner) ((LinearLayout) getChildAt(0)).getChildAt(1);

                    selectedValue = (String) spinner.getSelectedItem();
                    AMLog.d("key corresponding value : " + CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue));

                    if (!registrationForm.isMandatory()) {
                        return CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue);

                    } else if (selectedValue != null && !selectedValue.isEmpty() && !selectedValue.equals(CommonUtils.findString("select_degree", R.string.select_degree))) {
                        return CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue);

                    } else {
                        toast.setText(CommonUtils.findString("please_select_degree", R.string.please_select_degree));
                        toast.show();
                        return "";
                    }

                } else {

                    // Any other Drop Down name was built by createDropDown and is read from the
                    // descriptor's own data.
                    return getSimpleValues(registrationForm);

                }
            } else if (registrationForm.getName().toLowerCase().contains(RegistrationViewType.SELECTOR.toLowerCase())) {
                radioGroup = (RadioGroup) getChildAt(0);

                radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());

                if (radioButton != null) {
                    selectedValue = radioButton.getText().toString();
                } else {
                    selectedValue = "";
                }

                AMLog.d("key corresponding value : " + CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue));

                if (!registrationForm.isMandatory()) {
                    return CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue);

                } else if (selectedValue != null && !selectedValue.isEmpty() && !selectedValue.equals(CommonUtils.findString("select_degree", R.string.select_degree))) {
                    return CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue);

                } else {
                    toast.setText(CommonUtils.findString("please_select_degree", R.string.please_select_degree));
                    toast.show();
                    return "";
                }

            } else {
                return getSimpleValues(registrationForm);
            }


        } else if (registrationForm.getTypeSpecialCase().equals("securityQuestionsId") || registrationForm.getTypeSpecialCase().equals("securityQuestionsAnswer")) {
            return getSimpleValues(registrationForm);
        } else {
            return " ";
        }
    }

    /**
     * Reads a field by its type string. Text fields return trimmed text; radio buttons and
     * dropdowns return keys; checkboxes return a List of keys. Multi-select returns a JSONArray of
     * keys, and calendar returns a server-format date. Disclaimer and unknown types match no case
     * and return the empty string.
     */
    private Object getSimpleValues(RegistrationForm registrationForm) {

        Object object = "";

        switch (registrationForm.getType()) {
            case RegistrationViewType.TEXT_AREA:
            case RegistrationViewType.TEXT_BOX:
                object = getTextBoxValue(registrationForm);
                break;
            case RegistrationViewType.AUTO_COMPLETE:
                object = getCityCategorizationValue(registrationForm);
                break;
            case RegistrationViewType.FILE_UPLOAD:
                object = getUploadResumeValue();
                // No file counts as chosen while the button text is empty or still equals the type
                // string it started with. The toast appears only for mandatory fields, but the
                // value is emptied either way.
                if (((String) object).isEmpty() || object.equals(registrationForm.getType())) {
                    if (registrationForm.isMandatory()) {
                        toast.setText(CommonUtils.findString("please_select", R.string.please_select) + " " + registrationForm.getLabel());
                        toast.show();
                    }
                    object = "";
                }

                break;
            case RegistrationViewType.MULTI_SELECT_DROP_DOWN:
                // Walks the multi-select shape by position. The inflated view must sit at index 1
                // of the block, its root must be a RelativeLayout, and the RecyclerView must be
                // that root's second child.
                LinearLayout linearLayout = (LinearLayout) getChildAt(0);
                RelativeLayout relativeLayout = (RelativeLayout) linearLayout.getChildAt(1);
                RecyclerView recyclerView = (RecyclerView) relativeLayout.getChildAt(1);
                // The adapter must be a BubbleAdapter, since getJsonArrayForMultiDropDown casts
                // it; its item count is taken as the number of chosen items.
                int count = recyclerView.getAdapter().getItemCount();

                if (registrationForm.isMandatory()) {
                    // Example: with a validation maxsize of 3, two chosen items pass and return
                    // their keys, while zero or four show the validation message and return "".
                    // Optional fields skip the count check.
                    if (validateMultiDropDown(count, registrationForm))
                        object = getJsonArrayForMultiDropDown(recyclerView);
                    else
                        object = "";
                } else {
                    object = getJsonArrayForMultiDropDown(recyclerView);
                }

                break;
            case RegistrationViewType.RADIO_BUTTON:
                object = getRadioButtonValue(registrationForm);
                break;
            case RegistrationViewType.DROP_DOWN:

                // The spinner is child 1 of the LinearLayout that createDropDown built. The
                // descriptor's data is parsed again here to map the selected text back to its key.
                String selectedValue = (String) ((Spinner) ((LinearLayout) getChildAt(0)).getChildAt(1)).getSelectedItem();
                MyLinkedHashMap<String, String> separatedKeyValuePair = CommonUtils.getKeyValMapFromSplit(registrationForm.getData(), ",", "\\|");
                AMLog.d("key corresponding value : " + CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue));

                if (registrationForm.isMandatory()) {
                    // Any option whose text contains "Select", case-sensitive, is treated as a
                    // prompt and rejected for a mandatory field. This case returns directly
                    // instead of breaking.
                    if (selectedValue != null && !selectedValue.isEmpty() && !selectedValue.contains("Select")) {
                        return CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue);
                    } else {
                        toast.setText(CommonUtils.findString("please_select", R.string.please_select) + " " + registrationForm.getLabel());
                        toast.show();
                        return "";
                    }

                } else {
                    return CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, selectedValue);

                }
            case RegistrationViewType.CHECKBOX:
                object = getCheckBoxValuesList(registrationForm);
                break;
            case RegistrationViewType.CALENDAR:
                // getCalenderValue gives "" when no date was picked and null when the stored text
                // cannot be parsed. Both fail a mandatory field, while an optional one returns
                // them as they are.
                String value = getCalenderValue();

                if (registrationForm.isMandatory()) {
                    if (value != null && !value.isEmpty()) {
                        object = value;
                    } else {
                        toast.setText(CommonUtils.findString("please_select", R.string.please_select) + " " + registrationForm.getLabel());
                        toast.show();
                        object = "";
                    }

                } else {
                    object = value;
                }

                break;

        }

        return object;
    }

    /**
     * Reads an autocomplete field. The displayed text is mapped to its key through the
     * descriptor's data. When the key equals the Zero string resource, the answer comes from the
     * hidden "other" input nested in the field. A mandatory field needs displayed text without
     * "Select" and a non-empty result; otherwise it shows an inline error or a toast and returns
     * "".
     */
    private String getCityCategorizationValue(RegistrationForm registrationForm) {
        String value = ((TextInputLayout) getChildAt(0)).getEditText().getText().toString().trim();
        MyLinkedHashMap<String, String> separatedKeyValuePair = CommonUtils.getKeyValMapFromSplit(registrationForm.getData(), ",", "\\|");
        String key = CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, value);

        AMLog.d("key corresponding value : " + CommonUtils.getKeyFromValueHashMap(separatedKeyValuePair, value));

        String result;
        TextInputLayout tl = new TextInputLayout(context);
        // Example: if the picked text maps to the key from the Zero resource and the user typed
        // "X" in the nested input, the result is "X". Any other key is itself the result.
        if (key.equalsIgnoreCase(CommonUtils.findString("Zero",R.string.Zero))) {
            tl = (TextInputLayout) findViewById(R.id.otherCityCategorizationView);
            result = tl.getEditText().getText().toString();
        } else {
            result = key;
        }

        if (registrationForm.isMandatory()) {

            if (value != null && !value.isEmpty() && !value.contains("Select") && !result.isEmpty()) {
                return result;
            } else {
                // With the Zero key the error goes inline on the nested input, which also takes
                // focus; any other failure uses the shared toast.
                if (key.equalsIgnoreCase(CommonUtils.findString("Zero",R.string.Zero))) {
                    tl.getEditText().requestFocus();
                    tl.setError("This value is required.");
                    return "";
                } else {
                    toast.setText(CommonUtils.findString("please_select", R.string.please_select) + " " + registrationForm.getLabel());
                    toast.show();
                    return "";
                }
            }
        } else {
            return result;
        }
    }

    /**
     * Returns the resume button's current text. The button is found by id inside child 0, the
     * block that createButtonFileUpload built.
     */
    private String getUploadResumeValue() {
        LinearLayout linearLayout = (LinearLayout) getChildAt(0);
        String file = ((TextView) linearLayout.findViewById(R.id.resume_upload_button_id)).getText().toString();

        AMLog.d("File : " + file);
        return file;
    }

    /**
     * Checks a chosen-item count against the descriptor's validation JSON, which must hold an
     * integer maxsize and a string msg. The check passes for 1 to maxsize items; otherwise it
     * shows msg and fails. Unparseable JSON or missing keys also fail, but without a toast.
     */
    private boolean validateMultiDropDown(int count, RegistrationForm registrationForm) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(registrationForm.getValidation());
            int maxSizeSelection = jsonObject.getInt("maxsize");
            String msg = jsonObject.getString("msg");
            if (count > 0 && count <= maxSizeSelection)
                return true;
            else {
                toast.setText(msg);
                toast.show();
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks a file against the validation JSON keys maxFileSize, allowedExt and msg. The size
     * must be above 0 and at most maxFileSize, and the extension must equal allowedExt exactly,
     * case included. Example: with maxFileSize 2048 and size 100, "pdf" against "pdf" passes,
     * while "PDF" fails and shows msg. JSON errors fail without a toast.
     */
    private boolean validateFileUpload(int fileSize, String fileExt, RegistrationForm registrationForm) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(registrationForm.getValidation());
            int maxFileSize = jsonObject.getInt("maxFileSize");
            String allowedFileExt = jsonObject.getString("allowedExt");
            String msg = jsonObject.getString("msg");
            if (fileSize > 0 && fileSize <= maxFileSize && fileExt.equals(allowedFileExt))
                return true;
            else {
                toast.setText(msg);
                toast.show();
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Collects the key of every chosen bubble, in adapter order, into a JSONArray; an empty
     * selection gives an empty array.
     */
    private JSONArray getJsonArrayForMultiDropDown(RecyclerView recyclerView) {
        BubbleAdapter bubbleAdapter = (BubbleAdapter) recyclerView.getAdapter();
        List<SearchModel> bubbleList = bubbleAdapter.getBubbleList();

        JSONArray jsonArray = new JSONArray();

        for (SearchModel searchModel : bubbleList) {
            jsonArray.put(searchModel.getKey());
        }

        return jsonArray;

    }

    /**
     * Reads and validates a text field. Empty mandatory text focuses the field and shows an inline
     * error for Text Box or a toast for Text Area, then returns "". Non-empty mandatory text
     * outside group 1100 is checked against the regex in validated, and the two email fields are
     * matched against each other. Those cases return before the datatype checks, and everything
     * else falls through to them.
     */
    private String getTextBoxValue(RegistrationForm registrationForm) {

        String retVal = ((TextInputLayout) getChildAt(0)).getEditText().getText().toString().trim();

        if (registrationForm.isMandatory()) {
            if (retVal.isEmpty()) {
                // findViewWithTag checks this wrapper first, and its tag is the descriptor, so the
                // wrapper itself takes focus.
                findViewWithTag(registrationForm).requestFocus();

                if (registrationForm.getType().equalsIgnoreCase(RegistrationViewType.TEXT_BOX)) {
                    TextInputLayout tl = (TextInputLayout) findViewWithTag(registrationForm.getType());
                    tl.setError(String.format(CommonUtils.findString("this_value_is_required", R.string.this_value_is_required)));

                } else {
                    toast.setText(String.format(CommonUtils.findString("msg_please_enter", R.string.msg_please_enter), registrationForm.getLabel()));
                    toast.show();
                }
                return retVal;
            } else if (!retVal.isEmpty() && registrationForm.getGroupId() != 1100) {
                if (validated(retVal, registrationForm)) {
                    // emailId saves its text for the later retypeEmail read. A retypeEmail value
                    // that differs, case included, shows a mismatch toast and gives "".
                    if (registrationForm.getName().equals("emailId")) {
                        firstEmail = retVal;
                    } else if (registrationForm.getName().equals("retypeEmail")) {
                        if (!retVal.equals(firstEmail)) {
                            toast.setText(CommonUtils.findString("email_do_not_match", R.string.email_do_not_match));
                            toast.show();
                            return "";
                        }
                    }
                    return retVal;
                } else return "";
            }
        }

        // Reached only by non-mandatory fields and by non-empty fields of group 1100. The watcher
        // makes optional fields mandatory once they hold text, so a non-mandatory field here is
        // usually empty. Numeric adds no check, and Email fails only when mandatory. Mobile needs
        // at least 9 characters, all digits: "12345" gives "", with a toast only if mandatory,
        // while "987654321" passes.
        if (registrationForm.getDatatype() != null) {
            switch (registrationForm.getDatatype()) {

                case "Numeric":

                    break;

                case "Email":

                    if (!CommonUtils.isValidEmail(retVal)) {
                        if (registrationForm.isMandatory()) {
                            toast.setText(String.format(CommonUtils.findString("msg_please_enter_valid", R.string.msg_please_enter_valid), registrationForm.getLabel()));
                            toast.show();
                            return "";
                        }
                    }
                    break;

                case "Mobile":
                    if (retVal.length() < 9 || !TextUtils.isDigitsOnly(retVal)) {
                        if (registrationForm.isMandatory()) {
                            toast.setText(String.format(CommonUtils.findString("msg_please_enter_valid", R.string.msg_please_enter_valid), registrationForm.getLabel()));
                            toast.show();
                        }
                        return "";
                    }
                    break;
            }

        }

        return retVal;

    }

    /**
     * Applies the regex from the validation JSON, looking up the key names regex and msg through
     * string resources. Every "/" and every '"' is stripped from the pattern, including any inside
     * it, and String.matches needs the whole text to match. Example: "/^[0-9]{6}$/" becomes
     * "^[0-9]{6}$", so "12345" fails, focuses the field and shows msg. Unparseable JSON leaves an
     * empty object and an empty pattern, so the text passes.
     */
    private Boolean validated(String retVal, RegistrationForm registrationForm) {
        Boolean isValid = false;
        if (!retVal.isEmpty()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(registrationForm.getValidation());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String validationRegex = jsonObject.optString(CommonUtils.findString("regex", R.string.regex));
            String regexFinal = validationRegex.replaceAll("/", "").replaceAll("\"", "");
            String errormsg = jsonObject.optString(CommonUtils.findString("msg", R.string.msg));

            // An empty pattern, or the text "null" that optString gives for a JSON null, means no
            // rule, so the text passes.
            if (!(retVal.matches(regexFinal)) && !(regexFinal.equals("null")) && !regexFinal.equals("")) {
                findViewWithTag(registrationForm).requestFocus();

                // Text boxes get an inline error on the layout tagged with the type. Other types
                // get a new toast made of the message, " in " and the label. A pass clears any
                // earlier inline error.
                if (registrationForm.getType().equalsIgnoreCase(CommonUtils.findString("textbox", R.string.textbox))) {
                    TextInputLayout tl = (TextInputLayout) findViewWithTag(registrationForm.getType());
                    tl.setError(errormsg);
                } else {
                    Toast.makeText(context, errormsg + " in " + registrationForm.getLabel(), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (registrationForm.getType().equalsIgnoreCase(CommonUtils.findString("textbox", R.string.textbox))) {
                    TextInputLayout tl = (TextInputLayout) findViewWithTag(registrationForm.getType());
                    tl.setError(null);
                }
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Returns the tag (the key) of the first checked RadioButton, skipping the label child. A
     * mandatory field with nothing checked shows a toast but still returns "".
     */
    private String getRadioButtonValue(RegistrationForm registrationForm) {

        RadioButton radioButton;
        String retVal = "";

        RadioGroup radioGroup = (RadioGroup) getChildAt(0);
        for (int index = 0; index < radioGroup.getChildCount(); index++) {
            View view = radioGroup.getChildAt(index);
            if (view instanceof RadioButton) {
                radioButton = (RadioButton) view;

                if (radioButton.isChecked()) {
                    retVal = (String) radioButton.getTag();
                    AMLog.d("selected radiobutton : " + retVal);
                    break;
                }
            }
        }

        if (registrationForm.isMandatory() && retVal.isEmpty()) {
            toast.setText(String.format(CommonUtils.findString("msg_please_select", R.string.msg_please_select), registrationForm.getLabel()));
            toast.show();
        }

        return retVal;
    }

    /**
     * Returns the keys of the checked boxes in child order. The mandatory toast appears only when
     * at least one checkbox exists, so a field whose data produced no boxes returns an empty list
     * and shows nothing.
     */
    private List getCheckBoxValuesList(RegistrationForm registrationForm) {

        List<String> retVal = new ArrayList<>();

        LinearLayout linearLayout = ((LinearLayout) getChildAt(0));

        CheckBox checkBox = null;

        if (linearLayout.getChildCount() > 0) {

            for (int index = 0; index < linearLayout.getChildCount(); index++) {
                if (linearLayout.getChildAt(index) instanceof CheckBox) {
                    checkBox = (CheckBox) linearLayout.getChildAt(index);

                    if (checkBox.isChecked()) {
                        retVal.add((String) checkBox.getTag());
                    }
                }
            }

            AMLog.d("check box value : " + retVal);

        }

        if (registrationForm.isMandatory()) {
            if (retVal.isEmpty() && checkBox != null) {
                toast.setText(String.format(CommonUtils.findString("msg_please_select", R.string.msg_please_select), registrationForm.getLabel()));
                toast.show();
            }
        }

        return retVal;
    }


    /**
     * Label plus spinner in a vertical LinearLayout, the same index shape createDropDown uses, so
     * the Drop Down path reads such a field with the spinner at child 1. Returns null when the
     * descriptor or its data is null, and parses the data with the three-argument form.
     */
    public LinearLayout createDropDownWithEditText(RegistrationForm registrationForm) {

        if (registrationForm == null || registrationForm.getData() == null)
            return null;

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int start = 5;
        int top = 5;
        int end = 5;
        int bottom = 15;
        llp.setMargins(start, top, end, bottom);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(llp);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int startText = 10;
        int topText = 12;
        int endText = 10;
        int bottomText = 12;
        layoutParams.setMargins(startText, topText, endText, bottomText);

        CustomTextView textView = new CustomTextView(context);
        textView.setTextColor(ContextCompat.getColor(context, R.color.text_input_layout_hint_color));
        textView.setLayoutParams(layoutParams);
        textView.setText(String.format("%s%s", registrationForm.getLabel(), registrationForm.isMandatory() ? "*" : ""));
        linearLayout.addView(textView);


        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        int startSpin = 0;
        int topSpin = 2;
        int endSpin = 0;
        int bottomSpin = 2;
        layoutParams1.setMargins(startSpin, topSpin, endSpin, bottomSpin);

        MyLinkedHashMap<String, String> hashMap = CommonUtils.getKeyValMapFromSplit(registrationForm.getData(), ",", "\\|");

        Spinner spinner = new Spinner(context);
        spinner.setLayoutParams(layoutParams1);
        spinner.setMinimumWidth(200);

        if (hashMap != null && !hashMap.isEmpty())
            spinner.setAdapter(new DropDownAdapter(context, hashMap));

        linearLayout.addView(spinner);

        return linearLayout;
    }

    /**
     * Multi-select field: the label at index 0 and the inflated multi-select view at index 1,
     * whose heading shows the descriptor's info text. The host wires up selection through
     * onMultiSelect, and getSimpleValues later reads the chosen items from the RecyclerView inside
     * that view.
     */
    private LinearLayout createMultiDropDown(RegistrationForm registrationForm) {
        if (registrationForm == null || registrationForm.getData() == null)
            return null;

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int start = 5;
        int top = 5;
        int end = 5;
        int bottom = 15;
        llp.setMargins(start, top, end, bottom);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(llp);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int startText = 10;
        int topText = 12;
        int endText = 10;
        int bottomText = 12;
        layoutParams.setMargins(startText, topText, endText, bottomText);

        CustomTextView textView = new CustomTextView(context);
        textView.setTextColor(ContextCompat.getColor(context, R.color.text_input_layout_hint_color));
        textView.setLayoutParams(layoutParams);
        textView.setText(String.format("%s%s", registrationForm.getLabel(), registrationForm.isMandatory() ? "*" : ""));
        linearLayout.addView(textView);

        LayoutInflater vi;
        View v;

        // Inflated without a parent, so the root's layout_ attributes are dropped.
        vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(R.layout.registration_form_multi_select_drop_down_view, null);


        TextView tv = (TextView) v.findViewById(R.id.heading);
        tv.setText(registrationForm.getInfoText());

        showDataIntoList.onMultiSelect(v, registrationForm);

        linearLayout.addView(v);


        return linearLayout;
    }

    /**
     * Autocomplete field. The EditText takes no typing, since its input type is TYPE_NULL, but
     * stays clickable, and the host wires up the choosing through onMultiSelect. A hidden input
     * with id otherCityCategorizationView is nested inside for a free-text answer. Returns null
     * unless the type equals "Autocomplete" ignoring case, which handleViewEvent's own call always
     * satisfies.
     */
    public TextInputLayout createAutoCompleteView(final RegistrationForm registrationForm, boolean isMultiLine) {

        TextInputLayout textInputLayout = (TextInputLayout) ((Activity) context).getLayoutInflater()
                .inflate(R.layout.view_text_input_edit_text, null);

        textInputLayout.setHint(registrationForm.getLabel() + (registrationForm.isMandatory() ? "*" : ""));
        textInputLayout.setFocusable(false);
        textInputLayout.getEditText().setClickable(true);
        textInputLayout.getEditText().setInputType(InputType.TYPE_NULL);

        if (registrationForm.getType() != null) {
            if (registrationForm.getType().equalsIgnoreCase(RegistrationViewType.AUTO_COMPLETE)) {

                if (!(isMultiLine)) {
                    textInputLayout.getEditText().setMaxLines(5);
                } else {
                    textInputLayout.getEditText().setMaxLines(1);
                }

                if (registrationForm.getFormId() == 0) {
                    textInputLayout.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
                } else {
                    textInputLayout.getEditText().setImeOptions(EditorInfo.IME_NULL);
                }

                textInputLayout.setTag(registrationForm.getType());

                showDataIntoList.onMultiSelect(textInputLayout, registrationForm);

                TextInputLayout textInputLayout1 = (TextInputLayout) ((Activity) context).getLayoutInflater()
                        .inflate(R.layout.view_text_input_edit_text, null);

                textInputLayout1.setHint(registrationForm.getLabel() + (!registrationForm.isMandatory() ? "" : "*"));
                // getCityCategorizationValue finds this nested input by id when the chosen key
                // equals the Zero string resource.
                textInputLayout1.setId(R.id.otherCityCategorizationView);
                textInputLayout1.setFocusable(false);
                textInputLayout1.setVisibility(View.GONE);

                textInputLayout.addView(textInputLayout1);

                return textInputLayout;
            }
        }

        return null;
    }

    /**
     * Returns "" when no date was picked, that is, when the tag is still empty or null; otherwise
     * it converts the stored day-month-year text for the server.
     */
    private String getCalenderValue() {
        LinearLayout ll = (LinearLayout) getChildAt(0);

        String date = (String) calenderButton.getTag();

        if (date == null || date.isEmpty()) {
            return "";
        } else {
            AMLog.d("Date : " + date);
            return getDateFormatForServer(date);
        }
    }

    /**
     * Formats the current time as day, month and year joined by dashes, in the default locale.
     */
    private String getCurrentDate() {
        long date = System.currentTimeMillis();

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        return sdf.format(date);
    }


    /**
     * Parses day-month-year with dashes and reformats it as year-month-day, in the default locale.
     * SimpleDateFormat is lenient by default, so an out-of-range day or month rolls over instead
     * of failing; text that cannot be parsed at all gives null.
     */
    private String getDateFormatForServer(String date) {

        AMLog.d("current date : " + date);

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        Date d = null;
        try {
            d = sdf.parse(date);
            sdf.applyPattern("yyyy-MM-dd");
            date = sdf.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        return date;
    }

    /**
     * String keys for descriptors. The first ten are exact type strings matched by the switches
     * above; the rest are name fragments tested with contains. STATE is lower-cased before each
     * use in this class, so its capital S does not affect matching.
     */
    public interface RegistrationViewType {
        String DISCLAIMER = "Disclaimer";
        String TEXT_BOX = "Text Box";
        String AUTO_COMPLETE = "Autocomplete";
        String TEXT_AREA = "Text Area";
        String DROP_DOWN = "Drop Down";
        String RADIO_BUTTON = "Radio Button";
        String CHECKBOX = "Checkbox";
        String CALENDAR = "Calendar";
        String FILE_UPLOAD = "File Upload";
        String MULTI_SELECT_DROP_DOWN = "Multi-Select Drop Down";
        String COUNTRY = "country";
        String NATIONALITY = "nationality";
        String DEGREE = "degree";
        String STREAM = "stream";
        String STATE = "State";
        String SELECTOR = "selector";
        String DEGREE_SELECTOR = "degreeSelector";
        String CITY = "city";
        String CITY_CATEGORIZATION = "cityCategorization";
        String UNIVERSITY_ROLL_NO = "UniversityRollNo";
        String AGGREGATE = "aggregate";


        String college = "college";

        String COLLEGE = "college";
        String UNIVERSITY = "university";

        String secondaryCity = "secondaryCity";
        String intermediateCity = "intermediateCity";
        String bachelorCity = "bachelorCity";
        String masterCity = "masterCity";
        String diplomaCity = "diplomaCity";
        String pCity = "pCity";
        String cCity = "cCity";
        String docCity = "docCity";

        String secondaryState = "secondaryState";
        String intermediateState = "intermediateState";
        String bachelorSTATE = "bachelorState";
        String masterSTATE = "masterState";
        String diplomaSTATE = "diplomaState";
        String pSTATE = "pState";
        String cSTATE = "cState";
        String docSTATE = "docState";

        String bachelorDegree = "bachelorDegree";
        String cCollege = "cCollege";
        String pCollege = "pCollege";
        String docCollege = "docCollege";
        String diplomaCollege = "diplomaCollege";
        String masterCollege = "masterCollege";
        String bachelorCollege = "bachelorCollege";
        String diplomaDegree = "diplomaDegree";
        String bachelorStream = "bachelorStream";
        String diplomaStream = "diplomaStream";
        String masterDegree = "masterDegree";
        String masterStream = "masterStream";
        String docDegree = "docDegree";
        String docStream = "docStream";
    }


}

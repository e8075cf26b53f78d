/*
 * Shows a fixed run of instruction slides, then an optional instruction video, then opens the
 * module's question screen. extractParcelledData fills the module, svar detail and video path from
 * the intent or the resume status. The pager and the next button share SLIDE_COUNT to know the
 * last slide. A press on the last slide calls onSlidesSeen, which either binds the video fragment,
 * whose seen action comes back through onActionPerformed, or goes straight to startNextActivity.
 * startNextActivity saves the chosen screen as the resume screen and passes the module extras on.
 */
package com.norrolio.testamcatlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ModuleClass;
import com.norrolio.testamcatlib.fragments.InstructionSlideFifthFragment;
import com.norrolio.testamcatlib.fragments.InstructionSlideFirstFragment;
import com.norrolio.testamcatlib.fragments.InstructionSlideFourthFragment;
import com.norrolio.testamcatlib.fragments.InstructionSlideSecondFragment;
import com.norrolio.testamcatlib.fragments.InstructionSlideThirdFragment;
import com.norrolio.testamcatlib.fragments.InstructionVideoFragment;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.SvarDetail;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.views.ProceedButtonView;

/**
 * Video instructions of a module, opened by StartTestActivity after the module directions: five
 * instruction slides in a ViewPager, then the module's instruction video. Once the video is seen
 * the module's question screen opens, chosen by module class as StartTestActivity does.
 */
public class VideoInterviewInstructionSlidesActivity extends MonitorOffFocusStatusActivity implements FragmentSingleButtonInteractionCallback {

    /**
     * Page count of the adapter and the bound for the button's last-slide test; index 4 is the
     * last slide.
     */
    private static final int SLIDE_COUNT = 5;

    private ModuleInfo moduleInfo;
    private SvarDetail moduleSvarDetail;
    private boolean isModuleTypeSvar;
    private String moduleId;
    /**
     * Read from the module's client properties. It stays null when absent or unreadable, and the
     * video is then skipped.
     */
    private String instructionVideo;
    private ViewPager viewPager;
    private ProceedButtonView nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_interview_instruction_slides);
        // Must run before the menu check and before any slide press, since both rely on moduleInfo
        // and the video path.
        extractParcelledData();
        if (moduleInfo != null) {
            // The menu is enabled only when a module is known.
            menuActionEnable(true, true, false, false);
        }
        setupToolbar(R.id.toolbar, CommonUtils.findString("label_video_instructions", R.string.label_video_instructions), false, true, true);

        viewPager = (ViewPager) findViewById(R.id.vp_instruction_slides);
        viewPager.setAdapter(new InstructionSlidesAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateNextButton(position);
            }
        });

        nextButton = (ProceedButtonView) findViewById(R.id.btn_instruction_slides_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewPager.getCurrentItem();
                // Example: a press on slide 3 moves to slide 4, and a press on slide 4, the last,
                // ends the slides.
                if (position < SLIDE_COUNT - 1) {
                    viewPager.setCurrentItem(position + 1, true);
                } else {
                    onSlidesSeen();
                }
            }
        });
        // ViewPager does not report the initial page through onPageSelected, so the label for page
        // 0 is set here.
        updateNextButton(0);
    }

    @Override
    public void extractParcelledData() {
        super.extractParcelledData();
        if (getIntent() != null) {
            moduleId = getIntent().getStringExtra("EXTRA_MODULE_ID");
            Bundle bundle = getIntent().getBundleExtra("EXTRA_PARCEL_INTENT_DATA");
            if (bundle != null) {
                moduleInfo = bundle.getParcelable("EXTRA_BUNDLE_MODULE_INFO");
                moduleSvarDetail = bundle.getParcelable("EXTRA_BUNDLE_SVAR_DETAIL");
                isModuleTypeSvar = bundle.getBoolean("EXTRA_MODULE_TYPE_SVAR", false);
            }
        }
        // On a restart the module is the one of the resume status.
        if (moduleInfo == null && resumeStatus != null) {
            // Bundle extras take priority; the resume status is read only when they gave no
            // module.
            moduleInfo = UserDatabaseHelper.fetchModuleInfoDB(null, getApplicationContext(), resumeStatus.getModuleId(), 2, false);
        }
        if (moduleInfo != null) {
            // An id from the intent is kept. Otherwise it is taken from the module, so the next
            // screen gets an id whenever a module is known.
            if (moduleId == null) {
                moduleId = String.valueOf(moduleInfo.getModuleId());
            }
            try {
                // If building the object or reading the key throws, the error is logged and
                // instructionVideo stays null.
                CustomJsonObject properties = new CustomJsonObject(moduleInfo.getClientAdditionalProperties());
                instructionVideo = properties.getString("instructionVideoPath");
            } catch (Exception e) {
                AMLog.e(e);
            }
        }
    }

    private void updateNextButton(int position) {
        // A position of 4 or more is the last slide: the label reads proceed there and next before
        // it.
        boolean isLastSlide = position >= SLIDE_COUNT - 1;
        nextButton.setText(isLastSlide ? CommonUtils.findString("proceed", R.string.proceed)
                : CommonUtils.findString("next_string", R.string.next_string));
        nextButton.setEnabled(true);
    }

    /**
     * After the slides the instruction video plays; its proceed action opens the questions.
     */
    private void onSlidesSeen() {
        if (instructionVideo != null && !instructionVideo.isEmpty()) {
            CommonUtils.saveLogIntoDB(getApplicationContext(), "InstructionScreen", "Video Instruction visible", "info", "videopath   " + instructionVideo, isSvarIdLogin(), getAmcatId());
            // Once the pager is gone, handleOnBackPress, which checks the pager's visibility, no
            // longer changes slides.
            viewPager.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            findViewById(R.id.fl_container).setVisibility(View.VISIBLE);
            // The fragment is given the action name that onActionPerformed waits for before
            // opening the questions.
            bindFragment(InstructionVideoFragment.newInstance(instructionVideo, "actionVideoInstructionSeen"), null);
        } else {
            startNextActivity();
        }
    }

    @Override
    public void onActionPerformed(Intent intent) {
        if (intent != null && "actionVideoInstructionSeen".equals(intent.getAction())) {
            CommonUtils.saveLogIntoDB(getApplicationContext(), "InstructionScreen", "Video Instruction seen", "info", "videopath   " + instructionVideo, isSvarIdLogin(), getAmcatId());
            startNextActivity();
        } else {
            super.onActionPerformed(intent);
        }
    }

    /**
     * Opens the question screen of the module class, saved as resume screen, with the same extras
     * StartTestActivity passes.
     */
    @Override
    protected void startNextActivity() {
        Intent intent = getBaseForwardIntent();
        // The module class picks the screen. Without moduleInfo every test fails and
        // QuestionActivity opens.
        if (moduleInfo != null && (ModuleClass.getInstance(11).equals(moduleInfo.getModuleClass())
                || ModuleClass.getInstance(12).equals(moduleInfo.getModuleClass()))) {
            intent.setClass(this, PersonalityQuestionActivity.class);
        } else if (moduleInfo != null && ModuleClass.getInstance(23).equals(moduleInfo.getModuleClass())) {
            intent.setClass(this, MultiChatActivity.class);
        } else if (moduleInfo != null && (ModuleClass.getInstance(15).equals(moduleInfo.getModuleClass())
                || ModuleClass.getInstance(3).equals(moduleInfo.getModuleClass()))) {
            intent.setClass(this, DownloadAudioActivity.class);
        } else {
            intent.setClass(this, QuestionActivity.class);
        }
        // The component was set by setClass above, so its class name is the chosen screen, saved
        // as the resume screen before it starts.
        testAppStatus.setResumeActivity(intent.getComponent().getClassName());
        testAppStatus.save(getApplicationContext());

        // These are the same keys extractParcelledData reads, so the next screen gets the module,
        // svar detail and svar flag exactly as passed here.
        intent.putExtra("EXTRA_MODULE_ID", moduleId);
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_BUNDLE_MODULE_INFO", moduleInfo);
        bundle.putParcelable("EXTRA_BUNDLE_SVAR_DETAIL", moduleSvarDetail);
        bundle.putBoolean("EXTRA_MODULE_TYPE_SVAR", isModuleTypeSvar);
        intent.putExtra("EXTRA_PARCEL_INTENT_DATA", bundle);

        startActivity(intent);
        // onPause passes offFocusFlag to startResumeActivity, so the flag is zeroed before finish
        // pauses this screen.
        offFocusFlag = 0;
        finish();
    }

    /**
     * Back moves to the previous slide; it never leaves the instructions.
     */
    @Override
    public boolean handleOnBackPress() {
        // Back always returns true, so it is consumed: on the first slide, or once the video
        // shows, it does nothing.
        if (viewPager != null && viewPager.getVisibility() == View.VISIBLE && viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including the one caused by finish in startNextActivity.
        startResumeActivity(false, offFocusFlag);
    }

    private static class InstructionSlidesAdapter extends FragmentPagerAdapter {

        InstructionSlidesAdapter(FragmentManager fragmentManager) {
            // Only the slide on screen reaches the resumed state; the others stay only started.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return InstructionSlideFirstFragment.newInstance(null);
                case 1:
                    return InstructionSlideSecondFragment.newInstance(null);
                case 2:
                    return InstructionSlideThirdFragment.newInstance(null);
                case 3:
                    return InstructionSlideFourthFragment.newInstance(null);
                // Position 4, the last of SLIDE_COUNT, falls to the default.
                default:
                    return InstructionSlideFifthFragment.newInstance(null);
            }
        }

        @Override
        public int getCount() {
            return SLIDE_COUNT;
        }
    }
}

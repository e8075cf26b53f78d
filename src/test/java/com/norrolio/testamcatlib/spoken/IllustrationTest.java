/*
 * Tests that the illustration screen shows the downloaded package's texts, one matched exactly and
 * one as part of a longer text, and that proceed starts the headphone check.
 */
package com.norrolio.testamcatlib.spoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.HeadphoneMicTestingActivity;
import com.norrolio.testamcatlib.activity.IllustrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** The illustrations of the downloaded package are shown, and proceed leads to the headphone check. */
@RunWith(StandInRunner.class)
public class IllustrationTest {
    @Test
    public void illustrationsOfThePackageAreShown() {
        IllustrationActivity screen = Spoken.open(IllustrationActivity.class, Spoken.downloaded(Spoken.CANDIDATE));

        List<String> texts = Screens.texts(screen);
        assertTrue(texts.toString(), texts.contains("Listen first, then answer"));
        // This text is only part of a shown text, so it is matched by contains.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("Each question is played once.")));

        Screens.tap(screen.findViewById(R.id.btn_proceed));
        Intent next = Screens.nextStarted("the headphone check");
        assertEquals(HeadphoneMicTestingActivity.class.getName(), next.getComponent().getClassName());
    }
}

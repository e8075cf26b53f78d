package com.norrolio.testamcatlib.spoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.DownloadAudioActivity;
import com.norrolio.testamcatlib.activity.IllustrationActivity;
import com.norrolio.testamcatlib.database.SvarModuleDatabaseHelper;
import com.norrolio.testamcatlib.model.SvarQuestionDetail;
import com.norrolio.testamcatlib.model.SvarSectionDetail;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.List;

import standin.StandInServer;

/** The spoken-test package is downloaded and unpacked; a package with a missing audio file fails. */
@RunWith(StandInRunner.class)
public class DownloadAudioTest {
    private final StandInServer server = StandInServer.start();

    @Test
    public void packageIsDownloadedAndUnpackedIntoTheSvarTables() {
        DownloadAudioActivity screen = Spoken.open(DownloadAudioActivity.class, Spoken.logIn(Spoken.CANDIDATE));
        Screens.tap(screen.findViewById(R.id.download_main_view));

        Screens.runUntil("the download", () -> screen.findViewById(R.id.btn_proceed).isEnabled());
        assertEquals("1000", server.lastRequest("/api/v1/svar/download-test-data").param("moduleId"));
        List<SvarSectionDetail> sections = SvarModuleDatabaseHelper.getSvarSectionDetail(screen);
        assertEquals(2, sections.size());
        SvarQuestionDetail q1 = sections.get(0).getSvarQuestionDetails().get(0);
        assertEquals("Repeat the sentence you heard.", q1.getQuestionStatement());
        assertTrue(new File(q1.getQuestionPlayFiles().get(0)).isFile());
        // Unpacked under the package's unzip folder, not beside it.
        assertTrue(q1.getQuestionPlayFiles().get(0), q1.getQuestionPlayFiles().get(0).contains("/unzip/"));
        assertTrue(new File(sections.get(1).getSectionDirectionFile().get(0)).isFile());

        Screens.tap(screen.findViewById(R.id.btn_proceed));
        Intent next = Screens.nextStarted("the illustrations");
        assertEquals(IllustrationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void packageWithAMissingAudioFileFails() {
        DownloadAudioActivity screen = Spoken.open(DownloadAudioActivity.class, Spoken.logIn("4000100010001001"));
        int zipsBefore = server.requests("/svar/test-package.zip").size();
        Screens.tap(screen.findViewById(R.id.download_main_view));

        Screens.runUntil("the failure", () -> Screens.texts(screen).contains("Downloading failed"));
        List<String> texts = Screens.texts(screen);
        assertTrue(texts.toString(), texts.contains("Invalid data received."));
        assertTrue(texts.contains("Having a problem with the download?"));
        assertFalse(screen.findViewById(R.id.btn_proceed).isEnabled());
        assertTrue(SvarModuleDatabaseHelper.getSvarSectionDetail(screen).isEmpty());
        assertEquals(1, server.requests("/svar/test-package.zip").size() - zipsBefore);
    }
}

package com.norrolio.testamcatlib.taketest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.views.ZoomImageView;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInServer;

/** The figure of an image MCQ, fetched from the stand-in, opens enlarged in the zoom dialog from its zoom button. */
@RunWith(StandInRunner.class)
public class ImageZoomTest {
    @Test
    public void zoomButtonOpensTheFigureEnlarged() throws Exception {
        QuestionActivity q = TestTaking.openModule(501);
        TestTaking.skipTutorial(q);
        TestTaking.waitForText(q, "What is 12 + 30?");
        TestTaking.answer(q, "42");
        TestTaking.waitForText(q, "How many squares does the figure show?");
        assertNotNull(StandInServer.start().lastRequest("/media/figure.png"));

        // firstOf returns the first ZoomImageView under the question container; the figure's own
        // views are looked up inside it.
        ZoomImageView figure = (ZoomImageView) TestTaking.firstOf(q.findViewById(R.id.fl_question_container), ZoomImageView.class);
        Screens.runUntil("the figure", () -> bitmap(((ImageView) figure.findViewById(R.id.imageView_image_zoom)).getDrawable()) != null);
        Screens.tap(figure.findViewById(R.id.btn_image_zoom_in));

        // The dialog fragment is added after the tap, so it is waited for by its tag before being
        // read.
        Screens.runUntil("the zoom dialog", () -> q.getFragmentManager().findFragmentByTag("ImageZoomDialogFragment") != null);
        DialogFragment zoom = (DialogFragment) q.getFragmentManager().findFragmentByTag("ImageZoomDialogFragment");
        ImageView enlarged = zoom.getDialog().findViewById(R.id.imageView_zoom_image_dialog);
        Screens.runUntil("the figure in the zoom dialog", () -> bitmap(enlarged.getDrawable()) != null);
        // The square 16-pixel figure fills the dialog's square.
        int side = q.getResources().getDimensionPixelSize(R.dimen.minHeight_zoom_dialog);
        // Worked case: if the dimension resolves to 300 px, the enlarged bitmap must measure
        // exactly 300 by 300, so the bitmap itself is scaled, not only its view.
        assertEquals(side, bitmap(enlarged.getDrawable()).getWidth());
        assertEquals(side, bitmap(enlarged.getDrawable()).getHeight());
    }

    private static Bitmap bitmap(Drawable d) {
        // Returns null for any drawable that is not a BitmapDrawable, including a null drawable,
        // which keeps the waits above polling.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }
}

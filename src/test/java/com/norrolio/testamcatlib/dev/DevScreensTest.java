/*
 * Opens the dev activities straight from intents and checks them with Screens helpers: the loader
 * screen must show a ProgressBar, and the two movement screens must run translate animations whose
 * x offsets are read at chosen fractions of their run through dx.
 */
package com.norrolio.testamcatlib.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.StandInRunner;
import com.norrolio.testamcatlib.activity.AnimationMoveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The dev screens open from their manifest entries; the loader spins and the character moves. */
@RunWith(StandInRunner.class)
public class DevScreensTest {
    @Test
    public void loaderShowsAndCharacterMovesRightThenLeft() {
        View loaders = Screens.start(DevLoaders.class, new Intent()).getWindow().getDecorView();
        // Found by a depth-first search of the decor view; a screen without any ProgressBar would
        // fail here with a NullPointerException.
        assertTrue(firstProgressBar(loaders).isShown());

        Activity move = Screens.start(MoveCharacterActivity.class, new Intent());
        ImageView character = move.findViewById(R.id.iv);
        assertNotNull(character.getDrawable());
        assertTrue(character.isShown());
        assertEquals(0, character.getLeft());

        Screens.tap(move.findViewById(R.id.moveright));
        Animation right = character.getAnimation();
        // Waits for the animation's end and for the view's left edge to reach 200, since both must
        // hold before moving left from the new place.
        Screens.runUntil("the move to the right to end", () -> right.hasEnded() && character.getLeft() == 200);

        Screens.tap(move.findViewById(R.id.moveleft));
        Animation left = character.getAnimation();
        Screens.runUntil("the move to the left to end", left::hasEnded);
        // The left move starts drawn 500 px right of the view's laid position and ends 50 px right
        // of it, while the laid left edge stays 200.
        assertEquals(500f, dx(left, 0), 0.1f);
        assertEquals(50f, dx(left, 1), 0.1f);
        assertEquals(200, character.getLeft());

        Activity slide = Screens.start(AnimationMoveActivity.class, new Intent());
        ImageView figure = slide.findViewById(R.id.animation_image);
        assertNotNull(figure.getDrawable());
        Animation across = figure.getAnimation();
        Screens.runUntil("the slide across to end", across::hasEnded);
        // At the end of its run the slide draws the figure 980 px to the right of its laid
        // position.
        assertEquals(980f, dx(across, 1), 0.1f);
    }

    /** The x offset an animation draws its view at, at a fraction of its run. */
    private static float dx(Animation a, float fraction) {
        Transformation t = new Transformation();
        // The time sampled is start plus fraction times duration; for a 1000 ms run, fraction 1
        // samples start + 1000, the final frame.
        a.getTransformation(a.getStartTime() + (long) (fraction * a.getDuration()), t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // Index 2 of the 3x3 matrix values is the x translation.
        return m[2];
    }

    /**
     * Depth-first search returning the first ProgressBar met in child order, or null if there is
     * none.
     */
    private static ProgressBar firstProgressBar(View v) {
        if (v instanceof ProgressBar) {
            return (ProgressBar) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ProgressBar p = firstProgressBar(((ViewGroup) v).getChildAt(i));
            if (p != null) {
                return p;
            }
        }
        return null;
    }
}

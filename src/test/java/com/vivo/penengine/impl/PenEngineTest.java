/*
 * Runs the pen engine wrappers under Robolectric, where the engine is absent, and checks that each
 * gives an empty result. Availability reports false, a new canvas view adds no child view and has
 * nothing to undo, and shape recognition of a two-point stroke returns null.
 */
package com.vivo.penengine.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The stylus pen engine of the phone maker's system on a phone without it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the manifest's Application does not compile yet
public class PenEngineTest {

    @Test
    public void withoutTheEngineTheCanvasIsEmptyAndNothingIsRecognised() {
        Application app = ApplicationProvider.getApplicationContext();

        // This is checked first so that the later assertions are known to run on the path where
        // the engine is absent.
        assertFalse(PenEngineManager.isEngineAvailable(app));
        VivoCanvasViewImpl canvas = new VivoCanvasViewImpl(app);
        assertEquals("no engine canvas is added", 0, canvas.getChildCount());
        assertFalse(canvas.canUndo());
        VivoAlgorithmManagerImpl algorithm = new VivoAlgorithmManagerImpl(app);
        assertNull(algorithm.computeShapeData(Arrays.asList(new TouchPointData(1, 2), new TouchPointData(3, 4))));
    }
}

package com.pelvitor.eventapp;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Makes the host behave as Android does: Robolectric's own spinner shadow tells the selection
 * listener at once, Android only after the next layout, once the spinner shows the selected row.
 */
@Implements(AbsSpinner.class)
public class ShadowSpinnerSelection extends ShadowAbsSpinner {

    @RealObject
    private AbsSpinner spinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        reflector(Selection.class, spinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface Selection {
        @Direct
        void setSelection(int position);
    }
}

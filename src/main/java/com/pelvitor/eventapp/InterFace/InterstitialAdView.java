/*
 * One-method callback that hands a row position back to the screen.
 */
package com.pelvitor.eventapp.InterFace;

public interface InterstitialAdView {

    void position(int pos);
}

package com;

/** The main screen's name for an InterstitialCallback. */
public abstract class AdLoadListener extends InterstitialCallback {
}

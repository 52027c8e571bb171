package com.fennora.websdk.activity;

/**
 * The trial-play screen in portrait orientation (fixed in the manifest).
 */
public class IGEWebviewPortraitActivity extends WebviewActivity {
}

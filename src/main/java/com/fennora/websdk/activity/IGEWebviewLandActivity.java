package com.fennora.websdk.activity;

/**
 * The trial-play screen in landscape orientation (fixed in the manifest).
 */
public class IGEWebviewLandActivity extends WebviewActivity {
}

package com.fennora.sdk.sen;

/**
 * The ad wall in portrait (wall types 1, 3 and 5); the manifest fixes the orientation.
 */
public class OfferWallPortActivity extends OfferWallActivity {
}

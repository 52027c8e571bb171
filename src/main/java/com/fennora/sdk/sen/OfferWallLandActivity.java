package com.fennora.sdk.sen;

/**
 * The ad wall in landscape (the other wall types); the manifest fixes the orientation.
 */
public class OfferWallLandActivity extends OfferWallActivity {
}

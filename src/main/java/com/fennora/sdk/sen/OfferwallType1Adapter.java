/*
 * Offer wall adapter whose rows inflate item_offerwall_type1; binding, click handling and header
 * support all come from OfferwallAdapter unchanged.
 */
package com.fennora.sdk.sen;

import android.content.Context;

import com.fennora.sdk.R;
import com.fennora.sdk.model.AdPlacement;
import com.fennora.sdk.offer.EndCardStyle;

public class OfferwallType1Adapter extends OfferwallAdapter
{
    public OfferwallType1Adapter(Context context, EndCardStyle wallConfig, AdPlacement placement)
    {
        super(context, wallConfig, placement);
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.item_offerwall_type1;
    }
}

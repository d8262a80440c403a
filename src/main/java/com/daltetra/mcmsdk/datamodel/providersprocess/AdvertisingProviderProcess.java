/*
 * Base type for provider handlers; each subclass runs one provider's campaign and returns a
 * success flag.
 */
package com.daltetra.mcmsdk.datamodel.providersprocess;

import android.content.Context;

import com.daltetra.mcmsdk.datamodel.AdvertisingProvider;

public abstract class AdvertisingProviderProcess {

    public abstract boolean executeCampaign(AdvertisingProvider unProvider, Context unContext);
}

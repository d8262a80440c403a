/*
 * Campaign handler that only logs the provider id and returns true; it makes no request and does
 * not change the provider's state.
 */
package com.daltetra.mcmsdk.datamodel.providersprocess;

import android.content.Context;

import com.daltetra.mcmsdk.datamodel.AdvertisingProvider;
import com.daltetra.mcmsdk.utils.Log;

public class MAtomyProcess extends AdvertisingProviderProcess{

    @Override
    public boolean executeCampaign(AdvertisingProvider unProvider, Context unContext){
        Log.d("Ejecutando MAtomyProcess ID: " +unProvider.getId());
        return true;
    }
}

/*
 * Records a campaign by opening a Flurry session with the provider's APIKey value, marking the
 * provider done, then closing the session, all on the calling thread.
 */
package com.daltetra.mcmsdk.datamodel.providersprocess;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.daltetra.mcmsdk.datamodel.AdvertisingProvider;
import com.daltetra.mcmsdk.utils.Log;

public class FlurryProcess extends AdvertisingProviderProcess{

    @Override
    public boolean executeCampaign(AdvertisingProvider unProvider, Context unContext){
        Log.d("Ejecutando FlurryProcess ID: " +unProvider.getId());
        boolean resultado = true;
        // Abre y cierra una sesión de Flurry para registrar el envío
        try {
            FlurryAgent.onStartSession(unContext, unProvider.getValues().get("APIKey"));
            unProvider.tagProviderState(unContext, AdvertisingProvider.PROVIDER_DONE);
            FlurryAgent.onEndSession(unContext);
        } catch (Exception e){
            Log.d("Flurry", "Error Flurry!");
            // Any exception from starting the session, tagging or ending it moves the provider
            // back to pending and makes the method return false.
            unProvider.tagProviderState(unContext, AdvertisingProvider.PROVIDER_PENDING);
            resultado = false;
        }
        return resultado;
    }
}

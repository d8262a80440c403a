/*
 * Maps an advertising campaign type to a new provider-specific process object, so callers can run
 * a campaign without knowing which concrete class handles it. Each call builds a fresh instance,
 * and nothing is cached or shared between calls.
 */
package com.daltetra.mcmsdk.controllers;

import com.daltetra.mcmsdk.datamodel.AdvertisingCampaignType;
import com.daltetra.mcmsdk.datamodel.providersprocess.AdFonicProcess;
import com.daltetra.mcmsdk.datamodel.providersprocess.AdSmobiProcess;
import com.daltetra.mcmsdk.datamodel.providersprocess.AdvertisingProviderProcess;
import com.daltetra.mcmsdk.datamodel.providersprocess.FlurryProcess;
import com.daltetra.mcmsdk.datamodel.providersprocess.GoogleProcess;
import com.daltetra.mcmsdk.datamodel.providersprocess.MAdvertiseProcess;
import com.daltetra.mcmsdk.datamodel.providersprocess.MAtomyProcess;
import com.daltetra.mcmsdk.datamodel.providersprocess.MediaSmartProcess;
import com.daltetra.mcmsdk.datamodel.providersprocess.MobPartnetProcess;
import com.daltetra.mcmsdk.datamodel.providersprocess.MobalooProcess;
import com.daltetra.mcmsdk.datamodel.providersprocess.OrangeProcess;
import com.daltetra.mcmsdk.datamodel.providersprocess.PLeadProcess;
import com.daltetra.mcmsdk.datamodel.providersprocess.PubLeadProcess;
import com.daltetra.mcmsdk.datamodel.providersprocess.SwelenProcess;
import com.daltetra.mcmsdk.datamodel.providersprocess.TapTapProcess;

public class AdvertisingProviderProcessFactory {

    /**
     * Returns a new process for the given type, or null for any type without a case here, so
     * callers must check the result before using it. A null argument throws NullPointerException,
     * because switching on an enum reads its ordinal.
     */
    public static AdvertisingProviderProcess getProviderProcess(AdvertisingCampaignType advertisingType){
        // Starts as null so that a type reaching the default branch returns null rather than
        // falling through to a constructor.
        AdvertisingProviderProcess providerProcess = null;
        switch (advertisingType){
            case MADVERTISE:
                providerProcess = new MAdvertiseProcess();
                break;
            case MEDIA_SMART:
                providerProcess = new MediaSmartProcess();
                break;
            case ADFONIC:
                providerProcess = new AdFonicProcess();
                break;
            case ADSMOBI:
                providerProcess = new AdSmobiProcess();
                break;
            case PUBLEAD:
                providerProcess = new PubLeadProcess();
                break;
            case ORANGEADVERTISING:
                providerProcess = new OrangeProcess();
                break;
            case MATOMY:
                providerProcess = new MAtomyProcess();
                break;
            case MOBPARTER:
                providerProcess = new MobPartnetProcess();
                break;
            case SWELEN:
                providerProcess = new SwelenProcess();
                break;
            case MOBALOO:
                providerProcess = new MobalooProcess();
                break;
            case FLURRY:
                providerProcess = new FlurryProcess();
                break;
            case TAPTAP:
                providerProcess = new TapTapProcess();
                break;
            case GOOGLE:
                providerProcess = new GoogleProcess();
                break;
            case PLEAD:
                providerProcess = new PLeadProcess();
                break;
            // Any enum constant not named above lands here and leaves the result null.
            default:
                break;
        }
        return providerProcess;
    }
}

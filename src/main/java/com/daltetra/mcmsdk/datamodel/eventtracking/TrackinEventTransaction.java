package com.daltetra.mcmsdk.datamodel.eventtracking;

import android.content.Context;

import com.google.analytics.tracking.android.MapBuilder;
import com.daltetra.mcmsdk.controllers.ApplicationLifecycleController;
import com.daltetra.mcmsdk.controllers.Tracker;
import com.daltetra.mcmsdk.utils.Constants;
import com.daltetra.mcmsdk.utils.Log;
import com.daltetra.mcmsdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transaction event. It builds a JSON with trackid, affiliation, tax, currency and cost, merges it
 * with the client JSON and sends it. When GA events are active, it also sends a GA transaction.
 */
public class TrackinEventTransaction extends TrackingEvent {

    public final static String TAG = TrackinEventTransaction.class.getSimpleName();

    //Cada uno de los parametros que se puede añadir al JSON de trafico
    public static final String VALUE_SELL_TRACK_ID = "trackid";
    public static final String VALUE_SELL_TRACK_AFFILITATION = "affiliation";
    public static final String VALUE_SELL_TRACK_TAX = "tax";
    public static final String VALUE_SELL_TRACK_CURRENCY = "currency";
    public static final String VALUE_SELL_TRACK_COST = "cost";

    private String mTrackingId;
    /**
     * Tax and cost are boxed so they can stay null. org.json drops a key put with null, so unset
     * fields are left out of the request.
     */
    private Double mTax;
    private String mCurrency;
    private Double mCost;
    private String mAffiliation;

    public TrackinEventTransaction(ApplicationLifecycleController.Status t, Context cnt) {
        super(t, cnt);
    }

    public String getmTrackingId() {
        return mTrackingId;
    }

    public void setmTrackingId(String mTrackingId) {
        this.mTrackingId = mTrackingId;
    }

    public Double getmTax() {
        return mTax;
    }

    public void setmTax(Double mTax) {
        this.mTax = mTax;
    }

    public String getmCurrency() {
        return mCurrency;
    }

    public void setmCurrency(String mCurrency) {
        this.mCurrency = mCurrency;
    }

    public Double getmCost() {
        return mCost;
    }

    public void setmCost(Double mCost) {
        this.mCost = mCost;
    }

    public String getmAffiliation() {
        return mAffiliation;
    }

    public void setmAffiliation(String mAffiliation) {
        this.mAffiliation = mAffiliation;
    }

    @Override
    public void execute() {
        try {

            Log.d(TAG, "Evento TapTransaction capturado...");

            JSONObject jsonTransactionEvent = new JSONObject();

            //Se crea un json con los datos de la transacción
            jsonTransactionEvent.put(VALUE_SELL_TRACK_ID, mTrackingId);
            jsonTransactionEvent.put(VALUE_SELL_TRACK_AFFILITATION, mAffiliation);
            // A NaN or infinite tax or cost makes put throw JSONException, and then nothing is
            // sent.
            jsonTransactionEvent.put(VALUE_SELL_TRACK_TAX, mTax);
            jsonTransactionEvent.put(VALUE_SELL_TRACK_CURRENCY, mCurrency);
            jsonTransactionEvent.put(VALUE_SELL_TRACK_COST, mCost);

            //Se construye el json con la info del tipo de evento y la info completa del cliente
            JSONObject jsonClient = this.getmJson();
            JSONObject jsonFinal = Utils.mergeJSONs(jsonTransactionEvent, jsonClient);

            //Se envia la petición en sí
            Log.d(TAG, "Envío MO2O Evento TapTransaction...");
            // The status is always set to sell here, whatever type the constructor received.
            Tracker.getInstance(mContext).getmApplicationLifecycle().setmApplicationStatus(ApplicationLifecycleController.Status.sell);
            Tracker.getInstance(mContext).getmRequestTraffic().sendRequest(Constants.TYPE_REQUEST.MO2O_TRACK, jsonFinal.toString());
            Log.d(TAG, "JSON " + jsonFinal.toString());


            //En caso de tener activo GA hay que procesar el evento para este
            if ( Tracker.getInstance(mContext).ismActivateGAEvents()) {

                //Se envia el tracking a GA
                Log.d(TAG, "Envío GA Evento TapTransaction...");
                //Le decimos qué Activity se ha trackeado
                Tracker.getInstance(mContext).getmTrackerGAViews().set("&cd", Tracker.getInstance(mContext).getmApplicationLifecycle().getmActivityPresent().getClass().getName());
                // The "&cd" screen set just above stays on the GA tracker, so this hit and later
                // ones carry the present activity's class name. A null present activity throws
                // before this send.
                Tracker.getInstance(mContext).getmTrackerGAViews().send(MapBuilder
                        .createTransaction(
                                mTrackingId,        // (String) orderId
                                mAffiliation,        // (String) affiliation
                                mCost,               // (Double) revenue
                                mTax,                // (Double) tax
                                (double) 0,          // (Double) shipping
                                mCurrency           // (String) currencyCode
                        )
                        .build()
                );

            }


        } catch (JSONException e) {
            // Every put runs before sendRequest, so a JSON error stops the event before any
            // request. The error is only printed, and other exception types leave execute.
            e.printStackTrace();
        }
    }

}

package com.daltetra.mcmsdk.datamodel.eventtracking;

import android.content.Context;

import com.daltetra.mcmsdk.controllers.ApplicationLifecycleController;
import com.daltetra.mcmsdk.controllers.Tracker;
import com.daltetra.mcmsdk.utils.Constants;
import com.daltetra.mcmsdk.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page view event. It sends only {"pagename": activity name}, without merging the JSON from
 * getmJson, and sends nothing to GA.
 */
public class TrackingEventPage extends TrackingEvent {

    public final static String TAG = TrackingEventPage.class.getSimpleName();
    public final static String VALUE_PAGE = "pagename";

    private String mActivityName;

    public String getmActivity() {
        return mActivityName;
    }

    public void setmActivity(String mActivity) {
        this.mActivityName = mActivity;
    }

    /**
     * Constructor por defecto.
     *
     * @param t El enum que define el tipo de evento.
     * @param context El contexto de la aplicación.
     */
    public TrackingEventPage(ApplicationLifecycleController.Status t, Context context) {
        super(t, context);
    }

    /**
     * Lanza el evento de tracking, para añadir una activity capturada, añadiendola en la raiz del objeto json y lanzandolo al servidor.
     */
    @Override
    public void execute() {
        try {

            Log.d(TAG, "Evento TrackingEventPage capturado..." + this.mActivityName );

            //Se crea una página json de esta activity
            JSONObject jsonPageEvent = new JSONObject();
            // A null activity name drops the key, so the request body becomes "{}".
            jsonPageEvent.put(VALUE_PAGE, mActivityName);

            //Se envia la petición en sí
            Log.d(TAG, "Envío MO2O Evento TrackingEventPage...");
            // The status becomes pageview before the request is sent.
            Tracker.getInstance(mContext).getmApplicationLifecycle().setmApplicationStatus(ApplicationLifecycleController.Status.pageview);
            Tracker.getInstance(mContext).getmRequestTraffic().sendRequest(Constants.TYPE_REQUEST.MO2O_TRACK, jsonPageEvent.toString());
            Log.d(TAG, "JSON " + jsonPageEvent.toString());


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

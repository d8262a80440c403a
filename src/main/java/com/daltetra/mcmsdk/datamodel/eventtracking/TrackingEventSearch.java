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

/************************************************************************************
 * TrackingEventSearch.
 * Evento de tipo search que hereda de TrackingEvent.
 * Es la clase que representa el evento search de la app.
 * Guarda información sobre el término buscado.
 ***********************************************************************************/
public class TrackingEventSearch extends TrackingEvent {

    public final static String TAG = TrackingEventSearch.class.getSimpleName();

    /**
     * Cada uno de los parametros que se puede añadir al JSON de trafico.
     */
    private final String VALUE_SEARCH = "searchterm";

    /**
     * Variables de instancia.
     */
    private String mSearchTerm;

    //**************************************************************************
    //*                            GETTER AND SETTERS                          *
    //**************************************************************************

    public String getmSearchTerm() {
        return mSearchTerm;
    }

    public void setmSearchTerm(String searchTerm) {
        this.mSearchTerm = searchTerm;
    }


    /**
     * Constructor del evento Search.
     * @param t Tipo de evento.
     * @param context El contexto de la aplicación.
     */
    public TrackingEventSearch(ApplicationLifecycleController.Status t, Context context) {
        super(t, context);
    }

    //**************************************************************************
    //*                            METHODS OVERRIDE                            *
    //**************************************************************************

    /**
     * Lanza el evento de tracking, que será agregado al objeto json, y lanzado al backend.
     * Cada evento que hereda de TrackingEvent (página,tap,cutom,...) tiene un execute
     * propio que hay que rellenar con el propio código. Lo primero que hará es
     * construir el JSON con los parametros específicos del evento, para luego mezclalo
     * con el JSON que ya tiene cargado del objeto.
     */
    @Override
    public void execute() {
        try {

            Log.d(TAG, "Evento SearchEvent capturado...");

            //Se crea un JSON con el término de búsqueda
            JSONObject jsonSearchEvent = new JSONObject();
            // A null search term leaves "searchterm" out, because org.json removes a key put with
            // null.
            jsonSearchEvent.put(VALUE_SEARCH, mSearchTerm);

            //Se construye el json con la info del tipo de evento y la info completa del objeto
            JSONObject jsonClient = this.getmJson();
            // The term is merged with the JSON given to setmJson. If setmJson was never called,
            // the second argument is null, and the result rests on Utils.mergeJSONs.
            JSONObject jsonFinal = Utils.mergeJSONs(jsonSearchEvent, jsonClient);


            //Se envia la petición en sí
            Log.d(TAG, "Envío MO2O Evento SearchEvent...");
            // The status becomes search on every execute, before the request is sent.
            Tracker.getInstance(mContext).getmApplicationLifecycle().setmApplicationStatus(ApplicationLifecycleController.Status.search);
            Tracker.getInstance(mContext).getmRequestTraffic().sendRequest(Constants.TYPE_REQUEST.MO2O_TRACK, jsonFinal.toString());
            Log.d(TAG, "JSON " + jsonFinal.toString());


            //En caso de tener GA activo hay que lanzar el evento tambien alli
            if ( Tracker.getInstance(mContext).ismActivateGAEvents()) {

                //Se envia el tracking a GA
                Log.d(TAG, "Envío GA Evento SearchEvent...");
                // GA always receives the fixed values "Search", "search" and "search". The
                // searched term itself only travels in the MO2O JSON.
                Tracker.getInstance(mContext).getmTrackerGAViews().send(MapBuilder
                        .createEvent("Search","search","search",null)
                        .build());
            }

        } catch (JSONException e) {
            // A JSON error is only printed, and no request is sent because the merge runs before
            // sendRequest.
            e.printStackTrace();
        }
    }
}

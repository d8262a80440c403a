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
 * TrackingEventCustom.
 * Evento de tipo custom que hereda de TrackingEvent.
 * Es la clase que representa el evento custom de la app.
 * Guarda información sobre el nombre del evento, descripción y la acción.
 ***********************************************************************************/
public class TrackingEventCustom extends TrackingEvent {

    public final static String TAG = TrackingEventCustom.class.getSimpleName();

    /**
     * Cada uno de los parametros que se puede añadir al JSON de trafico.
     */
    public final static String VALUE_NAME = "name";
    public final static String VALUE_ACTION = "action";
    /**
     * The description goes out under the key "label", the same role it fills in the GA event.
     */
    public final static String VALUE_DESC = "label";

    /**
     * Variables de instancia.
     */
    private String mNameEvent;
    private String mActionEvent;
    private String mDescriptionEvent;

    //**************************************************************************
    //*                            GETTER AND SETTERS                          *
    //**************************************************************************

    public String getmNameEvent() {
        return mNameEvent;
    }

    public void setmNameEvent(String mNameEvent) {
        this.mNameEvent = mNameEvent;
    }

    public String getmActionEvent() {
        return mActionEvent;
    }

    public void setmActionEvent(String mActionEvent) {
        this.mActionEvent = mActionEvent;
    }

    public String getmDescriptionEvent() {
        return mDescriptionEvent;
    }

    public void setmDescriptionEvent(String mDescriptionEvent) {
        this.mDescriptionEvent = mDescriptionEvent;
    }


    /**
     * Constructor por defecto.
     * @param t Tipo de evento.
     * @param context El contexto de la aplicación.
     */
    public TrackingEventCustom(ApplicationLifecycleController.Status t, Context context) {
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

            Log.d(TAG, "Evento Custom capturado...");

            //Se crea un JSON con los parametros del evento Custom
            JSONObject jsonCustomEvent = new JSONObject();
            // A null name, action or description leaves its key out, because org.json removes a
            // key put with null. The same null still goes to GA unchanged.
            jsonCustomEvent.put(VALUE_NAME, mNameEvent);
            jsonCustomEvent.put(VALUE_ACTION, mActionEvent);
            jsonCustomEvent.put(VALUE_DESC, mDescriptionEvent);

            //Se construye el json con la info del tipo de evento y la info completa del objeto
            JSONObject jsonClient = this.getmJson();
            // Event fields are merged with the JSON given to setmJson. If setmJson was never
            // called, the second argument is null, and the outcome rests on Utils.mergeJSONs.
            JSONObject jsonFinal = Utils.mergeJSONs(jsonCustomEvent, jsonClient);

            //Se envia la petición en sí
            Log.d(TAG, "Envío MO2O Evento Custom...");
            // The status becomes custom on every execute, before the request is sent, regardless
            // of the type given to the constructor.
            Tracker.getInstance(mContext).getmApplicationLifecycle().setmApplicationStatus(ApplicationLifecycleController.Status.custom);
            Tracker.getInstance(mContext).getmRequestTraffic().sendRequest(Constants.TYPE_REQUEST.MO2O_TRACK, jsonFinal.toString());
            Log.d(TAG, "JSON " + jsonFinal.toString());

            if ( Tracker.getInstance(mContext).ismActivateGAEvents()) {

                //Se envia el tracking a GA
                Log.d(TAG, "Envío GA Evento Custom...");
                // Name maps to the GA category, action to action and description to label. The
                // null value means the hit carries no event value.
                Tracker.getInstance(mContext).getmTrackerGAViews().send(MapBuilder
                        .createEvent(mNameEvent,mActionEvent,mDescriptionEvent,null)
                        .build());
            }


        } catch (JSONException e) {
            // String puts under constant keys do not throw, so a JSONException here comes from the
            // merge. It is printed and nothing is sent.
            e.printStackTrace();
        }
    }
}

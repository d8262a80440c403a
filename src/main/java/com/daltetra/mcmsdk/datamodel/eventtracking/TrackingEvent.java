package com.daltetra.mcmsdk.datamodel.eventtracking;

import android.content.Context;

import com.daltetra.mcmsdk.controllers.ApplicationLifecycleController;

import org.json.JSONObject;

/************************************************************************************
 * Clase abstracta TrackingEvent.
 * Es la base de todas las clases que heredan y en cuanto a atributos se refiere
 * son el tipo de evento y una referencia al json del evento que voy implementando
 * en las clases que heredan.
 ***********************************************************************************/
public abstract class TrackingEvent {

    /**
     * Tipo de evento.
     */
    private ApplicationLifecycleController.Status mType;

    /**
     * Objeto JSON en el que se almacena el traffic a enviar al backend (esta relleno y se envia).
     */
    private JSONObject mJson;

    /**
     * Contexto de la aplicación.
     */
    public Context mContext;

    /**
     * Getter tipo de evento.
     * @return Tipo de evento.
     */
    public ApplicationLifecycleController.Status getmType() {
        return mType;
    }

    /**
     * Getter Json a enviar.
     * @return JSONObject con el json del evento.
     */
    public JSONObject getmJson() {
        return mJson;
    }

    /**
     * Setter json a enviar
     * @param mJson El objeto en formato json que hay que enviar mediante peticion http al backend.
     */
    public void setmJson(JSONObject mJson) {
        // Subclasses read this object in execute, not at construction. It must be set before
        // execute for the client data to be included. The page event never reads it.
        this.mJson = mJson;
    }

    /**
     * Constructor de la clase
     * @param t El tipo de evento que define la clase.
     * @param cnt El contexto de la aplicación.
     */
    public TrackingEvent(ApplicationLifecycleController.Status t, Context cnt){
        // mType is assigned only here and has no setter, so it stays fixed for the life of the
        // event. Each subclass sets the lifecycle status to its own constant, not to mType.
        this.mType = t;
        this.mContext = cnt;
    }

    /**
     * Metodo execute.
     * Es un metodo abstracto que tiene que implementar cada una de las clases que hereden esta clase.
     * Se encargar de recopilar la información específica de cada evento, añadirle,
     * cuando sea necesario, la información completa del cliente/app lanzando después
     * la petición al backend del traffic (y llamando sino a traves del SDK de GA).
     */
    public abstract void execute();

}

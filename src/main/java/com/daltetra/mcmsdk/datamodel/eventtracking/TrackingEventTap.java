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
 * TrackingEventTap.
 * Evento de tipo tap que hereda de TrackingEvent. Es la clase que representa el
 * evento tap de la app. Guarda información sobre el objeto en cuestión.
 * 
 ***********************************************************************************/
public class TrackingEventTap extends TrackingEvent {

	public final static String TAG = TrackingEventTap.class.getSimpleName();

	/**
	 * Cada uno de los parametros que se puede añadir al JSON de trafico.
	 */
	public final static String VALUE_TAP = "tapelement";

	/**
	 * Variables de instancia.
	 */
	private String mTapItem; // Nombre del elemento sobre el que se ha hecho tap


	// **************************************************************************
	// * GETTER AND SETTERS *
	// **************************************************************************

	public String getmTapItem() {
		return mTapItem;
	}

	public void setmTapItem(String mTapItem) {
		this.mTapItem = mTapItem;
	}


	/**
	 * Constructor por defecto.
	 * 
	 * @param t
	 *            El enum que define el tipo de evento.
	 * @param context
	 *            El contexto de la aplicación.
	 */
	public TrackingEventTap(ApplicationLifecycleController.Status t, Context context) {
		super(t, context);
	}

	// **************************************************************************
	// * METHODS OVERRIDE *
	// **************************************************************************

	/**
	 * Lanza el evento de tracking, que será agregado al objeto json, y lanzado
	 * al backend. Cada evento que hereda de TrackingEvent
	 * (página,tap,cutom,...) tiene un execute propio que hay que rellenar con
	 * el propio código. Lo primero que hará es construir
	 * el JSON con los parametros específicos del evento, para luego mezclalo
	 * con el JSON que ya tiene cargado del objeto.
	 */
	@Override
	public void execute() {
		try {

			Log.d(TAG, "Evento TapEvent capturado...");

			// Se crea un JSON con los parametros del evento Tap
			JSONObject jsonTapEvent = new JSONObject();
			// A null tap item leaves "tapelement" out, because org.json removes a key put with
			// null.
			jsonTapEvent.put(VALUE_TAP, mTapItem);

			// Se construye el json con la info del tipo de evento y la info
			// completa del cliente/app
			JSONObject jsonClient = this.getmJson();
			// The tap field is merged with the JSON given to setmJson. If setmJson was never
			// called, the second argument is null, and the outcome rests on Utils.mergeJSONs.
			JSONObject jsonFinal = Utils.mergeJSONs(jsonTapEvent, jsonClient);

			// Se envia la petición en sí
			Log.d(TAG, "Envío MO2O Evento TapEvent...");
			// The status becomes tap on every execute, before the request is sent.
			Tracker.getInstance(mContext).getmApplicationLifecycle()
					.setmApplicationStatus(ApplicationLifecycleController.Status.tap);
			Tracker.getInstance(mContext).getmRequestTraffic()
					.sendRequest(Constants.TYPE_REQUEST.MO2O_TRACK, jsonFinal.toString());
			Log.d(TAG, "JSON " + jsonFinal.toString());

            // En caso de tener GA activo hay que lanzar el evento tambien alli
			if (Tracker.getInstance(mContext).ismActivateGAEvents()) {

                // Se envia el tracking a GA
				Log.d(TAG, "Envío GA Evento TapEvent...");
				// GA always receives the fixed values "Tap", "tap" and "tap". The tapped element's
				// name only goes to the MO2O backend.
				Tracker.getInstance(mContext)
						.getmTrackerGAViews()
						.send(MapBuilder.createEvent("Tap", "tap", "tap", null)
								.build());
			}

		} catch (JSONException e) {
			// A JSON error is only printed, and nothing is sent because all JSON work precedes the
			// request.
			e.printStackTrace();
		}
	}

}

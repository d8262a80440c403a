/*
 * Fetches the advertising configuration document through the Tracker's request layer and reads it
 * with Android's path-based SAX listeners into an AdvertisingConfiguration and an
 * AlertVersionData. parse() first attaches listeners to an element tree rooted at app, with the
 * paths app/alert, app/advTracking/active, app/appId, app/configApp and
 * app/advTracking/providers/provider. It then runs one Xml.parse over the response. Start
 * listeners create a fresh alert or provider object, text listeners fill its fields, and end
 * listeners hand the finished object on: the alert goes to the Tracker's application and each
 * provider goes to the configuration. The listeners share the instance fields, which hold the
 * object currently being filled.
 */
package com.daltetra.mcmsdk.parsers;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.daltetra.mcmsdk.controllers.Tracker;
import com.daltetra.mcmsdk.datamodel.AdvertisingCampaignType;
import com.daltetra.mcmsdk.datamodel.AdvertisingConfiguration;
import com.daltetra.mcmsdk.datamodel.AdvertisingProvider;
import com.daltetra.mcmsdk.datamodel.AlertVersionData;
import com.daltetra.mcmsdk.utils.Constants;

import org.xml.sax.Attributes;

public class AdvertisingSAXParser {


    private static final String ATTRIBUTE_NAME = "name";
    public static final String TAG = AdvertisingSAXParser.class.getSimpleName();

    /**
     * Rebuilt at the start of every parse() call and returned by getAdvertisingConfig; null until
     * the first call.
     */
    private AdvertisingConfiguration advConfig;
    /**
     * Provider whose start tag has been seen but not yet its end tag; replaced at each provider
     * start.
     */
    private AdvertisingProvider provider;
    /**
     * Name attribute of the param being read, set at its start tag and used by its text listener.
     */
    private String paramName;
    private String appId;
    private Context mContext;
    /**
     * Alert object being filled; a new one is created at each alert start tag.
     */
    private AlertVersionData alertVersion;


    /**
     * android.sax calls listeners only for elements on these exact paths from the root, so
     * elements placed anywhere else are ignored.
     */
    private static final String RAIZ = "app";
    private static final String RAIZ_ADV = "advTracking";
    private static final String RAIZ_ALERT = "alert";

    public AdvertisingSAXParser(Context context) {
        mContext = context;

    }

    /**
     * Can throw from the request, from Xml.parse or from listener code such as a non-numeric
     * provider id; advConfig may then hold a partly filled configuration.
     */
    public void parse() throws Exception {


        advConfig = new AdvertisingConfiguration();

        // Parseamos la raiz
        RootElement raizReal = new RootElement(RAIZ);

        Element raizAlert = raizReal.getChild(RAIZ_ALERT);

        // A new object per alert start tag means the child listeners below always write to the
        // alert currently open, and never to a null field, because they only fire inside alert.
        raizAlert.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attrs) {
                alertVersion = new AlertVersionData();
            }
        });

        raizAlert.getChild(CAMPOS_ALERT.ACTIVE_ALERT).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String active) {
                // Only the text "1", in any letter case, enables the alert; empty or any other
                // text disables it.
                if (active.equalsIgnoreCase("1")) {
                    alertVersion.setmActive(true);
                } else {
                    alertVersion.setmActive(false);
                }
            }
        });

        raizAlert.getChild(CAMPOS_ALERT.APP_VERSION).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String appVersion) {
                alertVersion.setmAppVersion(appVersion);
            }
        });

        raizAlert.getChild(CAMPOS_ALERT.MESSAGE_ALERT).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String message) {
                alertVersion.setmMessageAlert(message);
            }
        });

        raizAlert.getChild(CAMPOS_ALERT.ACTIVE_BUTTON_CONTINUE).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String buttonContinue) {
                // Unlike the active flags, the button flags default to true: only "0" turns a
                // button off, so empty text or "yes" leaves it on.
                if (buttonContinue.equalsIgnoreCase("0")) {
                    alertVersion.setmActiveButtonContinue(false);
                } else {
                    alertVersion.setmActiveButtonContinue(true);
                }
            }
        });

        raizAlert.getChild(CAMPOS_ALERT.ACTIVE_BUTTON_UPDATE).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String buttonUpdate) {
                if (buttonUpdate.equalsIgnoreCase("0")) {
                    alertVersion.setmActiveButtonUpdate(false);
                } else {
                    alertVersion.setmActiveButtonUpdate(true);
                }
            }
        });


        raizAlert.getChild(CAMPOS_ALERT.URL_UPDATE).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String urlUpdate) {
                alertVersion.setmURLUpdate(urlUpdate);
            }
        });

        raizAlert.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                // Runs only when alert closes, after all of its children are applied; a document
                // without an alert element leaves the application's alert data as it was.
                Tracker.getInstance(mContext).getmApplication().setmAlertVersionData(alertVersion);
            }

        });

        // Raiz para el tracking
        Element raiz = raizReal.getChild(RAIZ_ADV);

        raiz.getChild(CAMPOS_ADV_RAIZ.ACTIVE).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String active) {
                if (active.equalsIgnoreCase("1")) {
                    advConfig.setActive(true);
                } else {
                    advConfig.setActive(false);
                }
            }
        });

        // Matched at app/appId, a direct child of the root, not inside advTracking; configApp
        // below is matched at the root level too.
        raizReal.getChild(CAMPOS_ADV_RAIZ.APP_ID).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String _appId) {
                appId = _appId;
                advConfig.setAppID(appId);
            }
        });

        raizReal.getChild(CAMPOS_ADV_RAIZ.CONFIG_APP).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String configApp) {
                advConfig.setConfigApp(configApp);
            }
        });

        // Each provider element found at app/advTracking/providers/provider gets its own object
        // from the start listener below.
        Element providerElement = raiz.getChild(CAMPOS_ADV_RAIZ.PROVIDERS)
                .getChild(CAMPOS_PROVIDERS.PROVIDER);
        providerElement.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                provider = new AdvertisingProvider();
            }
        });


        // HIJOS DEL GENERIC PROVIDER
        providerElement.getChild(CAMPOS_PROVIDER.ACTIVE).setEndTextElementListener(
                new EndTextElementListener() {

                    @Override
                    public void end(String active) {
                        if (active.equalsIgnoreCase("1")) {
                            provider.setActive(true);
                        } else {
                            provider.setActive(false);
                        }
                    }
                });

        providerElement.getChild(CAMPOS_PROVIDER.ID).setEndTextElementListener(
                new EndTextElementListener() {

                    @Override
                    public void end(String id) {
                        provider.setId(id);
                        // The id is 1-based, as in AdvertisingProvider.setModel, so "2" gives
                        // the second constant. Text that is not a number, or an id outside
                        // 1..15, throws out of parse().
                        provider.setModel(AdvertisingCampaignType.values()[Integer.parseInt(id) - 1]);
                    }
                });

        // Parseamos los hijo de los provider
        Element paramElement = providerElement.getChild(CAMPOS_PROVIDER.PARAM);

        paramElement.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes atributo) {
                // Attributes.getValue returns null when the param has no name attribute, and that
                // null then reaches addValue.
                paramName = atributo.getValue(ATTRIBUTE_NAME);

            }
        });

        paramElement.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String paramValue) {
                // Fires after the start listener of the same param, so paramName matches this
                // value; params with repeated names all reach addValue in document order.
                provider.addValue(paramName, paramValue);

            }
        });

        providerElement.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                // The provider is added only at its closing tag, after every active, id and param
                // child has been applied.
                advConfig.addProvider(provider);

            }
        });

        // All listeners must be attached before this call, because the content handler dispatches
        // to them while it reads; parsing runs on the calling thread with a request of type
        // ADV_CONFIG and no extra argument.
        Xml.parse(Tracker.getInstance(mContext).getmRequestTraffic().sendRequest(
                Constants.TYPE_REQUEST.ADV_CONFIG, null), raizReal.getContentHandler());
    }

    /**
     * @return the advConfig
     */
    public AdvertisingConfiguration getAdvertisingConfig() {
        // Returns the configuration from the most recent parse(); null if parse() has never been
        // called.
        return advConfig;
    }

    /**
     * Although grouped here, APP_ID and CONFIG_APP are looked up under the root, not under
     * advTracking.
     */
    private interface CAMPOS_ADV_RAIZ {
        public static final String ACTIVE = "active";
        public static final String APP_ID = "appId";
        public static final String PROVIDERS = "providers";
        public static final String CONFIG_APP = "configApp";
    }

    private interface CAMPOS_PROVIDERS {
        public static final String PROVIDER = "provider";
    }

    private interface CAMPOS_PROVIDER {
        public static final String ACTIVE = "active";
        public static final String ID = "id";
        public static final String PARAM = "param";
    }

    /**
     * Child element names read under app/alert.
     */
    private interface CAMPOS_ALERT {

        public static final String ACTIVE_ALERT = "activeAlert";
        public static final String MESSAGE_ALERT = "messageAlert";
        public static final String APP_VERSION = "appVersion";
        public static final String ACTIVE_BUTTON_UPDATE = "activeButtonUpdate";
        public static final String ACTIVE_BUTTON_CONTINUE = "activeButtonContinue";
        public static final String URL_UPDATE = "urlUpdate";

    }

}

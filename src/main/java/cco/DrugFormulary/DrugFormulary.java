/*
 * Holds the web-service settings the screens share: a base URL, an API key and a version number,
 * each fixed when the application object is created and read through plain getters.
 */
package cco.DrugFormulary;

import android.app.Application;

/**
 * Activities reach this object by casting getApplicationContext(), so the cast works only when
 * this is the application class the app runs under.
 */
public class DrugFormulary extends Application {

    private static String analyticsKey = "ANALYTICS_KEY_PLACEHOLDER";

    private String baseUrl = System.getProperty("drugformulary.baseUrl", "https://api.formulary.example/v1/"); // WebService's base URL, a system property points it elsewhere
    private String apiKey = "API_KEY_PLACEHOLDER";                                                  // WebService's API key
    private double version = 1.0;

    public String getBaseUrl() {

        return this.baseUrl;
    }

    public String getApiKey() {

        return this.apiKey;
    }

    public double getVersion() {

        return this.version;
    }


    public void configureAnalytics() {

    }


    public void sendScreenView(String screen) {

    }


    public void sendAnalytics(String screen, String category, String action, String label, long value) {

    }


}

package nl.bradatec.sanddbuddy.data;

import com.google.gson.JsonArray;

public class AppState {

    // minimaal nodig bij Singleton
    private static final AppState instance = new AppState();
    String modelName = "StreetScoutModel";
    /**
     * Shared mutable array; every caller of getInstance sees and changes the same contents.
     */
    public JsonArray streetScouts = new JsonArray();

    // minimaal nodig bij Singleton
    public static AppState getInstance() {
        return instance;
    }

}

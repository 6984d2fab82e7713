/*
 * Receives refreshed Firebase messaging tokens, stores them in ProfilePrefs and registers them
 * with the backend through the Retrofit ApiService. onTokenRefresh passes the new token to the
 * static sendRegistrationToServer, which sends an asynchronous POST. On a successful response it
 * marks the token as registered in ProfilePrefs. The two version helpers supply the app version
 * string put into that request.
 */
package nl.bradatec.sanddbuddy.firebase;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import nl.bradatec.sanddbuddy.application.CustomApplication;
import nl.bradatec.sanddbuddy.network.RetrofitClients;
import nl.bradatec.sanddbuddy.services.ApiService;
import nl.bradatec.sanddbuddy.util.AppLog;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;

import retrofit2.Call;
import retrofit2.Response;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    // Called when the registration token is refreshed
    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //Displaying token on logcat
        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);
        // The token is stored before the send, so it is kept even when registration is skipped or
        // fails.
        ProfilePrefs.setFcmToken(this, refreshedToken);
        //Calling method to send token to the server
        MyFirebaseInstanceIDService.sendRegistrationToServer(refreshedToken);
    }

    /**
     * Does nothing until a unique Bradatec number is stored. With an empty number no request is sent
     * and the registered flag stays unset.
     */
    public static void sendRegistrationToServer(String token) {
        if(ProfilePrefs.getUniqueBradatecNumber(CustomApplication.getInstance().getApplicationContext()).equalsIgnoreCase("")) return;
        // Retrofit resolves the relative path "registertoken" passed below against the base URL of
        // this client.
        ApiService apiService = RetrofitClients.newClient(CustomApplication.getInstance().getApplicationContext()).create(ApiService.class);
        JsonObject body = new JsonObject();
        body.addProperty("device", "android");
        body.addProperty("afas", ProfilePrefs.getUniqueBradatecNumber(CustomApplication.getInstance().getApplicationContext()));
        body.addProperty("subdepot", ProfilePrefs.getSubDepotCode(CustomApplication.getInstance().getApplicationContext()));
        body.addProperty("token", token);
        // Version name and code are joined by a space; for example, name 1.4 and code 27 give "1.4
        // 27". If the package lookup fails, the helpers fall back to "" and 0.
        body.addProperty("version", getVersionName(CustomApplication.getInstance().getApplicationContext()) + " " + getVersionCode(CustomApplication.getInstance().getApplicationContext()));
        Call<JsonObject> call = apiService.registerToken("registertoken", body);
        // enqueue returns at once, and Retrofit delivers the callback later on the Android main
        // thread.
        call.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Only a 2xx response sets the registered flag; other statuses are logged and
                // leave it unset.
                if (response.isSuccessful()) {
                    AppLog.logVerbose("2CM", "success registerToken");
                    ProfilePrefs.setFcmIsRegistered(CustomApplication.getInstance().getApplicationContext());
                } else {
                    AppLog.logDebug("2CM", "error in response van registerToken");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network or conversion failure is only logged, and nothing is retried here.
                try {
                    Log.d("ERROR", t.getMessage());
                    AppLog.logDebug("2CM", "Exception in response van registerToken");
                } catch (NullPointerException ex) {
                }
            }
        });
    }


    /**
     * Reads the running app's versionCode from the package manager and gives 0 when the package is
     * not found.
     */
    public static int getVersionCode(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

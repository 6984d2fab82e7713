/*
 * Creates Retrofit instances with Gson conversion that differ only in their base URL source and
 * OkHttp client. The URL comes from a string resource, from BaseUrlPrefs or from a fixed address.
 * Each is paired with the authorized client, except newSecureClient, which uses the client without
 * Authorization and token headers.
 */
package nl.bradatec.sanddbuddy.network;

import android.app.Activity;
import android.content.Context;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.util.BaseUrlPrefs;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClients {
    public static Retrofit newTrailListClient(Activity context) {

        // The base URL is read once here, and Retrofit requires it to end with "/".
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.url_list_trails))
                .addConverterFactory(GsonConverterFactory.create())
                .client(HttpClients.buildAuthorizedClient(context))
                .build();
    }

    public static Retrofit newClient(Context context) {
        // The preference is read at build time, so a later change needs a new instance.
        return new Retrofit.Builder()
                .baseUrl(BaseUrlPrefs.getBaseUrl(context))
                .addConverterFactory(GsonConverterFactory.create())
                .client(HttpClients.buildAuthorizedClient(context))
                .build();
    }

    public static Retrofit newApiClient(Activity context) {

        return new Retrofit.Builder()
                .baseUrl("https://api.backend.example/API_KEY_PLACEHOLDER/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(HttpClients.buildAuthorizedClient(context))
                .build();
    }

    public static Retrofit newSecureClient(Activity context) {

        return new Retrofit.Builder()
                .baseUrl(BaseUrlPrefs.getBaseUrl(context))
                .addConverterFactory(GsonConverterFactory.create())
                .client(HttpClients.buildClient(context))
                .build();
    }


}

/*
 * Declares the Retrofit endpoints used to talk to the backend. Every method except getArray is a
 * POST: it takes the target path at call time through @Url and a Gson JsonObject as the request
 * body, and returns a Call whose response body is a JsonObject. getArray is a GET without a body
 * whose response is a JSON array. The caller supplies the path, so a method's name alone does not
 * fix which endpoint is hit.
 */
package nl.bradatec.sanddbuddy.services;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiService {

    @POST
    Call<JsonObject> postStockInfo(@Url String urlPath, @Body JsonObject stockInfo);

    @POST
    Call<JsonObject> postCashDeliveryInfo(@Url String urlPath, @Body JsonObject cashDeliveryInfo);

    /**
     * MyFirebaseInstanceIDService.sendRegistrationToServer calls this with the path
     * "registertoken" and a body holding device, afas, subdepot, token and version.
     */
    @POST
    Call<JsonObject> registerToken(@Url String urlPath, @Body JsonObject fcmToken);

    @POST
    Call<JsonObject> postReservationInfo(@Url String urlPath, @Body JsonObject reservationInfo);

    @POST
    Call<JsonObject> postChangeNotification(@Url String urlPath, @Body JsonObject changeNotification);

    @POST
    Call<JsonObject> postDeliveryUpdate(@Url String urlPath, @Body JsonObject deliveryUpdate);

    @POST
    Call<JsonObject> sendChangeNotification(@Url String urlPath, @Body JsonObject changeNotification);

    @POST
    Call<JsonObject> postServetButtons(@Url String urlPath, @Body JsonObject servetButtons);

    @POST
    Call<JsonObject> postAddressOverride(@Url String urlPath, @Body JsonObject addressOverride);

    @POST
    Call<JsonObject> sendAddressOverride(@Url String urlPath, @Body JsonObject addressOverride);

    @POST
    Call<JsonObject> getProfile(@Url String urlPath, @Body JsonObject login);

    @POST
    Call<JsonObject> register(@Url String urlPath, @Body JsonObject registration);

    @POST
    Call<JsonObject> callService(@Url String urlPath, @Body JsonObject payload);

    @POST
    Call<JsonObject> postUserLog(@Url String urlPath, @Body JsonObject userLog);

    @POST
    Call<JsonObject> signIn(@Url String urlPath, @Body JsonObject signIn);

    @POST
    Call<JsonObject> signOut(@Url String urlPath, @Body JsonObject signOut);

    @POST
    Call<JsonObject> post(@Url String urlPath, @Body JsonObject payload);

    @POST
    Call<JsonObject> postUpdate(@Url String urlPath, @Body JsonObject update);

    @POST
    Call<JsonObject> postJson(@Url String urlPath, @Body JsonObject json);

    @POST
    Call<JsonObject> fetchJson(@Url String urlPath, @Body JsonObject json);

    @POST
    Call<JsonObject> submitJson(@Url String urlPath, @Body JsonObject json);

    @POST
    Call<JsonObject> postVoorwaarden(@Url String urlPath, @Body JsonObject voorwaarden);

    @POST
    Call<JsonObject> submitStempassen(@Url String urlPath, @Body JsonObject stempassen);

    @POST
    Call<JsonObject> postOrder(@Url String urlPath, @Body JsonObject order);

    @POST
    Call<JsonObject> postWijkveiling(@Url String urlPath, @Body JsonObject wijkveiling);

    @POST
    Call<JsonObject> postWijkveilingFeedback(@Url String urlPath, @Body JsonObject feedback);

    /**
     * No body is sent, so any parameters must be part of the path.
     */
    @GET
    Call<JsonArray> getArray(@Url String urlPath);
}

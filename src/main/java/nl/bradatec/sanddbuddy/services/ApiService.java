package nl.bradatec.sanddbuddy.services;

import com.google.a.g;
import com.google.a.l;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiService {

    @POST
    Call<l> postStockInfo(@Url String urlPath, @Body l stockInfo);

    @POST
    Call<l> postCashDeliveryInfo(@Url String urlPath, @Body l cashDeliveryInfo);

    @POST
    Call<l> registerToken(@Url String urlPath, @Body l fcmToken);

    @POST
    Call<l> postReservationInfo(@Url String urlPath, @Body l reservationInfo);

    @POST
    Call<l> postChangeNotification(@Url String urlPath, @Body l changeNotification);

    @POST
    Call<l> postDeliveryUpdate(@Url String urlPath, @Body l deliveryUpdate);

    @POST
    Call<l> sendChangeNotification(@Url String urlPath, @Body l changeNotification);

    @POST
    Call<l> postServetButtons(@Url String urlPath, @Body l servetButtons);

    @POST
    Call<l> postAddressOverride(@Url String urlPath, @Body l addressOverride);

    @POST
    Call<l> sendAddressOverride(@Url String urlPath, @Body l addressOverride);

    /**
     * The only GET endpoint, and the only one with no body.
     */
    @GET
    Call<g> getArray(@Url String urlPath);
}

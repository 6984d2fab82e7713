/*
 * Terms screen shown before joining the neighbourhood auction. Tapping the terms text opens the
 * PDF in an external viewer. Ticking the checkbox records acceptance and the current week in
 * preferences and then posts the contact number to the server. A successful response opens
 * WijkVeilingActivity and closes this screen; a failed call shows a toast, and an error status
 * shows the base error dialog.
 */
package nl.bradatec.sanddbuddy.activities.flux;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.TimeZone;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.network.RetrofitClients;
import nl.bradatec.sanddbuddy.services.ApiService;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WijkVeilingVoorwaardenActivity extends BaseActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wijkveiling_voorwaarden);
    TextView voorwaarden = (TextView) findViewById(R.id.voorwaarden);
    voorwaarden.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true for earlier events keeps this view receiving the gesture, so the viewer
        // is launched only once per tap.
        if (motionEvent.getAction() != MotionEvent.ACTION_UP) return true; // the press and moves lead to one release
        Intent pdf = new Intent(Intent.ACTION_VIEW,
            Uri.parse("http://docs.google.com/gview?embedded=true&url=https://files.example/wp-content/uploads/2018/06/Voorwaarden-wijkveiling-2018.pdf"));
        startActivity(pdf);
        return false;
      }
    });
    final CheckBox voorwaardenCheckBox = (CheckBox) findViewById(R.id.voorwaarden_checkbox);
    voorwaardenCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unticking does nothing; acceptance is only ever recorded, never withdrawn.
        if (voorwaardenCheckBox.isChecked()) {
          ProfilePrefs.setAcceptedWijkveiling(WijkVeilingVoorwaardenActivity.this);
          // Week number of the year in the default time zone as a string, for example "23". It and
          // the acceptance flag are stored before the request, so they remain set even if the
          // upload fails.
          String currentWeek = Calendar.getInstance(TimeZone.getDefault()).get(Calendar.WEEK_OF_YEAR)+"";
          ProfilePrefs.setBoarded(WijkVeilingVoorwaardenActivity.this, currentWeek);
          WijkVeilingVoorwaardenActivity.this.submitTerms();
        }
      }
    });
  }

  /**
   * Shows a progress dialog that both callbacks hide, then posts the stored contact number to the
   * terms endpoint.
   */
  public void submitTerms() {
    showProgress("voorwaarden wordt verzonden");
    ApiService service = RetrofitClients.newSecureClient(this).create(ApiService.class);
    JsonObject body = new JsonObject();
    body.addProperty("contactid", ProfilePrefs.getUniqueBradatecNumber(this));
    service.postVoorwaarden("wijkveiling/voorwaarden", body).enqueue(new Callback<JsonObject>() {
      @Override
      public void onFailure(Call<JsonObject> call, Throwable t) {
        hideProgress();
        // Transport failures such as no connection end here with a toast and no retry.
        WijkVeilingVoorwaardenActivity.this.showToast("Controller de verbinding");
      }

      @Override
      public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // onResponse runs for every HTTP status, including error codes; the next screen opens
        // only once the server accepted.
        WijkVeilingVoorwaardenActivity.this.hideProgress();
        if (!response.isSuccessful()) {
          // A new secure client supplies the Retrofit converter that showBaseError needs to parse
          // the error body.
          showBaseError(RetrofitClients.newSecureClient(WijkVeilingVoorwaardenActivity.this), response);
          return;
        }
        Intent intent = new Intent(WijkVeilingVoorwaardenActivity.this, WijkVeilingActivity.class);
        startActivity(intent);
        // Finishing removes the terms screen from the back stack, so back does not return to it.
        finish();
      }
    });
  }

}

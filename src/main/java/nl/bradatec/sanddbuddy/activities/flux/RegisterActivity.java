/*
 * Collects a registration code, password and e-mail address, checks them locally and posts them to
 * the register endpoint. The register button calls submitRegistration, which checks connectivity,
 * then runs validateInput, then shows a loading state and enqueues an asynchronous Retrofit call.
 * Both callbacks hide progress. A readable success body stores the returned contact details and
 * user profile and finishes with RESULT_OK; every other outcome shows an error dialog.
 */
package nl.bradatec.sanddbuddy.activities.flux;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.application.CustomApplication;
import nl.bradatec.sanddbuddy.data.UserProfile;
import nl.bradatec.sanddbuddy.network.RetrofitClients;
import nl.bradatec.sanddbuddy.services.ApiService;
import nl.bradatec.sanddbuddy.util.ContactPrefs;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;
import nl.bradatec.sanddbuddy.util.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Lets the user register with a registration code, password and e-mail address
 */
public class RegisterActivity extends BaseActivity {

    private EditText bradatecNumberInput;
    private EditText emailInput;
    private EditText passwordInput;

    /**
     * The checks run in order and only the first failing message is shown. For example, the code
     * "12a4" with both other fields filled fails the digits check and never reaches the e-mail
     * check. The method returns false after showing the dialog.
     */
    private boolean validateInput(String bradatecNumber, String password, String email) {
        String validationMessage = null;
        // TextUtils.isEmpty treats null and "" alike; a value made only of spaces passes this
        // check.
        if (TextUtils.isEmpty(bradatecNumber) || TextUtils.isEmpty(password) || TextUtils.isEmpty(email)) {
            validationMessage = "Vul a.u.b. alle  velden in";
        } else if (!TextUtils.isDigitsOnly(bradatecNumber)) {
            validationMessage = "De registratiecode bestaal enkel uit cijfers";
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            validationMessage = "Vul een geldig email adres in";
        }
        if (validationMessage != null) {
            showInfoDialog("", validationMessage);
            return false;
        }
        return true;
    }

    private void submitRegistration() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showInfoDialog("", getResources().getString(R.string.no_internet));
            return;
        }
        String bradatecNumber = bradatecNumberInput.getText().toString();
        String password = passwordInput.getText().toString();
        String email = emailInput.getText().toString();
        if (!validateInput(bradatecNumber, password, email)) {
            return;
        }
        // Every path after this point calls hideProgress in one of the two callbacks.
        showLoading();

        Retrofit retrofit = RetrofitClients.newSecureClient(this);

        ApiService apiService = retrofit.create(ApiService.class);
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("contactid", bradatecNumber);
        // The DEFAULT flag wraps the encoded output and ends it with a newline, and that newline
        // is part of the sent value. getBytes uses the platform default charset.
        byte[] passwordBytes = Base64.encode(password.getBytes(), Base64.DEFAULT);

        jsonObject.addProperty("password", new String(passwordBytes));
        jsonObject.addProperty("email", email);
        Call<JsonObject> call = apiService.register("register", jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // getMessage may be null; String.valueOf turns it into the text "null" for
                // logging.
                Log.d("ERROR", String.valueOf(t.getMessage()));
                hideProgress();
                showError(t, t.getMessage());
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();
                // Any exception in the success branch, such as a required field missing from the
                // body, skips the return and lands in showRegistrationError, the same as a
                // non-successful response.
                if (response.isSuccessful()) {
                    try {
                        JsonObject body = response.body();

                        // The contact e-mail and phone are optional. An absent, JSON-null or
                        // non-primitive value gives null, and the fallbacks below replace null or
                        // empty values.
                        String email = body.get("sandddemail") instanceof JsonPrimitive ? body.get("sandddemail").getAsString() : null;
                        String telephoneNumber = body.get("sanddtelephonumber") instanceof JsonPrimitive ? body.get("sanddtelephonumber").getAsString() : null;
                        if (email == null || email.length() == 0) {
                            email = "info@company.example";
                        }
                        if (telephoneNumber == null || telephoneNumber.length() == 0) {
                            telephoneNumber = "+31000000000";
                        }
                        ContactPrefs.setEmailAddress(CustomApplication.getInstance().getApplicationContext(), email);
                        ContactPrefs.setTelephoneNumber(CustomApplication.getInstance().getApplicationContext(), telephoneNumber);
                        UserProfile profile = new UserProfile();
                        // Unlike the contact fields, these profile fields are required: an absent
                        // field makes get return null and throw, which aborts the whole save.
                        profile.setEmail(body.get("email").getAsString());
                        profile.setUniqueNumber(body.get("sanddnumber").getAsString());
                        profile.setFirstName(body.get("firstname").getAsString());
                        profile.setLastName(body.get("lastname").getAsString());
                        profile.setPhone(body.get("telephonumber").getAsString());
                        profile.setSubDepotCode(body.get("subdepot").getAsString());
                        ProfilePrefs.saveUserProfile(RegisterActivity.this, profile);
                        // The launching intent comes back as result data with RESULT_OK, and the
                        // return keeps the error dialog from showing.
                        Intent intent = getIntent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        return;
                    } catch (Exception e) {
                    }
                }
                // Reached for non-successful responses and for success bodies that could not be
                // read.
                showRegistrationError(retrofit, response);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        bradatecNumberInput = (EditText) findViewById(R.id.registerBradatecNumber);
        emailInput = (EditText) findViewById(R.id.registerBradatecEmail);
        passwordInput = (EditText) findViewById(R.id.registerPassword);
        Button btnRegister = (Button) findViewById(R.id.register_regiser);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRegistration();
            }
        });
        bradatecNumberInput.requestFocus();

    }

}

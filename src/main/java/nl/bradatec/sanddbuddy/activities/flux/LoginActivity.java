/*
 * Runs the login screen: it validates a numeric user number and a password, posts them as JSON to
 * the profile endpoint through a Retrofit service, and on success stores the token, auth header,
 * profile, contact data and remember settings in the prefs helpers before opening the menu or the
 * terms screen. attemptLogin is the single entry point, reached from the login button and from the
 * Enter key in the password field. The shared state between the request and its callback is the
 * prefs store and the input fields, which stay disabled until the call ends in failure or error. A
 * base-URL switch for testers and a tip dialog for the info buttons sit beside the login flow.
 */
package nl.bradatec.sanddbuddy.activities.flux;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.crashlytics.android.answers.ContentViewEvent;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.application.CustomApplication;
import nl.bradatec.sanddbuddy.data.UserProfile;
import nl.bradatec.sanddbuddy.dialogs.InfoDialog;
import nl.bradatec.sanddbuddy.dialogs.LoadingDialog;
import nl.bradatec.sanddbuddy.network.RetrofitClients;
import nl.bradatec.sanddbuddy.services.ApiService;
import nl.bradatec.sanddbuddy.util.BaseUrlPrefs;
import nl.bradatec.sanddbuddy.util.ContactPrefs;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;
import nl.bradatec.sanddbuddy.util.SctokenPrefs;
import nl.bradatec.sanddbuddy.util.NetworkUtils;
import nl.bradatec.sanddbuddy.util.TimeUtils;
import nl.bradatec.sanddbuddy.widgets.FontableTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LoginActivity extends BaseActivity {

    private Context context;
    private Dialog loadingDialog;

    private CheckBox rememberCheckBox;
    private Button loginButton;
    private ImageButton uniqueInfoButton;
    private ImageButton passwordInfoButton;
    private EditText uniqueNumberField;
    private EditText passwordField;

    /**
     * Single tip dialog shared by both info buttons; its dismiss listener re-enables both buttons,
     * so only one tip can be open at a time.
     */
    private InfoDialog infoDialog2;
    private TextView passwordCheckText;

    FontableTextView registerPasswordLink;
    /**
     * Switches the stored base URL between production and test; it is visible only when
     * BaseUrlPrefs marks this device as a tester.
     */
    RadioGroup baseRadioGroup;

    /**
     * Any request that returns RESULT_OK leads to the terms screen and closes login; both register
     * entry points start RegisterActivity with request code 2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent(LoginActivity.this, VoorwaardenActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        baseRadioGroup = (RadioGroup) findViewById(R.id.baseRadioGroup);
        // The radio button is checked before the listener is attached, so setting the initial
        // state neither rewrites the stored URL nor shows a toast.
        if (BaseUrlPrefs.getBaseUrl(this).equalsIgnoreCase("https://api.production.example/API_PATH_KEY/api/v1/sitecore/")) {
            baseRadioGroup.check(R.id.prodButton);
        } else {
            baseRadioGroup.check(R.id.testButton);
        }
        baseRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.prodButton:
                        BaseUrlPrefs.setBaseUrl(LoginActivity.this, "https://api.production.example/API_PATH_KEY/api/v1/sitecore/");
                        showToast("Werken op productie");


                        break;
                    default:
                        BaseUrlPrefs.setBaseUrl(LoginActivity.this, "http://api.test.example/broker/api/v1/sitecore/");
                        showToast("Werken op test");

                        break;
                }
            }
        });
        // Hidden by default; onResume shows it again when the tester flag is set.
        baseRadioGroup.setVisibility(View.GONE);

        this.context = this;

        // When the user has never asked to be remembered, any stored password hash is cleared at
        // startup.
        if (!ProfilePrefs.isUserPass(this))
            ProfilePrefs.setPass(this, "");

        // login handler
        loginButton = (Button) findViewById(R.id.login_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        // register password link
        registerPasswordLink = (FontableTextView) findViewById(R.id.registerPassword);
        registerPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivityForResult(intent, 2);
            }
        });
        findViewById(R.id.resetPassword).setOnClickListener(onInfoClickListener);

        // info buttons -> tip dialog
        uniqueInfoButton = (ImageButton) findViewById(R.id.btnUniqueInfo);
        uniqueInfoButton.setOnClickListener(onInfoClickListener);
        passwordInfoButton = (ImageButton) findViewById(R.id.btnPasswordInfo);
        passwordInfoButton.setOnClickListener(onInfoClickListener);
        passwordCheckText = (TextView) findViewById(R.id.checkBoxPassText);
        passwordCheckText.setOnClickListener(onInfoClickListener);
        // init fields
        rememberCheckBox = (CheckBox) findViewById(R.id.checkBox1);
        uniqueNumberField = (EditText) findViewById(R.id.editUniqueNumber);
        passwordField = (EditText) findViewById(R.id.editPassword);
        // Enter in the password field submits the form; only ACTION_DOWN is handled, so a single
        // key press does not log in twice.
        passwordField.setImeActionLabel("Inloggen", KeyEvent.KEYCODE_ENTER);
        passwordField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        initDialogs();
    }


    @Override
    public void onResume() {
        super.onResume();
        // enable login button
        loginButton.setEnabled(true);
        // Runs on every return to this screen. When auto-login is on, the fields are refilled with
        // the stored number and a fixed marker text in place of the password, which attemptLogin
        // recognizes so that it sends the stored credentials instead.
        String unique = ProfilePrefs.getUniqueBradatecNumber(this);
        com.crashlytics.android.answers.Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Login"));
        if (ProfilePrefs.isAutoLogin(this)) {
            uniqueNumberField.setText(unique);
            passwordField.setText("THEPASSWD");
            rememberCheckBox.setChecked(true);
        }
        // The tester flag is written after each successful login, so the switch appears or
        // disappears the next time the screen resumes.
        if (BaseUrlPrefs.isTester(this)) {
            baseRadioGroup.setVisibility(View.VISIBLE);
        } else {
            baseRadioGroup.setVisibility(View.GONE);
        }

    }

    /**
     * Checks the network, validates input, handles the local demo login, then builds the request
     * body and sends it asynchronously; all result handling happens in the callback below.
     */
    private void attemptLogin() {

        // Stops before the fields are disabled, so nothing has to be re-enabled.
        if (!NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
            showInfoDialog("", getResources().getString(R.string.no_internet));
            return;
        }

        String uniqueNumber = uniqueNumberField.getText().toString();
        String password = passwordField.getText().toString();

        // validate login data
        if (!validateInput(uniqueNumber, password))
            return;
        // A number too large for an int makes parseInt throw; the empty catch swallows it and the
        // login simply continues to the server.
        try {
            if (android.text.TextUtils.isDigitsOnly(uniqueNumber)) {
                int id = Integer.parseInt(uniqueNumber);
                // the demo codes work only on a device where a tester has logged in at the server
                if (id > 1100 && id < 1400 && BaseUrlPrefs.isTester(this)) {
                    if (password.equalsIgnoreCase("tester")) {
                        UserProfile profile = new UserProfile();
                        profile.setEmail("test@test.nl");
                        profile.setUniqueNumber(uniqueNumber);
                        profile.setFirstName("Demo");
                        profile.setLastName("tester");
                        profile.setPhone("08001234567");
                        profile.setSubDepotCode("AMS");

                        ProfilePrefs.saveUserProfile(this, profile);
                        // The demo path does not call finish, so the login screen stays on the
                        // back stack behind the menu.
                        Intent intent = new Intent(this, MenuActivity.class);
                        startActivity(intent);
                        return;
                    }
                }
            }
        } catch (Exception e) {

        }

        // disable input fields
        uniqueNumberField.setEnabled(false);
        // The fields stay disabled until the callback either moves on or re-enables them on
        // failure.
        passwordField.setEnabled(false);

        // show loading indicator
        showLoading();

        // get client for making a connection to the API
        Retrofit client = RetrofitClients.newSecureClient(this);
        // get a new derived service from the client
        ApiService service = client.create(ApiService.class);
        // convert the incoming login data to a json object

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("user", uniqueNumber);
        // read before the answer stores the new remember choice
        final boolean remembered = ProfilePrefs.isAutoLogin(this) && password.equalsIgnoreCase("THEPASSWD");
        // Remembered means auto-login is on and the password field still holds the marker text, so
        // the stored hash and stored second value are sent instead of anything derived from the
        // marker.
        if (remembered) {
            requestBody.addProperty("Password", ProfilePrefs.getPass(this));
            requestBody.addProperty("Password2", ProfilePrefs.getPass2(this));
        } else {
            // A fresh login sends the hash computed from the number and password, plus the Base64
            // of the raw password bytes; Base64.DEFAULT adds a trailing newline to the encoded
            // string.
            requestBody.addProperty("Password", TimeUtils.hashPassword(uniqueNumber, password));
            byte[] data = password.getBytes();
            byte[] encodedBytes = Base64.encode(data, Base64.DEFAULT);
            requestBody.addProperty("Password2", new String(encodedBytes));
        }

        // and get a request ready to be executed
        Call<JsonObject> call = service.getProfile("getprofile", requestBody);

        // execute the call in a separate thread, and get a call back for the result
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // String.valueOf keeps the log call from failing when the throwable has no
                // message.
                Log.d("ERROR", String.valueOf(t.getMessage()));

                // remove the loading indicator
                hideProgress();

                // re-enable input fields
                uniqueNumberField.setEnabled(true);
                passwordField.setEnabled(true);

                // show a dialog with the error
                showError(t, t.getMessage());
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // remove the loading indicator
                hideProgress();

                // Only a 2xx status is treated as success; every other status goes to
                // showRegistrationError with the same client and response.
                if (response.isSuccessful()) {
                	// valid credentials, save settings
					if (isSpecialId(uniqueNumberField.getText().toString())) {
                        // The tester flag is decided by isSpecialId applied to the entered number
                        // and is written before the body is parsed, so it persists even if parsing
                        // later fails.
                        BaseUrlPrefs.setTester(LoginActivity.this, true);
					} else {
                        BaseUrlPrefs.setTester(LoginActivity.this, false);
					}
					// The new remember choice is stored here, which is why remembered had to be
					// read before the request was sent.
					ProfilePrefs.setAutoLogin(LoginActivity.this, rememberCheckBox.isChecked());
                    try {
                        JsonObject responseJson = response.body();
                        // Defaults to "?" when neither key is present; if both keys appear, the
                        // lowercase "token" wins because it is checked second.
                        String token = "?";
                        if (responseJson.has("Token"))
                            token = responseJson.get("Token").getAsString();
                        if (responseJson.has("token"))
                            token = responseJson.get("token").getAsString();
                        // A body with a flex key is saved through saveProfile; a Profile object
                        // later in the same body overwrites that saved profile.
                        if (responseJson.has("flex")) {
                            saveProfile(responseJson);
                        }
                        if (responseJson.has("Contact")) {
                            JsonObject object = responseJson.getAsJsonObject("Contact");
                            // A missing or non-primitive value becomes null, and null or empty
                            // values fall back to fixed default contact details.
                            String mail = object.get("EmailAddress") instanceof JsonPrimitive ? object.get("EmailAddress").getAsString() : null;
                            String tele = object.get("TelephoneNumber") instanceof JsonPrimitive ? object.get("TelephoneNumber").getAsString() : null;
                            if (mail == null || mail.length() == 0)
                                mail = "info@company.example";
                            if (tele == null || tele.length() == 0)
                                tele = "+31201234567";
                            ContactPrefs.setEmailAddress(CustomApplication.getInstance().getApplicationContext(), mail);
                            ContactPrefs.setTelephoneNumber(CustomApplication.getInstance().getApplicationContext(), tele);
                        }
                        if (responseJson.has("Profile")) {
                            JsonObject object = responseJson.getAsJsonObject("Profile");
                            UserProfile profile = new UserProfile();
                            // These getters assume every field is present and non-null; a missing
                            // one throws, and control jumps to the catch that shows the
                            // registration error.
                            profile.setEmail(object.get("EmailAddress").getAsString());
                            profile.setUniqueNumber(object.get("UniqueBradatecNumber").getAsString());
                            profile.setFirstName(object.get("FirstName").getAsString());
                            profile.setLastName(object.get("LastName").getAsString());
                            profile.setPhone(object.get("TelephoneNumber").getAsString());
                            profile.setSubDepotCode(object.get("SubDepotCode").getAsString());

                            ProfilePrefs.saveUserProfile(LoginActivity.this, profile);
                        }
                        SctokenPrefs.setSctoken(LoginActivity.this, token);
                        // Builds the auth header from the token and the current Unix time in
                        // seconds, for example token abc at 1234567890123 ms gives Token
                        // token="abc",timestamp="1234567890".
                        String authentication = String.format("Token token=\"%s\",timestamp=\"%s\"", token, String.valueOf((System.currentTimeMillis() / 1000L)));
                        SctokenPrefs.setAuth(LoginActivity.this, authentication);
                        String savedUniqueNumber = uniqueNumberField.getText().toString();
                        String savedPassword = passwordField.getText().toString();
                        ProfilePrefs.setUniqueBradatecNumber(LoginActivity.this, savedUniqueNumber);
                        // Credentials are stored only for a fresh login; a remembered login keeps
                        // the values it was sent with. The second value is kept only when the box
                        // is checked and is otherwise cleared.
                        if (!remembered) {
                            byte[] data = savedPassword.getBytes();
                            byte[] encodedBytes = Base64.encode(data, Base64.DEFAULT);
                            ProfilePrefs.setPass(LoginActivity.this, TimeUtils.hashPassword(savedUniqueNumber, savedPassword));
                            ProfilePrefs.setPass2(LoginActivity.this, rememberCheckBox.isChecked() ? new String(encodedBytes) : "");
                        }
                        // The user-pass flag is only ever set here, never cleared, so unchecking
                        // the box later does not reset it in this method.
                        if (rememberCheckBox != null) {
                            if (rememberCheckBox.isChecked()) {
                                ProfilePrefs.setUserPass(LoginActivity.this, true);
                            }
                        }
                        Intent intent = null;
                        // Users who have not yet accepted the terms go to VoorwaardenActivity
                        // first; either way this screen is finished.
                        if (ProfilePrefs.isAcceptedVoorwaarden(LoginActivity.this)) {
                            intent = new Intent(LoginActivity.this, MenuActivity.class);
                        } else {
                            intent = new Intent(LoginActivity.this, VoorwaardenActivity.class);
                        }
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {

                        // Any exception while reading the body lands here, including a null body,
                        // so the user sees an error and can retry with the fields enabled.
                        showRegistrationError(client, response);

                        // re-enable input fields
                        uniqueNumberField.setEnabled(true);
                        passwordField.setEnabled(true);
                    }
                } else {
                    showRegistrationError(client, response);
                    // re-enable input fields
                    uniqueNumberField.setEnabled(true);
                    passwordField.setEnabled(true);
                }
            }
        });

    }

    /**
     * Handles the tip buttons, the remember-text toggle and the reset-password link in one
     * listener, chosen by view id.
     */
    private View.OnClickListener onInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int[] position = null;
            switch (v.getId()) {
                case R.id.btnPasswordInfo:
                    // Ignores a second tap while the tip is already showing, so the title and
                    // position are not changed under an open dialog.
                    if (infoDialog2.isShowing()) return;
                    infoDialog2.setTitle(getString(R.string.password_tip));
                    position = new int[2];
                    v.getLocationInWindow(position);
                    // Moves the dialog anchor 20 pixels up from the button's window position, for
                    // example y 500 becomes 480.
                    position[1] -= 20;
                    break;
                case R.id.btnUniqueInfo:
                    if (infoDialog2.isShowing()) return;
                    infoDialog2.setTitle(getString(R.string.unique_number_tip));
                    position = new int[2];
                    v.getLocationInWindow(position);
                    position[1] -= 20;
                    break;
                case R.id.checkBoxPassText:
                    // Tapping the label toggles the checkbox; unchecking clears the password
                    // field, which removes the marker text so the stored credentials will not be
                    // sent.
                    boolean checked = rememberCheckBox.isChecked();
                    rememberCheckBox.setChecked(!checked);
                    if (!rememberCheckBox.isChecked()) {
                        passwordField.setText("");
                    }
                    return;
                // Opens the same registration screen as the register link, with the same request
                // code.
                case R.id.resetPassword:
                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    startActivityForResult(intent, 2);
                    return;
                default:
                    return;
            }
            // display the tip dialog
            infoDialog2.pointTo(position);
            // The tapped button stays disabled until the dialog's dismiss listener re-enables it.
            v.setEnabled(false);
            infoDialog2.show();
        }
    };

    /**
     * Builds the profile for a flex response: the profile is cleared first, the first name is
     * always "flex", keys that are absent leave their fields unset, and the depot phone and email
     * also go into the contact prefs.
     */
    private void saveProfile(JsonObject json) {
        ProfilePrefs.clearProfile(this);
        UserProfile profile = new UserProfile();
        if (json.has("EmailAddress"))
            profile.setEmail(json.get("EmailAddress").getAsString());
        profile.setFirstName("flex");
        if (json.has("Name"))
            profile.setLastName(json.get("Name").getAsString());
        // Takes the unique number from the prefs, as read after clearProfile; onResponse stores
        // the entered number only after this method returns.
        profile.setUniqueNumber(ProfilePrefs.getUniqueBradatecNumber(this));
        if (json.has("TelephoneNumber"))
            profile.setPhone(json.get("TelephoneNumber").getAsString());
        if (json.has("SubDepotCode"))
            profile.setSubDepotCode(json.get("SubDepotCode").getAsString());
        if (json.has("TelephoneNumber"))
            ContactPrefs.setTelephoneNumber(CustomApplication.getInstance().getApplicationContext(), json.get("TelephoneNumber").getAsString());
        if (json.has("Depotemail"))
            ContactPrefs.setEmailAddress(CustomApplication.getInstance().getApplicationContext(), json.get("Depotemail").getAsString());
        // save profile
        ProfilePrefs.saveUserProfile(this, profile);
    }


    // method for validating input data, will show a dialog if data is invalid
    private boolean validateInput(String uniqueNumber, String password) {

        // input can not be empty
        if (TextUtils.isEmpty(uniqueNumber) || TextUtils.isEmpty(password)) {
            // Empty input is checked first, so a blank number reports the missing fields rather
            // than the digits rule.
            showInfoDialog("", "Vul a.u.b. beide velden in");
            return false;
        }

        // Requires digits only; the demo check in attemptLogin relies on this before it calls
        // parseInt.
        if (!TextUtils.isDigitsOnly(uniqueNumber)) {
            showInfoDialog("", "De registratiecode bestaal enkel uit cijfers");
            return false;
        }

        return true;
    }

    /**
     * Must run at the end of onCreate, after the info buttons are found, because the dismiss
     * listener uses both button fields.
     */
    private void initDialogs()

    {
        loadingDialog = new LoadingDialog(this);

        infoDialog2 = new InfoDialog(this);
        infoDialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                passwordInfoButton.setEnabled(true);
                uniqueInfoButton.setEnabled(true);
            }
        });
    }

}

/*
 * Shared base for the app's screens. It styles toolbars and titles with custom fonts, shows
 * progress, info and error dialogs, and turns failed Retrofit calls into Dutch messages by
 * converting the error body to ErrorResponse. A single ProgressDialog field is created by
 * showProgress, dismissed by hideProgress and closed again in onDestroy. Static helpers build a
 * device description, which logUserAction sends with the stored user number in a fire-and-forget
 * POST. Several checks test the stored user number against fixed ID lists, and showNextQuestion
 * walks stored assignments one question at a time using two index fields.
 */
package nl.bradatec.sanddbuddy.activities.flux;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.MediaType;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.dialogs.ConfirmDialog;
import nl.bradatec.sanddbuddy.dialogs.DismissDialog;
import nl.bradatec.sanddbuddy.network.RetrofitClients;
import nl.bradatec.sanddbuddy.response.ErrorResponse;
import nl.bradatec.sanddbuddy.services.ApiService;
import nl.bradatec.sanddbuddy.util.AppLog;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;
import nl.bradatec.sanddbuddy.util.TypefaceSpan;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Base Activity for holding the ProgressDialog
 */
public abstract class BaseActivity extends AppCompatActivity {

  /**
   * JSON content type with UTF-8 charset, for building request bodies.
   */
  public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

  /**
   * The one progress dialog for this screen; it is created lazily on the UI thread and reused by
   * every showProgress call, so at most one is visible.
   */
  public ProgressDialog progressDialog;
  /**
   * Holds the most recently shown info dialog; each showInfoDialog call replaces it.
   */
  public ConfirmDialog infoDialog;

  /**
   * Cursor into the stored assignments array for showNextQuestion; it returns to 0 after the last
   * assignment.
   */
  int assignmentIndex = 0;
  /**
   * Cursor into the current assignment's questions; it is reset to 0 whenever assignmentIndex
   * moves on.
   */
  int questionIndex = 0;

  /**
   * Upper-cases only the first character and leaves the rest unchanged, so "samsung" becomes
   * "Samsung"; null or empty input gives "".
   */
  private static String capitalize(String str) {
    if (str == null || str.length() == 0) {
      return "";
    }
    char first = str.charAt(0);
    if (Character.isUpperCase(first)) {
      return str;
    } else {
      return Character.toUpperCase(first) + str.substring(1);
    }
  }

  /**
   * Heuristic check of build properties for emulator markers; any single match is enough to return
   * true.
   */
  public static boolean isEmulator() {
    return Build.FINGERPRINT.startsWith("generic")
        || Build.FINGERPRINT.startsWith("unknown")
        || Build.MODEL.contains("google_sdk")
        || Build.MODEL.contains("Emulator")
        || Build.MODEL.contains("Android SDK built for x86")
        || Build.MANUFACTURER.contains("Genymotion")
        || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
        || "google_sdk".equals(Build.PRODUCT);
  }

  /**
   * Builds "Maker Model|Android release|serial", for example manufacturer "samsung", model
   * "SM-G950F" and release "9" give "Samsung SM-G950F|Android 9|" plus the serial.
   */
  public static String getDeviceInfo() {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    String androidVersion = Build.VERSION.RELEASE;
    String serialNumber = "Simulator";

    // The serial is read by reflection from the hidden SystemProperties.get; any failure leaves
    // the fallback "Simulator".
    try {
      Class<?> c = Class.forName("android.os.SystemProperties");
      Method get = c.getMethod("get", String.class);
      serialNumber = (String) (get.invoke(c, "ro.serialno"));
    } catch (Exception ignored) {
    }

    // On an emulator a fixed value replaces the serial.
    String suffix = "|" + "Android " + androidVersion + "|" + ((isEmulator()) ? "23071424242" : serialNumber);

    String str;
    // When the model already begins with the manufacturer, the manufacturer is not repeated; the
    // test is case-sensitive, so "samsung" does not match a model starting with "Samsung".
    if (model.startsWith(manufacturer)) {
      str = model + suffix;
    } else {
      str = capitalize(manufacturer) + " " + model + suffix;
    }

    return capitalize(str);
  }

  /**
   * Needs a layout with titlebar, customTitle, left and right views, so it must be called after
   * setContentView. The action bar title is blanked so only the custom TextView shows the text.
   */
  public Toolbar setupToolbar(String title) {
    Toolbar toolbarTitle = (Toolbar) findViewById(R.id.titlebar);
    setSupportActionBar(toolbarTitle);
    TextView titleTB = (TextView) findViewById(R.id.customTitle);
    SpannableString s = new SpannableString(title);
    s.setSpan(new TypefaceSpan(this, "OpenSans-Bold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    titleTB.setText(s);
    LinearLayout left = (LinearLayout) findViewById(R.id.left);
    LinearLayout right = (LinearLayout) findViewById(R.id.right);
    left.setVisibility(View.VISIBLE);
    right.setVisibility(View.VISIBLE);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setTitle("");
    return toolbarTitle;
  }

  /**
   * Like setupToolbar, but with toggle false the side panels are hidden and the home-up settings
   * are left as they were.
   */
  public Toolbar setupToolbarWithNav(String title, boolean toggle) {
    Toolbar toolbarTitle = (Toolbar) findViewById(R.id.titlebar);
    setSupportActionBar(toolbarTitle);
    TextView titleTB = (TextView) findViewById(R.id.customTitle);
    SpannableString s = new SpannableString(title);
    s.setSpan(new TypefaceSpan(this, "OpenSans-Bold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    titleTB.setText(s);
    LinearLayout left = (LinearLayout) findViewById(R.id.left);
    LinearLayout right = (LinearLayout) findViewById(R.id.right);
    if (toggle) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      left.setVisibility(View.VISIBLE);
      right.setVisibility(View.VISIBLE);
    } else {
      left.setVisibility(View.GONE);
      right.setVisibility(View.GONE);
    }
    getSupportActionBar().setTitle("");
    return toolbarTitle;
  }

  /**
   * Does nothing once the activity is finishing, which avoids showing a dialog on a window that is
   * going away. The title argument is not passed on.
   */
  public void showInfoDialog(String title, final String msg) {
    if (isFinishing()) {
      return;
    }
    infoDialog = new ConfirmDialog(this, "", msg);
    infoDialog.show();
  }

  void showNetworkError(String title, Throwable t) {
    showInfoDialog("Netwerkfout", title);
  }

  /**
   * Expects a non-null msg when t is null.
   */
  public void showError(Throwable t, String msg) {
    if (t != null) {
      // Connection failures get the no-internet text, timeouts get the Wi-Fi advice, and other
      // throwables keep msg, or their own name when msg is null.
      if (msg == null) msg = t.toString();
      if (t instanceof UnknownHostException || t instanceof ConnectException || t instanceof SocketException) {
        msg = this.getString(R.string.no_internet);
      } else if (t instanceof SocketTimeoutException) {
        msg = "Probleem met verbinding. Schakel over naar een beschikbaar WIFI netwerk, en probeer opnieuw.";
      }
    }

    // One exact server text is replaced by a clearer message, with the throwable's message
    // appended when there is one.
    if (msg.equals("Kan niet inloggen:\nGeen geldige Bradatec nummer")) {
      msg = "Registratiecode en wachtwoord stemmen niet overeen!" + (t != null ? t.getMessage() : "");
    }

    showInfoDialog("", msg);
  }

  /**
   * The error body is converted with the Retrofit instance's own converter. A message from the
   * first entry of errors is used first, but a top-level message, when present, overrides it; if
   * conversion throws, a generic login failure text is shown instead.
   */
  public void showRegistrationError(Retrofit retrofit, Response<JsonObject> response) {
    Converter converter = retrofit.responseBodyConverter(ErrorResponse.class, new Annotation[0]);
    String msg = "Er is iets misgegaan, probeert u het later nog eens.";

    try {
      ErrorResponse error = (ErrorResponse) converter.convert(response.errorBody());
      if (error != null && error.errors != null && error.errors.size() > 0) {
        Log.d("STATUS", error.errors.get(0).status.toString());
        msg = error.errors.get(0).message;
      }

      if (error != null && error.message != null) {
        Log.d("STATUS", error.message);
        msg = error.message;
      }

    } catch (Exception e) {
      msg = "Er is iets misgegaan bij het inloggen, probeert u het later nog eens";
    }
    showInfoDialog("Registreren", msg);
  }

  /**
   * Uses the titlebarIcon and tbtitle views rather than the ones setupToolbar uses, and colours
   * the title.
   */
  public Toolbar setupTitleBarIcon(String title) {
    Toolbar toolbarTitle = (Toolbar) findViewById(R.id.titlebarIcon);
    setSupportActionBar(toolbarTitle);
    TextView titleTB = (TextView) findViewById(R.id.tbtitle);
    SpannableString s = new SpannableString(title);
    s.setSpan(new TypefaceSpan(this, "OpenSans-Bold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    titleTB.setText(s);
    titleTB.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.bradatec_blue));
    return toolbarTitle;
  }

  /**
   * Returns the dialog without showing it, so the caller must call show().
   */
  public DismissDialog createMessageDialog(String title, final String msg) {
    return new DismissDialog(this, "", msg);
  }

  /**
   * Starts from the HTTP status message and replaces it with the first error entry's message when
   * the body converts to an ErrorResponse that has an errors list.
   */
  public void showBaseError(Retrofit retrofit, Response<JsonObject> response) {
    AppLog.logDebug("Baseactivity", response.toString());
    Converter converter = retrofit.responseBodyConverter(ErrorResponse.class, new Annotation[0]);
    String msg = response.message();
    try {
      ErrorResponse error = (ErrorResponse) converter.convert(response.errorBody());
      if (error != null && error.errors != null) {
        Log.d("STATUS", error.errors.get(0).status.toString());
        msg = error.errors.get(0).message;
      }
    } catch (Exception e) {
      AppLog.logDebug("Baseactivity", e.getMessage());
    }
    // The dialog shows the first error's reason, else the HTTP status message of the response.
    showInfoDialog("Attentie!", msg);
  }

  public void showToast(String toast) {
    Toast.makeText(BaseActivity.this, toast, Toast.LENGTH_LONG).show();
  }

  /**
   * Posts to the UI thread, so it can be called from network callbacks. A dialog that is already
   * showing is dismissed and reconfigured rather than stacked; null or empty msg falls back to
   * "Laden"; the dialog cannot be cancelled by the user.
   */
  public void showProgress(final String msg) {
    runOnUiThread(new Runnable() {
      public void run() {
        if (progressDialog == null) {
          progressDialog = new ProgressDialog(BaseActivity.this);
        } else if (progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        if (msg == null || msg.length() == 0) {
          progressDialog.setMessage("Laden");
        } else {
          progressDialog.setMessage(msg);
        }
        // Checked inside the Runnable because the activity may start finishing between posting and
        // running.
        if (!isFinishing()) {
          progressDialog.show();
        }
      }
    });
  }

  /**
   * Logging the action of smartphone user
   */
  public void logUserAction(String formattedAction) {
    // A null action sends nothing.
    if (formattedAction == null) {
      return;
    }

    // Fire-and-forget: the request is queued, failures are only logged and the response body is
    // ignored.
    ApiService service = RetrofitClients.newSecureClient(this).create(ApiService.class);
    JsonObject body = new JsonObject();
    body.addProperty("user", ProfilePrefs.getUniqueBradatecNumber(this));
    body.addProperty("device", BaseActivity.this.getDeviceInfo());
    body.addProperty("action", formattedAction);
    service.postUserLog("userlog", body).enqueue(new Callback<JsonObject>() {
      @Override
      public void onFailure(Call<JsonObject> call, Throwable t) {
        AppLog.logDebug("Baseactivity", t.getMessage());
        try {
          // Log.d throws NullPointerException for a null message, and t.getMessage() can be null;
          // the catch absorbs that case.
          Log.d("ERROR", t.getMessage());
        } catch (NullPointerException e) {
          AppLog.logDebug("Baseactivity", e.getMessage());
        }
      }

      @Override
      public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        if (response.isSuccessful()) {
          // do nothing
        }
      }
    });
  }

  /**
   * Checks whether the given ID is in the fixed list of special IDs.
   */
  public boolean isSpecialId(String userId) {
    // Non-numeric or null input makes parseInt throw, which gives false, as does any number not in
    // the list.
    try {
      int id = Integer.parseInt(userId);
      int[] ids = {1313, 1314, 1312, 1311, 1200, 1201, 1202, 1203, 202979, 11655};
      for (int i = 0; i < ids.length; i++) {
        if (id == ids[i]) {
          return true;
        }
      }
      return false;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Safe to call before an action bar exists; it then does nothing.
   */
  void enableHomeButton() {
    if (getSupportActionBar() == null)
      return;
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  public void showLoading() {
    showProgress("Laden");
  }

  /**
   * Returns early while finishing, which is why onDestroy dismisses the dialog itself first.
   * Exceptions from dismissing are swallowed.
   */
  public void hideProgress() {
    if (isFinishing()) {
      return;
    }
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
          }
        } catch (Exception ignored) {
        }
      }
    });
  }

  /**
   * Only logs; subclasses can override it.
   */
  public void joinChallenge() {
    Log.d("Baseactivity", "Join the challenge");
  }

  /**
   * Only logs; subclasses can override it.
   */
  public void cannotJoinChallenge() {
    Log.d("Baseactivity", "cannot join the challenge");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Passes the current title through the overridden setTitle, so it gets the custom font when an
    // action bar is present.
    setTitle(getTitle());
  }

  @Override
  protected void onDestroy() {
    // Needed because hideProgress does nothing once isFinishing() is true, so when the screen is
    // finishing this direct dismiss is what closes the dialog.
    if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    hideProgress();
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }


  /**
   * Reads the stored user number and tests it against a fixed list; a missing or non-numeric
   * number gives false.
   */
  public boolean shouldLoadDeventerRoutes() {
    String userId = ProfilePrefs.getUniqueBradatecNumber(this);
    try {
      int id = Integer.parseInt(userId);
      int[] ids = {1212, 1313, 1200};
      for (int i = 0; i < ids.length; i++) {
        if (id == ids[i]) {
          return true;
        }
      }
      return false;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Same check as shouldLoadDeventerRoutes with a different ID list.
   */
  public boolean shouldLoadDoetinchemRoutes() {
    String userId = ProfilePrefs.getUniqueBradatecNumber(this);
    try {
      int id = Integer.parseInt(userId);
      int[] ids = {51010, 67852, 98886, 114449, 100248, 110324};
      for (int i = 0; i < ids.length; i++) {
        if (id == ids[i]) {
          return true;
        }
      }
      return false;
    } catch (Exception e) {
      return false;
    }
  }

  @Override
  public void setTitle(CharSequence title) {
    AppLog.logVerbose("BaseActivity", title + " = title");
    AppLog.logVerbose("BaseActivity", "class: " + this.getClass().getSimpleName());
    if (getSupportActionBar() == null)
      return;
    SpannableString s = new SpannableString(title);
    s.setSpan(new TypefaceSpan(this, "MtMeLFRo.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    getSupportActionBar().setTitle(s);
  }

  /**
   * Same check as the other route methods with a two-entry ID list.
   */
  public boolean shouldLoadApeldoornRoutes() {
    String userId = ProfilePrefs.getUniqueBradatecNumber(this);
    try {
      int id = Integer.parseInt(userId);
      int[] ids = {81597, 112563};
      for (int i = 0; i < ids.length; i++) {
        if (id == ids[i]) {
          return true;
        }
      }
      return false;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Recursive walk over the stored assignments. Each answered dialog appends an answer to the
   * stored answers array, advances questionIndex and calls this method again. For two assignments
   * with 2 and 1 questions, after the second answer questionIndex is 2 and assignmentIndex moves
   * to 1; after the third answer assignmentIndex reaches 2, both indexes reset to 0 and the
   * thank-you toast shows.
   */
  public void showNextQuestion() {
    if (ProfilePrefs.getBettyBlocks(this) == null) {
      return;
    }
    JsonArray assignments = ProfilePrefs.getBettyBlocks(this).getAsJsonArray("assignments");
    final JsonObject assignment = assignments.get(assignmentIndex).getAsJsonObject();
    final JsonArray questions = assignment.getAsJsonArray("questions");
    // An assignment with no questions is skipped at once by this branch.
    if (questions.size() <= questionIndex) {
      assignmentIndex++;
      questionIndex = 0;
      if(assignments.size() <= assignmentIndex) {
        assignmentIndex = 0;
        questionIndex = 0;
        showToast("Dank je wel voor je medewerking!");
      } else {
        showNextQuestion();
        return;
      }
    }
    else {
      final JsonObject question = questions.get(questionIndex).getAsJsonObject();
      final String assignmentId = assignment.get("assignmentid").getAsString();
      final String question_type = question.get("question_type").getAsString();
      final String title = question.get("title").getAsString();
      // Choice questions show their possible answers' body texts as a tappable list. A type
      // matching neither this branch nor "open" shows nothing and does not advance the indexes.
      if (question_type.equalsIgnoreCase("dropdown") ||
              question_type.equalsIgnoreCase("radio") ||
              question_type.equalsIgnoreCase("checkbox")) {
        final JsonArray possibleAnswers = question.get("possible_answers").getAsJsonArray();
        final CharSequence[] answerTexts = new CharSequence[possibleAnswers.size()];
        for (int i = 0; i < possibleAnswers.size(); i++) {
          answerTexts[i] = possibleAnswers.get(i).getAsJsonObject().get("body").getAsString();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setItems(answerTexts, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            JsonObject answer = new JsonObject();
            answer.addProperty("assignmentid", assignmentId);
            answer.addProperty("answer", answerTexts[which].toString());
            // The stored answer records the chosen text, not its position in the list.
            answer.addProperty("questionid", Integer.valueOf(question.get("id").getAsInt()));
            JsonArray bettyBlocksAnswers = new JsonArray();
            // Existing answers are loaded and extended, so answers build up across questions
            // instead of overwriting each other.
            if(ProfilePrefs.getBettyBlocksAnswer(BaseActivity.this) != null) {
              bettyBlocksAnswers = ProfilePrefs.getBettyBlocksAnswer(BaseActivity.this);
            }
            bettyBlocksAnswers.add(answer);
            ProfilePrefs.setBettyBlocksAnswer(BaseActivity.this, bettyBlocksAnswers);
            questionIndex++;
            showNextQuestion();
          }
        });
        builder.show();
      }
      // Open questions take free text; only the Ok button saves an answer and advances, so other
      // ways of closing the dialog leave the indexes unchanged.
      if (question_type.equalsIgnoreCase("open")) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(title);
        final EditText text = new EditText(this);
        text.setSelectAllOnFocus(true);
        builder.setView(text);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String input = text.getText().toString();
                JsonObject answer = new JsonObject();
                answer.addProperty("assignmentid", assignmentId);
                answer.addProperty("answer", input);
                answer.addProperty("questionid", Integer.valueOf(question.get("id").getAsInt()));
                JsonArray bettyBlocksAnswers = new JsonArray();
                if (ProfilePrefs.getBettyBlocksAnswer(BaseActivity.this) != null) {
                    bettyBlocksAnswers = ProfilePrefs.getBettyBlocksAnswer(BaseActivity.this);
                }
                bettyBlocksAnswers.add(answer);
                ProfilePrefs.setBettyBlocksAnswer(BaseActivity.this, bettyBlocksAnswers);
                questionIndex++;
                showNextQuestion();
            }
        });
        builder.create();
        builder.show();
      }
    }

  }
}

/*
 * Shows one row per district from the stored stempas array, lets the user type a counted amount
 * for each row, and writes each change back into ProfilePrefs. The adapter reads its own JsonArray
 * snapshot taken at creation, while each row's watcher updates both that snapshot and the stored
 * array. The done button re-reads the stored array, so the stored array is what gets checked and
 * submitted. It compares every count with its expected value and passes the result to
 * submitStempas. That method posts the array and then shows either a deviation dialog that can
 * dial the stored contact number or a confirmation that finishes the activity.
 */
package nl.bradatec.sanddbuddy.activities.flux;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.dialogs.ConfirmDialog;
import nl.bradatec.sanddbuddy.dialogs.DismissDialog;
import nl.bradatec.sanddbuddy.network.RetrofitClients;
import nl.bradatec.sanddbuddy.services.ApiService;
import nl.bradatec.sanddbuddy.util.AppLog;
import nl.bradatec.sanddbuddy.util.ContactPrefs;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Lets the user enter the counted stempassen per district and submit the counts
 */
public class StempasActivity extends BaseActivity {

    ListView listView;
    StempasRowAdapter adapter;

    /**
     * When set to 1 the adapter reports a single row; any other value shows every entry.
     */
    int displayMode = 0;
    int tellingTotal = 0;
    int tellingDone = 0;

    /**
     * Carries a value captured at construction and hands it to onValueChanged after each text
     * change; the other two TextWatcher callbacks do nothing.
     */
    public abstract class ValueTextWatcher<T> implements TextWatcher {
        private T value;

        public ValueTextWatcher(T value) {
            this.value = value;
        }

        public abstract void onValueChanged(T value, Editable s);

        @Override
        public void afterTextChanged(Editable s) {
            onValueChanged(value, s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * The superclass gets an empty list, and getCount and getView are overridden so rows come from
     * entries instead. Each entry is a JSON object with "wijk", "verwacht" and an optional
     * "geteld".
     */
    public class StempasRowAdapter extends ArrayAdapter {

        private int rowLayout;
        private Context context;
        private LayoutInflater inflater;
        com.google.gson.JsonArray entries;

        public StempasRowAdapter(Context context, int resource, com.google.gson.JsonArray entries) {
            super(context, resource, new ArrayList());
            this.entries = entries;
            this.rowLayout = resource;
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            if(displayMode == 1) {
                return 1;
            }
            return this.entries.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            // Entries are looked up by position on every bind, so entries must hold at least
            // getCount items.
            final JsonObject entry = entries.get(position).getAsJsonObject();
            if (rowView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = vi.inflate(R.layout.list_row_stempas, null);

            }

            TextView textView = (TextView) rowView.findViewById(R.id.stempas_row_title);
            textView.setText(entry.get("wijk").getAsString());

            EditText tv = (EditText) rowView.findViewById(R.id.stempas_row_aantal);
            // A reused row still holds the watcher of the position it showed before.
            if (tv.getTag() instanceof TextWatcher) tv.removeTextChangedListener((TextWatcher) tv.getTag());
            // When "geteld" is absent, the text and background are left as they are.
            if (entry.has("geteld") && !entry.get("geteld").isJsonNull()) {
                tv.setText(entry.get("geteld").getAsString());

                // The count must be within 1% of the expected value to show green. For example, 99
                // or 101 against 100 gives green, while 98 gives 0.98 and red.
                float ratio = entry.get("geteld").getAsInt() / (float) (entry.get("verwacht").getAsInt());

                if (ratio < 0.99 || ratio > 1.01) {
                    tv.setBackgroundColor(getResources().getColor(android.R.color.holo_red_light));
                } else {
                    tv.setBackgroundColor(getResources().getColor(android.R.color.holo_green_light));
                }
            }

            final EditText amountField = tv;
            // The watcher looks the entry up again by position on each edit rather than holding
            // the bound object.
            TextWatcher watcher = new ValueTextWatcher<EditText>(amountField) {
                @Override
                public void onValueChanged(EditText value, Editable s) {

                    JsonObject entry = entries.get(position).getAsJsonObject();
                    Integer amount = 0;
                    try {
                        amount = Integer.parseInt(value.getText().toString());
                    }
                    catch (Exception e) {}

                    entry.addProperty("geteld", amount);
                    com.google.gson.JsonArray entries = ProfilePrefs.getStemPassen(context);

                    entries.set(position, entry);
                    ProfilePrefs.setStemPassen(context, entries);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    listView.invalidateViews();

                }
                // Runs after each edit. Empty or non-numeric text becomes 0, so a cleared field
                // still stores "geteld" and later counts as entered. The count is written into the
                // adapter's entry, so the next bind recolors the row. It is also written into a
                // fresh copy of the stored array at the same position, which assumes the stored
                // array has the same order and size as the adapter's snapshot.
                @Override
                public void afterTextChanged(Editable s) {

                    JsonObject entry = entries.get(position).getAsJsonObject();
                    Integer amount = 0;
                    try {
                        amount = Integer.parseInt(amountField.getText().toString());
                    }
                    catch (Exception e) {}

                    entry.addProperty("geteld", amount);
                    com.google.gson.JsonArray entries = ProfilePrefs.getStemPassen(context);

                    entries.set(position, entry);
                    ProfilePrefs.setStemPassen(context, entries);
                }
            };
            // Kept as the tag so the next bind of this view can remove it. It is added only after
            // the setText above, so binding a row never writes a value back.
            amountField.setTag(watcher);
            amountField.addTextChangedListener(watcher);

            return rowView;
        }
    }

    /**
     * Posts the user number, device info and the stored array under "stempas_rapportage". match
     * and message only choose which dialog appears after a successful response; a non-successful
     * response just hides progress.
     */
    public void submitStempas(final boolean match, final String message ) {
        showLoading();
        Retrofit retrofit = RetrofitClients.newSecureClient(this);

        ApiService apiService = retrofit.create(ApiService.class);
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("user", ProfilePrefs.getUniqueBradatecNumber(this));
        jsonObject.addProperty("device", getDeviceInfo());
        jsonObject.add("stempas_rapportage", ProfilePrefs.getStemPassen(this));

        Call<JsonObject> call = apiService.submitStempassen("stempassen", jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                AppLog.logWarning("Baseactivity", t.getMessage());
                // getMessage may be null, so toString can throw here. That exception is caught and
                // logged, and a general error is shown.
                try {
                    showError(t, t.getMessage().toString());
                } catch (NullPointerException npe) {
                    AppLog.logWarning("Baseactivity", npe.getMessage());
                    showInfoDialog("Attentie!", "Er is iets misgegaan, bekijk uw internetverbinding.");
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();
                if (response.isSuccessful()) {
                    try {
                        // A mismatch lists the deviating districts and offers to call the stored
                        // contact number.
                        if (!match) {
                            final DismissDialog dialog = createMessageDialog("", "Bedankt voor het tellen, er is een afwijking gevonden, namelijk:\n" + message + "\nNeem zo snel mogelijk contact op met je CB.");
                            ((Button) dialog.findViewById(R.id.yesbutton)).setText("Bel CB");
                            dialog.findViewById(R.id.yesbutton).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    try {
                                        String nummer = ContactPrefs.getTelephoneNumber(StempasActivity.this);
                                        logUserAction(nummer);
                                        // ACTION_DIAL opens the dialer with the number filled in
                                        // and does not place the call. Any failure to start it
                                        // shows a toast instead.
                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + nummer));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        Toast.makeText(StempasActivity.this, "Kan niet bellen met dit toestel.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            ((Button) dialog.findViewById(R.id.nobutton)).setText("Later");
                            dialog.show();
                        } else {
                            // Counts that all match show a confirmation, and its OK button closes
                            // this activity.
                            final ConfirmDialog dialog = new ConfirmDialog(StempasActivity.this, "", "Bedankt voor het tellen, je telling is doorgevoerd en komt overeen met de planning. Success met de bezorging morgen.");
                            dialog.findViewById(R.id.okbutton).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    finish();
                                }
                            });
                            dialog.show();
                        }
                    } catch (NullPointerException npe) {
                        AppLog.logWarning("Baseactivity", npe.getMessage());
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stempas);

        setupToolbarWithNav("Stempassen", true).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StempasActivity.this.finish();
            }
        });
        listView = (ListView) findViewById(R.id.stempasListView);

        ImageButton infoButton = (ImageButton) findViewById(R.id.stempasInfoBtn);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoDialog("", "Tel alle stempassen die je thuis hebt ontvangen en noteer het totaal aantal passen per wijk:");
            }
        });

        // The adapter keeps this array as its snapshot; the watchers mutate its objects in place.
        adapter = new StempasRowAdapter(this, R.layout.list_row_stempas, ProfilePrefs.getStemPassen(this));
        listView.setAdapter(adapter);
        listView.invalidateViews();
        Button btnGereed = (Button) findViewById(R.id.btnStempasGereed);
        btnGereed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the first entry with no count and shows a prompt without submitting.
                // Otherwise, every district outside the 1% band is added to the message, one per
                // line. For example, 197 counted against 200 expected gives 0.985, so that
                // district is listed and match becomes false.
                com.google.gson.JsonArray entries = ProfilePrefs.getStemPassen(StempasActivity.this);
                boolean match = true;
                String message ="";
                for(int i =0; i<entries.size(); ++i) {
                    JsonObject entry = entries.get(i).getAsJsonObject();
                    if (!entry.has("geteld") || entry.get("geteld").isJsonNull()) {
                        showInfoDialog("", "Vull alle tellingen in");
                        return;
                    }
                    float ratio = entry.get("geteld").getAsInt() / (float) (entry.get("verwacht").getAsInt());
                    if(ratio < 0.99 || ratio > 1.01) {
                        message += entry.get("wijk").getAsString()+ "\n";
                        match = false;
                    }
                }
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                listView.invalidateViews();
                submitStempas(match, message);
            }
        });

    }
}

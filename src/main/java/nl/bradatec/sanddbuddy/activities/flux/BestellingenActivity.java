/*
 * Lets the user toggle three order items (stickers, large and small rubber bands) and post an
 * order to the server. One shared listener handles the three switches and the order button. Each
 * switch tap flips its boolean and swaps the button background, while the order button calls
 * placeOrder. placeOrder refuses an empty selection, otherwise it posts 0/1 flags with the user
 * number through Retrofit. Success shows a toast and closes the screen, and a failed status keeps
 * the screen open with the selection intact.
 */
package nl.bradatec.sanddbuddy.activities.flux;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.gson.JsonObject;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.services.ApiService;
import nl.bradatec.sanddbuddy.network.RetrofitClients;
import nl.bradatec.sanddbuddy.util.AppLog;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BestellingenActivity extends BaseActivity {

    private ImageButton stickerSwitch;
    private boolean stickerSelected;
    private ImageButton bigRubberSwitch;
    private boolean bigRubberSelected;
    private ImageButton smallRubberSwitch;
    private boolean smallRubberSelected;
    private Button orderButton;

    /**
     * One listener for all four buttons, dispatched on view id. Each switch case picks the button
     * and its new state for setSwitchState.
     */
    private final View.OnClickListener switchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton imageBtn;
            boolean isChecked;
            // Every click handled here, the order button's own included, enables the order button.
            orderButton.setEnabled(true);
            switch (v.getId()) {
                case R.id.bntBestellen:
                    placeOrder();
                    return;
                case R.id.stickerBtnSwitch:
                    stickerSelected = !stickerSelected;
                    imageBtn = stickerSwitch;
                    isChecked = stickerSelected;
                    break;
                case R.id.bigRubberBtnSwitch:
                    bigRubberSelected = !bigRubberSelected;
                    imageBtn = bigRubberSwitch;
                    isChecked = bigRubberSelected;
                    break;
                case R.id.smallRubberBtnSwitch:
                    smallRubberSelected = !smallRubberSelected;
                    imageBtn = smallRubberSwitch;
                    isChecked = smallRubberSelected;
                    break;
                default:
                    // Unknown ids return before setSwitchState, since no button was chosen.
                    return;
            }
            setSwitchState(imageBtn, isChecked);
        }
    };

    /**
     * The background drawable alone shows whether an item is selected.
     */
    private void setSwitchState(ImageButton imageBtn, boolean isChecked) {
        imageBtn.setBackgroundResource(isChecked ? R.drawable.switch_btn_on : R.drawable.switch_btn_off);
    }

    private void placeOrder() {
        // Nothing is sent with no item selected. A toast asks for at least one article.
        if (!stickerSelected && !smallRubberSelected && !bigRubberSelected) {
            showToast("Bestel minimaal een artikel");
            return;
        }

        showLoading();
        ApiService apiService = RetrofitClients.newSecureClient(this).create(ApiService.class);
        JsonObject params = new JsonObject();
        // Each selection is sent as 1 or 0 rather than a boolean.
        params.addProperty("sticker", stickerSelected ? 1 : 0);
        params.addProperty("smallrubber", smallRubberSelected ? 1 : 0);
        params.addProperty("bigrubber", bigRubberSelected ? 1 : 0);
        params.addProperty("user", ProfilePrefs.getUniqueBradatecNumber(this));
        final Call<JsonObject> call = apiService.postOrder("order", params);
        AppLog.logVerbose("Baseactivity", " let op dev!!");
        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                try {
                    // If the message is null, the throwable itself names the error. The catch keeps
                    // the callback from crashing after the progress is hidden.
                    showError(t, t.getMessage());
                } catch (NullPointerException e) {
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();
                if (response.isSuccessful()) {
                    showToast("Bestelling verzonden");
                    finish();
                } else {
                    // On a failed status the screen stays open with its selection, so the user can
                    // tap order again.
                    showToast("Bestelling niet verzonden");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bestellen);
        setupToolbar("Mijn bestellingen").setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        stickerSwitch = (ImageButton) findViewById(R.id.stickerBtnSwitch);
        stickerSwitch.setOnClickListener(switchListener);
        // All three items start unselected. Their backgrounds are not set here, so the layout's
        // drawables show until the first toggle.
        stickerSelected = false;
        bigRubberSwitch = (ImageButton) findViewById(R.id.bigRubberBtnSwitch);
        bigRubberSwitch.setOnClickListener(switchListener);
        bigRubberSelected = false;
        smallRubberSwitch = (ImageButton) findViewById(R.id.smallRubberBtnSwitch);
        smallRubberSwitch.setOnClickListener(switchListener);
        smallRubberSelected = false;
        orderButton = (Button) findViewById(R.id.bntBestellen);
        orderButton.setOnClickListener(switchListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Both the home item and the toolbar navigation close the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

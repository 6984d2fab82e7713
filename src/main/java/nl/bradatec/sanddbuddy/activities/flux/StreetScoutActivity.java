/*
 * Collects a street-scout observation made of a user name, street, house number and an optional
 * camera photo. On submit it records the user under the unit id in the stored streetScout object,
 * adds a JSON payload to the shared AppState.streetScouts list, then confirms and finishes. The
 * photo button checks storage and then camera permission before capturePhoto starts a capture into
 * an external file whose Uri is kept in photoUri. onActivityResult decodes that file scaled and
 * rotated, shows a preview, writes a PNG copy and keeps the bitmap in photo, which
 * submitObservation compresses and embeds.
 */
package nl.bradatec.sanddbuddy.activities.flux;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.data.AppState;
import nl.bradatec.sanddbuddy.dialogs.ConfirmDialog;
import nl.bradatec.sanddbuddy.network.RetrofitClients;
import nl.bradatec.sanddbuddy.services.ApiService;
import nl.bradatec.sanddbuddy.util.AppLog;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;
import nl.bradatec.sanddbuddy.util.TrackPrefs;

import retrofit2.Retrofit;

/**
 * Report street scout observations
 */
public class StreetScoutActivity extends BaseActivity {
    TextView titleView;
    EditText userField;
    EditText streetField;
    EditText houseNumberField;
    private Uri photoUri;
    ImageView photoPreview;

    Bitmap photo;

    /**
     * Returns 1 when the image already fits. For example, a 4000x3000 image against 500x500 gives
     * ratios 6 and 8, so 6; 12,000,000 / 36 = 333,333 is within the 500,000 cap, so the result
     * stays 6.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int sampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into the memory allocated to our
            // app, so we check for that in the next step:
            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down further
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // For an 8000x1000 panorama the start value is 2. At 2 the image gives 2,000,000
            // pixels, and at 3 it gives 888,888, both over the cap; the loop stops at 4 with
            // exactly 500,000.
            while (totalPixels / (sampleSize * sampleSize) > totalReqPixelsCap) {
                sampleSize++;
            }
        }
        return sampleSize;
    }

    /**
     * Decode a bitmap from a Uri sampled down towards 500x500 and rotated according to its EXIF orientation
     */
    public static Bitmap decodeScaled(Context context, Uri uri) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Decode image dimensions first
        options.inJustDecodeBounds = true;
        // The first pass reads only the dimensions into options; the stream is reopened for the
        // second pass because decoding consumes it.
        InputStream stream = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(stream, null, options);
        stream.close();

        // Decode image with the approximate proper size
        options.inSampleSize = calculateSampleSize(options, 500, 500);
        options.inJustDecodeBounds = false;
        stream = context.getContentResolver().openInputStream(uri);
        Bitmap bmp = BitmapFactory.decodeStream(stream, null, options);
        stream.close();

        // uri must be a file Uri, because the EXIF data is read from its path.
        return applyExifOrientation(bmp, uri);
    }

    /**
     * The source bitmap is recycled, so callers must use only the returned bitmap afterwards.
     */
    private static Bitmap rotateBitmap(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap result =  Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        source.recycle();
        return result;
    }

    private static Bitmap applyExifOrientation(Bitmap bitmap, Uri uri) throws IOException {
        ExifInterface exif = new ExifInterface(uri.getPath());
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Any orientation other than these three rotations, including mirrored ones, returns the
        // bitmap unchanged.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateBitmap(bitmap, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateBitmap(bitmap, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateBitmap(bitmap, 270);
        }
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must match the request code in capturePhoto. A cancelled capture leaves the file alone,
        // and any failure is only logged.
        if (requestCode == 13381 && resultCode == RESULT_OK) {
            try {
                Bitmap bitmap = decodeScaled(this, photoUri);
                photoPreview.setImageBitmap(bitmap);
                photoPreview.setVisibility(View.VISIBLE);
                // The PNG copy is a separate file from the JPEG capture; the PNG encoder ignores
                // the quality value.
                File file = new File(Environment.getExternalStorageDirectory(),"observatie.png");
                OutputStream stream = new BufferedOutputStream( new FileOutputStream( file) );
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
                stream.flush();
                stream.close();
                // photo is set only after the copy is written, so if writing fails the preview
                // still shows but photo keeps its previous value.
                photo = bitmap;
            } catch(Exception e) {
                Log.e("App", "error", e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streetscout);
        logUserAction("streetscout");
        setupToolbar("Streetscout").setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StreetScoutActivity.this.finish();
            }
        });
        titleView = (TextView) findViewById(R.id.streetscout_title);
        // The same "gebruiker" extra fills both the title and the editable user field.
        titleView.setText(getIntent().getStringExtra("gebruiker"));
        userField = (EditText) findViewById(R.id.streetscout_gebruiker);
        userField.setText(getIntent().getStringExtra("gebruiker"));

        streetField = (EditText) findViewById(R.id.streetscout_straat);
        streetField.setText(getIntent().getStringExtra("straatnaam"));

        houseNumberField = (EditText) findViewById(R.id.streetscout_nummer);
        houseNumberField.setText(getIntent().getStringExtra("huisnummer"));

        photoPreview = (ImageView) findViewById(R.id.photoView);

        Button btnVerzenden = (Button) findViewById(R.id.btnVerzenden);
        btnVerzenden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitObservation();
            }
        });
        Button btnFoto = (Button) findViewById(R.id.btnFoto);
        btnFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 4 asks for storage, 5 for the camera
                if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The permission request is asynchronous, so this tap stops here.
                    ActivityCompat.requestPermissions(StreetScoutActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            4);
                    return;
                }
                if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(StreetScoutActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            5);
                    return;
                }
                capturePhoto();
            }
        });

    }

    /**
     * Re-checks camera permission, so a direct call without the button path still asks for it
     * first.
     */
    public void capturePhoto() {
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(StreetScoutActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    5);
            return;
        }

        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture always uses this one file name, so each new photo overwrites the previous
        // capture.
        File photo = new File(Environment.getExternalStorageDirectory(), "observatie.jpeg");
        photoUri = Uri.fromFile(photo);
        Log.i(" getPath", photoUri.getPath());
        Log.i("toString", photoUri.toString());
        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        takePicture.putExtra("return-data", true);
        // The request code 13381 must match the check in onActivityResult.
        startActivityForResult(takePicture, 13381);
    }

    /**
     * The stored object is keyed by the "UNITID" extra, so a second submit for the same unit
     * overwrites the earlier user name.
     */
    public void submitObservation() {
        JsonObject streetScout = ProfilePrefs.getStreetScout(this);
        if( streetScout == null) {
            streetScout = new JsonObject();
        }
        streetScout.addProperty(getIntent().getStringExtra("UNITID"), userField.getText().toString());
        ProfilePrefs.setStreetScout(this, streetScout);
        Retrofit retrofit = RetrofitClients.newSecureClient(this);

        ApiService apiService = retrofit.create(ApiService.class);
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("bezorgerid", ProfilePrefs.getUniqueBradatecNumber(this));
        jsonObject.addProperty("unitid", getIntent().getStringExtra("UNITID"));
        jsonObject.addProperty("straatnaam", streetField.getText().toString());
        jsonObject.addProperty("huisnummer", houseNumberField.getText().toString());
        jsonObject.addProperty("gebruiker", userField.getText().toString());
        Location location = TrackPrefs.getLastLocation(this);
        // Coordinates are included only when a last location is stored.
        if(location != null) {
            jsonObject.addProperty("lat", location.getLatitude());
            jsonObject.addProperty("lng", location.getLongitude());
        }
        // The photo goes as a JPEG at quality 25, Base64-encoded with line wrapping and prefixed
        // as a data URI. If encoding fails, the failure is logged and the payload is kept without
        // the photo.
        if(photo != null) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, 25, baos);
                byte[] byteArrayImage = baos.toByteArray();

                String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                jsonObject.addProperty("photo", "data:image/jpeg;base64,"+encodedImage);
            } catch (Exception e) {
                AppLog.logWarning("Baseactivity", e.toString());
            }
        }
        // The payload is added to the shared list in AppState; dismissing the confirmation closes
        // this activity.
        AppState.getInstance().streetScouts.add(jsonObject);
        final ConfirmDialog dialog = new ConfirmDialog(StreetScoutActivity.this, "", "Data opgeslagen");
        dialog.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                StreetScoutActivity.this.finish();
            }
        });
        dialog.show();
    }

}

/*
 * Shows the details of one phone number passed in the "EXTRA_NUMBER" extra: photo, contact name,
 * area and carrier, place name and a map marker, with buttons to copy, call, add or edit the
 * contact, and add the number to a blacklist. onCreate binds views and click handlers, sets up the
 * loading spinner, reads the country code and requests the map, and the lookups run in onMapReady.
 * When a place name is found and the network is up, a worker thread geocodes it, stores the
 * coordinates, place name and bounds in fields, and posts message 1 for failure or 2 for success.
 * handler then updates the location text and the map on the main thread unless the activity has
 * been destroyed.
 */
package mobile.number.locator.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ActivityStyler;
import com.BlockerUtils;
import com.CountryCodeProvider;
import com.afollestad.materialdialogs.DialogAction;
import com.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mobile.number.locator.phone.gps.map.R;
import com.umeng.analytics.MobclickAgent;

import mobile.number.locator.ui.view.CircleProfileView;

public class ContactDetailActivity extends AppCompatActivity implements OnMapReadyCallback{

    /**
     * Read from the intent in onCreate; every lookup and button uses it.
     */
    private String number;
    /**
     * Country code from CountryCodeProvider, passed to the area, carrier and place lookups.
     */
    private String country;
    private String area;
    private String carrier;
    private String contactName;

    /**
     * Chooses between creating and editing a contact on the add/edit button; it stays true until
     * onMapReady finds a name for the number.
     */
    private boolean isNewContact;
    /**
     * Set in onDestroy of this instance; a worker thread posting after it has its message dropped
     * in handleMessage.
     */
    private boolean destroyed;

    private ImageView backView;
    private TextView numberView;
    private ImageView copyView;
    private CircleProfileView headView;
    private ImageView headOutView;
    private TextView nameView;
    private TextView locationView;
    private TextView mobileView;
    /**
     * Kept so the previous bitmap can be recycled before onMapReady loads a new one.
     */
    private Bitmap photo;
    private LinearLayout callLayout;
    private LinearLayout addEditLayout;
    private TextView addEditLabel;
    private LinearLayout blockLayout;
    private ImageView addEditIcon;
    private LinearLayout loadingLayout;
    private ImageView loadingIcon;
    private ObjectAnimator rotateAnimator;

    private SupportMapFragment mapFragment;
    private GoogleMap map;

    /**
     * Written by the worker thread before it posts message 2 and read by handler on the main
     * thread; placeName is also the fallback text for showLocation.
     */
    double latitude;
    double longitude;
    String placeName;
    LatLngBounds bounds;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (destroyed) {
                return;
            }

            // Passing "" makes showLocation fall back to placeName, which the worker set to the
            // geocoded name on success or to the looked-up name on failure.
            showLocation("");
            if (msg.what == 1) {
                Toast.makeText(ContactDetailActivity.this, R.string.unable_to_locate_position, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 2) {
                Toast.makeText(ContactDetailActivity.this, R.string.find_location, Toast.LENGTH_SHORT).show();
                if (map != null) {
                    LatLng latLng = new LatLng(latitude, longitude);
                    map.clear();
                    MarkerOptions markerOptions = new MarkerOptions().position(latLng);
                    markerOptions.title(placeName);
                    map.addMarker(markerOptions);
                    // The camera is fitted to the southwest and northeast corners that the worker
                    // put into bounds.
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds));
                }
            }
            // The spinner stops after either message.
            setLoading(false);
        }
    };

    /**
     * The text shown, in order of preference: the given location, then placeName, then the
     * "undiscovered" string.
     */
    private void showLocation(String location) {

        if (location != null && !"".equals(location)) {
            locationView.setText(location);
        } else {
            if (placeName != null && !"".equals(placeName)) {
                locationView.setText(placeName);
            } else {
                locationView.setText(R.string.undiscovered);
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the loading area's space in the layout while it is hidden.
     */
    private void setLoading(boolean isLoading) {

        if (isLoading) {
            rotateAnimator.start();
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            rotateAnimator.cancel();
            loadingLayout.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        final String locationName;

        // The spinner runs from here until a branch below calls setLoading(false) or handler does.
        setLoading(true);

        // Any bitmap from an earlier call is recycled before the field is replaced.
        if (photo != null) {
            photo.recycle();
        }

        photo = BlockerUtils.loadPhoto(this, number);
        contactName = "";
        contactName = BlockerUtils.lookupName(this, number);

        if (photo == null) {
            headView.setImageResource(R.drawable.ic_contact_default_head);
            headOutView.setVisibility(View.INVISIBLE);
        } else {
            headView.setImageBitmap(photo);
            headOutView.setVisibility(View.VISIBLE);
        }

        // With no contact name the number becomes the title and the button offers to create a
        // contact; otherwise it offers to edit.
        if (contactName == null || "".equals(contactName)) {
            nameView.setText(number);
            addEditIcon.setImageResource(R.drawable.btn_detail_bottom_cantacts_banner_add);
            addEditLabel.setText(R.string.create);
            isNewContact = true;
        } else {
            nameView.setText(contactName);
            addEditIcon.setImageResource(R.drawable.btn_detail_bottom_cantacts_banner_edit);
            addEditLabel.setText(R.string.modify);
            isNewContact = false;
        }

        // Built as "area - carrier" with the "undiscovered" text in place of each missing part;
        // area "X" with an empty carrier gives "X - " followed by that text.
        String mobile = "";
        area = "";
        area = BlockerUtils.lookupArea(this, number, country);
        carrier = "";
        carrier = BlockerUtils.lookupCarrier(this, number, country);

        if (area == null || "".equals(area)) {
            mobile += getString(R.string.undiscovered);
        } else {
            mobile += area;
        }

        if (carrier == null || "".equals(carrier)) {
            mobile += " - " + getString(R.string.undiscovered);
        } else {
            mobile += " - " + carrier;
        }

        if (!"".equals(mobile)) {
            mobileView.setText(mobile);
        } else {
            mobileView.setText(R.string.undiscovered);
        }

        // A null result, or one equal to the "undiscovered" string, skips geocoding and shows a
        // toast instead.
        locationName = BlockerUtils.lookupPlaceName(this, number, country);

        showLocation(locationName);
        if (locationName != null && !locationName.equals(getString(R.string.undiscovered))) {

            // Without a network the geocoding thread is not started and the spinner stops here.
            if (!BlockerUtils.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.cannot_find_location_no_network, Toast.LENGTH_SHORT).show();
                setLoading(false);
            } else {
                // A new thread starts on each call, and its result comes back only through
                // handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The fields are reset before the lookup, so a failed attempt does not
                            // leave coordinates from an earlier one, and still shows the place found
                            // above. An exception is reported as a failed lookup, so the loading
                            // spinner stops.
                            latitude = 0;
                            longitude = 0;
                            placeName = locationName;
                            // locate runs on this worker thread, not on the main thread; a null
                            // result is reported as message 1.
                            BlockerUtils.LocationInfo info = BlockerUtils.locate(locationName);
                            if (info == null) {
                                handler.sendEmptyMessage(1);
                                return;
                            }
                            latitude = info.latitude;
                            longitude = info.longitude;
                            placeName = info.placeName;

                            // The builder returns the smallest bounds containing both corners, and
                            // handler moves the camera to it.
                            LatLng southwest = new LatLng(info.southLat, info.southLng);
                            LatLng northeast = new LatLng(info.northLat, info.northLng);
                            bounds = LatLngBounds.builder()
                                    .include(southwest)
                                    .include(northeast)
                                    .build();
                            handler.sendEmptyMessage(2);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(1);
                        }
                    }
                }).start();
            }

        } else {
            Toast.makeText(this, R.string.cannot_find_location_of_number, Toast.LENGTH_SHORT).show();
            setLoading(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_detail);

        ActivityStyler.applyStatusBar(this);
        ActivityStyler.applyNavigationBar(this);

        // The key must match the one ContactActivity puts in.
        number = getIntent().getStringExtra("EXTRA_NUMBER");

        backView = (ImageView) findViewById(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        numberView = (TextView) findViewById(R.id.tv_number);
        numberView.setText(number);

        copyView = (ImageView) findViewById(R.id.iv_copy);
        copyView.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // Uses android.text.ClipboardManager, so the number is copied as plain text.
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cm.setText(number);
                Toast.makeText(ContactDetailActivity.this, R.string.copied, Toast.LENGTH_SHORT).show();
            }
        });

        headView = (CircleProfileView) findViewById(R.id.iv_head);
        headOutView = (ImageView) findViewById(R.id.iv_head_out);
        nameView = (TextView) findViewById(R.id.tv_name);
        locationView = (TextView) findViewById(R.id.tv_loc);
        mobileView = (TextView) findViewById(R.id.tv_mobile);

        callLayout = (LinearLayout) findViewById(R.id.iv_call);
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlockerUtils.makeCall(ContactDetailActivity.this, number);
            }
        });

        addEditLayout = (LinearLayout) findViewById(R.id.ll_add_edit);
        addEditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNewContact) {
                    BlockerUtils.createContact(ContactDetailActivity.this, number);
                } else {
                    BlockerUtils.editContact(ContactDetailActivity.this, number);
                }
            }
        });
        addEditIcon = (ImageView) findViewById(R.id.iv_add_edit);
        addEditLabel = (TextView) findViewById(R.id.tv_add_edit);

        blockLayout = (LinearLayout) findViewById(R.id.ll_block);
        blockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are removed before the check and the blacklist entry, so "12 34 56" is
                // stored as "123456".
                final String phone = number.replace(" ", "");
                // The dialog opens only when canBlock allows it; otherwise the click does nothing.
                if (BlockerUtils.canBlock(ContactDetailActivity.this, phone)) {
                    new MaterialDialog.Builder(ContactDetailActivity.this).title(R.string.blacklist_title)
                            .content(getString(R.string.blacklist_number) + phone).withInput().allowEmptyInput()
                            .callback(new MaterialDialog.ButtonCallback() {
                            })
                            .negativeText(R.string.undo).dismissOnNegative()
                            .positiveText(R.string.add)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    String input = dialog.getInputEditText().getText().toString();
                                    // An empty name input stores the number itself as the entry's
                                    // name.
                                    String name = (input.length() == 0 ? phone : input);
                                    BlockerUtils.addToBlacklist(ContactDetailActivity.this, phone, name);
                                }
                            })
                            .show();
                }

            }
        });

        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.frg_map);
        // The map loads asynchronously, and onMapReady starts every lookup for this screen.
        mapFragment.getMapAsync(this);


        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        loadingIcon = (ImageView) findViewById(R.id.iv_loading);
        // One full turn every 2000 ms at constant speed, repeating until setLoading(false) cancels
        // it.
        rotateAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0.0f, 360.0f);
        rotateAnimator.setDuration(2000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        // The spinner stays hidden until onMapReady shows it.
        setLoading(false);

        isNewContact = true;

        destroyed = false;

        // Set at the end of onCreate; the area, carrier and place lookups in onMapReady read it.
        country = new CountryCodeProvider(this).getCountryCode();

    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so that handler ignores messages the worker posts after this
        // point.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The analytics pause and resume calls are paired in onPause and onResume.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
        MobclickAgent.onResume(this);
    }
}

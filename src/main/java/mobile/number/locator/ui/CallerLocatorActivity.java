/*
 * Looks up a typed phone number and shows what is known about it: contact photo and name, area and
 * carrier, a place name, and a marker for that place on a Google map. searchNumber validates the
 * text and calls showNumberInfo, which fills the banner on the main thread and then geocodes the
 * place on a worker thread. Results come back through two Handlers: locateHandler gets 1 for
 * failure or 2 for success, and on success it sends 0 to mapHandler, which redraws the marker and
 * fits the camera to the bounds. The worker threads and the handlers share the fields latitude,
 * longitude, locationName, bounds and latLng, and currentNumber decides whose result is kept.
 * Until a number is searched, onMapReady geocodes the default location from CountryCodeProvider.
 */
package mobile.number.locator.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ActivityHelper;
import com.BlockerUtils;
import com.CountryCodeProvider;
import com.ActivityStyler;
import com.afollestad.materialdialogs.DialogAction;
import com.DimDialog;
import com.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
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

public class CallerLocatorActivity extends AppCompatActivity
  implements ActivityCompat.OnRequestPermissionsResultCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback
{
  /**
   * Holds "+" plus the device's country code and is prepended to numbers typed without "+". For
   * example, code 44 gives "+44", so typing 7911123456 looks up "+447911123456".
   */
  public String countryCodePrefix;
  public TextView isdCodeView;
  EditText clickedNumberInput;
  RelativeLayout bannerClickedLayout;
  private RelativeLayout contactInfoLayout;
  LatLngBounds bounds;
  CountryCodeProvider phoneInfo;
  /**
   * The worker threads write these, reset to 0 before each geocode. locateHandler or onMapReady's
   * thread then copies them into latLng for the marker.
   */
  double latitude, longitude;
  LatLng latLng;
  /**
   * Created in onCreate. It handles only what 0, and does nothing while map is still null.
   */
  Handler mapHandler;
  /**
   * Chooses between adding and editing a contact when addEditLayout is clicked. showNumberInfo
   * sets it from whether a contact name was found.
   */
  private boolean isNewContact;
  private SupportMapFragment mapFragment;
  @BindView(R.id.iv_remove_clicked)
  ImageView mIvRemoveClicked;
  private CircleProfileView headView;
  private LinearLayout loadingLayout, clickedFuncLayout, addEditLayout, blockLayout;
  private TextView nameView, locationView, mobileView, addEditLabel;
  private ImageView addEditIcon;
  private String contactName, countryName, areaName, carrierName;
  private Bitmap avatar;
  private ImageView callButton, backButton;
  private EditText numberInput;
  /**
   * Holds the number as typed, without the country prefix for local numbers, and stays null until
   * the first valid search. The call, block and contact buttons use it, and the worker threads
   * compare against it to drop stale results.
   */
  String currentNumber;
  String locationName;
  private ImageView removeButton;
  boolean destroyed;
  private ObjectAnimator loadingAnimator;
  private ImageView loadingIcon;
  private ImageView noNumberView;
  private View darkBackground;
  private RelativeLayout codeLayout;
  private DimDialog countryDialog;
  private RelativeLayout pulldownLayout;
  /**
   * Handles only the keyboard's search action on the main input. Empty text gets a format toast
   * instead of a search. Returning true consumes the action, and returning false leaves other
   * actions to their default handling.
   */
  private TextView.OnEditorActionListener numberEditorListener = new TextView.OnEditorActionListener()
  {
    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
      if (actionId == EditorInfo.IME_ACTION_SEARCH)
      {
        if (!TextUtils.isEmpty(v.getText()))
        {
          BlockerUtils.hideKeyboard(v);
          CallerLocatorActivity.this.searchNumber(CallerLocatorActivity.this.numberInput.getText().toString());
        }
        else
        {
          Toast.makeText(CallerLocatorActivity.this, R.string.number_not_in_the_correct_format, Toast.LENGTH_SHORT).show();
        }
        return true;
      }
      return false;
    }
  };
  @SuppressLint({"HandlerLeak"})
  private Handler locateHandler = new Handler()
  {
    @Override
    public final void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      // destroyed belongs to this instance. It is set false in onCreate and true in onDestroy.
      if (CallerLocatorActivity.this.destroyed) {
        return;
      }
      // The empty string makes showLocation fall back to locationName. That is the geocoded name
      // on success, or the place text from BlockerUtils on failure.
      CallerLocatorActivity.this.showLocation("");
      if (msg.what == 1)
      {
        Toast.makeText(CallerLocatorActivity.this, R.string.unable_to_locate_position, Toast.LENGTH_SHORT).show();
      }
      else if (msg.what == 2)
      {
        ActivityHelper.onLocationFound(CallerLocatorActivity.this);
        Toast.makeText(CallerLocatorActivity.this, R.string.find_location, Toast.LENGTH_SHORT).show();
        // latLng is built here on the main thread from the coordinates the worker stored, before
        // mapHandler reads it.
        CallerLocatorActivity.this.latLng = new LatLng(CallerLocatorActivity.this.latitude, CallerLocatorActivity.this.longitude);
        CallerLocatorActivity.this.mapHandler.sendEmptyMessage(0);
      }
      CallerLocatorActivity.this.setLoadingVisible(false);
    }
  };
  private GoogleMap map;

  /**
   * Receives the full number, with country code, and runs on the main thread up to the point where
   * geocoding is handed to a worker.
   */
  private void showNumberInfo(final String number)
  {
    // The banner input shows the trimmed main input text, not the prefixed number passed in.
    this.clickedNumberInput.setText(numberInput.getText().toString().trim());

    this.bannerClickedLayout.setVisibility(View.VISIBLE);
    this.contactInfoLayout.setVisibility(View.VISIBLE);
    this.clickedFuncLayout.setVisibility(View.VISIBLE);

    setLoadingVisible(true);

    // The previous photo's bitmap is recycled before the new lookup. headView is then given either
    // the new photo or the default head image.
    if (this.avatar != null) {
      this.avatar.recycle();
    }
    this.avatar = BlockerUtils.getContactPhoto(this, number);

    this.contactName = "";
    this.contactName = BlockerUtils.getContactName(this, number);
    if (this.avatar == null) {
      this.headView.setImageResource(R.drawable.ic_contact_default_head);
    } else {
      this.headView.setImageBitmap(this.avatar);
    }
    // A null or empty name means no matching contact. The banner then shows the number itself and
    // offers Create instead of Modify.
    if ((this.contactName == null) || ("".equals(this.contactName)))
    {
      this.nameView.setText(number);
      this.addEditIcon.setImageResource(R.drawable.btn_detail_bottom_cantacts_banner_add);
      this.addEditLabel.setText(R.string.create);
      this.isNewContact = true;
    }
    else
    {
      this.nameView.setText(this.contactName);
      this.addEditIcon.setImageResource(R.drawable.btn_detail_bottom_cantacts_banner_edit);
      this.addEditLabel.setText(R.string.modify);
      this.isNewContact = false;
    }
    this.areaName = "";
    this.areaName = BlockerUtils.getAreaName(this, number, this.countryName);
    this.carrierName = "";
    this.carrierName = BlockerUtils.getCarrierName(this, number, this.countryName);
    String info;
    // info is built as "area - carrier", with each missing part replaced by the undiscovered text.
    // For example, area "London" with no carrier gives "London - " followed by the undiscovered
    // string.
    if ((this.areaName == null) || ("".equals(this.areaName)))
      info = getString(R.string.undiscovered);
    else
      info = this.areaName;
    if ((this.carrierName == null) || ("".equals(this.carrierName)))
      info = info + " - " + getString(R.string.undiscovered);
    else
      info = info + " - " + this.carrierName;
    if (!"".equals(info))
      this.mobileView.setText(info);
    else {
      this.mobileView.setText(R.string.undiscovered);
    }
    // The place text is shown at once, before any network work. If it is missing or equals the
    // undiscovered string, nothing is geocoded and the map keeps its previous marker.
    final String location = BlockerUtils.getLocation(this, number, this.countryName);
    showLocation(location);
    if ((location == null) || (location.equals(getString(R.string.undiscovered))))
    {
      Toast.makeText(this, R.string.cannot_find_location_of_number, Toast.LENGTH_SHORT).show();
      setLoadingVisible(false);
      return;
    }
    // Without a network the geocoder is not tried. The spinner is stopped here because
    // locateHandler will receive no message.
    if (!BlockerUtils.isNetworkAvailable(this))
    {
      Toast.makeText(this, R.string.cannot_find_location_no_network, Toast.LENGTH_SHORT).show();
      setLoadingVisible(false);
      return;
    }
    // A newer search replaces currentNumber. This search's result is then dropped, so that it
    // cannot overwrite the newer one.
    final String searched = this.currentNumber;
    // geocode is a blocking lookup, so it runs off the main thread, and every outcome is reported
    // through locateHandler.
    new Thread(new Runnable()
    {
      @Override
      public final void run()
      {
        try
        {
          // The coordinates are reset and the name set to the place found above before geocoding.
          // This way a failed lookup does not leave the previous number's position behind for
          // showLocation, and still shows that place.
          CallerLocatorActivity.this.latitude = 0.0D;
          CallerLocatorActivity.this.longitude = 0.0D;
          CallerLocatorActivity.this.locationName = location;
          BlockerUtils.GeoLocation geoLocation = BlockerUtils.geocode(location);
          if (!searched.equals(CallerLocatorActivity.this.currentNumber)) {
            return;
          }
          if (geoLocation == null)
          {
            CallerLocatorActivity.this.locateHandler.sendEmptyMessage(1);
            return;
          }
          CallerLocatorActivity.this.latitude = geoLocation.latitude;
          CallerLocatorActivity.this.longitude = geoLocation.longitude;
          CallerLocatorActivity.this.locationName = geoLocation.name;
          LatLng northeast = new LatLng(geoLocation.northeastLat, geoLocation.northeastLng);
          LatLng southwest = new LatLng(geoLocation.southwestLat, geoLocation.southwestLng);
          // The geocoder's northeast and southwest corners form the bounds that mapHandler's
          // onMapLoaded callback uses to fit the camera.
          CallerLocatorActivity.this.bounds = LatLngBounds.builder().include(northeast).include(southwest).build();
          CallerLocatorActivity.this.locateHandler.sendEmptyMessage(2);
          return;
        }
        catch (Exception e)
        {
          // An exception is reported as a failed lookup, so locateHandler still stops the spinner.
          e.printStackTrace();
          CallerLocatorActivity.this.locateHandler.sendEmptyMessage(1);
        }
      }
    }).start();
  }

  /**
   * The rotation animator runs only while the loading layout is shown. INVISIBLE keeps the
   * layout's space, so the banner does not shift.
   */
  private void setLoadingVisible(boolean visible)
  {
    if (visible)
    {
      this.loadingAnimator.start();
      this.loadingLayout.setVisibility(View.VISIBLE);
    }
    else
    {
      this.loadingAnimator.cancel();
      this.loadingLayout.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Non-empty text passed in wins. Otherwise the stored locationName is shown, and failing that,
   * the undiscovered string.
   */
  private void showLocation(String location)
  {
    if ((location == null) || ("".equals(location)))
    {
      if ((this.locationName == null) || ("".equals(this.locationName))) {
        this.locationView.setText(R.string.undiscovered);
      } else {
        this.locationView.setText(this.locationName);
      }
    }
    else {
      this.locationView.setText(location);
    }
  }

  @Override
  public final void onConnected(Bundle connectionHint)
  {
  }

  @Override
  public final void onConnectionFailed(ConnectionResult result)
  {
  }

  @Override
  public final void onMapReady(GoogleMap map)
  {
    this.map = map;
    new Thread(new Runnable()
    {
      @Override
      public final void run()
      {
        try
        {
          CallerLocatorActivity.this.latitude = 0.0D;
          CallerLocatorActivity.this.longitude = 0.0D;
          CallerLocatorActivity.this.locationName = CallerLocatorActivity.this.phoneInfo.getDefaultLocation();
          BlockerUtils.GeoLocation geoLocation = BlockerUtils.geocode(CallerLocatorActivity.this.locationName);
          // The activity may have been destroyed during the network call, or a number search may
          // have begun. In that case nothing is written or posted, so the search's result stays.
          if (CallerLocatorActivity.this.destroyed || CallerLocatorActivity.this.currentNumber != null) {
            return;
          }
          if (geoLocation == null)
          {
            // toasts must be shown on the main thread
            CallerLocatorActivity.this.runOnUiThread(new Runnable()
            {
              @Override
              public void run()
              {
                Toast.makeText(CallerLocatorActivity.this, R.string.unable_to_locate_position, Toast.LENGTH_SHORT).show();
              }
            });
            return;
          }
          // Unlike the search path, this builds latLng itself and goes straight to mapHandler.
          // There is no success toast and the spinner is not touched.
          CallerLocatorActivity.this.latitude = geoLocation.latitude;
          CallerLocatorActivity.this.longitude = geoLocation.longitude;
          CallerLocatorActivity.this.locationName = geoLocation.name;
          LatLng northeast = new LatLng(geoLocation.northeastLat, geoLocation.northeastLng);
          LatLng southwest = new LatLng(geoLocation.southwestLat, geoLocation.southwestLng);
          CallerLocatorActivity.this.bounds = LatLngBounds.builder().include(northeast).include(southwest).build();
          CallerLocatorActivity.this.latLng = new LatLng(CallerLocatorActivity.this.latitude, CallerLocatorActivity.this.longitude);
          CallerLocatorActivity.this.mapHandler.sendEmptyMessage(0);
          return;
        }
        catch (Exception e)
        {
          // A failure here is only printed, so the map simply stays without a marker.
          e.printStackTrace();
        }
      }
    }).start();
  }

  /**
   * With "+", the number needs at least 5 characters, must start with "+" and may hold no other
   * "+". For example, "+4412" passes, "+44" gets the format toast and "44+12" is invalid. Without
   * "+", at least 3 characters are needed and the country prefix is added: with prefix "+1", "123"
   * is looked up as "+1123".
   */
  protected final void searchNumber(String number)
  {
    if (number.contains("+"))
    {
      if (number.length() < 5) {
        Toast.makeText(this, R.string.number_not_in_the_correct_format, Toast.LENGTH_SHORT).show();
        return;
      }
      if (number.startsWith("+"))
      {
        if (number.substring(1, number.length()).contains("+"))
        {
          Toast.makeText(this, R.string.invalid_number, Toast.LENGTH_SHORT).show();
        }
        else
        {
          findViewById(R.id.rl_banner).setVisibility(View.GONE);
          // currentNumber must be set before showNumberInfo, because the worker thread takes its
          // snapshot of it there to detect newer searches.
          this.currentNumber = number;
          showNumberInfo(number);
        }
      }
      else
        Toast.makeText(this, R.string.invalid_number, Toast.LENGTH_SHORT).show();
    }
    else if (number.length() < 3) {
      Toast.makeText(this, R.string.number_not_in_the_correct_format, Toast.LENGTH_SHORT).show();
    }
    else
    {
      findViewById(R.id.rl_banner).setVisibility(View.GONE);
      this.currentNumber = number;
      showNumberInfo(this.countryCodePrefix + number);
    }
  }

  /**
   * Shown when the country picker opens, to darken the screen behind the dialog.
   */
  public final void setDarkBackgroundVisible(boolean visible)
  {
    if (visible)
      this.darkBackground.setVisibility(View.VISIBLE);
    else
      this.darkBackground.setVisibility(View.INVISIBLE);
  }

  @Override
  public final void onConnectionSuspended(int cause)
  {
  }

  @Override
  @SuppressLint({"HandlerLeak"})
  protected void onCreate(Bundle savedInstanceState)
  {
    // The layout must be set before ButterKnife.bind and the findViewById calls, or the views
    // would not be found.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_caller_locator);
    ButterKnife.bind(this);
    ActivityStyler.applyStatusBar(this);
    ActivityStyler.applyWindowStyle(this);


    // 下面是删除栏和按钮
    bannerClickedLayout = (RelativeLayout) findViewById(R.id.rl_banner_clicked);
    this.mIvRemoveClicked = ((ImageView) findViewById(R.id.iv_remove_clicked));
    bannerClickedLayout.setVisibility(View.GONE);

    this.backButton = ((ImageView)findViewById(R.id.iv_back));
    this.mapFragment = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.frg_map));


    // onMapReady arrives later. Until it does, map stays null and map updates are skipped.
    mapFragment.getMapAsync(this);

    this.codeLayout = ((RelativeLayout)findViewById(R.id.ll_code));

    this.pulldownLayout = ((RelativeLayout)findViewById(R.id.rl_pulldown));
    this.pulldownLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View v)
      {
        // The dialog dims its own background by half, and darkBackground is shown as well.
        CallerLocatorActivity.this.countryDialog = new DimDialog(CallerLocatorActivity.this, 3);
        CallerLocatorActivity.this.countryDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        CallerLocatorActivity.this.countryDialog.getWindow().setDimAmount(0.5F);
        CallerLocatorActivity.this.countryDialog.show();
        CallerLocatorActivity.this.setDarkBackgroundVisible(true);
      }
    });
    this.isdCodeView = ((TextView)findViewById(R.id.tv_isd_code));
    this.numberInput = ((EditText)findViewById(R.id.et_number));
    this.clickedNumberInput = ((EditText)findViewById(R.id.et_number_clicked));
    this.removeButton = ((ImageView)findViewById(R.id.iv_remove));
    this.removeButton.setVisibility(View.INVISIBLE);

    this.loadingLayout = ((LinearLayout)findViewById(R.id.ll_loading));
    this.loadingIcon = ((ImageView)findViewById(R.id.iv_loading));
    // One full turn takes 2000 ms at constant speed and repeats until setLoadingVisible(false)
    // cancels it. The call that follows hides the spinner at start.
    this.loadingAnimator = ObjectAnimator.ofFloat(this.loadingIcon, "rotation", new float[] { 0.0F, 360.0F });
    this.loadingAnimator.setDuration(2000L);
    this.loadingAnimator.setInterpolator(new LinearInterpolator());
    this.loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
    this.loadingAnimator.setRepeatMode(ValueAnimator.RESTART);
    setLoadingVisible(false);
    // The no-number image is shown at start. Nothing in this activity hides it again.
    this.noNumberView = ((ImageView)findViewById(R.id.layoutNoNumber));
    this.noNumberView.setVisibility(View.VISIBLE);
    this.contactInfoLayout = ((RelativeLayout)findViewById(R.id.rl_banner_clicked_cantact_info));
    this.headView = ((CircleProfileView)findViewById(R.id.iv_head));
    this.nameView = ((TextView)findViewById(R.id.tv_name));
    this.locationView = ((TextView)findViewById(R.id.tv_loc));

    this.mobileView = ((TextView)findViewById(R.id.tv_mobile));
    this.clickedFuncLayout = ((LinearLayout)findViewById(R.id.ll_clicked_func));
    this.callButton = ((ImageView)findViewById(R.id.iv_call));
    this.addEditLayout = ((LinearLayout)findViewById(R.id.ll_add_edit));
    this.addEditIcon = ((ImageView)findViewById(R.id.iv_add_edit));
    this.addEditLabel = ((TextView)findViewById(R.id.tv_add_edit));

    this.blockLayout = ((LinearLayout)findViewById(R.id.ll_block));

    this.blockLayout.setOnClickListener(new View.OnClickListener()
    {
        @Override
        public final void onClick(View v)
        {
          final CallerLocatorActivity activity = CallerLocatorActivity.this;

          // The dialog only opens when canBlock allows the current number; otherwise the click
          // does nothing.
          if (BlockerUtils.canBlock(activity, activity.currentNumber))
          {
            // The input accepts empty text so the user may skip naming the entry, and Undo just
            // closes the dialog.
            new MaterialDialog.Builder(activity).title(R.string.blacklist_title).content(activity.getString(R.string.blacklist_number) + activity.currentNumber).withInput().allowEmptyInput().showListener(new MaterialDialog.ShowListener()
            {
            }).negativeText(R.string.undo).dismissOnNegative().positiveText(R.string.add).onPositive(new MaterialDialog.SingleButtonCallback()
              {
                @Override
                public final void onClick(MaterialDialog dialog, DialogAction which)
                {
                  // If the dialog input is left empty, the current number is used as the entry's
                  // name.
                  String name = dialog.getInputEditText().getText().toString();
                  if (name.length() == 0) {
                    name = activity.currentNumber;
                  }
                  BlockerUtils.addToBlacklist(activity, activity.currentNumber, name);
                }
              }).show();
          }
        }

    });
    this.darkBackground = findViewById(R.id.view_dark_bg);
    this.darkBackground.setVisibility(View.GONE);
    this.isNewContact = true;
    // CountryCodeProvider supplies the country code, the country name and the default location
    // used in this activity.
    this.phoneInfo = new CountryCodeProvider(this);

    this.countryCodePrefix = ("+" + this.phoneInfo.getCountryCode());
    this.isdCodeView.setText(this.phoneInfo.getCountryName() + " " + this.countryCodePrefix);
    // Each message 0 clears earlier markers and adds one at latLng, titled with locationName. The
    // camera is moved to bounds from the map-loaded callback rather than here, and bounds is read
    // when that callback runs.
    this.mapHandler = new Handler()
    {
      @Override
      public final void handleMessage(Message msg)
      {
       super.handleMessage(msg);
       if (msg.what == 0 && CallerLocatorActivity.this.map != null) {
         CallerLocatorActivity.this.map.clear();
         MarkerOptions markerOptions = new MarkerOptions().position(CallerLocatorActivity.this.latLng);
         markerOptions.title(CallerLocatorActivity.this.locationName);
         CallerLocatorActivity.this.map.addMarker(markerOptions);
         GoogleMap.OnMapLoadedCallback loadedCallback = new GoogleMap.OnMapLoadedCallback() {
           @Override
           public void onMapLoaded() {
             CallerLocatorActivity.this.map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds));
           }
         };
         CallerLocatorActivity.this.map.setOnMapLoadedCallback(loadedCallback);
       }
      }
    };
    // The worker threads and locateHandler check this flag to stop work after the activity ends.
    destroyed = false;
    // Passed to the area, carrier and location lookups in showNumberInfo.
    this.countryName = this.phoneInfo.getCountryName();
    this.backButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View v)
      {
        CallerLocatorActivity.this.finish();
      }
    });
    this.numberInput.setOnEditorActionListener(this.numberEditorListener);
    // The clear button is visible only while the main input holds text.
    this.numberInput.addTextChangedListener(new TextWatcher()
    {
      @Override
      public final void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public final void onTextChanged(CharSequence s, int start, int before, int count)
      {
        if (s.length() > 0)
          CallerLocatorActivity.this.removeButton.setVisibility(View.VISIBLE);
        else
          CallerLocatorActivity.this.removeButton.setVisibility(View.INVISIBLE);
      }

      @Override
      public final void afterTextChanged(Editable s)
      {
      }
    });
    this.removeButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View v)
      {
        CallerLocatorActivity.this.numberInput.setText("");
      }
    });
    // This dials currentNumber as typed, so a local number is called without the country prefix.
    this.callButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View v)
      {
        BlockerUtils.makeCall(CallerLocatorActivity.this, CallerLocatorActivity.this.currentNumber);
      }
    });
    // isNewContact is set by the last showNumberInfo call, so this acts on the number last
    // searched.
    this.addEditLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View v)
      {
        if (CallerLocatorActivity.this.isNewContact)
          BlockerUtils.addContact(CallerLocatorActivity.this, CallerLocatorActivity.this.currentNumber);
        else
          BlockerUtils.editContact(CallerLocatorActivity.this, CallerLocatorActivity.this.currentNumber);
      }
    });

    // Works like the main input's watcher, but for the banner input and its own clear button.
    this.clickedNumberInput.addTextChangedListener(new TextWatcher()
    {
      @Override
      public final void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public final void onTextChanged(CharSequence s, int start, int before, int count)
      {
        if (s.length() > 0)
          CallerLocatorActivity.this.mIvRemoveClicked.setVisibility(View.VISIBLE);
        else
          CallerLocatorActivity.this.mIvRemoveClicked.setVisibility(View.INVISIBLE);
      }

      @Override
      public final void afterTextChanged(Editable s)
      {
      }
    });
    this.mIvRemoveClicked.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v){
        CallerLocatorActivity.this.clickedNumberInput.setText("");
      }
    });
    // Unlike the main input, empty text is not rejected here. searchNumber then gets "" and shows
    // the format toast because its length is under 3.
    this.clickedNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH)
        {
          BlockerUtils.hideKeyboard(v);
          String number = CallerLocatorActivity.this.clickedNumberInput.getText().toString().trim();
          // Copying back to the main input keeps both fields equal, since showNumberInfo reads
          // numberInput to refill the banner input.
          CallerLocatorActivity.this.numberInput.setText(number);
          CallerLocatorActivity.this.searchNumber(number);
          // Puts the cursor at the end after the search.
          CallerLocatorActivity.this.clickedNumberInput.setSelection(number.length());
          return true;
        }
        return false;
      }
    });
  }

  @Override
  protected void onDestroy()
  {
    // Set before super so that later results from worker threads or handlers are dropped.
    destroyed = true;
    super.onDestroy();
  }

  @Override
  protected void onPause()
  {
    // The Umeng analytics session is paused here and resumed in onResume, so the two calls stay
    // paired over the activity's lifetime.
    MobclickAgent.onPause(this);
    super.onPause();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    MobclickAgent.onResume(this);
  }


}

/*
 * Shows the settings screen for the control panel's position, size, colour temperature and
 * intensity. onCreate may show an interstitial, then loads stored values from AppPrefs into the
 * radio group and seek bars. Each change is written back to AppPrefs at once. If ControlService is
 * running, the screen also starts it with an intent extra naming what changed. initPositionViews
 * must run before initSeekBars because it also looks up the seek bars, images and texts that
 * initSeekBars uses.
 */
package com.os11.controlcenterx.controlpanel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.os11.controlcenterx.controlpanel.settings.AppPrefs;
import com.os11.controlcenterx.controlpanel.settings.Utils;
import com.os11.controlcenterx.controlpanel.service.ControlService;
import com.os11.controlcenterx.iphonecpforandroid.R;

import java.util.Random;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class SettingActivity extends Activity implements DiscreteSeekBar.OnProgressChangeListener {

    private RadioGroup positionGroup;
    private RadioButton leftRadio;
    private RadioButton rightRadio;
    private RadioButton bottomRadio;

    private DiscreteSeekBar sizeSeekBar;
    private DiscreteSeekBar temperatureSeekBar;
    private DiscreteSeekBar intensitySeekBar;

    private ImageView temperatureImage;
    private ImageView intensityImage;

    private TextView intensityText;
    private TextView temperatureText;

    /**
     * Preference store that is read on start and written on every change; it is created in
     * onCreate before either init method runs.
     */
    private AppPrefs settings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // nextInt(2) returns 0 or 1, so the ad is tried on about half of the openings.
        int rand_int1 = new Random().nextInt(2);
        System.out.println("rr_callhistory" + rand_int1);
        if (rand_int1 == 0) {
            showInterstitialAd();

        }
        settings = new AppPrefs(this);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });


        // Order matters: initPositionViews assigns the seek bar, image and text fields, so calling
        // initSeekBars first would hit null fields.
        initPositionViews();
        initSeekBars();
    }

    /**
     * Shows the shared preloaded interstitial when it is ready. Otherwise it loads a one-off ad
     * that shows itself as soon as it arrives, unless the screen is closing. A failed load shows
     * nothing.
     */
    private void showInterstitialAd() {
        if (AdManager.interstitialAd != null) {
            if (AdManager.interstitialAd.isLoaded()) {
                AdManager.interstitialAd.show();
            } else {
                final InterstitialAd ad = new InterstitialAd(this);
                ad.setAdUnitId(getResources().getString(R.string.inter_ad));
                AdRequest request = new AdRequest.Builder().build();
                ad.loadAd(request);
                ad.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (!isFinishing()) {
                            ad.show();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }
                });
            }
        } else {
            final InterstitialAd ad = new InterstitialAd(this);
            ad.setAdUnitId(getResources().getString(R.string.inter_ad));
            AdRequest request = new AdRequest.Builder().build();
            ad.loadAd(request);
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (!isFinishing()) {
                        ad.show();
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }
            });
        }
    }

    private void initSeekBars() {
        // Size uses the 100 to 200 range set in initPositionViews; its listener is attached after
        // its progress is set, while temperature and intensity get their listener first.
        sizeSeekBar.setProgress(settings.getViewSize());
        sizeSeekBar.setOnProgressChangeListener(this);
        temperatureSeekBar.setOnProgressChangeListener(this);
        temperatureSeekBar.setProgress(settings.getTemperature());
        intensitySeekBar.setOnProgressChangeListener(this);
        intensitySeekBar.setProgress(settings.getIntensity());

        // Tints both preview images with the colour for the stored temperature, the same way
        // onProgressChanged does for a new value.
        int color = Utils.getColorAtPercent(this, settings.getTemperature());

        // Rebuilds the colour from its red, green and blue parts only, so alpha is dropped; for
        // red 255, green 128 and blue 0 the string is ff8000, and parseColor gives opaque
        // 0xFFFF8000.
        String colorString = String.format("%02x%02x%02x", Color.red(color), Color.green(color), Color.blue(color));

        int newColor = Color.parseColor("#" + colorString);

        temperatureImage.setBackgroundColor(newColor);
        intensityImage.setBackgroundColor(newColor);
    }


    private void initPositionViews() {
        positionGroup = findViewById(R.id.rg_position);
        leftRadio = findViewById(R.id.rd_left);
        rightRadio = findViewById(R.id.rd_right);
        bottomRadio = findViewById(R.id.rd_bottom);

        // Stored index 0, 1 and 2 map to left, right and bottom; any other value leaves every
        // button unchecked.
        switch (settings.getPositionIndex()) {
            case 0: {
                leftRadio.setChecked(true);
                break;
            }
            case 1: {
                rightRadio.setChecked(true);
                break;
            }
            case 2: {
                bottomRadio.setChecked(true);
                break;
            }
        }

        positionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Defaults to 0, so rd_left and any unlisted id are both saved as left.
                int index = 0;
                switch (checkedId) {
                    case R.id.rd_right: {
                        index = 1;
                        break;
                    }
                    case R.id.rd_bottom: {
                        index = 2;
                        break;
                    }
                }
                settings.setPositionIndex(index);

                // The service is told only when it is already running; otherwise only AppPrefs is
                // updated.
                if (Utils.isServiceRunning(SettingActivity.this, ControlService.class)) {
                    Intent intent = new Intent(SettingActivity.this, ControlService.class);
                    // The extra's key and value are the same tag, and startService on a running
                    // service just delivers this intent to it.
                    intent.putExtra("CHANGE_POSITION", "CHANGE_POSITION");
                    startService(intent);
                }
            }
        });

        sizeSeekBar = findViewById(R.id.dsb_size);
        temperatureSeekBar = findViewById(R.id.dsb_temperature);
        intensitySeekBar = findViewById(R.id.dsb_intensity);
        temperatureImage = findViewById(R.id.profile_image_temperature);
        intensityImage = findViewById(R.id.profile_image_intensity);

        intensityText = findViewById(R.id.txt_intensity);
        temperatureText = findViewById(R.id.txt_temperature);

        // Ranges: size 100 to 200, temperature 0 to 100, intensity 1 to 100, so intensity never
        // reaches 0.
        sizeSeekBar.setMax(200);
        sizeSeekBar.setMin(100);

        temperatureSeekBar.setMax(100);
        temperatureSeekBar.setMin(0);

        intensitySeekBar.setMax(100);
        intensitySeekBar.setMin(1);
    }

    /**
     * Required by the listener interface; nothing happens when a drag starts or stops.
     */
    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // Dispatches by view id because this one listener serves all three seek bars; each branch
        // saves the value and, if ControlService runs, starts it with its own tag.
        switch (seekBar.getId()) {
            case R.id.dsb_size: {
                settings.setViewSize(value);

                if (Utils.isServiceRunning(this, ControlService.class)) {
                    Intent intent = new Intent(this, ControlService.class);
                    intent.putExtra("CHANGE_SIZE", "CHANGE_SIZE");
                    startService(intent);
                }
                break;

            }
            case R.id.dsb_temperature: {

                // value is the seek bar's 0 to 100 position, passed as a percent to pick the
                // colour.
                int color = Utils.getColorAtPercent(this, value);

                String colorString = String.format("%02x%02x%02x", Color.red(color), Color.green(color), Color.blue(color));

                int newColor = Color.parseColor("#" + colorString);

                temperatureImage.setBackgroundColor(newColor);
                intensityImage.setBackgroundColor(newColor);

                settings.setTemperature(value);

                // Values up to 60 show the rela label after the hex code; 61 and above show the
                // Ene label.
                if (value <= 60) {
                    temperatureText.setText("#" + colorString + " " + getString(R.string.rela));
                } else {
                    temperatureText.setText("#" + colorString + " " + getString(R.string.Ene));
                }

                if (Utils.isServiceRunning(this, ControlService.class)) {
                    Intent intent = new Intent(this, ControlService.class);
                    intent.putExtra("TEMPERATURE_VIEW", "TEMPERATURE_VIEW");
                    startService(intent);
                }
                break;
            }
            case R.id.dsb_intensity: {
                // Alpha falls as intensity rises: 1 gives 0.99, 50 gives 0.5, and 100 makes the
                // image fully transparent.
                intensityImage.setAlpha((100 - value) / 100.0F);
                intensityText.setText(value + "%");
                settings.setIntensity(value);

                if (Utils.isServiceRunning(this, ControlService.class)) {
                    Intent intent = new Intent(this, ControlService.class);
                    intent.putExtra("INTENSITY_VIEW", "INTENSITY_VIEW");
                    startService(intent);
                }
                break;
            }
        }
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

    }
}

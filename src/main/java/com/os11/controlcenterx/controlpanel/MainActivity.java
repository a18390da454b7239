/*
 * Main settings screen. A master toggle turns ControlService on or off, and three switches store
 * vibration, touch and notification preferences in AppPrefs. Rows open SettingActivity,
 * ActivityFavorite, the system notification-listener settings or a background dialog. onCreate
 * binds views and listeners before syncSwitches copies stored values into the widgets, so any
 * widget whose stored value differs from its default fires onCheckedChanged. For the master
 * toggle, that can start the service and ask for notification access. Tapping the row of a switch
 * flips that switch, and the listener does the storing.
 */
package com.os11.controlcenterx.controlpanel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.os11.controlcenterx.controlpanel.service.ControlService;
import com.os11.controlcenterx.controlpanel.settings.AppPrefs;
import com.os11.controlcenterx.controlpanel.settings.Utils;
import com.os11.controlcenterx.iphonecpforandroid.R;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private RelativeLayout bgrLayout;
    private RelativeLayout colorLayout;
    private RelativeLayout favoriteLayout;
    private RelativeLayout musicControlLayout;
    private RelativeLayout notiLayout;
    private RelativeLayout posLayout;
    private RelativeLayout sizeLayout;
    private RelativeLayout touchLayout;
    private RelativeLayout vibrationLayout;
    private AppPrefs settings;
    private SwitchCompat swNoti;
    private SwitchCompat swTouch;
    private SwitchCompat swVibration;
    private ToggleButton toggleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // Asks AdManager to load the shared interstitial. showAd runs right after it and, if that
        // ad is not yet loaded, loads and shows its own.
        AdManager.loadInterstitial(getResources().getString(R.string.inter_ad),this);

        showAd();

        this.settings = new AppPrefs(this);
        // bindViews must run before syncSwitches, which dereferences every view it assigns.
        bindViews();

        syncSwitches();
    }

    /**
     * Identical to showAd in the other activities: show the shared interstitial when it is loaded,
     * else request a new one from inter_ad and show it on load.
     */
    private void showAd(){
        if (AdManager.interstitialAd != null) {
            if (AdManager.interstitialAd.isLoaded()) {
                AdManager.interstitialAd.show();
            } else {
                final InterstitialAd ad = new InterstitialAd(this);
                ad.setAdUnitId(getResources().getString(R.string.inter_ad));
                AdRequest adRequest = new AdRequest.Builder().build();
                ad.loadAd(adRequest);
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
            AdRequest adRequest = new AdRequest.Builder().build();
            ad.loadAd(adRequest);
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

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * setChecked fires onCheckedChanged only when the state actually changes. So when control is
     * enabled in AppPrefs, this call starts ControlService if it is not running and may show the
     * notification-access dialog.
     */
    private void syncSwitches() {
        this.toggleButton.setChecked(this.settings.isControlEnabled());
        this.swVibration.setChecked(this.settings.isVibrationOn());
        this.swTouch.setChecked(this.settings.isTouchOn());
        this.swNoti.setChecked(this.settings.isNotificationShown());
    }

    private void bindViews() {
        this.toggleButton = findViewById(R.id.tg_control);
        this.favoriteLayout = findViewById(R.id.rl_favo);
        this.swVibration = findViewById(R.id.sw_vibration);
        this.swTouch = findViewById(R.id.sw_touch);
        this.swNoti = findViewById(R.id.sw_noti);
        this.sizeLayout = findViewById(R.id.rl_size);
        this.colorLayout = findViewById(R.id.rl_color);
        this.posLayout = findViewById(R.id.rl_pos);
        this.musicControlLayout = findViewById(R.id.rl_music_control);
        this.bgrLayout = findViewById(R.id.rl_bgr);
        this.vibrationLayout = findViewById(R.id.rl_vibration);
        this.touchLayout = findViewById(R.id.rl_touch);
        this.notiLayout = findViewById(R.id.rl_noti);
        this.toggleButton.setOnCheckedChangeListener(this);
        this.swVibration.setOnCheckedChangeListener(this);
        this.swTouch.setOnCheckedChangeListener(this);
        this.swNoti.setOnCheckedChangeListener(this);
        this.sizeLayout.setOnClickListener(this);
        this.colorLayout.setOnClickListener(this);
        this.posLayout.setOnClickListener(this);
        this.musicControlLayout.setOnClickListener(this);
        this.bgrLayout.setOnClickListener(this);
        this.vibrationLayout.setOnClickListener(this);
        this.touchLayout.setOnClickListener(this);
        this.notiLayout.setOnClickListener(this);
        this.favoriteLayout.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the four widgets bound in bindViews use this listener. The master toggle delegates
        // to setControlEnabled, and the three switches store their value directly.
        switch (buttonView.getId()) {
            case R.id.sw_noti:
                this.settings.setNotificationShown(isChecked);
                // The new value is always stored first. A running service is told through an
                // intent carrying PUT_SHOW_NOTI and the ACCESS_SHOW_NOTI marker; when the service
                // is not running, nothing is started.
                if (Utils.isServiceRunning(this, ControlService.class)) {
                    Intent intent = new Intent(this, ControlService.class);
                    intent.putExtra("PUT_SHOW_NOTI", isChecked);
                    intent.putExtra("ACCESS_SHOW_NOTI", "ACCESS_SHOW_NOTI");
                    startService(intent);
                    return;
                }
                return;
            case R.id.sw_touch:
                this.settings.setTouchOn(isChecked);
                return;
            case R.id.sw_vibration:
                this.settings.setVibrationOn(isChecked);
                return;
            case R.id.tg_control:
                setControlEnabled(isChecked);
                return;
            default:
                return;
        }
    }

    /**
     * The preference is saved before the service is touched. Enabling shows the access dialog
     * without waiting for an answer and starts ControlService only if it is not already running.
     * Disabling always calls stopService.
     */
    private void setControlEnabled(boolean isChecked) {
        this.settings.setControlEnabled(isChecked);
        if (isChecked) {
            if (!isNotificationListenerEnabled()) {
                showNotificationAccessDialog();
            }
            if (!Utils.isServiceRunning(this, ControlService.class)) {
                startService(new Intent(this, ControlService.class));
                return;
            }
            return;
        }
        stopService(new Intent(this, ControlService.class));
    }

    private boolean isNotificationListenerEnabled() {
        // The secure setting is a colon-separated list of enabled listener components, or null
        // when none exist. Otherwise a plain substring test for this package name decides.
        return Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners") != null && Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners").contains(getApplicationContext().getPackageName());
    }

    /**
     * Asks the user to grant notification access, using the Material alert theme from API level 21
     * and the default dialog theme below it. Yes opens the listener settings and No only
     * dismisses; the service start in setControlEnabled goes ahead either way.
     */
    private void showNotificationAccessDialog() {
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert) : new AlertDialog.Builder(this)).setTitle("Notification Listener Service").setMessage("For the app to work you need to enable the Notification Listener Service. Enable it now?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system screen where notification access is granted;
                // FLAG_ACTIVITY_NEW_TASK launches it as a separate task.
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainActivity.this.startActivity(intent);
            }
        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_bgr:
                showBackgroundDialog();
                return;
            case R.id.rl_color:
                // The color, position and size rows all open the same SettingActivity.
                startActivity(new Intent(this, SettingActivity.class));
                return;
            case R.id.rl_favo:
                startActivity(new Intent(this, ActivityFavorite.class));
                return;
            case R.id.rl_music_control:
                // Music control has no screen of its own; like the access dialog, it sends the
                // user to the notification-listener settings.
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return;
            case R.id.rl_noti:
                // Flips the switch from the stored value rather than from the switch state.
                // setChecked then triggers onCheckedChanged, which saves the new value. The touch
                // and vibration rows below work the same way.
                this.swNoti.setChecked(!this.settings.isNotificationShown());
                return;
            case R.id.rl_pos:
                startActivity(new Intent(this, SettingActivity.class));
                return;
            case R.id.rl_size:
                startActivity(new Intent(this, SettingActivity.class));
                return;
            case R.id.rl_touch:
                this.swTouch.setChecked(!this.settings.isTouchOn());
                return;
            case R.id.rl_vibration:
                this.swVibration.setChecked(!this.settings.isVibrationOn());
                return;
            default:
                return;
        }
    }

    private void showBackgroundDialog() {
        final Dialog dialog = new Dialog(this);
        // Removes the title bar. It has to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_background);
        final RadioButton rbtnTrans = dialog.findViewById(R.id.rd_trans);
        RadioButton rbtnWallpaper = dialog.findViewById(R.id.rd_wallpaper);
        final RadioButton rbtnDefault = dialog.findViewById(R.id.rd_default);
        RadioButton rbtnBlur = dialog.findViewById(R.id.rd_blur);
        // Preselects the button of the stored index, the same values the listener below stores.
        switch (this.settings.getBackgroundIndex()) {
            case 1:
                rbtnWallpaper.setChecked(true);
                break;
            case 0:
                rbtnTrans.setChecked(true);
                break;
            case 3:
                rbtnBlur.setChecked(true);
                break;
            case 2:
                rbtnDefault.setChecked(true);
                break;
        }
        ((RadioGroup) dialog.findViewById(R.id.rg_bgr)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stores 0 for rd_trans, 1 for rd_wallpaper, 2 for rd_default and 3 for rd_blur.
                switch (checkedId) {
                    case R.id.rd_blur:
                        MainActivity.this.settings.setBackgroundIndex(3);
                        break;
                    case R.id.rd_default:
                        MainActivity.this.settings.setBackgroundIndex(2);
                        break;
                    case R.id.rd_trans:
                        MainActivity.this.settings.setBackgroundIndex(0);
                        break;
                    case R.id.rd_wallpaper:
                        MainActivity.this.settings.setBackgroundIndex(1);
                        break;
                }
                // Any pick closes the dialog at once, so it saves exactly one choice per opening.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}

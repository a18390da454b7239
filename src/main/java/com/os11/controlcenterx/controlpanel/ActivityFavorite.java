/*
 * Shows four favorite-app slots, each with the icon of the app stored for it in AppPrefs, and lets
 * the user change a slot by tapping it. A tap records the slot index 0–3 and opens
 * AddViewActivity, passing that index both as EXTRA_POS and as the request code. When that
 * activity returns RESULT_OK, only the matching slot's icon is reloaded from AppPrefs. The four
 * loadIcon methods share one pattern: read a stored entry, or fall back to a default drawable. An
 * interstitial ad is requested each time the screen is created.
 */
package com.os11.controlcenterx.controlpanel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.os11.controlcenterx.controlpanel.settings.AppPrefs;
import com.os11.controlcenterx.iphonecpforandroid.R;

public class ActivityFavorite extends AppCompatActivity implements View.OnClickListener {
    private ImageView icon1;
    private ImageView icon2;
    private ImageView icon3;
    private ImageView icon4;
    private RelativeLayout slot1Layout;
    private RelativeLayout slot2Layout;
    private RelativeLayout slot3Layout;
    private RelativeLayout slot4Layout;
    private AppPrefs favorites;
    /**
     * Slot chosen by the last tap, 0 to 3. It is reused as both the EXTRA_POS value and the
     * request code, so the two always agree.
     */
    private int selectedSlot = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        showAd();
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Created before the loadIcon calls below, which read from it. The click listeners are
        // attached first but can only fire after onCreate returns.
        this.favorites = new AppPrefs(this);
        this.slot1Layout = findViewById(R.id.rl_1);
        this.slot2Layout = findViewById(R.id.rl_2);
        this.slot3Layout = findViewById(R.id.rl_3);
        this.slot4Layout = findViewById(R.id.rl_4);
        this.icon1 = findViewById(R.id.img_1);
        this.icon2 = findViewById(R.id.img_2);
        this.icon3 = findViewById(R.id.img_3);
        this.icon4 = findViewById(R.id.img_4);
        this.slot1Layout.setOnClickListener(this);
        this.slot2Layout.setOnClickListener(this);
        this.slot3Layout.setOnClickListener(this);
        this.slot4Layout.setOnClickListener(this);
        loadIcon1();
        loadIcon2();
        loadIcon3();
        loadIcon4();
    }

    /**
     * Shows the shared AdManager.interstitialAd if it has already loaded. If it is missing or
     * still loading, both branches build the same fresh interstitial from the inter_ad unit and
     * show it as soon as it loads, unless the screen is closing. A failed load or a close does
     * nothing beyond the default handling.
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

    /**
     * Any exception falls back to ic_default. That covers getFourthApp() yielding null and a
     * stored package that is no longer installed, where getApplicationIcon throws
     * NameNotFoundException.
     */
    private void loadIcon4() {
        try {
            this.icon4.setImageDrawable(getPackageManager().getApplicationIcon(this.favorites.getFourthApp().getPackageName()));
        } catch (Exception e) {
            this.icon4.setImageResource(R.drawable.ic_default);
            e.printStackTrace();
        }
    }

    /**
     * Same fallback as loadIcon4, for the third slot.
     */
    private void loadIcon3() {
        try {
            this.icon3.setImageDrawable(getPackageManager().getApplicationIcon(this.favorites.getThirdApp().getPackageName()));
        } catch (Exception e) {
            this.icon3.setImageResource(R.drawable.ic_default);
            e.printStackTrace();
        }
    }

    /**
     * Same fallback as loadIcon4, for the second slot.
     */
    private void loadIcon2() {
        try {
            this.icon2.setImageDrawable(getPackageManager().getApplicationIcon(this.favorites.getSecondApp().getPackageName()));
        } catch (Exception e) {
            this.icon2.setImageResource(R.drawable.ic_default);
            e.printStackTrace();
        }
    }

    /**
     * Same fallback as loadIcon4, for the first slot.
     */
    private void loadIcon1() {
        try {
            this.icon1.setImageDrawable(getPackageManager().getApplicationIcon(this.favorites.getFirstApp().getPackageName()));
        } catch (Exception e) {
            this.icon1.setImageResource(R.drawable.ic_default);
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        // Only the four slot layouts use this listener. If any other view reached it, no case
        // would match and the previous selectedSlot would be reused.
        switch (view.getId()) {
            case R.id.rl_1:
                this.selectedSlot = 0;
                break;
            case R.id.rl_2:
                this.selectedSlot = 1;
                break;
            case R.id.rl_3:
                this.selectedSlot = 2;
                break;
            case R.id.rl_4:
                this.selectedSlot = 3;
                break;
        }
        Intent intent = new Intent(this, AddViewActivity.class);
        intent.putExtra("EXTRA_POS", this.selectedSlot);
        // For example, tapping rl_3 sends EXTRA_POS 2 with request code 2, so onActivityResult
        // reloads only icon3.
        startActivityForResult(intent, this.selectedSlot);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // AddViewActivity always sets RESULT_OK when left by its back arrow or the system back key,
        // so the slot's icon is refreshed on every normal return. Any other code leaves the icons
        // untouched.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                loadIcon1();
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                loadIcon2();
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                loadIcon3();
            }
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            loadIcon4();
        }
    }
}

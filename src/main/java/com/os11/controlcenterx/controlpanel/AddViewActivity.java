/*
 * Lists apps the user can put into one favorite slot, whose index arrives as the EXTRA_POS extra.
 * LoadAppsTask gathers the list and hands it to a callback. The callback copies the results into
 * apps, then creates the AppListAdapter with the slot index and attaches it to the ListView, so
 * the list stays empty until loading finishes. Leaving by either back route reports RESULT_OK,
 * which makes ActivityFavorite reload that slot's icon.
 */
package com.os11.controlcenterx.controlpanel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.os11.controlcenterx.controlpanel.adapter.AppListAdapter;
import com.os11.controlcenterx.controlpanel.apps.LoadAppsTask;
import com.os11.controlcenterx.controlpanel.model.AppItem;
import com.os11.controlcenterx.iphonecpforandroid.R;

import java.util.ArrayList;

public class AddViewActivity extends Activity {
    private AppListAdapter appAdapter;
    private ListView appList;
    private ArrayList<AppItem> apps;
    private LoadAppsTask loadTask;
    /**
     * 0 to 3 from ActivityFavorite. It defaults to 0 when the extra is absent, so a launch without
     * it edits the first slot.
     */
    private int slotIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_view);
        showAd();
        this.slotIndex = getIntent().getIntExtra("EXTRA_POS", 0);
        this.appList = findViewById(R.id.lv_item_add);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddViewActivity.this.setResult(RESULT_OK, new Intent());
                AddViewActivity.this.finish();
            }
        });
        this.apps = new ArrayList<>();
        this.loadTask = new LoadAppsTask(this, new LoadAppsTask.OnAppsLoadedListener() {
            @Override
            public void onAppsLoaded(ArrayList<AppItem> items) {
                AddViewActivity.this.apps.addAll(items);
                // The adapter is built here rather than in onCreate because it needs the loaded
                // items; slotIndex is passed to it unchanged.
                AddViewActivity.this.appAdapter = new AppListAdapter(AddViewActivity.this, AddViewActivity.this.apps, AddViewActivity.this.slotIndex);
                AddViewActivity.this.appList.setAdapter(AddViewActivity.this.appAdapter);
            }
        });
        // The task starts only after the listener and the empty apps list exist, so the callback
        // always finds both ready.
        this.loadTask.execute();
    }

    /**
     * Same logic as in ActivityFavorite: show the shared interstitial if it is loaded, otherwise
     * load a new one and show it once it arrives.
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
    public void onBackPressed() {
        // Replaces the default back handling so the result is RESULT_OK, matching the on-screen
        // back arrow. A plain finish would leave the canceled result, and ActivityFavorite would
        // skip the icon reload.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}

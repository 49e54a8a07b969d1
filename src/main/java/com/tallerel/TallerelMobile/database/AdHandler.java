/*
 * Builds Google Mobile Ads publisher banner views, places each one in a caller's container and
 * ties the container's visibility to the load result: VISIBLE on success, GONE on failure.
 * getAdUnit picks an ad unit path from a fixed table. The resource-id and unit-id entry points all
 * end in loadAdByUnitId with a BANNER size, while showAd accepts any sizes and a plain ViewGroup.
 * Each load replaces whatever the container held before.
 */
package com.tallerel.TallerelMobile.database;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class AdHandler {

  /**
   * Indexes 0 and 3 hold the same path, as do 1 and 4, so a uniform pick over the five entries
   * lands on those two paths twice as often as on index 2.
   */
  private static final String[] adUnitPaths = {
      "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_4",    // 0
      "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_2",    // 1
      "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_3",    // 2
      "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_4",    // 3
      "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_2",    // 4
  };

  private static final String[] adUnitIds = {
      "ca-mb-app-pub-YOUR_PUBLISHER_ID/YOUR_AD_UNIT_ID",    // 0
      "ca-mb-app-pub-YOUR_PUBLISHER_ID/YOUR_AD_UNIT_ID",    // 1
      "ca-mb-app-pub-YOUR_PUBLISHER_ID/YOUR_AD_UNIT_ID",    // 2
      "ca-mb-app-pub-YOUR_PUBLISHER_ID/YOUR_AD_UNIT_ID",    // 3
      "ca-mb-app-pub-YOUR_PUBLISHER_ID/YOUR_AD_UNIT_ID",    // 4
  };

  /**
   * Maps random % 5 to a path: remainders 1 to 4 give indexes 0 to 3, so 7 gives 7 % 5 = 2 and
   * adUnitPaths[1]. A remainder of 0, or a negative remainder from a negative input such as -3,
   * falls to the default random pick.
   */
  public static String getAdUnit(final int random) {
    String adUnit = null;
    switch (random % 5) {
      case 1:
        adUnit = adUnitPaths[0];
        break;
      case 2:
        adUnit = adUnitPaths[1];
        break;
      case 3:
        adUnit = adUnitPaths[2];
        break;
      case 4:
        adUnit = adUnitPaths[3];
        break;
      case 5:
        adUnit = adUnitPaths[4];
        break;
      default:
        // Math.random() is in [0, 1), so val is in [0, 5) and the cast yields an index from 0 to
        // 4, always inside the table.
        double val = Math.random() * 5.0d;
        int rand = (int) val;
        Log.d("AdHandler", "random: " + rand);
        Log.d("AdHandler", "adUnit index: " + adUnitPaths[rand]);
        adUnit = adUnitPaths[rand];
    }
    return adUnit;
  }

  public static void showAd(final Context context, final ViewGroup view, final String adUnit,
      final AdSize...adSizes) {

    final PublisherAdView adView = new PublisherAdView(context);
    adView.setAdSizes(adSizes);
    adView.setAdUnitId(adUnit);
    // The listener toggles the container rather than the ad view, so the container only becomes
    // VISIBLE once an ad arrives and collapses with GONE, taking no layout space, when loading
    // fails.
    adView.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
        view.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        Log.e("AdHandler", "failed to load ad: " + errorCode);
        view.setVisibility(View.GONE);
      }
    });

    final PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
    // Clearing first drops any earlier ad view, so repeated calls leave exactly one ad view in the
    // container.
    view.removeAllViews();
    view.addView(adView);
    adView.loadAd(adRequest);
  }

  /**
   * Injects AdView from the given resource ID into the container(LinearLayout)
   *
   * @param unitId    the resource id
   */
  public static void showAdByResId(final Context context, final LinearLayout container,
      final int unitId) {
    loadAdByResId(context, container, unitId, AdSize.BANNER);
  }

  private static void loadAdByResId(final Context context, final LinearLayout adContainer,
      final int unitId, final AdSize adSize) {
    // Android resource ids are positive, so values below 1, including 0, are treated as no ad and
    // nothing is loaded.
    if (context == null || unitId < 1) {
      return;
    }

    // getString throws if unitId names no string resource; the catch turns that into a printed
    // stack trace and no ad.
    try {
      loadAdByUnitId(context, adContainer, context.getString(unitId), adSize);
    } catch (final Exception e) {
      e.printStackTrace();
    }
  }

  public static void showAdByUnitId(final Context context, final LinearLayout container,
      final String adUnit) {
    loadAdByUnitId(context, container, adUnit, AdSize.BANNER);
  }

  /**
   * Returns the ad view it put into the container, or null when it loads nothing.
   */
  public static PublisherAdView loadAdByUnitId(final Context context, final LinearLayout adContainer,
      final String unitId, final AdSize adSize) {
    // A missing argument or an empty unit id returns null before the container is touched, so its
    // current content and visibility stay as they were.
    if (context == null || adContainer == null || unitId.length() == 0 || adSize == null) {
      return null;
    }

    final PublisherAdView adView = new PublisherAdView(context);
    adContainer.removeAllViews();
    adContainer.addView(adView);
    adView.setAdSizes(adSize);
    adView.setAdUnitId(unitId);
    adView.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
        adContainer.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAdFailedToLoad(int statusCode) {
        super.onAdFailedToLoad(statusCode);
        // The new Throwable makes the log entry carry a stack trace from the callback alongside
        // the status code.
        Log.e("AdHandler", "onAdFailedToLoad: " + statusCode, new Throwable("Failed to load ad"));
        adContainer.setVisibility(View.GONE);
      }
    });

    final PublisherAdRequest request = new PublisherAdRequest.Builder().build();
    adView.loadAd(request);
    return adView;
  }
}

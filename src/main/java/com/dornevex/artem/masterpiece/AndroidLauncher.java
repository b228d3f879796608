/*
 * Hosts the libGDX game on Android and implements ActionResolver, so the game reaches consent,
 * rewarded ads, Play Billing, Firebase Analytics and the local level database through one object.
 * onCreate starts the asynchronous consent update and the billing connection, then creates
 * MyGdxGame with this launcher and starts it. Results come back later on callbacks. Ad SDK
 * initialisation leads to loadAd, which keeps one loaded ad in mRewardedAd. A successful billing
 * setup leads to a purchase query, and to a product lookup that fills proProductDetails.
 * handlePurchase sets the isPro flag, and the game reads it through isPro.
 */
package com.dornevex.artem.masterpiece;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.dornevex.artem.masterpiece.serialize.LevelData;
import com.dornevex.artem.masterpiece.serialize.LevelDataEndPoint;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.internal.model.ImmutableList;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Passed as the billing client's listener in initializeBilling, so the results of a purchase flow
 * arrive at onPurchasesUpdated.
 */
public class AndroidLauncher extends AndroidApplication implements ActionResolver, PurchasesUpdatedListener {
    /**
     * Replaced by each call to initializeBilling, which purchasePro also calls when product
     * details are missing.
     */
    private BillingClient billingClient;

    MyGdxGame game;

    /**
     * Ad unit id that loadAd passes to RewardedAd.load.
     */
    String productionAdString = "ca-app-pub-0000000000000000/0000000000";

    Context mainContext;
    Activity mainActivity;

    String versionString;
    DatabaseHelper myDatabase;
    String TAG = "Main Activity";
    /**
     * Filled by checkPurchases after a successful setup and cleared on disconnect; purchasePro
     * will not launch a flow while this is null.
     */
    private ProductDetails proProductDetails;
    /**
     * Used both for the product-details query and to recognise the owned product in
     * handlePurchase.
     */
    String pro_sku = "artem2_pro";

    /**
     * Assigned only in handlePurchase and only ever to true; nothing in this class sets it back to
     * false.
     */
    boolean isPro;

    private static final String APP_PNAME = "com.dornevex.artem.masterpiece";

    /**
     * Set by a successful load and cleared when the ad fails to load or starts showing, so showAd
     * sees null until the next load completes.
     */
    RewardedAd mRewardedAd;

    private FirebaseAnalytics mFirebaseAnalytics;

    private ConsentInformation consentInformation;

    /**
     * Both onCreate and the consent-form callback can call initializeMobileAdsSDK; this flag lets
     * only the first call proceed.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainContext = this;
        mainActivity = this;

        // Consent is requested asynchronously, so this call returns before the user has answered
        // any form.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);

        // On success the form is shown only if the consent platform requires one. After it is
        // dismissed, ads start only if canRequestAds allows them. A failed update is only logged.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        UserMessagingPlatform
                        .loadAndShowConsentFormIfRequired(
                                mainActivity,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(FormError formError) {
                                        // Consent has been gathered.
                                        if (formError != null) {
                                            Log.w(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                                        }
                                        if (consentInformation.canRequestAds()) {
                                            initializeMobileAdsSDK();
                                        }
                                    }
                                }
                        );
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // Handle the error.
                        Log.w(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                    }
                });
        // Source of the rows read by loadLevels and loadLevel.
        myDatabase = new DatabaseHelper(this);


        // The connection is asynchronous, so purchase and product queries run from its setup
        // callback, not here.
        initializeBilling();

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();

        config.numSamples = 0;
        config.useAccelerometer = false;
        config.useGyroscope = false;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Initialize the Google Mobile Ads SDK if consent already allows ads.
        if (consentInformation.canRequestAds()) {
            // Consent stored from an earlier session can allow ads before the update above
            // returns; the atomic flag stops a second initialisation when the form callback also
            // gets here.
            initializeMobileAdsSDK();
        }





        // Returned unchanged by getVersionString.
        versionString = "Ver. 1.0.5 (11)";
        // The game gets this launcher as its ActionResolver, so the calls it makes into the
        // interface land in the methods below.
        game = new MyGdxGame(this);
        initialize(game, config);

        // Also run from onResume and checkPurchases. Repeats do no harm, because handlePurchase
        // only sets a flag and acknowledges purchases that are not yet acknowledged.
        checkOldPurchases();
    }

    private void initializeMobileAdsSDK() {
        // getAndSet returns the old value. The first caller changes false to true and goes on; any
        // later caller reads true and returns.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // First ad load. Later loads come from ad dismissal and from showAd when no ad is
                // ready.
                loadAd();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Owned purchases are read again each time the activity returns to the foreground, for
        // example after the billing screen closes.
        checkOldPurchases();
    }

    private void initializeBilling() {
        // Enabling pending purchases lets them reach handlePurchase, where any state other than
        // PURCHASED grants nothing.
        billingClient = BillingClient.newBuilder(mainContext).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // on billing result -- if error code ok, then can check purchases (users may have purchased before)
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    checkPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // With the details cleared, the next purchasePro reconnects instead of launching a
                // flow on a lost connection.
                proProductDetails = null;
            }
        });
    }

    /**
     * Runs once the connection is OK. It first reads owned purchases again, then looks up the pro
     * product so that purchasePro has details to launch a flow with.
     */
    private void checkPurchases() {
        checkOldPurchases();
        // A one-item query for pro_sku as a one-time in-app product.
        ImmutableList productList = ImmutableList.from(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(pro_sku)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    log("Billing", "Got billing response " + productDetailsList.size() +": listings");
                    // The last listing whose id matches is kept. If no listing matches, or the
                    // response is not OK, proProductDetails keeps its earlier value.
                    for(ProductDetails listing: productDetailsList){
                        if(listing.getProductId().equals(pro_sku)) {
                            proProductDetails = listing;
                        }
                    }
                }
            }
        });

    }

    /**
     * Does nothing until initializeBilling has created the client. Only in-app purchases are
     * queried, and each purchase from an OK response goes through handlePurchase.
     */
    public void checkOldPurchases(){
        if(billingClient != null) {
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                    new PurchasesResponseListener() {
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                for(Purchase purchase: purchases) {
                                    // query done successfully
                                    handlePurchase(purchase);
                                }
                            }
                        }
                    }
            );
        }
    }

    public void handlePurchase(Purchase purchase) {
        log("Billing","Purchased: " + purchase.getOriginalJson());
        // Only the PURCHASED state grants anything; pending or other states are logged and
        // skipped.
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            if(!purchase.isAcknowledged()){
                // The grant below does not wait for this callback; isPro is set as soon as the
                // product matches.
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    }
                });
            }

            // grant access to whatever entitlement (one product can be associated with several)
            // verify product is what we're using
            for (String product : purchase.getProducts()) {
                // A purchase can list several product ids; one match with pro_sku is enough.
                if (product.equals(pro_sku)) {
                    isPro = true;
                }
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // on a result from the listener, check if user canceled or if something else had an error
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for(Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            log("Billing", "user canceled");
        } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ||
                    billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_TIMEOUT ||
                    billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ||
                    billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
            log("Billing", "service error");
            game.showNotification("errorConnectingToGoogle");
        }
    }

    @Override
    public boolean isPro(boolean cached) {
        // Returns the in-memory flag whether cached is true or false.
        return isPro;
    }

    @Override
    public void purchasePro() {
        // Without details, the user sees the error notice and a new connection starts; a later tap
        // works once checkPurchases has refilled the details.
        if(proProductDetails == null) {
            game.showNotification("errorConnectingToGoogle");
            initializeBilling();
            return;
        }

        ImmutableList productDetailsParamsList = ImmutableList.from(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(proProductDetails)
                        .build()
        );
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).setIsOfferPersonalized(true).build();
        // The result of the purchase comes back through onPurchasesUpdated, not from this call.
        billingClient.launchBillingFlow(this, billingFlowParams).getResponseCode();
    }

    /**
     * Each successful load replaces mRewardedAd and attaches a callback that clears it when the ad
     * is shown and loads the next ad when it is dismissed.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(mainContext, productionAdString,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, loadAdError.getMessage());
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        Log.d(TAG, "onAdLoaded");

                        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                Log.d(TAG, "Ad was shown.");
                                // Cleared as soon as the ad is shown, so a second showAd call
                                // cannot show the same ad again.
                                mRewardedAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                Log.d(TAG, "Ad failed to show.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed; load the next one.
                                Log.d(TAG, "Ad was dismissed.");
                                // Loading on dismissal gets the next ad ready before the user asks
                                // for one.
                                loadAd();
                            }
                        });
                    }
                });
    }

    @Override
    public void showAd(final int cat, final int level,final int offsetX, final int offsetY) {
        // With an ad loaded, it is shown on the UI thread. Without one, the game shows
        // adNotAvailable and a new load is started on the UI thread, so a later attempt can
        // succeed.
        if (mRewardedAd != null) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRewardedAd.show(AndroidLauncher.this, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            // Handle the reward.
                            Log.d("TAG", "The user earned the reward.");
                            // The unlock happens only in the reward callback, so closing the ad
                            // before the reward is earned unlocks nothing. It gets the same
                            // category, level and offsets that showAd received.
                            game.unlockPuzzle(cat, level, offsetX, offsetY);
                            rewardItem.getAmount();
                            rewardItem.getType();

                        }
                    });
                }
            });
        } else {
            game.showNotification("adNotAvailable");
            Log.d("TAG", "The rewarded ad wasn't ready yet.");
            runOnUiThread(this::loadAd);

        }
    }

    @Override
    public void sendStartLevel(String id) {
        // Logs level_start with the id under level_name.
        Bundle bundle = new Bundle();

        bundle.putString("level_name", id);
        mFirebaseAnalytics.logEvent("level_start", bundle);
    }

    @Override
    public void sendEndLevel(String id, float timeToComplete) {
        // Like sendStartLevel, but also records the completion time as a float under
        // timeToComplete.
        Bundle bundle = new Bundle();

        bundle.putString("level_name", id);
        bundle.putFloat("timeToComplete", timeToComplete);
        mFirebaseAnalytics.logEvent("level_end", bundle);
    }

    @Override
    public void sendEvent(String category, String action, String label, long value) {

    }

    @Override
    public void sendStartTutorial() {
        // Both tutorial events always report level_name as "1".
        Bundle bundle = new Bundle();

        bundle.putString("level_name", "1");
        mFirebaseAnalytics.logEvent("tutorial_begin", bundle);
    }

    @Override
    public void sendEndTutorial() {
        Bundle bundle = new Bundle();

        bundle.putString("level_name", "1");
        mFirebaseAnalytics.logEvent("tutorial_complete", bundle);
    }

    @Override
    public void nagResponse(String result) {
        // The rating prompt's answer is logged as a screen_view event, with the result under
        // value.
        Bundle bundle = new Bundle();
        bundle.putString("screen_name","Rating Screen");
        bundle.putString("value",result);
        mFirebaseAnalytics.logEvent("screen_view",bundle);
    }

    @Override
    public void redirectStorePage() {
        // Opens this package's store listing through the market: scheme.
        Uri uri = Uri.parse("market://details?id=" + APP_PNAME);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(goToMarket);
    }

    @Override
    public String getVersionString() {
        return versionString;
    }

    @Override
    public void loadLevels() {
        // Each cursor row becomes a LevelInfo, filed in Assets.levelInfos first by category and
        // then by level number; the inner map and array are created on first use. Rows that share
        // a slot are all kept: two rows with cat 2 and level 5 both end up in
        // levelInfos.get(2).get(5). The column order must match the LevelInfo constructor
        // arguments.
        Cursor cursorLevel = myDatabase.getLevels();
        LevelInfo l;

        do  {
            l = new LevelInfo(
                    cursorLevel.getInt(0),
                    cursorLevel.getString(1),
                    cursorLevel.getString(2),
                    cursorLevel.getInt(3),
                    cursorLevel.getInt(4),
                    cursorLevel.getInt(5),
                    cursorLevel.getInt(6),
                    cursorLevel.getInt(7),
                    cursorLevel.getInt(8));

            // Each entry starts with an empty point array, which loadLevel fills later.
            l.levelData = new LevelData();
            l.levelData.points = new Array<>();

            if (!Assets.levelInfos.containsKey(l.cat)) {
                Assets.levelInfos.put(l.cat, new IntMap<>());
            }
            IntMap<Array<LevelInfo>> levelInfoMap = Assets.levelInfos.get(l.cat);

            if (!levelInfoMap.containsKey(l.level)) {
                levelInfoMap.put(l.level, new Array<>());
            }

            Array<LevelInfo> allLevels = levelInfoMap.get(l.level);
            allLevels.add(l);
        } while (cursorLevel.moveToNext());
        cursorLevel.close();
    }

    @Override
    public void loadLevel(LevelInfo info) {
            // Adds one LevelDataEndPoint per row of getLevel(dbId), built from columns 1 to 4;
            // column 0 is not read. Nothing clears the array first, so loading the same info twice
            // adds its points twice.
            Cursor cursor = myDatabase.getLevel(info.dbId);

            do {
                LevelDataEndPoint endPoint = new LevelDataEndPoint(
                        cursor.getInt(1),
                        cursor.getInt(2),
                        cursor.getInt(3),
                        cursor.getInt(4)
                );

                info.levelData.points.add(endPoint);
            }while (cursor.moveToNext());

        // init is called only after every row has been added to levelData.points.
        info.init();
        cursor.close();
    }

    @Override
    public void doBackup() {

    }

    @Override
    public String getBuildDate() {
        return "2023-12-16";
    }
}

/*
 * Exercises the in-app billing code under Robolectric: Store's start-up check for a purchase key,
 * the manifest's billing permission and target SDK, IabHelper setup when no billing service can be
 * bound, a purchase flow against a local SellingService binder with RSA-signed purchase data, and
 * JSON parsing in SkuDetails and Purchase. Listener callbacks append to m_results, and each test
 * compares the whole list, so outcomes and their order are both checked.
 */
package com.lorbeza.framework.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.lorbeza.MainLooper.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.framework.store.util.IabHelper;
import com.lorbeza.framework.store.util.IabResult;
import com.lorbeza.framework.store.util.Purchase;
import com.lorbeza.framework.store.util.SkuDetails;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lorbeza.HttpClientTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(HttpClientTestRunner.class)
public class StoreTest
{
    private GameActivity m_activity;
    /**
     * JUnit builds a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> m_results = new ArrayList<String>();

    @Before
    public void setUp()
    {
        m_activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private IabHelper.OnIabSetupFinishedListener setupListener()
    {
        return new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) { m_results.add("setup:" + result.isSuccess()); }
        };
    }

    @Test
    public void storeRefusesToStartWithoutAPurchaseKey()
    {
        try {
            new Store(m_activity);
            // fail throws an AssertionError, which is not a RuntimeException, so the catch below
            // cannot hide a constructor that did not throw.
            fail("store started without a key");
        } catch (RuntimeException e) {
            assertEquals("Cannot find Google Play Key in the manifest.", e.getMessage());
        }
    }

    @Test
    public void manifestAsksForBillingAndTargetsWhatTheCodeWasWrittenFor() throws Exception
    {
        PackageInfo info = m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), PackageManager.GET_PERMISSIONS);
        assertTrue(Arrays.asList(info.requestedPermissions).contains("com.android.vending.BILLING"));
        // Below P: http downloads, other apps seen by the message probes, the store's receiver
        // registered without an export flag.
        assertTrue(info.applicationInfo.targetSdkVersion < Build.VERSION_CODES.P);
    }

    @Test
    public void setupFailsWhenNoBillingServiceIsBound()
    {
        new IabHelper(m_activity, "key").startSetup(setupListener());
        // The first helper binds with no service registered for the intent, and this declaration
        // makes the second helper's bind refuse outright; both must report setup failure.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(IabHelper.SERVICE_ACTION);
        new IabHelper(m_activity, "key").startSetup(setupListener());
        idle();
        assertEquals("[setup:false, setup:false]", m_results.toString());
    }

    /** The store app's part: a billing service that sells anything. */
    private class SellingService extends IInAppBillingService.Stub
    {
        /**
         * 0 is the billing API's OK response, so setup finds billing supported.
         */
        public int isBillingSupported(int apiVersion, String packageName, String type) { return 0; }
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) { return new Bundle(); }
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) { return new Bundle(); }
        public int consumePurchase(int apiVersion, String packageName, String token) { return 0; }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload)
        {
            Bundle bundle = new Bundle();
            // A zero RESPONSE_CODE plus a PendingIntent is a successful buy answer; the test only
            // reads back the recorded sender request, so the "buy." intent never has to resolve.
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_activity, 0, new Intent("buy." + sku), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }
    }

    @Test
    public void purchaseResultIsTakenForItsRequestCodeAndMustVerify() throws Exception
    {
        // A fresh 1024-bit RSA pair is made on each run: the helper gets the public half
        // Base64-encoded, and the purchase data is signed below with the private half.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        Intent bind = new Intent(IabHelper.SERVICE_ACTION).setPackage(IabHelper.SERVICE_PACKAGE);
        // Binding this exact action-and-package intent now connects to SellingService in-process,
        // and the stub's asInterface hands that same object back.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(IabHelper.SERVICE_PACKAGE, "BillingService"), new SellingService());

        IabHelper helper = new IabHelper(m_activity, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT));
        helper.startSetup(setupListener());
        idle();
        IabHelper.OnIabPurchaseFinishedListener listener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                m_results.add("purchase:" + result.isSuccess() + ":" + (purchase == null ? null : purchase.getSku()));
            }
        };

        String json = "{\"orderId\":\"o-1\",\"productId\":\"gems\",\"purchaseToken\":\"t-1\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes("UTF-8"));
        // SHA1withRSA over the UTF-8 bytes of the JSON gives a signature the helper is expected to
        // accept for the untouched JSON and to reject once productId changes.
        String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);

        helper.launchPurchaseFlow(m_activity, "gems", 10001, listener);
        // launchPurchaseFlow started the buy intent sender for result with the request code it was
        // given.
        assertEquals(10001, shadowOf(m_activity).getLastIntentSenderRequest().requestCode);
        // productId becomes gold while the signature still covers gems, so verification must fail.
        Intent tampered = new Intent().putExtra("INAPP_PURCHASE_DATA", json.replace("gems", "gold")).putExtra("INAPP_DATA_SIGNATURE", signature);
        // A result for any other request code is not taken and reaches no listener.
        assertFalse(helper.handleActivityResult(10002, Activity.RESULT_OK, tampered));
        // The matching code is taken even though the data fails verification; the listener then
        // gets a failure carrying the parsed purchase, sku gold.
        assertTrue(helper.handleActivityResult(10001, Activity.RESULT_OK, tampered));

        helper.launchPurchaseFlow(m_activity, "gems", 10001, listener);
        // A new flow with the untouched JSON and its signature verifies and reports gems.
        helper.handleActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", signature));
        assertEquals("[setup:true, purchase:false:gold, purchase:true:gems]", m_results.toString());
    }

    @Test
    public void skuDetailsAndPurchaseReadTheirJson() throws Exception
    {
        SkuDetails details = new SkuDetails("{\"productId\":\"gems\",\"title\":\"Gems\",\"description\":\"100 gems\",\"price\":\"0,99 EUR\"}");
        // price is kept as the raw string, comma and currency included.
        assertEquals("gems|Gems|100 gems|0,99 EUR", details.getSku() + "|" + details.getTitle() + "|" + details.getDescription() + "|" + details.getPrice());
        Purchase purchase = new Purchase("{\"orderId\":\"o-1\",\"productId\":\"gems\",\"purchaseToken\":\"t-1\"}", "sig");
        // The signature comes from the second constructor argument, not from the JSON.
        assertEquals("gems|o-1|t-1|sig", purchase.getSku() + "|" + purchase.getOrderId() + "|" + purchase.getToken() + "|" + purchase.getSignature());
    }
}

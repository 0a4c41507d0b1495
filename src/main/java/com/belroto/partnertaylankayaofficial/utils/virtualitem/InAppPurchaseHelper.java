/*
 * Buys and consumes one-time in-app products through the store's in-app billing service, using
 * version 3 of its AIDL interface. triggerPurchase and consumeInventory bind to the service once
 * and keep the connection and the service proxy in static fields shared by every caller. On the
 * first connect, the bound callback runs purchase or consume; later calls run them directly.
 * purchase first consumes every owned item, then looks up the requested SKUs and starts the buy
 * flow for the one whose id matches. Failures are printed and/or forwarded to ACRA, depending on a
 * stored setting.
 */
package com.belroto.partnertaylankayaofficial.utils.virtualitem;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.belroto.partnertaylankayaofficial.PartnerApplication;

import java.util.ArrayList;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseHelper {

    /*********************************************************************************/
    /***************************************** fields *********************************/
    /*********************************************************************************/

    static public IInAppBillingService iInAppBillingService;
    /**
     * Null means no bind has been requested yet; nothing here ever sets it back to null, so a
     * non-null value means binding was requested, not that the service is connected.
     */
    static public ServiceConnection serviceConnection = null;
    /**
     * Written by purchase and left in place after it returns; the amount field holds
     * price_amount_micros as a string (millionths of the currency unit), and the other holds the
     * currency code.
     */
    static public String currentItemName;
    static public String currentItemPriceAmountMicro, currentItemPriceCurrency;

    /*********************************************************************************/
    /*************************************** constructor *****************************/
    /*********************************************************************************/

    public InAppPurchaseHelper() {

    };

    /*********************************************************************************/
    /************************************* static methods ****************************/
    /*********************************************************************************/

    static public void triggerPurchase(final String itemName, final ArrayList<String> skuList,
                                       final Activity  activity) {
        // Only the first call binds, and the callback captures that call's itemName, skuList and
        // activity to start the purchase once the proxy arrives. A later call takes the else
        // branch and calls purchase at once, relying on the proxy already being set.
        if (InAppPurchaseHelper.serviceConnection == null) {
            InAppPurchaseHelper.serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // The system calls this when the service process goes away; the proxy is
                    // dropped but the connection field stays set, so these methods do not request
                    // a new bind.
                    iInAppBillingService = null;
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    iInAppBillingService = IInAppBillingService.Stub.asInterface(service);
                    InAppPurchaseHelper.purchase(itemName, skuList, activity);
                }
            };
            // The explicit package limits the bind to the store app; Android 5.0 and later reject
            // implicit intents for bindService.
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            activity.bindService(serviceIntent, InAppPurchaseHelper.serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
        else {
            InAppPurchaseHelper.purchase(itemName, skuList, activity);
        }
    }

    /**
     * Uses the same bind-once pattern as triggerPurchase but ends in consume. Both methods share
     * one connection field, so whichever runs first decides what happens on connect, and the other
     * then runs directly.
     */
    static public void consumeInventory(final Activity activity) {
        if (InAppPurchaseHelper.serviceConnection == null) {
            InAppPurchaseHelper.serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    iInAppBillingService = null;
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    iInAppBillingService = IInAppBillingService.Stub.asInterface(service);
                    InAppPurchaseHelper.consume(activity);
                }
            };
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            activity.bindService(serviceIntent, InAppPurchaseHelper.serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
        else {
            InAppPurchaseHelper.consume(activity);
        }
    }

    static public void consume(Activity activity) {
        try {
            // Unlike purchase, this method checks the proxy first and does nothing when the
            // service has not connected yet.
            if (iInAppBillingService != null) {
                // API version 3, item type inapp and a null continuation token request the first
                // page of owned one-time products.
                Bundle purchases = iInAppBillingService.getPurchases(3, activity.getPackageName(),
                        "inapp", null);
                int response = purchases.getInt("RESPONSE_CODE");
                // Zero is the billing OK code; any other code skips consuming without a report.
                if (response == 0) {
                    ArrayList<String> ownedSkus =
                            purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    if (ownedSkus != null) {
                        for (int i = 0; i < ownedSkus.size(); i++) {
                            String inAppPurchaseData = ownedSkus.get(i);
                            // Each entry is one purchase's JSON, and its purchaseToken identifies
                            // what to consume; the response code of consumePurchase is not
                            // checked.
                            JSONObject inAppPurchaseJson = new JSONObject(inAppPurchaseData);
                            String purchaseToken = inAppPurchaseJson.getString("purchaseToken");
                            iInAppBillingService.consumePurchase(3, activity.getPackageName(),
                                    purchaseToken);
                        }
                    }
                }
            }
        } catch (RemoteException e) {
            // The exception reaches ACRA only when the stored setting equals all; any other value,
            // including the empty default, drops it silently.
            if (!((PartnerApplication) activity.getApplicationContext())
                    .getLocalStorage().getString("settings.crashReporting.url", "").equals("")
                    &&
                    ((PartnerApplication) activity.getApplicationContext())
                            .getLocalStorage().getString("settings.crashReporting.url", "")
                            .equals("all")) {
                ACRA.getErrorReporter().handleException(e);
            }
        } catch (JSONException e) {
            if (!((PartnerApplication) activity.getApplicationContext())
                    .getLocalStorage().getString("settings.crashReporting.url", "").equals("")
                    &&
                    ((PartnerApplication) activity.getApplicationContext())
                            .getLocalStorage().getString("settings.crashReporting.url", "")
                            .equals("all")) {
                ACRA.getErrorReporter().handleException(e);
            }
        }
    }

    /**
     * The proxy must already be set, since it is used without a null check; both service round
     * trips run on the calling thread before the buy flow starts.
     */
    static public void purchase(String itemName, ArrayList<String> skuList, Activity activity) {

        Bundle querySkus = new Bundle();
        // The item being bought must be in skuList, or no matching detail comes back and nothing
        // is launched.
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        InAppPurchaseHelper.currentItemName = itemName;

        try {
            // This is the same clearing loop as in consume: all owned purchases are consumed
            // before buying, so a consumable bought earlier does not block buying it again.
            Bundle purchases = iInAppBillingService.getPurchases(3, activity.getPackageName(),
                    "inapp", null);
            int response = purchases.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> ownedSkus =
                        purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                if (ownedSkus != null) {
                    for (int i = 0; i < ownedSkus.size(); i++) {
                        String inAppPurchaseData = ownedSkus.get(i);
                        JSONObject inAppPurchaseJson = new JSONObject(inAppPurchaseData);
                        String purchaseToken = inAppPurchaseJson.getString("purchaseToken");
                        iInAppBillingService.consumePurchase(3, activity.getPackageName(),
                                purchaseToken);
                    }
                }
            }

            Bundle productDetails = iInAppBillingService.getSkuDetails(3, activity.getPackageName(),
                    "inapp", querySkus);
            // The response variable is reused for the details call; a non-zero code skips the buy
            // flow with no report.
            response = productDetails.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> productDetailList = productDetails.getStringArrayList(
                        "DETAILS_LIST");
                if (productDetailList != null) {
                    for (String productDetailData : productDetailList) {
                        JSONObject productDetailJSon = new JSONObject(productDetailData);
                        String productId = productDetailJSon.getString("productId");
                        InAppPurchaseHelper.currentItemPriceAmountMicro =
                                productDetailJSon.getString("price_amount_micros");
                        InAppPurchaseHelper.currentItemPriceCurrency =
                                productDetailJSon.getString("price_currency_code");
                        // Only the detail whose productId equals itemName starts a buy; other
                        // listed SKUs are read but not bought.
                        if (productId.equals(itemName)) {
                            // The last argument is the developer payload: the stored user id and
                            // the current time in whole seconds, joined by a hyphen and passed
                            // through lowerCaseEncode. For example, id ab at 1234567 ms gives
                            // ab-1234 before encoding.
                            Bundle buyIntentBundle = iInAppBillingService.getBuyIntent(3,
                                    activity.getPackageName(), productId, "inapp",
                                    ((PartnerApplication) activity.getApplicationContext())
                                            .getUtils().lowerCaseEncode(
                                            ((PartnerApplication) activity
                                                    .getApplicationContext())
                                                    .getLocalStorage().getString(
                                                    "belroto_user_id", "")
                                                    + "-" + System.currentTimeMillis() / 1000L));
                            // If the bundle has no BUY_INTENT, for example after a non-OK buy
                            // response, nothing is started.
                            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                            if (pendingIntent != null) {
                                // The purchase screen's result comes back to this activity's
                                // onActivityResult with request code 1001; the zero mask and flag
                                // values leave the fill-in intent's flags unchanged.
                                activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                        1001,
                                        new Intent(), 0, 0, 0);
                            }
                        }
                    }
                }
            }
        }
        catch (RemoteException e) {
            // Handle remote exception issues
            e.printStackTrace();
            // Each handler here prints the stack trace, then forwards the exception to ACRA under
            // the same setting check used in consume.
            if (!((PartnerApplication) activity.getApplicationContext())
                    .getLocalStorage().getString("settings.crashReporting.url", "").equals("")
                    &&
                    ((PartnerApplication) activity.getApplicationContext())
                            .getLocalStorage().getString("settings.crashReporting.url", "")
                            .equals("all")) {
                ACRA.getErrorReporter().handleException(e);
            }
        }
        catch (JSONException e) {
            // Handle JSON exception issues
            e.printStackTrace();
            if (!((PartnerApplication) activity.getApplicationContext())
                    .getLocalStorage().getString("settings.crashReporting.url", "").equals("")
                    &&
                    ((PartnerApplication) activity.getApplicationContext())
                            .getLocalStorage().getString("settings.crashReporting.url", "")
                            .equals("all")) {
                ACRA.getErrorReporter().handleException(e);
            }
        }
        catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            // Handle SendIntentException issues
            if (!((PartnerApplication) activity.getApplicationContext())
                    .getLocalStorage().getString("settings.crashReporting.url", "").equals("")
                    &&
                    ((PartnerApplication) activity.getApplicationContext())
                            .getLocalStorage().getString("settings.crashReporting.url", "")
                            .equals("all")) {
                ACRA.getErrorReporter().handleException(e);
            }
        }
    }
}

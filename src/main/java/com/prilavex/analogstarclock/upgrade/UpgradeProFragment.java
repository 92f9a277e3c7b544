/*
 * Sells an in-app upgrade through the platform store's in-app billing service and records success
 * in SettingsStore under the same purchase flag HomeFragment reads to hide ads. initViews wires
 * six product cards to onClick and binds the billing service. When the connection arrives,
 * restorePurchases queries owned items unless the flag is already set. A card click maps the view
 * to a product id, requests a buy intent and launches it with request code 1001. onActivityResult
 * handles that code, sets the flag and shows a thank-you dialog that restarts MainActivity, and
 * onDestroy unbinds the service.
 */
package com.prilavex.analogstarclock.upgrade;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.android.vending.billing.IInAppBillingService;
import com.prilavex.analogstarclock.R;
import com.prilavex.analogstarclock.activity.MainActivity;
import com.prilavex.analogstarclock.base.BaseFragment;
import com.prilavex.analogstarclock.util.SettingsStore;
import com.prilavex.analogstarclock.widget.CustomTextview;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeProFragment extends BaseFragment {

    /**
     * startPurchase compares these cards by reference to choose the product id, so initViews must
     * assign all of them before any click.
     */
    private CardView twoDollarCard, fourDollarCard, sixDollarCard,
            eightDollarCard, tenDollarCard, richCard;
    /**
     * Only billingConnection sets this field. It stays null until binding completes and becomes
     * null again after a disconnect; a click made while it is null fails inside startPurchase's
     * try block.
     */
    private IInAppBillingService billingService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_upgradepro, container, false);
    }

    /**
     * Builds a non-cancelable, full-width dialog with a transparent background, so the only way
     * out is its OK view. That view dismisses the dialog and starts MainActivity with the
     * clear-top and clear-task flags.
     */
    public void showThankYouDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_thankyou, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Copying the current window attributes first keeps every other window setting and changes
        // only the width and height.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            layoutParams.copyFrom(window.getAttributes());
        }
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (window != null) {
            window.setAttributes(layoutParams);
        }
        // A transparent background makes the inflated layout's own background the dialog's visible
        // surface.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCancelable(false);
        CustomTextview mDone = view.findViewById(R.id.dialog_thanks_tvOk);
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 matches the request code startPurchase passes to startIntentSenderForResult;
        // results with other codes are ignored.
        if (requestCode == 1001) {
            if (data != null) {
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);

                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                // Success depends on resultCode and then on the purchase JSON. getString throws
                // JSONException if productId or purchaseToken is missing, and that skips setting
                // the flag and showing the dialog.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        JSONObject jo = new JSONObject(purchaseData);
                        String sku = jo.getString("productId");
                        jo.getString("purchaseToken");
                        Log.e("MainActivity", "You have bought the " + sku + ". Excellent choice,adventurer!");
                        // HomeFragment checks this flag in initViews and on every click, so
                        // writing it here turns ads off there.
                        SettingsStore.getInstance().putBoolean(getString(R.string.prefKeyPurchase), true);
                        showThankYouDialog();
                    } catch (JSONException e) {
                        Log.e("MainActivity Error", "Failed to parse purchase data.");
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Wraps the binder in the billing interface. The restore query runs only while the local flag
     * is false, so an install already marked as purchased never queries or clears it here.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            if (!SettingsStore.getInstance().getBoolean(getString(R.string.prefKeyPurchase), false)) {
                restorePurchases();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };

    private void bindBillingService() {
        // Binds by action name restricted to the store app's package, and BIND_AUTO_CREATE starts
        // the service if needed. Each call binds again using the same connection object.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        getActivity().bindService(serviceIntent, billingConnection,
                Context.BIND_AUTO_CREATE);
    }

    // Stores whether any in-app item is already owned
    private boolean restorePurchases() {
        try {
            // Asks for owned items of type "inapp" with a null continuation token, which returns
            // the first page of results.
            Bundle ownedItems = billingService.getPurchases(3, getActivity().getPackageName(), "inapp", null);

            int response = ownedItems.getInt("RESPONSE_CODE");
            // Only a response code of 0 changes the flag. Any other code, or an exception such as
            // billingService still being null, leaves the stored flag unchanged and returns false.
            if (response == 0) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                assert purchaseDataList != null;
                // An empty data list sets the flag to false. A non-empty list sets it true on the
                // first entry and returns at once, so only owning at least one item matters. For
                // example, three owned items produce one log line for the first SKU and a true
                // result.
                if (!(purchaseDataList).isEmpty() && purchaseDataList.size() > 0) {
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        String signature = signatureList.get(i);
                        String sku = ownedSkus.get(i);
                        Log.e("Item", sku);
                        SettingsStore.getInstance().putBoolean(getString(R.string.prefKeyPurchase), true);
                        return true;
                    }
                } else {
                    SettingsStore.getInstance().putBoolean(getString(R.string.prefKeyPurchase), false);
                }
            }
        } catch (Exception e) {
            Log.e("Errorget", e.getMessage());
        }
        return false;
    }

    /**
     * Picks a product id by matching the clicked card, asks the service for a buy intent and
     * launches its IntentSender with request code 1001 so the result reaches onActivityResult.
     * With realPurchase false, the fixed "android.test.purchased" product is requested instead,
     * but onClick always passes true.
     */
    private void startPurchase(boolean realPurchase, View view) {
        try {
            Bundle buyIntentBundle = null;
            if (realPurchase) {
                if (view == twoDollarCard) {
                    buyIntentBundle = billingService.getBuyIntent(3, getActivity().getPackageName(),
                            "com.prilavex.analogstarclock.twodoller", "inapp", getActivity().getPackageName());
                } else if (view == fourDollarCard) {
                    buyIntentBundle = billingService.getBuyIntent(3, getActivity().getPackageName(),
                            "com.prilavex.analogstarclock.fordoller", "inapp", getActivity().getPackageName());
                } else if (view == sixDollarCard) {
                    buyIntentBundle = billingService.getBuyIntent(3, getActivity().getPackageName(),
                            "com.prilavex.analogstarclock.sixdoller", "inapp", getActivity().getPackageName());
                } else if (view == eightDollarCard) {
                    buyIntentBundle = billingService.getBuyIntent(3, getActivity().getPackageName(),
                            "com.prilavex.analogstarclock.eightdoller", "inapp", getActivity().getPackageName());
                } else if (view == tenDollarCard) {
                    buyIntentBundle = billingService.getBuyIntent(3, getActivity().getPackageName(),
                            "com.prilavex.analogstarclock.tendoller", "inapp", getActivity().getPackageName());
                } else if (view == richCard) {
                    buyIntentBundle = billingService.getBuyIntent(3, getActivity().getPackageName(),
                            "com.prilavex.analogstarclock.rich", "inapp", getActivity().getPackageName());
                }
                // A view that matches no card leaves buyIntentBundle null. That
                // NullPointerException, a null billingService or a missing BUY_INTENT all end in
                // the catch below.
                PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                startIntentSenderForResult(buyIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0, null);
            } else {
                Bundle buyIntentBundle1 = billingService.getBuyIntent(3, getActivity().getPackageName(),
                        "android.test.purchased", "inapp", getActivity().getPackageName());
                PendingIntent buyIntent = buyIntentBundle1.getParcelable("BUY_INTENT");
                startIntentSenderForResult(buyIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rebinds in case the billing service was not connected
            bindBillingService();
        }
    }

    /**
     * Every card routes clicks to this fragment's onClick, and binding starts here. A purchase can
     * only begin after onServiceConnected has set billingService.
     */
    @Override
    public void initViews(View view) {
        ((MainActivity)getActivity()).setTitleText(R.string.label_upgradepro, true);
        twoDollarCard = findView(R.id.fragment_upgradepro_twodoller, view);
        fourDollarCard = findView(R.id.fragment_upgradepro_fordoller, view);
        sixDollarCard = findView(R.id.fragment_upgradepro_sixdoller, view);
        eightDollarCard = findView(R.id.fragment_upgradepro_eightdoller, view);
        tenDollarCard = findView(R.id.fragment_upgradepro_tendoller, view);
        richCard = findView(R.id.fragment_upgradepro_rich, view);
        twoDollarCard.setOnClickListener(this);
        fourDollarCard.setOnClickListener(this);
        sixDollarCard.setOnClickListener(this);
        eightDollarCard.setOnClickListener(this);
        tenDollarCard.setOnClickListener(this);
        richCard.setOnClickListener(this);
        bindBillingService();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        startPurchase(true, v);
    }

    /**
     * Unbinds only while billingService is non-null. A bind that never connected, or one whose
     * service disconnected, is skipped, and any exception from unbinding is just logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (billingService != null) {
                getActivity().unbindService(billingConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

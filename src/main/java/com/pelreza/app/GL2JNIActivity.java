/*
 * Hosts a full-screen GL view and bridges it to GL2JNILib. The bridge runs both ways: lifecycle,
 * sensor, back-button and notification events go out to GL2JNILib, and static entry points come in
 * for billing, keyboard, clipboard, images, web requests, mail, dates, device info and alarms. The
 * static methods reach the running activity through mSingleton, which onCreate sets, so none of
 * them may run before onCreate; most then hop onto the UI thread with runOnUiThread. Billing data
 * moves from GetIAPList into skuList, and PurchaseIAPItem looks items up there. Completed
 * purchases reach pendingPurchases through handlePurchase, and ConsumeIAPItem consumes and removes
 * them.
 */
package com.pelreza.app;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;

/**
 * Implements SensorEventListener so onCreate can register this activity for accelerometer updates;
 * the View.OnClickListener and onAccuracyChanged methods are empty.
 */
public class GL2JNIActivity extends AppCompatActivity implements View.OnClickListener, SensorEventListener {

    /**
     * Set in onCreate right after super.onCreate; every static method below dereferences it, so
     * they all need an activity that has already been created.
     */
    private static GL2JNIActivity mSingleton;
    GL2JNIView mView;
    private float acceleration[] = new float[3];

    /**
     * Registered in a field initializer because AndroidX requires registerForActivityResult to be
     * called before the activity is started; askNotificationPermission launches it and the user's
     * answer is passed straight to AskNotificationPermissionCallback.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    GL2JNILib.AskNotificationPermissionCallback(true);
                } else {
                    GL2JNILib.AskNotificationPermissionCallback(false);
                }
            });

    /**
     * The token arrives asynchronously on the completion listener; on failure only a warning is
     * logged and UpdatePushToken is not called, so the caller gets no token at all rather than an
     * empty one.
     */
    public void CheckPushToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("Activity", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        GL2JNILib.UpdatePushToken(token);
                    }
                });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs the current view size; the view is not recreated here, so a configuration
        // change keeps the same mView.
        Log.d("Activity", "onConfigurationChanged: " + mView.getWidth() + "x" + mView.getHeight());
    }

    /**
     * Kept in a static field alongside the call below, which hands the same AssetManager to
     * GL2JNILib.
     */
    static private AssetManager mgr;

    @Override
    protected void onCreate(Bundle icicle) {
        Log.d("Activity", "onCreate() start");

        // Runs before super.onCreate, so GL2JNILib already has the assets when the view is built
        // further down.
        GL2JNILib.SetAssetManager(mgr = getAssets(), this);
        Log.d("Activity", "Set asset manager\n");

        super.onCreate(icicle);
        mSingleton = this;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics( metrics );

        // The view is sized from the display metrics in pixels and is given this activity as well
        // as the application context.
        mView = new GL2JNIView(getApplication(), metrics.widthPixels, metrics.heightPixels, this );
        // Wrapped in a FrameLayout so ShowKeyboard can later add a text field over the GL view.
        setContentView(setupView(mView));

        SensorManager sm = (SensorManager)getSystemService(SENSOR_SERVICE);

        // Registers for the first accelerometer only, at game rate, and only if the device has
        // one; onDestroy unregisters the listener.
        if (sm.getSensorList(Sensor.TYPE_ACCELEROMETER ).size() > 0) {
            sm.registerListener(this, sm.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0), SensorManager.SENSOR_DELAY_GAME);
        }

        // Physical size in inches is pixels divided by dots per inch. For example 1200 px at xdpi
        // 200 gives 6 and 1600 px at ydpi 200 gives 8, so the diagonal is 10 and the device counts
        // as a tablet (7 inches or more).
        float x = metrics.widthPixels  / metrics.xdpi;
        float y = metrics.heightPixels / metrics.ydpi;
        double screenInches = Math.sqrt( x*x + y*y);

        if (screenInches >= 7)
            GL2JNILib.SetDeviceTypeToTablet(true);
        else
            GL2JNILib.SetDeviceTypeToTablet(false);

        String base64publickeyobsfucated = "BTwkIycLJBgrEwoUIB4EJlcWVRQoJSQjCTQiIi8wXRckPSgnCxImIi8wIBcFM1Eyf1o5LiU1A2YI\n" +
                "IlcCCy8IFQkOE2AMMQQrCSADACRUKRs+RitQIxI1BygnPH0/HSY8ES85UTwRKBMRAhkMMDwXMScN\n" +
                "MCJdQzAwOQYFUiZRIBEHJxs1ZzIoBz0gKCAFBCsjYxpGKgIqDmUBXwATJiYYGyUpJhEAHDkGAzcU\n" +
                "BV9TUicmPDYrPQMsNTskES8OEwUcAzY5Ox0NMBQLADgSJgQ+CiMlIS4dOjYnPDgXGDkWAhBbJzYU\n" +
                "JBYvLVgbFGUtAlIGBRocEhkvK24DBQApEUEIVygyEiZGDgdRGB8jECUnEG48BlE9cBhVKjgPDyAK\n" +
                "JAgHOBglGAIFLhk9IwhXJRQMBisMMzAjMyoqLkAMGC8pMxBaHRYzf15CLVwHUgZbDQUEPxEDLVoT\n" +
                "BzIOLRMPHRlVTlguLAFfI1VRARQ8B140KQYLN1YScTokThgiXCAcHVk3eiQkJS8wJBQ=";

        String secretKey = "HumanaeVitae";
        StringXORer.decode(base64publickeyobsfucated, secretKey);

        Log.d("onCreate", "Creating Billing Client.");
        // Purchase results from any billing flow arrive at purchasesUpdatedListener; the client is
        // stored in a static field so the static billing methods can use it.
        billingClient = BillingClient.newBuilder(mSingleton).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        // Reports payments as unavailable until setup succeeds; only an OK setup result flips this
        // to true, and a later disconnect does not set it back.
        GL2JNILib.CanMakePayments(false);
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    GL2JNILib.CanMakePayments(true);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {}
        });

        // Firebase is initialised before the launch intent is checked, so a notification that
        // started the activity is handled in the same onCreate.
        FirebaseApp.initializeApp(this);
        CheckForNotificationIntent(getIntent());

        Log.d("Activity", "onCreate finish()");
    }

    /**
     * Looks through the extras for the "neoKey" entry and, if present, converts its string value
     * with Utilities.StringToC and passes the bytes to ReceivedNotification on the UI thread;
     * intents without extras are ignored.
     */
    void CheckForNotificationIntent(Intent intent) {
        if (intent.getExtras() != null) {
            Bundle b = intent.getExtras();
            for( String key : b.keySet()) {
                if (key.equals("neoKey")) {
                    byte[] json = Utilities.StringToC(b.getString(key));

                    mSingleton.runOnUiThread(new Runnable() {
                        public void run()
                        {
                            GL2JNILib.ReceivedNotification(json);
                        }
                    });
                }
            }
        }
    }

    /**
     * Called when the activity is already running and a new intent arrives, so notification taps
     * reach the same handler as in onCreate.
     */
    @Override
    public void onNewIntent(Intent intent) {
        CheckForNotificationIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Static so the static keyboard methods can add and remove the text field; ShowKeyboard
     * returns early while it is still null.
     */
    private static FrameLayout frameLayout;

    /**
     * Builds a match-parent FrameLayout whose first child is the GL view; any keyboard field added
     * later sits above it in the same layout.
     */
    private FrameLayout setupView( View iGLView )
    {
        frameLayout = new FrameLayout(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(layoutParams);

        frameLayout.addView(iGLView);

        return frameLayout;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Forwards the raw x, y and z acceleration values to the view on every sensor update.
        mView.SetAccelerometer(event.values[0], event.values[1], event.values[2]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onClick(View view) {

    }



    /**
     * Guards GetIAPList so only one product query is in flight; it is set before the query and
     * cleared on the UI thread when the response is handled.
     */
    static boolean gettingIAPList = false;
    /**
     * Product IDs from the last GetIAPList call, already lowercased; it is cleared and refilled on
     * each call.
     */
    static List<String> iapList = new ArrayList<String>();
    /**
     * Product details from the last query response; PurchaseIAPItem searches this list by exact
     * ID, so purchases work only for items the query returned.
     */
    static List<SkuDetails> skuList = new ArrayList<SkuDetails>();
    /**
     * Purchases that are complete but not yet consumed; handlePurchase adds to it, and
     * ConsumeIAPItem removes an entry only after consumption succeeds.
     */
    static ArrayList<Purchase> pendingPurchases = new  ArrayList<Purchase>();;

    private static BillingClient billingClient;

    /**
     * Purchases in any state other than PURCHASED, such as pending ones, are ignored here. Nothing
     * checks whether a purchase is already in pendingPurchases, so a purchase seen by both
     * RestorePurchases and the update listener is added twice.
     */
    static void handlePurchase(Purchase purchase) {

        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
            return;

        Log.d("handlePurchase", "Handling purchase " + purchase.getSkus().get(0));

        pendingPurchases.add(purchase);



        // Reports every product ID in the purchase with its order ID, one PurchaseIAPEvent per ID,
        // on the UI thread.
        mSingleton.runOnUiThread(new Runnable() {
            public void run()
            {
                for(String id : purchase.getSkus()) {
                    GL2JNILib.PurchaseIAPEvent(id, purchase.getOrderId());
                }
            }
        });
    }

    /**
     * Receives the result of every billing flow launched through billingClient. Only an OK result
     * with a non-null list is handled, so cancelled or failed purchases produce no event.
     */
    static private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, final List<Purchase> purchases) {
            if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && purchases != null) {
                mSingleton.runOnUiThread(new Runnable() {
                    public void run()
                    {
                        for (int i = 0; i < purchases.size(); i++) {
                            Purchase purchase = purchases.get(i);

                            handlePurchase(purchase);
                        }
                    }
                });
            }
        }
    };

    /**
     * Holds the lowercased, semicolon-separated ID string from the last GetIAPList call.
     */
    static String iapKeys;

    /**
     * Returns without doing anything while a query is already running or before billing was set up
     * in onCreate. It first asks RestorePurchases to report existing purchases, then splits the
     * IDs and queries their details. For example "Coins_100;Gems" becomes "coins_100;gems" and
     * then the two IDs "coins_100" and "gems".
     */
    public static void GetIAPList(String iapIDs)
    {
        if (gettingIAPList)
            return;
        if (billingClient == null)
            return;

        RestorePurchases();

        iapKeys = iapIDs.toLowerCase(Locale.US);
        gettingIAPList = true;

        String[] iapIDsChopped;
        // Without a semicolon the whole string is a single ID; String.split drops trailing empty
        // pieces, so "a;b;" also yields two IDs.
        if (iapKeys.contains(";"))
            iapIDsChopped = iapKeys.split(";");
        else
            iapIDsChopped = new String[]{ iapKeys };

        iapList.clear();
        for (int i = 0; i < iapIDsChopped.length; i++)
            iapList.add(iapIDsChopped[i]);

        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(iapList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                new SkuDetailsResponseListener() {
                    public void onSkuDetailsResponse(BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
                        Log.d("onSkuDetailsResponse", "Query inventory was successful.");

                        // Handled on the UI thread so the flag and skuList change on the same
                        // thread that PurchaseIAPItem reads them on.
                        mSingleton.runOnUiThread(new Runnable() {
                            public void run()
                            {
                                gettingIAPList = false;

                                skuList.clear();
                                if (skuDetailsList != null) {
                                    for (int i = 0; i < skuDetailsList.size(); i++) {
                                        Log.d("Activity", "Getting iap " + i);

                                        SkuDetails skuDetail = skuDetailsList.get(i);
                                        skuList.add(skuDetail);

                                        if (skuDetail != null) {
                                            String price = skuDetail.getPrice();
                                            // Any price string containing "$" reports dollar
                                            // pricing; the flag is sent again for each product, so
                                            // the last product in the response decides it.
                                            if (price.contains("$"))
                                                GL2JNILib.isIAPDollars(true);
                                            else
                                                GL2JNILib.isIAPDollars(false);

                                            GL2JNILib.UpdateProductInfo(skuDetail.getSku(), skuDetail.getTitle(), price, skuDetail.getDescription());
                                        }
                                    }
                                }

                                Log.d("onSkuDetailsResponse", "Initial inventory query finished; enabling main UI.");
                            }
                        });
                    }
                });

    }

   /**
    * Finds the details by exact, case-sensitive match in skuList, then launches the store flow
    * from this activity on the UI thread. The outcome arrives later through
    * purchasesUpdatedListener; here only a launch error code or an exception is shown to the user
    * through complain.
    */
   public static void PurchaseIAPItem(final String iapID)
   {
       Log.d("PurchaseIAPItem", "Launching purchase flow for " + iapID);

       mSingleton.runOnUiThread(new Runnable() {
           public void run() {
               try {
                   SkuDetails skuDetails = null;
                   for (int k = 0; k < skuList.size(); k++) {
                       if (skuList.get(k).getSku().equals(iapID)) {
                           skuDetails = skuList.get(k);
                           break;
                       }
                   }
                   BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                           .setSkuDetails(skuDetails)
                           .build();

                   BillingResult result = billingClient.launchBillingFlow(mSingleton, flowParams);
                   int responseCode = result.getResponseCode();
                   if (responseCode != BillingClient.BillingResponseCode.OK) {
                       mSingleton.complain("Error purchasing " + iapID + " (Error code " + responseCode + ")");
                   }
               } catch (Exception err) {
                   mSingleton.complain("Error with purchase flow. " + err.toString());
               }
           }
       });
    }

   /**
    * Compares only the first product ID of each pending purchase, ignoring case because GetIAPList
    * lowercased the IDs, and starts an asynchronous consume for every match. A matching purchase
    * stays in pendingPurchases until its callback reports OK, so a failed consume can be tried
    * again with the same ID.
    */
   public static void ConsumeIAPItem(final String iapID)
   {
       Log.d("ConsumeIAPItem", iapID);


       for(int i = 0; i < pendingPurchases.size(); i++) {
           final Purchase purchase = pendingPurchases.get(i);

           Log.d("ConsumeIAPItem", "getSku is " + purchase.getSkus().get(0) + ", iapID is " + iapID);
           if (purchase.getSkus().get(0).equalsIgnoreCase(iapID) ){
               ConsumeParams consumeParams =
                       ConsumeParams.newBuilder()
                               .setPurchaseToken(purchase.getPurchaseToken())
                               .build();

               ConsumeResponseListener listener = new ConsumeResponseListener() {
                   @Override
                   public void onConsumeResponse(BillingResult billingResult, String outToken) {
                       if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                           // Handle the success of the consume operation.
                           pendingPurchases.remove(purchase);
                       } else {
                           // Handle error responses.
                           mSingleton.complain("Error consuming IAP. Error code " + billingResult.getResponseCode());
                       }
                   }
               };

               billingClient.consumeAsync(consumeParams, listener);
           }
       }
   }

   /**
    * Every billing error is logged; the dialog is posted to the UI thread and skipped once the
    * activity is finishing, since a dialog cannot be shown for a closing window.
    */
   void complain(final String message) {
        Log.e("IABComplain", "**** IAB Error: " + message);

       if( !mSingleton.isFinishing() ) {
           mSingleton.runOnUiThread(new Runnable() {
               public void run() {
                   alert("Error: " + message);
               }
           });
       }
    }

    /**
     * Builds a plain dialog with one "OK" button that only dismisses it; it must run on the UI
     * thread, which complain ensures.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d("alert", "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Commons IO listFiles with a null directory filter does not descend into subdirectories and
     * returns files only, so each name is reported with isDirectory normally false. exts is a
     * wildcard pattern matched against file names, for example "*.png".
     */
    public static void GetFiles(String path, String exts, boolean includeHiddenFiles)
    {
        Log.d("Activity", "GetFiles()");

        //create a File object for the parent directory
        File directory = new File(path);

        for (File file : FileUtils.listFiles(directory, new WildcardFileFilter(exts), null)) {
            GL2JNILib.AddFileToList(file.getName(), file.isDirectory());
        }
    }

    /**
     * Does nothing unless ShowKeyboard has created the text field. Restarting input after moving
     * the cursor makes the keyboard pick up the new position.
     */
    public static void SetTextCursorPosition(final int position)
    {
        if (edittext == null)
            return;

        mSingleton.runOnUiThread(new Runnable() {
            public void run()
            {
                edittext.SetPosition(position);
                InputMethodManager imm = (InputMethodManager)mSingleton.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.restartInput(edittext);
            }
        });
    }

    /**
     * The hidden text field that receives keyboard input; it exists only between ShowKeyboard and
     * HideKeyboard and is replaced on each ShowKeyboard.
     */
    private static EditTextMonitor edittext;

    /**
     * A null text becomes the empty string. UTF-8 is a charset every Java platform must support,
     * so the encoding exception cannot occur in practice.
     */
    public static void SetKeyboardText(final byte[] curText, final int position)
    {
        if (edittext == null)
            return;

        mSingleton.runOnUiThread(new Runnable() {
            public void run()
            {
                String text = "";
                try {
                    if (curText != null)
                        text = new String(curText, "UTF-8");
                    edittext.SetTextAndPosition(text, position);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                InputMethodManager imm = (InputMethodManager)mSingleton.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.restartInput(edittext);
            }
        });
    }

    /**
     * Records the input type of the most recently shown keyboard.
     */
    static int curKeyboardType = 0;
    /**
     * Replaces any existing text field with a new one of the given input type, then adds it to the
     * frame, fills it with the text and cursor position, focuses it and opens the keyboard.
     * curText must not be null here, since it is decoded without a null check.
     */
    public static void ShowKeyboard(final int inputType, final byte[] curText, final int position )
    {
        if (frameLayout == null)
            return;

        mSingleton.runOnUiThread(new Runnable() {
            public void run()
            {
                if (edittext != null)
                {
                    edittext.setTextIsSelectable(false);
                    frameLayout.removeView(edittext);
                    edittext = null;
                }

                // A 1x1 pixel field stays practically invisible over the GL view while still being
                // able to take focus and input.
                ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(1, 1);
                try {
                    edittext = new EditTextMonitor(mSingleton, inputType, new String(curText, "UTF-8"), position);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    Log.d("Activity", new String(curText, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                edittext.setLayoutParams(layout);
                edittext.setSingleLine(true);

                frameLayout.addView(edittext);

                // Show the keyboard
                InputMethodManager imm = (InputMethodManager)mSingleton.getSystemService(Context.INPUT_METHOD_SERVICE);

                try {
                    edittext.SetTextAndPosition(new String(curText, "UTF-8"), position);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                edittext.requestFocus();
                edittext.requestFocusFromTouch();

                // If the first request is refused, the input manager is fetched again and asked
                // once more; the result of the second try is not checked.
                if (!imm.showSoftInput(edittext, InputMethodManager.SHOW_FORCED))
                {
                    imm = (InputMethodManager)mSingleton.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edittext, InputMethodManager.SHOW_FORCED);
                }
                imm.restartInput(edittext);
                curKeyboardType = inputType;



            }
        });
    }

    /**
     * Closes the keyboard only if the input method is accepting text, then shuts down and removes
     * the text field and gives focus back to the GL view, so key events stop going to the removed
     * field.
     */
    public static void HideKeyboard() {
        mSingleton.runOnUiThread(new Runnable() {
            public void run()
            {
                InputMethodManager imm = (InputMethodManager)mSingleton.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isAcceptingText())
                    imm.hideSoftInputFromWindow(mSingleton.mView.getWindowToken(), 0);

                if (edittext != null)
                {
                    edittext.Shutdown();
                    edittext.setTextIsSelectable(false);

                    frameLayout.removeView(edittext);
                    edittext = null;
                }

                mSingleton.mView.requestFocus();
                mSingleton.mView.requestFocusFromTouch();
            }
        });
    }

    /**
     * Opens TextWindowActivity with the decoded message as the "text" extra; this runs on the
     * caller's thread, not through runOnUiThread.
     */
    public static void ShowTextWindow( byte[] message )
    {
        Intent myIntent = new Intent(mSingleton, TextWindowActivity.class);
        try {
            myIntent.putExtra("text", new String(message, "UTF-8"));
        } catch (UnsupportedEncodingException e) {

        }
        mSingleton.startActivity(myIntent);
    }

    static String tempURL = null;
    /**
     * tempURL keeps the last requested URL. The internal option opens WebViewActivity with a "uri"
     * extra; otherwise an ACTION_VIEW intent is started on the UI thread so the system picks an
     * app for the link.
     */
    public static void LaunchURL(final String url, boolean internalBrowser)
    {
        Log.d("Activity", "LaunchURL(" + url + ")");

        tempURL = url;
        if (internalBrowser) {

            Intent myIntent = new Intent(mSingleton, WebViewActivity.class);
            myIntent.putExtra("uri", tempURL);

            mSingleton.startActivity(myIntent);
        } else {
            mSingleton.runOnUiThread(new Runnable() {
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mSingleton.startActivity(intent);
                }
            });
        }
    }

    /**
     * Both paths resolve to the app's external files directory with a trailing slash, so callers
     * can append file names directly.
     */
    public static String GetStoragePath()
    {
        return mSingleton.getExternalFilesDir(null) + "/";
    }

    public static String GetResourcePath()
    {
        return mSingleton.getExternalFilesDir(null) + "/";
    }

    public static void ResetTimer()
    {
        Log.d("Activity", "ResetTimer()");
        mSingleton.mView.resetTimer();
    }

    /**
     * Calendar.MONTH counts from 0, so January is 0 and comes back as 1.
     */
    public static int GetCurrentMonth()
    {
        Log.d("Activity", "GetCurrentMonth()");

        Calendar c = Calendar.getInstance();
        return (c.get(Calendar.MONTH) + 1);
    }

    public static int GetCurrentDay()
    {
        Log.d("Activity", "GetCurrentDay()");

        Calendar c = Calendar.getInstance();
        return c.get(Calendar.DAY_OF_MONTH);
    }

    public static int GetCurrentYear()
    {
        Log.d("Activity", "GetCurrentYear()");

        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR );
    }
 
    /**
     * Keeps at most major.minor of the release string. For "11.2.1" the second dot is at index 4,
     * so "11.2" is parsed to 11.2; "8.0" has no second dot and parses whole, and "13" becomes
     * 13.0.
     */
    public static float GetSystemVersion()
    {
        Log.d("Activity", "GetSystemVersion()");

        String release = Build.VERSION.RELEASE;
        int pos = release.indexOf('.');
        if (pos != -1) {
            pos = release.indexOf('.', pos + 1);
        }

        if (pos != -1) {
            return Float.parseFloat(release.substring(0, pos));
        } else {
            return Float.parseFloat(release);
        }
    }

    /**
     * Avoids repeating the maker's name when the model already starts with it. Maker "acme" with
     * model "Acme X1" gives "Acme X1", while maker "acme" with model "X1" gives "Acme X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    /**
     * Uppercases only the first character and returns the string unchanged if that character is
     * already uppercase; null or empty input gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static String GetDeviceModel()
    {
        Log.d("Activity", "GetDeviceModel()");
        return getDeviceName();
    }

    /**
     * Returns the default locale's language code, for example "en".
     */
    public static String  GetOSLanguageCode() {
        return Locale.getDefault().getLanguage();
    }
    /**
     * Returns the default time zone's ID, for example "UTC".
     */
    public static String GetLocalTimeZoneName() {

        return TimeZone.getDefault().getID();

    }

    public static void CancelWebRequest(int requestID) {
        MyHttpClient.cancelRequest(requestID);
    }

    /**
     * The request is started on the UI thread with this activity passed in; requestID is the same
     * value CancelWebRequest takes.
     */
    public static void WebSendRequest(final String url, final String jsonSTR, final int requestID)
    {

        Log.d("Activity", "WebSendRequest: " + url);

        mSingleton.runOnUiThread(new Runnable() {
            public void run() {
                MyHttpClient.sendRequest(url, jsonSTR, requestID, mSingleton);
            }
        });
    }

    /**
     * The message bytes are used for both the subject and the body. The address goes in as a
     * one-element recipient array, and a chooser lets the user pick the mail app.
     */
    public static void SendMailWithAttachment( String ignore1, String address, byte[] message, byte[] ignore2, String path )
    {
        Intent email = new Intent(Intent.ACTION_SEND);    
        email.setType("text/plain");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        try {
            email.putExtra(Intent.EXTRA_SUBJECT, new String(message, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            email.putExtra(Intent.EXTRA_TEXT, new String(message, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if( path != null )
        {
            // From Android 7 a file:// URI may not leave the app: hand on the FileProvider's content:// URI
            email.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mSingleton, mSingleton.getPackageName() + ".fileprovider", new File(path)));
            // Without this flag the receiving mail app could not open the content URI of the
            // attachment.
            email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            mSingleton.startActivity(Intent.createChooser(email, "Send email using..."));
        }
        catch (android.content.ActivityNotFoundException ex) { Toast.makeText(mSingleton, "No email clients installed.", Toast.LENGTH_SHORT).show(); }

    }

    /**
     * The intent is built on the caller's thread and started on the UI thread; any failure to
     * start the player is dropped silently.
     */
    public static void PlayVideo(String uri)
    {
        final Intent myIntent = new Intent(mSingleton, VideoPlayerActivity.class);
        myIntent.putExtra("uri", uri);

        mSingleton.runOnUiThread(new Runnable() {
            public void run() {
                try
                {
                    mSingleton.startActivity(myIntent);
                }
                catch (Exception err)
                {

                }
            }});

    }

    /**
     * Links the picker started in PickImageFromLibrary to its result in onActivityResult.
     */
    protected static final int REQ_CODE_PICK_IMAGE = 1;

    /**
     * Turns the picked media URI into a file path through the DATA column. It then hands the image
     * bytes to PickedImage, either as read from the file or re-encoded as PNG. Any result other
     * than an OK pick for this request code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_CODE_PICK_IMAGE) {
            if (resultCode == RESULT_OK) {
                // The user picked an image. The relevant Uri is in the Intent data
                // that was returned to this activity.
                Uri imageUri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
                // Nothing is handed on without a file path to read
                if (cursor == null)
                    return;
                String imagePath;
                try {
                    cursor.moveToFirst();
                    imagePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                } finally {
                    cursor.close();
                }
                if (imagePath == null)
                    return;

                // PNG and JPEG files are passed on as they are; anything else is re-encoded as PNG
                int extIndex = imagePath.lastIndexOf(".");
                if (extIndex >= 0) {
                    String extension = imagePath.substring(extIndex + 1).toLowerCase();

                    if (extension.equals("png") || extension.equals("jpg") || extension.equals("jpeg")) {
                        byte[] fileContents = null;
                        try {
                            fileContents = FileUtils.readFileToByteArray(new File(imagePath));
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        GL2JNILib.PickedImage(fileContents);
                        Log.d("Activity", "onActivityResult: " + imagePath);
                        return;
                    }
                }

                // Files that are not PNG or JPEG, or that have no extension, are decoded and
                // compressed to PNG at quality 100; a file the decoder cannot read is dropped.
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap == null)
                    return;

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] imageInByte = baos.toByteArray();

                GL2JNILib.PickedImage(imageInByte);

                Log.d("Activity", "onActivityResult: " + imagePath);

            }
        }
    }
    /**
     * Decodes the bytes as UTF-8 and sets them as plain-text clipboard content on the UI thread;
     * any failure, including null input, is dropped silently.
     */
    public static void CopyToClipboard(final byte[] value) {
        mSingleton.runOnUiThread(new Runnable() {
            public void run()
            {
                try {
                    String text = new String(value, "UTF-8");
                    android.content.ClipboardManager clipboard =
                            (android.content.ClipboardManager) mSingleton.getSystemService(
                                    Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("simple text",
                            text);
                    clipboard.setPrimaryClip(clip);
                }
                catch (Exception err)
                {

                }
            }
        });
    };

    /**
     * Static so the UI-thread listener can hand its result back to PasteFromClipboard.
     */
    static byte[] pasteValue = null;
    /**
     * The value is cleared first, so the method returns null when the clipboard is empty, is not
     * plain text or holds no text. The result is read from pasteValue after startOnUiAndWait
     * returns.
     */
    public static byte[] PasteFromClipboard()
    {
        pasteValue = null;
        new BlockingOnUIRunnable(mSingleton, new BlockingOnUIRunnableListener() {
            @Override
            public void onRunOnUIThread() {
                android.content.ClipboardManager clipboard =
                        (android.content.ClipboardManager) mSingleton.getSystemService(
                                Context.CLIPBOARD_SERVICE);
                // Test if the ClipboardManager contains plain text
                if ((clipboard.hasPrimaryClip()) &&
                        (clipboard.getPrimaryClipDescription().hasMimeType(
                                ClipDescription.MIMETYPE_TEXT_PLAIN))) {

                    // Gets the first item from the ClipData
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);

                    // Gets the item's contents
                    CharSequence content = item.getText();
                    if (content != null)
                        pasteValue = Utilities.StringToC(content.toString());
                }
            }
        }).startOnUiAndWait();

        return pasteValue;
    }

    /**
     * Converts packed ARGB ints to bytes in R, G, B, A order, row by row from the bitmap's top
     * row. For example the pixel 0x80FF0000 becomes FF 00 00 80. Any config other than ARGB_8888
     * is rejected.
     */
    public static byte[] bitmapToRgba(Bitmap bitmap) {
        // Check if the bitmap is in ARGB_8888 format
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new IllegalArgumentException("Bitmap must be in ARGB_8888 format");
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        byte[] rgba = new byte[width * height * 4];

        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            rgba[i * 4] = (byte) ((color >> 16) & 0xFF); // Red
            rgba[i * 4 + 1] = (byte) ((color >> 8) & 0xFF); // Green
            rgba[i * 4 + 2] = (byte) (color & 0xFF); // Blue
            rgba[i * 4 + 3] = (byte) ((color >> 24) & 0xFF); // Alpha
        }

        return rgba;
    }

    /**
     * Renders the emoji into a 128x128 bitmap and returns its RGBA bytes, or null on any
     * exception, such as null input.
     */
    public static byte[] GetEmojiImage(byte[] value) {
        try {
            String emoji = new String(value, "UTF-8");
            // Starting text size for the emoji bitmap
            int textSize = 224;

            // Create a Bitmap and a Canvas
            Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // Flip the canvas vertically
            canvas.translate(0, bitmap.getHeight());
            // With the vertical flip, the first rows of the returned bytes hold the bottom of the
            // drawn image.
            canvas.scale(1, -1);

            // Create a Paint object
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.LEFT);

            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            int fontSize = textSize;
            Rect text_bounds = new Rect();

            // Loop to decrease fontSize until text fits within the bitmap dimensions
            while (true) {
                paint.setTextSize(fontSize);
                paint.getTextBounds(emoji, 0, emoji.length(), text_bounds);
                if (text_bounds.width() < bitmapWidth && text_bounds.height() < bitmapHeight) {
                    break;
                }
                fontSize -= 1;
            }

            // Centres the bounds box. The y passed to drawText is a baseline, and since bounds.top
            // equals bounds.bottom minus the height, a baseline of y + height - bottom puts the
            // top of the glyphs exactly at y.
            float x = (bitmapWidth - text_bounds.width()) / 2.0f;
            float y = (bitmapHeight - text_bounds.height()) / 2.0f;

            // Draw the emoji on the canvas at the center of the bitmap
            canvas.drawText(emoji, x - text_bounds.left, y + text_bounds.height() - text_bounds.bottom, paint);

            return bitmapToRgba(bitmap);
        } catch (Exception err) {
            return null;
        }
    }

    /**
     * The pick is started on the UI thread with REQ_CODE_PICK_IMAGE, and the chosen image arrives
     * in onActivityResult.
     */
    public static void PickImageFromLibrary() {
        Log.d("Activity", "PickImageFromLibrary");

        mSingleton.runOnUiThread(new Runnable() {
            public void run() {
                final Intent pickIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                mSingleton.startActivityForResult(pickIntent, REQ_CODE_PICK_IMAGE);
            }
        });
    }

    /**
     * On Android 13 and later a granted permission is reported at once, and otherwise the system
     * prompt is launched in both remaining branches, with the answer coming back through
     * requestPermissionLauncher. Older versions need no runtime permission, so they report true
     * straight away.
     */
    public void askNotificationPermission() {
        // This is only necessary for API Level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
                GL2JNILib.AskNotificationPermissionCallback(true);
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            } else {
                // Directly ask for permission
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        } else {
            GL2JNILib.AskNotificationPermissionCallback(true);
        }
    }

    public static void AskForPushNotificationPermission()
    {
        mSingleton.askNotificationPermission();
    }

    /**
     * Asks the store for the in-app purchases the account already owns and runs each through
     * handlePurchase, so unconsumed ones reach pendingPurchases and are reported again. The
     * response code is not checked, only whether a list came back.
     */
    public static void RestorePurchases()
    {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.SkuType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if (list != null )
                        {
                            for (int i = 0; i < list.size(); i++) {
                                Purchase purchase = list.get(i);

                                handlePurchase(purchase);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Checks only the runtime permission; before Android 13 there is none, so the result is always
     * true there.
     */
    public static boolean ArePushNotificationsEnabled()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * The channel ID used by createNotificationChannel.
     */
    public static final String CHANNEL_ID = "com.pelreza.app";
    /**
     * Channels exist only from Android 8; on older versions nothing is created. It is called
     * before every alarm is scheduled, and creating a channel again with the same ID does not add
     * a second one.
     */
    private void createNotificationChannel() {
        // Check if the Android SDK version is at least Oreo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Create the NotificationChannel
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Chart Neo", importance);
            channel.setDescription("");
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);

            // Sets a custom vibration pattern
            long[] vibrationPattern = new long[] {
                    100, 200, 300, 400, 500,
                    400, 300, 200, 400
            };
            // Values alternate between wait and vibrate times in milliseconds, starting with a 100
            // ms wait and then 200 ms of vibration.
            channel.setVibrationPattern(vibrationPattern);

            // No badge for this channel
            channel.setShowBadge(false);

            // Register the channel with the system
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
 
    /**
     * Schedules a wake-up broadcast at the given hour, minute 0, with month counted from 1.
     * repeatInterval 1 repeats hourly and 2 daily; any other value fires once. For a daily alarm
     * whose time today has already passed, the day moves forward by one, and the lenient Calendar
     * carries day 32 into the next month.
     */
    public static void SetLocalNotification( byte[] idbytes, byte[] textbytes, int year, int month, int day, int hour, int repeatInterval, boolean makeSound ) throws Exception {

        String id = new String(idbytes, "UTF-8");
        String text = new String(textbytes, "UTF-8");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month-1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        long repeatDelay = 0;
        if (repeatInterval == 1) {
            repeatDelay = AlarmManager.INTERVAL_HOUR;
        }
        else if (repeatInterval == 2) {
            if (calendar.getTimeInMillis() <= System.currentTimeMillis()){
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+1);
            }
            repeatDelay = AlarmManager.INTERVAL_DAY;
        }
        long time = Calendar.getInstance().getTimeInMillis();
        long alarmTime = calendar.getTimeInMillis();
        Log.d("TAG", "Time: " + time);

        mSingleton.createNotificationChannel();

        Intent alarmIntent= null;
        int notificationId = 0;
        // The ID picks both the receiver class and a request code, 0, 1 or 2;
        // CancelLocalNotification and CancelAllLocalNotifications use the same numbers, so those
        // mappings must stay in step.
        if (id.equals("ChartReminder")) {
            alarmIntent = new Intent(getContext(), ChartReminder.class);
            notificationId = 0;
        }
        else if (id.equals("TempReminder")) {
             alarmIntent = new Intent(getContext(), TemperatureReminder.class);
            notificationId = 1;
        }
        else {
            alarmIntent = new Intent(getContext(), AlarmBroadcastReceiver.class);
            notificationId = 2;
        }

        alarmIntent.putExtra("id", id);
        alarmIntent.putExtra("text", text);
        alarmIntent.putExtra("year", year);
        alarmIntent.putExtra("month", month);
        alarmIntent.putExtra("day", day);
        alarmIntent.putExtra("hour", hour);
        alarmIntent.putExtra("repeatInterval",repeatInterval);
        alarmIntent.putExtra("makeSound", makeSound);
        // A distinct action per request code keeps the three pending intents apart, and
        // FLAG_UPDATE_CURRENT lets a new call replace the extras of an alarm already set under the
        // same code.
        alarmIntent.setAction("custom://" + notificationId);

        final int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), notificationId, alarmIntent, flags);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(ALARM_SERVICE);
        if (repeatDelay != 0)
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, repeatDelay, pendingIntent);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);

    }

    /**
     * Maps the ID to the same request code SetLocalNotification uses, with unknown IDs going to 2,
     * and removes that alarm through AlarmUtils.
     */
    public static void CancelLocalNotification(byte[] idbytes) throws Exception {
        String id = new String(idbytes, "UTF-8");
        int notificationId = 0;
        if (id.equals("ChartReminder")) {
            notificationId = 0;
        }
        else if (id.equals("TempReminder")) {
            notificationId = 1;
        }
        else {
            notificationId = 2;
        }

        AlarmUtils.remove(mSingleton, notificationId);
    }

    /**
     * Removes the alarms for request codes 0, 1 and 2, the only codes SetLocalNotification
     * assigns.
     */
    public static void CancelAllLocalNotifications() {
        for(int i = 0; i < 3; i++) {
            AlarmUtils.remove(mSingleton, i);
        }
    }

    public static Context getContext()
    {
        return mSingleton;
    }

    /**
     * Set in onStop and cleared in onResume, so sound is restored only after a stop, matching the
     * FreeSound call in onStop.
     */
    private static boolean stopped = false;

    @Override
    protected void onPause()
    {
        Log.d("Activity", "onPause()");

        // The pause and save event is queued on the view before super.onPause and mView.onPause
        // run.
        mSingleton.mView.queueEvent(new Runnable() {
            public void run() {
                // Tell native code the app is pausing

                GL2JNILib.OnPause();
                GL2JNILib.SaveData();
            }
        });

        super.onPause();
        mView.onPause();
    }
    @Override
    protected void onResume()
    {
        Log.d("Activity", "onResume()");

        // Read now: stopped is cleared below, before the GL thread runs the event
        final boolean wasStopped = stopped;
        // Uses the value captured in wasStopped, since stopped is reset on the next line before
        // the queued event runs.
        mSingleton.mView.queueEvent(new Runnable() {
            public void run() {
                // Tell native code the app is resuming

                GL2JNILib.OnResume();
                if (wasStopped) {

                    GL2JNILib.RestoreSound();
                }
            }
        });
        stopped = false;
        super.onResume();
        mView.onResume();
    }

    @Override
    protected void onStop()
    {
        Log.d("Activity", "onStop()");

        // Queues the stop work, which saves data, reduces texture use and frees sound, then closes
        // any open keyboard before the stop proceeds.
        mSingleton.mView.queueEvent(new Runnable() {
            public void run() {
                // Tell native code the app is stopping

                GL2JNILib.OnStop();
                GL2JNILib.SaveData();
                GL2JNILib.ReduceTextureUsage();
                GL2JNILib.FreeSound();
            }
        });

        HideKeyboard();
        stopped = true;
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        Log.d("Activity", "onDestroy()");

        // Native teardown is queued, and the accelerometer listener registered in onCreate is
        // removed before super.onDestroy.
        mSingleton.mView.queueEvent(new Runnable() {
            public void run() {
                // Tell native code the app is being destroyed

                    GL2JNILib.OnDestroy();

            }
        });
        ((SensorManager)getSystemService(SENSOR_SERVICE)).unregisterListener(this);
        super.onDestroy();
    }

    /**
     * Only forwards the event; super.onBackPressed is not called, so the default back handling of
     * the superclass does not run.
     */
    @Override
    public void onBackPressed()
    {
        Log.d("Activity", "onBackPressed()");

        mSingleton.mView.queueEvent(new Runnable() {
            public void run() {
                // Tell native code back was pressed

                GL2JNILib.BackPressed();
            }
        });
    }

    @Override
    protected void onStart()
    {
        Log.d("Activity", "onStart()");

        // The start event is queued before super.onStart runs.
        mSingleton.mView.queueEvent(new Runnable() {
            public void run() {
                // Tell native code the app is starting

                GL2JNILib.OnStart();
            }
        });
        super.onStart();
    }

    /**
     * XORs bytes with a repeating key, combined with Base64: encode XORs the string's bytes and
     * then Base64-encodes them, and decode reverses those steps. Byte i is XORed with key byte i
     * modulo the key length, so bytes 41 42 43 with key 01 02 give 40 40 42, and applying the same
     * key again restores the input. Strings are converted with the platform default charset. An
     * empty key causes a division by zero, and Base64.DEFAULT output is wrapped with line breaks.
     */
    public static class StringXORer {

        public static String encode(String s, String key) {
            return base64Encode(xorWithKey(s.getBytes(), key.getBytes()));
        }

        public static String decode(String s, String key) {
            return new String(xorWithKey(base64Decode(s), key.getBytes()));
        }

        private  static byte[] xorWithKey(byte[] a, byte[] key) {
            byte[] out = new byte[a.length];
            for (int i = 0; i < a.length; i++) {
                out[i] = (byte) (a[i] ^ key[i%key.length]);
            }
            return out;
        }

        private static byte[] base64Decode(String s) {

            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        }

        private static String base64Encode(byte[] bytes) {

            return new String(android.util.Base64.encode(bytes, android.util.Base64.DEFAULT));
        }
    }
}

/*
 * Wraps the Play Billing client for a one-time ad removal and for monthly or yearly subscriptions,
 * and keeps all of its state in static fields so any screen can query and buy. Constructing an
 * instance stores the activity, builds the client with itself as the purchase listener, and
 * connects. A successful first connection loads owned purchases and then product details. Owned
 * purchases are acknowledged, and they decide main.prefsLastPurchaseState and whether ads are
 * shown. The buy dialog reads cached details for prices, applies any active sale, and calls
 * purchase(), whose result returns through onPurchasesUpdated.
 */
package com.raldanex.apps.bibleverses;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class billingManager implements PurchasesUpdatedListener{

	/**
	 * Shared by all static methods and null before construction and after destroy();
	 * getPurchasesArray, getInAPPDetails, purchase and areSubscriptionsSupported then return
	 * early.
	 */
	private static BillingClient     mBillingClient;
	private Set<String> mTokensToBeConsumed;
    /**
     * Used for toasts and to launch the purchase flow; each new instance overwrites it.
     */
    private static Activity mActivity;
    /**
     * Set only by the setup and disconnect callbacks. While it is false, query and purchase calls
     * start a reconnect and return without doing their work, so the caller has to call again once
     * connected.
     */
    private static boolean mIsServiceConnected=false;

    /**
     * Sale prices default to the list prices, so no strike-through appears until they are changed.
     * The start and end dates are epoch milliseconds compared with System.currentTimeMillis() in
     * showBuyGotoAlert.
     */
    public static float saleForeverCost                 = constanta.costForever;
    public static float saleYearCost                    = constanta.costYear;
	public static float saleMonthCost                   = constanta.costMonth;
	public static int   saleId                          = 0;
	public static boolean   saleNotify                  = false;
	public static boolean   saleDisabled                = false;
	public static long      saleStartDate               = 0;
	public static long      saleEndDate                 = 0;
	private static String TAG                           = "billingManager";
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";
    /**
     * Holds purchases from the last query or from the purchase flow; getPurchasesArray rebuilds it
     * from scratch.
     */
    private static final List<Purchase> mPurchases = new ArrayList<>();
    /**
     * Filled asynchronously by the getInAPPDetails callbacks and empty until those responses
     * arrive, so lookups made earlier return null.
     */
    private static List<SkuDetails>     detailsList  = new ArrayList<SkuDetails>();

	/**
	 * Response code of the latest connection setup; it stays -1 until the first setup finishes.
	 */
	private static int                 mBillingClientResponseCode = -1;
	/**
	 * Only logs the result code of each acknowledgement request.
	 */
	private static AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener =
			new AcknowledgePurchaseResponseListener()
			{
				@Override
				public void onAcknowledgePurchaseResponse(BillingResult billingResult)
				{
					Log.e(TAG, "onAcknowledgePurchaseResponse " + billingResult.getResponseCode());
				}
			};


	/**
	 * Logs the result of a consumption started by doConsume.
	 */
	private static ConsumeResponseListener listener = new ConsumeResponseListener()
	{
		@Override
		public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
		{
			Log.e(TAG, "onConsumePurchaseResponse " + billingResult.getResponseCode());
		}

	};


	/***************************************************************************************
	 * ON PURCHASES UPDATED [interface PurchasesUpdatedListener]
	 ***************************************************************************************/
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
	{
		Log.e(TAG, "onPurchasesUpdated");
		Log.e(TAG, "billingResult.getResponseCode() " + billingResult.getResponseCode());

		// Only a successful result carries purchases to grant. A user cancel or any other error
		// falls through silently, while an already owned item gets a toast instead.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
		{
			for (Purchase purchase : purchases)
			{
				handlePurchase(purchase);
			}
		}
		else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
		{
			Toast.makeText(mActivity, mActivity.getResources().getString(R.string.app_item_already_purchased), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Acknowledges first, then grants access. A PURCHASED state sets the saved purchase flag,
	 * records the purchase and reloads ads with display off; pending or null purchases grant
	 * nothing.
	 */
	private void handlePurchase(Purchase purchase)
	{
		doAcknowledge(purchase);

		if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
		{
			// GRANT ACCESS
			main.prefsLastPurchaseState = true;
			mPurchases.add(purchase);

			ads.setShowAd(false);
			ads.load();
		}
	}

    /**
     * Starts an asynchronous connection. iscall is true only from the constructor, and only then
     * does a successful setup load purchases and details, or a failed setup show ads. Reconnects
     * started with false only restore the connected flag and do not repeat the interrupted call.
     */
    private static void  connectToBillingService(final boolean iscall)
	{
		if (mBillingClient == null)
		{
			return;
		}

		mBillingClient.startConnection(new BillingClientStateListener()
		{
			@Override
			public void onBillingSetupFinished(BillingResult billingResult)
			{
				if      (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
				{
					mIsServiceConnected = true;
					if (iscall)
					{
						// Purchases are queried before details. Both depend on the connected flag
						// set just above; without it, each would only start another connection.
						getPurchasesArray();
						getInAPPDetails();
                    }
				}
				else
				{
					// Ads are turned on only after the first connection fails and only when no
					// earlier purchase was remembered, so a failing store connection keeps a
					// paying user ad-free.
					if (iscall == true && main.prefsLastPurchaseState == false)
                    {
                        ads.setShowAd(true);
                        ads.load();
                    }
                }

				mBillingClientResponseCode = billingResult.getResponseCode();
			}

			@Override
			public void onBillingServiceDisconnected()
			{
				mIsServiceConnected = false;
			}
		});
	}


	/***************************************************************************************
	 *  GET ACTIVE SUBSCRIPTIONS AND ACTIVATED IN-APPS (QUERY PURCHASES)
	 *
	 ***************************************************************************************/
    public static void getPurchasesArray()
	{
		if (mBillingClient == null)
		{
			return;
		}

		if (!mIsServiceConnected)
		{
			connectToBillingService(false);
			return;
		}

		// The Runnable is run directly at the end, so the queries execute synchronously on the
		// caller's thread.
		Runnable currMisc = new Runnable()
		{
			@Override
			public void run()
			{
				boolean isActive = false;
				// Clearing first makes the list hold only this query's results and drops anything
				// added earlier by the purchase flow.
				mPurchases.clear();
				// INAPPS
				Purchase.PurchasesResult queryResultINAPP = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
				if (queryResultINAPP != null && queryResultINAPP.getResponseCode() == BillingClient.BillingResponseCode.OK && queryResultINAPP.getPurchasesList() != null )
				{
					mPurchases.addAll(queryResultINAPP.getPurchasesList());
				}
				// Subscriptions
				if (areSubscriptionsSupported())
				{
					Purchase.PurchasesResult queryResultSUBS = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
					if (queryResultSUBS.getResponseCode() == BillingClient.BillingResponseCode.OK  && queryResultSUBS.getPurchasesList() != null )
					{
						mPurchases.addAll(queryResultSUBS.getPurchasesList());
					}
				}

				// Any one PURCHASED entry, in-app or subscription, marks the user active; for
				// example, a pending in-app purchase plus a purchased yearly subscription gives
				// true. Every entry also goes to doAcknowledge, which skips entries that are not
				// purchased or are already acknowledged.
				if (mPurchases.isEmpty() != true)
				{
					for (Purchase currPurchase : mPurchases)
					{
						if (currPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
						{
							isActive = true;
						}

						doAcknowledge(currPurchase);
					}
				}
				// SET AD STATE
				main.prefsLastPurchaseState = isActive;

				// Ads are only switched on here; switching them off happens in handlePurchase.
				if (isActive == false)
				{
					ads.setShowAd(true);
					ads.load();
				}

			}
		};
		currMisc.run();
	}

	/***************************************************************************************
	 *  GET DETAILS FOR IN-APPS AND SUBSCRIPTIONS
	 *
	 ***************************************************************************************/
	private static void getInAPPDetails()
	{
		if (mBillingClient == null)
		{
			return;
		}

		if (!mIsServiceConnected)
		{
			connectToBillingService(false);
			return;
		}

		Runnable currMisc = new Runnable()
		{
			@Override
			public void run()
			{
				// Cleared before both asynchronous queries are sent; their responses append in
				// whatever order they arrive.
				detailsList.clear();
				// INAPPS
				List<String> skuList = new ArrayList<> ();
				// The one-time item is queried as INAPP and the two subscriptions separately as
				// SUBS, because each request carries a single product type.
				skuList.add(constanta.purchaseFullId);

				SkuDetailsParams.Builder params =
						SkuDetailsParams.newBuilder();
				params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
				mBillingClient.querySkuDetailsAsync(params.build(),
						new SkuDetailsResponseListener()
						{
							@Override
							public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
							{
								if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK  && skuDetailsList != null )
								{
                                    detailsList.addAll( skuDetailsList );
								}
							}
						});


				if (areSubscriptionsSupported())
				{
					// SUBSCRIPTIONS
					List<String> skuListSUBS = new ArrayList<> ();
					skuListSUBS.add(constanta.purchaseMonthId);
					skuListSUBS.add(constanta.purchaseYearId);
					SkuDetailsParams.Builder paramsSUBS =
							SkuDetailsParams.newBuilder();
					paramsSUBS.setSkusList(skuListSUBS).setType(BillingClient.SkuType.SUBS);
					mBillingClient.querySkuDetailsAsync(paramsSUBS.build(),
							new SkuDetailsResponseListener()
							{
								@Override
								public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
								{
									if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK  && skuDetailsList != null )
									{
										detailsList.addAll(skuDetailsList);
									}
								}
							});
				}
			}
		};
		currMisc.run();
	}

	/**
	 * Searches the list in order and returns the first detail whose product id equals id. Returns
	 * null when id is null, details have not loaded or nothing matches; for example,
	 * purchaseYearId resolves only after the SUBS response has been added.
	 */
	public static SkuDetails getSkuDetailsById(String id)
	{
		if (id == null)
		{
			return null;
		}

		if (billingManager.detailsList == null || billingManager.detailsList.isEmpty())
		{
			return null;
		}

		SkuDetails result = null;
		try
		{
			for (SkuDetails currDetail : billingManager.detailsList)
			{
				if ( id.equals(currDetail.getSku()))
				{
					result = currDetail;
					break;
				}
			}
		} catch (Exception e) {}

		return result;
	}


	/**
	 * True only when connected and the client reports the subscriptions feature as OK. When
	 * disconnected it starts a reconnect and returns false, so the caller skips subscriptions for
	 * that call.
	 */
	private static boolean areSubscriptionsSupported()
	{
		if (mBillingClient == null)
		{
			return false;
		}

		if (!mIsServiceConnected)
		{
			connectToBillingService(false);
			return false;
		}

		BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
		boolean mResult = false;
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
		{
			mResult = true;
		}
		return mResult;
	}


	/***************************************************************************************
	 *  PURCHASING IN APP
	 ***************************************************************************************/
	public static void purchase(String item)
	{
		if (mBillingClient == null)
		{
			return;
		}

		if (!mIsServiceConnected)
		{
			connectToBillingService(false);
			return;
		}

		// The purchase goes ahead only with a connected client and details already loaded for
		// item; otherwise the request is dropped with no message, apart from the reconnect
		// attempt.
		final SkuDetails skuDetails;
        skuDetails = getSkuDetailsById( item );

        if (skuDetails != null )
        {
            Log.e(TAG, "purchaseFlowRequest");
            // The anonymous Runnable receives the details through setDetails, which stores them
            // and returns itself, so creation and assignment happen in one expression.
            Runnable currMisc = new Runnable()
            {
                private SkuDetails skuDetails;
                @Override
                public void run()
                {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
					// The flow launches only when the activity is present and not finishing and,
					// on API 17 and above, not destroyed. An exception during these checks leaves
					// success at its current value.
					boolean success = true;
					try                             { if (mActivity != null)
						                              {
							                              success = !mActivity.isFinishing();
							                              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
							                              {
								                              if (mActivity.isDestroyed()) success = false;
							                              }
						                              }
						                              else success = false;
					                                } catch (Exception e) {}

					if (success)
					{
						mBillingClient.launchBillingFlow(mActivity, flowParams);
					}
                }

                public Runnable setDetails(SkuDetails skuDetails)
                {
                    this.skuDetails = skuDetails;
                    return this;
                }
            }.setDetails(skuDetails);

            currMisc.run();
        }
	}


	/***************************************************************************************
	 *      ACKNOWLEDGEMENT AND CONSUMPTION OF PRODUCTS
	 ***************************************************************************************/
    private static void doAcknowledge(Purchase purchase)
	{
		// Pending purchases and already acknowledged ones are skipped; the result only reaches the
		// logging listener.
		if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged())
		{
			AcknowledgePurchaseParams acknowledgePurchaseParams =  AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
		}
	}


	private static void doConsume(Purchase purchase)
	{
		// Consuming frees a one-time item so it can be bought again; only PURCHASED purchases are
		// sent.
		if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
		{
			ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
			mBillingClient.consumeAsync(consumeParams, listener);
		}
	}



	/***************************************************************************************
	 *  DISPOSING ASSETS
	 ***************************************************************************************/
	public static void destroy()
	{
		// release assets from memory
		Log.d(TAG, "Destroying the manager.");

		// The client is ended and cleared only while it is ready. After that, the null checks make
		// the billing methods return early until a new instance is built.
		if (mBillingClient != null && mBillingClient.isReady())
		{
			mBillingClient.endConnection();
			mBillingClient = null;
		}
	}


	/**
	 * Callback contract for setup completion, consumption results by token and response code, and
	 * updated purchase lists.
	 */
	public interface BillingUpdatesListener
	{
		void onBillingClientSetupFinished();
		void onConsumeFinished(String token, int result);
		void onPurchasesUpdated(List<Purchase> purchases);
	}

	/**
	 * Callback receiving the response code of a service connection.
	 */
	public interface ServiceConnectedListener
	{
		void onServiceConnected(int resultCode);
	}

	/**
	 * Each construction replaces the shared activity and client. enablePendingPurchases lets the
	 * store report pending purchases, which handlePurchase and doAcknowledge neither grant nor
	 * acknowledge.
	 */
	public billingManager(Activity activity)
	{
		mActivity = activity;
        mBillingClient = BillingClient.newBuilder( activity ).setListener( this ).enablePendingPurchases().build();
		connectToBillingService(true);
	}


	/***************************************************************************************
	 *  BUY ALERT DIALOG
	 ***************************************************************************************/
	public static void showBuyGotoAlert(final Activity act)
	{
		// Builds the ad-removal dialog from a layout with four radio options: a store page for a
		// separate app, forever, yearly and monthly.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
		View buyDialogView = LayoutInflater.from(act).inflate(R.layout.alerts_buy_goto, null);
		alertDialogBuilder.setView(buyDialogView);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setTitle(act.getResources().getString(R.string.app_item_removeads));
		alertDialogBuilder.setInverseBackgroundForced(true);

		final RadioButton disableSingleApp = (RadioButton) buyDialogView.findViewById(R.id.disable_single_app);
		final RadioButton disableForever = (RadioButton) buyDialogView.findViewById(R.id.disable_forever);
		final RadioButton disableYear = (RadioButton) buyDialogView.findViewById(R.id.disable_year);
		final RadioButton disableMonth = (RadioButton) buyDialogView.findViewById(R.id.disable_month);
		final TextView    disableForeverAddon = (TextView) buyDialogView.findViewById(R.id.disable_forever_addon);
		final TextView    disableYearAddon = (TextView) buyDialogView.findViewById(R.id.disable_year_addon);
		final TextView    disableMonthAddon = (TextView) buyDialogView.findViewById(R.id.disable_month_addon);
		final TextView    disableYearUnsubscribe = (TextView) buyDialogView.findViewById(R.id.disable_year_unsubscribe);
		final TextView    disableMonthUnsubscribe = (TextView) buyDialogView.findViewById(R.id.disable_month_unsubscribe);

		// LINKS
		Linkify.addLinks(disableYearUnsubscribe, Linkify.ALL);
		Linkify.addLinks(disableMonthUnsubscribe, Linkify.ALL);
		// The unsubscribe help text becomes an HTML link, and LinkMovementMethod makes it
		// clickable inside the dialog.
		disableYearUnsubscribe.setText(Html.fromHtml("<a href='" + constanta.unsubscribeHelpWWWPath + "'>" + act.getResources().getString(R.string.app_item_disable_ads_unsubscribe) + "</a>"));
		disableYearUnsubscribe.setMovementMethod(LinkMovementMethod.getInstance());
		disableMonthUnsubscribe.setText(Html.fromHtml("<a href='" + constanta.unsubscribeHelpWWWPath + "'>" + act.getResources().getString(R.string.app_item_disable_ads_unsubscribe) + "</a>"));
		disableMonthUnsubscribe.setMovementMethod(LinkMovementMethod.getInstance());

		// Fallback prices from constanta, used whenever product details have not loaded; for
		// example, costYear 1.99f shows as $1.99.
		String disableForeverAddonPrice = "$" + constanta.costForever;
		String disableYearAddonPrice = "$" + constanta.costYear;
		String disableMonthAddonPrice = "$" + constanta.costMonth;

        // Loaded details replace the fallback with the store's formatted original price in bold.
        SkuDetails currLive = billingManager.getSkuDetailsById( constanta.purchaseFullId );
        if ( currLive != null)
        {
            disableForeverAddonPrice = "<b>" + currLive.getOriginalPrice() + "</b>";
        }

		currLive = billingManager.getSkuDetailsById( constanta.purchaseYearId );
		if ( currLive != null)
		{
			disableYearAddonPrice = "<b>" + currLive.getOriginalPrice() + "</b>";
		}

		currLive = billingManager.getSkuDetailsById( constanta.purchaseMonthId );
		if ( currLive != null)
		{
			disableMonthAddonPrice = "<b>" + currLive.getOriginalPrice() + "</b>";
		}

		// A sale applies only when it is not disabled and the current time lies strictly between
		// start and end. With both dates at their default 0, the window is empty.
		if ( (billingManager.saleDisabled == false) && ( (billingManager.saleStartDate < System.currentTimeMillis()) && (System.currentTimeMillis() < billingManager.saleEndDate ) ) )
		{
			if (billingManager.saleForeverCost != 0 && billingManager.saleForeverCost != constanta.costForever)
			{
				disableForeverAddonPrice = "<s>" + disableForeverAddonPrice + "</s>" + " <b>$" + Float.toString( billingManager.saleForeverCost ) + "</b>";
			}

			// A sale price is shown only when it is nonzero and differs from the list price. For
			// example, saleYearCost 1.49f shows the store or fallback price struck through,
			// followed by $1.49 in bold.
			if (billingManager.saleYearCost != 0 && billingManager.saleYearCost != constanta.costYear)
			{
				disableYearAddonPrice    = "<s>" + disableYearAddonPrice + "</s>" + " <b>$" + Float.toString( billingManager.saleYearCost ) + "</b>";
			}

			if (billingManager.saleMonthCost != 0 && billingManager.saleMonthCost != constanta.costMonth)
			{
                disableMonthAddonPrice    = "<s>" + disableMonthAddonPrice + "</s>" + " <b>$" + Float.toString( billingManager.saleMonthCost ) + "</b>";
			}
		}

		disableForever.setText(Html.fromHtml(act.getResources().getString(R.string.app_item_disable_ads_forever)+ " - " + disableForeverAddonPrice));
		disableYear.setText(Html.fromHtml(act.getResources().getString(R.string.app_item_disable_ads_1_year)+ " - " + disableYearAddonPrice));
		disableMonth.setText(Html.fromHtml(act.getResources().getString(R.string.app_item_disable_ads_1_month)+ " - " + disableMonthAddonPrice));

		// The forever addon starts visible. The click listeners below keep exactly one addon
		// visible, or none for the single-app option, and show an unsubscribe link only for a
		// subscription.
		disableForeverAddon.setVisibility(View.VISIBLE);

		// LISTENERS
		disableSingleApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableForeverAddon.setVisibility(View.GONE);
				disableYearAddon.setVisibility(View.GONE);
				disableMonthAddon.setVisibility(View.GONE);
				disableYearUnsubscribe.setVisibility(View.GONE);
				disableMonthUnsubscribe.setVisibility(View.GONE);
			}
		});
		disableForever.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableForeverAddon.setVisibility(View.VISIBLE);
				disableYearAddon.setVisibility(View.GONE);
				disableMonthAddon.setVisibility(View.GONE);
				disableYearUnsubscribe.setVisibility(View.GONE);
				disableMonthUnsubscribe.setVisibility(View.GONE);
			}
		});
		disableYear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableForeverAddon.setVisibility(View.GONE);
				disableYearAddon.setVisibility(View.VISIBLE);
				disableMonthAddon.setVisibility(View.GONE);
				disableYearUnsubscribe.setVisibility(View.VISIBLE);
				disableMonthUnsubscribe.setVisibility(View.GONE);
			}
		});
		disableMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableForeverAddon.setVisibility(View.GONE);
				disableYearAddon.setVisibility(View.GONE);
				disableMonthAddon.setVisibility(View.VISIBLE);
				disableYearUnsubscribe.setVisibility(View.GONE);
				disableMonthUnsubscribe.setVisibility(View.VISIBLE);
			}
		});

		alertDialogBuilder.setPositiveButton(act.getResources().getString(R.string.app_item_buy), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{
				// The checked radio id picks the product. Any other state, including nothing
				// checked, opens the store page instead of starting billing.
				RadioGroup radioBuyGroup = (RadioGroup) buyDialogView.findViewById(R.id.radioGroupBuy);
				if(radioBuyGroup.getCheckedRadioButtonId() == R.id.disable_forever)
				{
					billingManager.purchase( constanta.purchaseFullId );
				}
				else if (radioBuyGroup.getCheckedRadioButtonId() == R.id.disable_year)
				{
					billingManager.purchase( constanta.purchaseYearId );
				}
				else if(radioBuyGroup.getCheckedRadioButtonId() == R.id.disable_month)
				{
					billingManager.purchase( constanta.purchaseMonthId );
				}
				else
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(constanta.buyPlayWWWPath));
					act.startActivity(intent);
				}
			}
		}).setNegativeButton(R.string.app_item_cancel,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

		}
	});

		AlertDialog alert11 = alertDialogBuilder.create();
		// show() is wrapped because the activity's window may already be gone, which raises
		// BadTokenException; such failures are ignored and no dialog appears.
		if (act != null)
		{
			try { alert11.show(); } catch (NullPointerException | WindowManager.BadTokenException e) {}
		}
	}
}

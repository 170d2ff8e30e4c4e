/*
 * Wraps one Google Play Billing client, kept in a static field, to sell a single product, list
 * owned purchases and fetch product details. Each entry point either reuses a ready client or
 * replaces it through createClient, which first ends the old connection. It then starts a new
 * connection and does its work from the setup callback. Purchases from launchPurchase updates and
 * from queryPurchasesList land in the shared static pList, which each of them clears first.
 * Callers get results only through the listener interfaces, called from billing library callbacks.
 */
package com.calvaza.android.util;

import android.app.Activity;
import android.content.Context;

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

import java.util.ArrayList;
import java.util.List;

public class BillingUtils
{
  /**
   * The single client used by every method; null until the first createClient result is stored,
   * which is why isReady checks for null before asking the client.
   */
  private static BillingClient billingClient = null;
  /**
   * The same list instance is handed to every listener, so a listener holding it will see it
   * cleared and refilled by the next update or query.
   */
  private static final List<Purchase> pList = new ArrayList<Purchase>();

  public static String price_value_single_item = "";
  public static String price_value_all_articles = "";
  public static String price_value_all_inclusive = "";
  public static String price_value_all_guides = "";

  /**
   * Values for the skuType arguments: launchPurchase and querySkusList map INAPP and SUBS to
   * BillingClient.ProductType and return silently on ALL or anything else; only queryPurchasesList
   * accepts ALL.
   */
  public interface SKU_TYPE
  {
    public int ALL = 1;
    public int INAPP = 2;
    public int SUBS = 3;
  }

  public interface BillingListResult
  {
    void onResult(BillingResult billingResult, List<Purchase> purchases);
  }

  public interface PurchasesListResult
  {
    void onResult(List<Purchase> purchases);
  }

  public interface SkuListResult
  {
    void onResult(List<ProductDetails> details);
  }

  public static void close()
  {
  }

  public static void forceClose()
  {
    Utils.printMsg("BillingUtils.forceClose()@" + isReady());
    if (isReady()) {
      billingClient.endConnection();
    }
  }

  /**
   * @return the price as "currency code" + " " + "formatted price", or "" on failure
   */
  public static String formatPriceSting(ProductDetails productDetails)
  {
    // Stays "" if any step throws, for example when a subscription has no offers (get(0) on an
    // empty list) or a one-time product has no one-time offer details.
    String format = "";
    try
    {
      if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS))
      {
        // Only the first offer and its first pricing phase are read, so the shown price is
        // whichever phase the library lists first; a currency code "USD" and formatted price
        // "$4.99" give "USD $4.99".
        ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails().get(0);
        ProductDetails.PricingPhases pricingPhases = subscriptionOfferDetails.getPricingPhases();
        List<ProductDetails.PricingPhase> pricingPhaseList = pricingPhases.getPricingPhaseList();
        ProductDetails.PricingPhase pricingPhase = pricingPhaseList.get(0);
        format = pricingPhase.getPriceCurrencyCode() + " " + pricingPhase.getFormattedPrice();
      }
      else
      {
        format = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode() + " " + productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    Utils.printMsg("BillingUtils.formatPriceSting()@sku=" + productDetails.getProductId() + "@format=" + format);

    return format;
  }

  /**
   * The parameter shadows the static pList; any purchase whose product list contains sku counts,
   * whatever its purchase state, and a null or empty list gives false.
   */
  public static boolean hasPurchase(List<Purchase> pList, String sku)
  {
    if (pList != null && pList.size() > 0)
    {
      for (Purchase p : pList)
      {
        List<String> products = p.getProducts();
        if (products.contains(sku))
        {
          Utils.printMsg("BillingUtils.hasPurchase()@sku=" + sku + "@TRUE");
          return true;
        }
      }
    }

    Utils.printMsg("BillingUtils.hasPurchase()@sku=" + sku + "@FALSE");
    return false;
  }

  public static boolean isReady()
  {
    return billingClient != null && billingClient.isReady();
  }

  /**
   * ctx must be an Activity because it is cast when the billing flow is launched; a null ctx, an
   * ALL or unknown type, or a null or empty sku returns without calling bListener.
   */
  public static void launchPurchase(Context ctx, BillingListResult bListener, String skuToSell, int skuType)
  {
    if (ctx == null)
    {
      Utils.printMsg("BillingUtils:ctx is null");
      return;
    }
    Utils.printMsg(ctx.getClass().getName() + "@BillingUtils.launchPurchase()");

    String bc_SkuType;
    switch (skuType)
    {
      case SKU_TYPE.INAPP:
        bc_SkuType = BillingClient.ProductType.INAPP;
        break;
      case SKU_TYPE.SUBS:
        bc_SkuType = BillingClient.ProductType.SUBS;
        break;
      default:
        return;
    }

    if (skuToSell == null || skuToSell.isEmpty())
    {
      return;
    }

    // Replacing the shared client ends any ready connection; this listener is the one that
    // receives the outcome of the billing flow started below.
    billingClient = BillingUtils.createClient(ctx, new PurchasesUpdatedListener()
    {
      @Override
      public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
      {
        Utils.printMsg("onPurchasesUpdated().getResponseCode()=" + billingResult.getResponseCode());
        // After this, the shared list holds only the purchases of this update, not those of
        // earlier queries.
        pList.clear();

        if (purchases != null && purchases.size() > 0)
        {
          pList.addAll(purchases);

          for (final Purchase purchase : purchases)
          {
            if (purchase == null)
            {
              continue;
            }

            // Pending purchases and ones already acknowledged are skipped; the acknowledgement
            // result is only logged.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            {
              if ( !purchase.isAcknowledged())
              {
                // Each new purchase has to be acknowledged so that the user receives the product

                AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener()
                {
                  @Override
                  public void onAcknowledgePurchaseResponse(BillingResult billingResult)
                  {
                    Utils.printMsg("onAcknowledgePurchaseResponse().getResponseCode()=" + billingResult.getResponseCode());
                  }
                };

                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

                // Reads the static field when the callback runs, so it uses whatever client is
                // stored at that moment.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
              }
            }
          }
        }

        if (bListener != null)
        {
          // Called on every update, including failed or cancelled flows, where pList is left
          // empty.
          bListener.onResult(billingResult, pList);
        }
      }
    });

    final String skuType2 = bc_SkuType;

    BillingClientStateListener startConnectionListener = new BillingClientStateListener()
    {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult)
      {
        // The setup response code is only logged; the product query is sent whatever it is.
        Utils.printMsg("launchPurchase().onBillingSetupFinished().getResponseCode()=" + billingResult.getResponseCode());

        List<QueryProductDetailsParams.Product> prodList = new ArrayList<QueryProductDetailsParams.Product>();
        prodList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(skuToSell).setProductType(skuType2).build());

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(prodList).build();

        ProductDetailsResponseListener skuDetailsResponseListener = new ProductDetailsResponseListener()
        {
          @Override
          public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList)
          {
            // The billing flow starts only when exactly one product comes back; otherwise nothing
            // happens and bListener is not called.
            if (skuDetailsList.size() == 1)
            {
              ProductDetails skuDetails = skuDetailsList.get(0);
              List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<BillingFlowParams.ProductDetailsParams>();
              Utils.printMsg("skuDetails@=" + skuDetails.getProductId());

              if (skuDetails.getProductType().equals(BillingClient.ProductType.SUBS))
              {
                // Subscriptions need an offer token, taken from the first offer; one-time products
                // need none.
                String offerToken = skuDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetails).setOfferToken(offerToken).build());
              }
              else
              {
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetails).build());
              }
              BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
              billingClient.launchBillingFlow((Activity) ctx, billingFlowParams);
            }
          }
        };

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, skuDetailsResponseListener);
      }

      @Override
      public void onBillingServiceDisconnected()
      {
        // Only logged; no reconnection is tried, so a later call has to build a new client.
        Utils.printMsg("launchPurchase().onBillingServiceDisconnected()");
      }
    };

    billingClient.startConnection(startConnectionListener);
  }

  /**
   * With ALL both product types are queried, and pListener is called once, after every requested
   * type has answered with OK, with their purchases combined.
   */
  public static void queryPurchasesList(Context ctx, PurchasesListResult pListener, int skuType)
  {
    if (ctx == null)
    {
      Utils.printMsg("BillingUtils:ctx is null");
      return;
    }
    Utils.printMsg(ctx.getClass().getName() + "@BillingUtils.queryPurchasesList()");

    Runnable r = new Runnable()
    {
      // The product types still waiting for an answer; the listener fires only when this is empty.
      public ArrayList<String> tasks = new ArrayList<String>();

      @Override
      public void run()
      {
        pList.clear();

        // An skuType other than ALL, INAPP or SUBS adds no type, so no query is sent and pListener
        // is never called.
        if (skuType == SKU_TYPE.ALL || skuType == SKU_TYPE.INAPP)
        {
          tasks.add(BillingClient.ProductType.INAPP); // "inapp"
        }

        if (skuType == SKU_TYPE.ALL || skuType == SKU_TYPE.SUBS)
        {
          tasks.add(BillingClient.ProductType.SUBS); // "subs"
        }

        Utils.printMsg("BillingUtils.queryPurchasesList() @tasks.size=" + tasks.size());

        if (tasks.contains(BillingClient.ProductType.INAPP))
        {
          billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener()
          {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases)
            {
              // Only an OK answer removes its type; after a failed answer the type stays in tasks
              // and pListener is not called for this run. With ALL, an INAPP answer with 2
              // purchases leaves [subs] and pList at 2; a SUBS answer with 1 then empties tasks
              // and hands pListener 3 purchases.
              if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
              {
                tasks.remove(BillingClient.ProductType.INAPP);
                Utils.printMsg("BillingClient.SkuType.INAPP @tasks.size=" + tasks.size() + " @purchases.size=" + purchases.size());
                onResult(purchases);
              }
            }
          });
        }

        if (tasks.contains(BillingClient.ProductType.SUBS))
        {
          billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener()
          {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases)
            {
              if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
              {
                tasks.remove(BillingClient.ProductType.SUBS);
                Utils.printMsg("BillingClient.SkuType.SUBS @tasks.size=" + tasks.size() + " @purchases.size=" + purchases.size());
                onResult(purchases);
              }
            }
          });
        }
      }

      // Collects the purchases and notifies the listener once all queried types have answered
      private void onResult(List<Purchase> purchases)
      {
        if ( !purchases.isEmpty())
        {
          pList.addAll(purchases);
        }

        if (pListener != null && tasks.isEmpty())
        {
          pListener.onResult(pList);
        }
      }
    };

    // Runs at once on a ready client, otherwise after a new connection is set up.
    execRunnableQuery(ctx, r);
  }

  /**
   * Asks for details of all IDs in skuList as one product type and passes the library's list to
   * sListener unchanged, without checking the response code.
   */
  public static void querySkusList(Context ctx, SkuListResult sListener, ArrayList<String> skuList, int skuType)
  {
    if (ctx == null)
    {
      Utils.printMsg("BillingUtils:ctx is null");
      return;
    }

    Utils.printMsg(ctx.getClass().getName() + "@BillingUtils.querySkusList()");

    String SKU = "";
    switch (skuType)
    {
      case SKU_TYPE.INAPP:
        SKU = BillingClient.ProductType.INAPP;
        break;
      case SKU_TYPE.SUBS:
        SKU = BillingClient.ProductType.SUBS;
        break;
      default:
        return;
    }

    final String skuType2 = SKU;
    Runnable r = new Runnable()
    {
      @Override
      public void run()
      {
        List<QueryProductDetailsParams.Product> prodList = new ArrayList<QueryProductDetailsParams.Product>();
        for (String skuID : skuList)
        {
          prodList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(skuID).setProductType(skuType2).build());
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(prodList).build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener()
        {
          @Override
          public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList)
          {
            if (sListener != null)
            {
              sListener.onResult(skuDetailsList);
            }
          }
        });
      }
    };

    execRunnableQuery(ctx, r);
  }

  // Runs the query at once when connected, otherwise after a new connection is set up
  private static void execRunnableQuery(Context ctx, final Runnable exec)
  {
    Utils.printMsg("BillingUtils.execRunnableQuery()");
    // On a ready client the query runs synchronously on the caller's thread.
    if (isReady())
    {
      exec.run();
      return;
    }

    // This client's purchase listener only logs, so purchase updates arriving through it do not
    // reach pList or any caller.
    billingClient = BillingUtils.createClient(ctx, new PurchasesUpdatedListener()
    {
      @Override
      public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
      {
        Utils.printMsg("onPurchasesUpdated().getResponseCode()=" + billingResult.getResponseCode());
      }
    });

    BillingClientStateListener startConnectionListener = new BillingClientStateListener()
    {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult)
      {
        Utils.printMsg("execRunnableQuery().onBillingSetupFinished().getResponseCode()=" + billingResult.getResponseCode());
        // Runs the query whatever the setup response code is.
        exec.run();
      }

      @Override
      public void onBillingServiceDisconnected()
      {
        // Only logged; the pending query is not retried.
        Utils.printMsg("execRunnableQuery().onBillingServiceDisconnected()");
      }
    };

    billingClient.startConnection(startConnectionListener);
  }

  /**
   * Ends the connection of the client currently in the static field before building, so the caller
   * must store the returned client there.
   */
  public static BillingClient createClient(Context ctx, PurchasesUpdatedListener listener)
  {
    Utils.printMsg("BillingUtils.createClient()");

    forceClose();

    // The local variable shadows the static field; enablePendingPurchases lets purchases come back
    // in the pending state.
    BillingClient billingClient = BillingClient.newBuilder(ctx).setListener(listener).enablePendingPurchases().build();
    return billingClient;
  }
}

/*
 * Routes every public request through whenConnected, which runs it on the main thread once the
 * Play Billing client is ready, or queues it and starts at most one connection at a time. A
 * successful setup runs the queue, while a failed setup or a disconnect drops it. Owned purchases,
 * whether from a query or a finished purchase flow, go through handlePurchases, which acknowledges
 * them and stores premium. storePremium then broadcasts IN_APP_PURCHASE_ACTION and calls the
 * subscribers back. subscribers, pendingRequests and isConnecting are touched only in coroutines
 * the scope launches on Dispatchers.Main, so they need no lock. getInstance keeps one instance per
 * process.
 */
package ch.belvavio.core.billing

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.util.Log

import ch.belvavio.core.config.IN_APP_PURCHASE_ACTION
import ch.belvavio.core.utils.CorePreferenceHelper

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Play Billing for the premium in-app purchase. Premium is stored only from purchases the Play
 * Store reports as owned; without a Play Store the connection fails, requests are dropped and the
 * stored state (unpaid by default) stays.
 */
class BillingManager private constructor(
        private val application: Application,
        private val scope: CoroutineScope,
        private val skus: List<String>
) : PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * simpleName gives "BillingManager", the tag under which PremiumTest counts the "Billing
     * unavailable" lines.
     */
    private val TAG = javaClass.simpleName

    /**
     * Added to and iterated only on the main thread, through subscribe and notifySubscribers.
     */
    private val subscribers = mutableListOf<() -> Unit>()

    // Requests made while not connected; run once connected, dropped when the connection fails.
    private val pendingRequests = mutableListOf<() -> Unit>()
    /**
     * Stays true from startConnection until setup finishes or the service disconnects, so requests
     * queued meanwhile do not start a second connection.
     */
    private var isConnecting = false

    /**
     * The client reports purchase-flow outcomes to this object through onPurchasesUpdated. With
     * pending one-time purchases enabled, a purchase may arrive in the PENDING state, which
     * handlePurchases does not count as owned.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(application)
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()

    init {
        // The empty request only starts the connection when the manager is built. When billing is
        // absent, that attempt alone logs one "Billing unavailable".
        whenConnected { }
    }

    /**
     * The callback runs each time the premium state has been refreshed.
     */
    fun subscribe(callback: () -> Unit) {
        // Adding on the main thread keeps the list from changing while notifySubscribers iterates
        // it.
        scope.launch(Dispatchers.Main) { subscribers.add(callback) }
    }

    fun resume() {
        // Refreshes the owned purchases each time it is called; nothing is cached between calls.
        refreshPurchases()
    }

    /**
     * A failed query is only logged, and then the subscribers are not called back.
     */
    fun refreshPurchases() = whenConnected {
        queryOwnedPurchases { purchases -> handlePurchases(purchases) }
    }

    fun launchPurchaseFlow(activity: Activity) = whenConnected {
        // Only the first sku is offered, so skus must hold at least one id.
        val product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(skus[0])
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        val params = QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()

        billingClient.queryProductDetailsAsync(params) { result, productDetailsList ->
            val productDetails = productDetailsList.firstOrNull()
            // A non-OK answer or an empty details list ends here with a log; no flow starts and
            // the stored state is unchanged.
            if (result.responseCode != BillingClient.BillingResponseCode.OK || productDetails == null) {
                Log.i(TAG, "No product details for ${skus[0]}: ${result.debugMessage}")
                return@queryProductDetailsAsync
            }
            val flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(listOf(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build()))
                    .build()
            // launchBillingFlow runs in a main-thread coroutine. The activity passed in is held
            // until then.
            scope.launch(Dispatchers.Main) {
                val launchResult = billingClient.launchBillingFlow(activity, flowParams)
                // Only whether the flow could start is logged here; the purchase outcome arrives
                // later in onPurchasesUpdated.
                Log.d(TAG, "Billing flow launched: ${launchResult.responseCode}")
            }
        }
    }

    fun consumeInAppPurchase(sku: String) = whenConnected {
        // Every owned purchase that lists the sku is consumed, whatever its purchase state, and
        // the sku need not be one of skus.
        queryOwnedPurchases { purchases ->
            purchases.filter { sku in it.products }.forEach { purchase ->
                val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                billingClient.consumeAsync(params) { result, _ ->
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        Log.d(TAG, "$sku consumed")
                        // Each successful consume stores unpaid, even if another listed sku is
                        // still owned. The next refresh stores premium again if one is.
                        storePremium(false)
                    } else {
                        Log.i(TAG, "Consuming $sku failed: ${result.debugMessage}")
                    }
                }
            }
        }
    }

    /**
     * A cancelled or failed flow, and an OK answer with a null list, are only logged and leave the
     * stored state as it was.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases)
        } else {
            Log.i(TAG, "Purchase not completed: ${result.responseCode} ${result.debugMessage}")
        }
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        scope.launch(Dispatchers.Main) {
            isConnecting = false
            // The queue is copied and cleared before any request runs. Requests made from then on
            // see a ready client and run directly.
            val requests = pendingRequests.toList()
            pendingRequests.clear()
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                // For example, with three requests queued before setup, this one callback runs all
                // three in the order they were made.
                requests.forEach { it() }
            } else {
                Log.i(TAG, "Billing unavailable: ${result.responseCode} ${result.debugMessage}")
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        scope.launch(Dispatchers.Main) {
            Log.i(TAG, "Billing service disconnected")
            isConnecting = false
            // Dropping the queue and clearing the flag lets the next whenConnected call start a
            // new connection.
            pendingRequests.clear()
        }
    }

    /**
     * Runs the request on the main thread once the client is connected, connecting if needed.
     */
    private fun whenConnected(request: () -> Unit) {
        scope.launch(Dispatchers.Main) {
            // Checking readiness on the main thread serialises this with the setup and disconnect
            // callbacks, which also switch to the main thread.
            if (billingClient.isReady) {
                request()
            } else {
                pendingRequests.add(request)
                if (!isConnecting) {
                    isConnecting = true
                    // The manager is its own state listener, so the outcome comes back through
                    // onBillingSetupFinished or onBillingServiceDisconnected.
                    billingClient.startConnection(this@BillingManager)
                }
            }
        }
    }

    /**
     * Only one-time (INAPP) purchases are queried; onResult is not called when the query fails.
     */
    private fun queryOwnedPurchases(onResult: (List<Purchase>) -> Unit) {
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        billingClient.queryPurchasesAsync(params) { result, purchases ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                onResult(purchases)
            } else {
                Log.i(TAG, "Querying purchases failed: ${result.debugMessage}")
            }
        }
    }

    /**
     * An owned sku of the list stores premium; with none owned the stored state is kept and the
     * subscribers are still called back.
     */
    private fun handlePurchases(purchases: List<Purchase>) {
        // A purchase counts as owned only when it is PURCHASED and lists at least one of skus.
        val owned = purchases.filter { purchase ->
            purchase.purchaseState == Purchase.PurchaseState.PURCHASED && purchase.products.any { it in skus }
        }
        // Purchases left unacknowledged are refunded by the Play Store.
        owned.filter { !it.isAcknowledged }.forEach { purchase ->
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            // The acknowledgment result is only logged. Premium is stored below whether or not it
            // succeeds.
            billingClient.acknowledgePurchase(params) { result ->
                Log.d(TAG, "Purchase acknowledged: ${result.responseCode}")
            }
        }

        // In this class, only a successful consume stores unpaid.
        if (owned.isNotEmpty()) {
            storePremium(true)
        } else {
            notifySubscribers()
        }
    }

    private fun storePremium(isPremium: Boolean) {
        // The flag is saved before the broadcast and the callbacks, so every receiver reads the
        // new value.
        CorePreferenceHelper.savePremiumStatus(application, isPremium)
        // Open settings lists refresh on this broadcast.
        application.sendBroadcast(Intent(IN_APP_PURCHASE_ACTION).setPackage(application.packageName))
        notifySubscribers()
    }

    private fun notifySubscribers() {
        // The callbacks run over a snapshot of the list.
        scope.launch(Dispatchers.Main) { subscribers.toList().forEach { it() } }
    }

    companion object {
        /**
         * Volatile makes an instance built on one thread visible to the unlocked read on others.
         * TestWatch.reset sets this field back to null by reflection.
         */
        @Volatile
        private var instance: BillingManager? = null

        /**
         * One instance; later arguments are ignored.
         */
        fun getInstance(application: Application, scope: CoroutineScope, skus: List<String>): BillingManager {
            return instance ?: synchronized(this) {
                // The second null check inside the lock keeps two racing callers from building two
                // managers.
                instance ?: BillingManager(application, scope, skus).also { instance = it }
            }
        }
    }
}

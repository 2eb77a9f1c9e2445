/*
 * Holds the SDK-wide product and service-status state for devices. Each public retrieve or
 * activate method takes a fresh request ID from the inherited newRequestId() and passes it, with
 * the caller's listener, to a single ServicesRequests instance. The package-private cache methods
 * store results, which the getters then read synchronously without any request. Caches are keyed
 * by device ID, except the user-level subscription list, and clearServices and clearProducts empty
 * separate caches.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ServicesManager extends RequestStateStore {
	public static enum BillingType {
		@Expose
        @SerializedName("Prepay")
        PREPAY("Prepay"),
		@Expose
        @SerializedName("Subscription")
        SUBSCRIPTION("Subscription"),
		@Expose
        @SerializedName("Trial")
        TRIAL("Trial"),
		@Expose
		@SerializedName("All")
		ALL("All");

		private final String value;


		BillingType(String val) {
			value = val;
		}

		public String getValue() {
			return value;
		}
	}

	public static interface TrialActivationListener extends ApiListener {
		public void onTrialActivationSucceeded(String requestId);
		
		public void onTrialActivationFailed(int responseCode, ErrorResponse errorResponse);
	}

	public static interface ProductsForDeviceListener extends ApiListener {
		public void onProductsRetrievalSucceeded(String requestId);
		
		public void onProductsRetrievalFailed(String requestId, int responseCode, ErrorResponse errorResponse);
	}
	
	public static interface AvailableSubscriptionProductsForDeviceListener extends ApiListener {
		public void onAvailableProductsRetrievalSucceeded(String requestId);
		
		public void onAvailableProductsRetrievalFailed(String requestId, int responseCode, ErrorResponse errorResponse);
	}
	
	public static interface UserLevelAvailableSubscriptionProductsListener extends ApiListener {
		/**
		 * Notification that the available products retrieval succeeded. The list of available products can be retrieved
		 * with ServicesManager.getUserLevelAvailableSubscriptionList().
		 */
		public void onUserLevelAvailableProductsRetrievalSucceeded();
		
		/**
		 * Notification that the available products retrieval failed.
		 */
		public void onUserLevelAvailableProductsRetrievalFailed(String requestId, int responseCode, ErrorResponse errorResponse);
	}

	public static interface ServiceStatusFullListener extends ApiListener {
		/**
		 * Callback for retrieval of full service status of a camera. The ServicesManager::getServiceStatusFull() method can be
		 * used to get the service status from cache.
		 */
		public void onServiceStatusFullRetrievalSucceeded(String deviceId);
		
		public void onServiceStatusFullRetrievalFailed(int responseCode, ErrorResponse errorResponse);
	}

	/**
	 * Created eagerly, and the private constructor makes getInstance() the only way to reach it.
	 */
	private static final ServicesManager instance = new ServicesManager();
	/**
	 * Every request made by this manager goes through this one object, whatever the listener type.
	 */
	private ServicesRequests productService = new ServicesRequests();

	// Key is device ID
	private final Hashtable<String, ServiceStatusFull> serviceStatusCache = new Hashtable<String, ServiceStatusFull>();

	// Key is device ID
	private final Hashtable<String, List<Product>> productsByDevice = new Hashtable<String, List<Product>>();

	// Key is device ID
	private final Hashtable<String, List<Product>> subscriptionsByDevice = new Hashtable<String, List<Product>>();
	
	/**
	 * Kept as one final list whose contents are replaced in place, so the reference returned by
	 * getUserLevelAvailableSubscriptionList reflects later refreshes and clears.
	 */
	private final List<Product> userLevelSubscriptions = new ArrayList<Product>();

	public static ServicesManager getInstance() {
		return instance;
	}

	private ServicesManager() {

	}
	
	public void retrieveProductsForDevice(String deviceId, BillingType billingType, ProductsForDeviceListener listener) {
		// The request ID is created here rather than by the caller; the method returns before any
		// result arrives, and the listener is passed on unchanged.
		String requestId = newRequestId();
		productService.retrieveProductsForDevice(requestId, deviceId, billingType, listener);
	}
	
	public void retrieveSubscriptionProductsForDevice(String deviceId, BillingType billingType, AvailableSubscriptionProductsForDeviceListener listener) {
		String requestId = newRequestId();
		productService.retrieveAvailableSubscriptionProductsForDevice(requestId, deviceId, billingType, listener);
	}
	
	public void retrieveUserLevelSubscriptionProducts(BillingType billingType, UserLevelAvailableSubscriptionProductsListener listener) {
		String requestId = newRequestId();
		productService.retrieveUserLevelAvailableSubscriptionProducts(requestId, billingType, listener);
	}
	
	public void activateTrial(String deviceId, String productName, TrialActivationListener listener) {
		String requestId = newRequestId();
		productService.activateFreeTrial(requestId, deviceId, productName, listener);
	}

	/**
	 * Retrieve the full service status for the specified device.
	 */
	public void retrieveServiceStatusFull(String deviceId, ServiceStatusFullListener listener) {
		String requestId = newRequestId();
		productService.retrieveServiceStatusFull(requestId, deviceId, listener);
	}

	/**
	 * Get the cached ServiceStatusFull for the specified camera if it exists.
	 * Returns null if status is not present.
	 */
	public ServiceStatusFull getServiceStatusFull(String deviceId) {
		// Reads only what cacheServiceStatus stored and returns null for an unknown device;
		// Hashtable.get throws NullPointerException for a null device ID.
		return serviceStatusCache.get(deviceId);
	}

	void cacheServiceStatus(ServiceStatusFull serviceStatusFull) {
		// A status without a device ID is dropped because Hashtable accepts no null key; a newer
		// status for the same device replaces the older one.
		if (serviceStatusFull != null && serviceStatusFull.getDeviceId() != null) {
			this.serviceStatusCache.put(serviceStatusFull.getDeviceId(), serviceStatusFull);
		}
	}

	/**
	 * Retrieve the cached list of products for the specified camera.
	 * 
	 * @param deviceId ID of the camera.
	 */
	public List<Product> getProductList(String deviceId) {
		// Returns the cached list itself, or null if nothing was cached for this device.
		return this.productsByDevice.get(deviceId);
	}
	
	/**
	 * Retrieve the cached products of the camera with the given billing type; ALL returns every product.
	 */
	public List<Product> getProductList(String deviceId, BillingType billingType) {
		List<Product> productList = this.productsByDevice.get(deviceId);
		if (productList == null) {
			return null;
		}
		
		// Example: a cached list of PREPAY, TRIAL, TRIAL filtered by TRIAL gives a new two-element
		// list. ALL returns the cached list itself rather than a copy, and no match gives an empty
		// list, not null.
		if (billingType != BillingType.ALL) {
			List<Product> resultList = new ArrayList<Product>();
			for (Product product : productList) {
				// Enum constants are compared by identity, so a product whose billing type is null
				// never matches.
				if (product.getBillingType() == billingType) {
					resultList.add(product);
				}
			}
			productList = resultList;
		}
		
		return productList;
	}
	
	public List<Product> getUserLevelAvailableSubscriptionList() {
		return userLevelSubscriptions;
	}

	void cacheProducts(String deviceId, List<Product> availablePlans) {
		// Hashtable rejects null keys and values, so a null device ID or list throws
		// NullPointerException; an existing entry for the device is replaced.
		this.productsByDevice.put(deviceId, availablePlans);
	}
	
	void cacheSubscriptions(String deviceId, List<Product> subscriptions) {
		this.subscriptionsByDevice.put(deviceId, subscriptions);
	}
	
	void cacheUserLevelSubscriptions(List<Product> subscriptions) {
		// Clearing first means a null argument leaves the list empty instead of keeping the
		// previous entries.
		this.userLevelSubscriptions.clear();
		if (subscriptions != null) {
			this.userLevelSubscriptions.addAll(subscriptions);
		}
	}
	
	public boolean existsMoreExpensiveSubscription(String deviceId) {
		// Returns true as soon as one non-null subscription has a positive cost difference.
		// Example: differences of -5, 0 and 3 return true at the third entry. No cached list, an
		// empty list or a list of only nulls returns false.
		List<Product> subscriptions = this.subscriptionsByDevice.get(deviceId);
		if (subscriptions != null) {
			for (Product subscription : subscriptions) {
				if (subscription != null) {
					if (subscription.getCostDifference() > 0) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	public boolean existsMoreExpensiveUserLevelSubscription() {
		// Applies the same positive-cost-difference test to the user-level list, which is never
		// null, so an empty cache gives false.
		for (Product subscription : this.userLevelSubscriptions) {
			if (subscription != null) {
				if (subscription.getCostDifference() > 0) {
					return true;
				}
			}
		}
		
		return false;
	}

	public void clearServices() {
		// Drops only the cached service statuses; the product caches survive until clearProducts.
		serviceStatusCache.clear();
	}

	public void clearProducts() {
		productsByDevice.clear();
		subscriptionsByDevice.clear();
		userLevelSubscriptions.clear();;
	}
}

/*
 * Sends the service-related requests (products for a device, available subscription products per
 * device or for the current user, full service status, free-trial activation) and turns their
 * responses into cached data and listener callbacks. Each request method builds a PendingRequest
 * holding the endpoint, the listener and sometimes the device id, and registers it in
 * RequestRegistry under the caller's tag. It then sends the request through HttpRequestSender with
 * this object as the response listener. onResponseReceived looks the PendingRequest up by the same
 * tag and switches on its endpoint to decide how to parse the body and which listener method to
 * call. When sending throws a RequestException, the stack trace is printed and these methods make
 * no listener callback.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class handles all http requests and responses related to Services
 */
class ServicesRequests implements ResponseListener {
    /**
     * The device id serves twice: as the only URL token and as a stored param, so the response
     * handler can name the device in its callbacks. The body carries billingType only when it is
     * non-null; with a null billing type an empty JSON object is sent.
     */
    void retrieveProductsForDevice(String requestTag, final String deviceId, final ServicesManager.BillingType billingType, final ServicesManager.ProductsForDeviceListener listener) {
        try {
            String urlTokens[] = { deviceId };
            PendingRequest pendingRequest = new PendingRequest(RestApi.ApiEndpoint.SERVICES_PRODUCTS, listener);
            pendingRequest.putParam("deviceId", deviceId);

            // The entry must be in the registry before requestJson is called, because
            // onResponseReceived finds the request only through this tag and returns without any
            // callback when the tag is unknown.
            RequestRegistry.getInstance().addRequest(requestTag, pendingRequest);

            JsonObject json = new JsonObject();
            if (billingType != null) {
                json.addProperty("billingType", billingType.getValue());
            }

            // The single URL token is the device id; the JSON body is sent along with it.
            HttpRequestSender.requestJson(requestTag, RestApi.ApiEndpoint.SERVICES_PRODUCTS, urlTokens, json, this);

        } catch (HttpRequestSender.RequestException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same steps as retrieveProductsForDevice, but targets the available-subscription
     * endpoint and gets a differently shaped response.
     */
    void retrieveAvailableSubscriptionProductsForDevice(String requestTag, final String deviceId, final ServicesManager.BillingType billingType,
                                                        final ServicesManager.AvailableSubscriptionProductsForDeviceListener listener) {
        try {
            String urlTokens[] = { deviceId };
            PendingRequest pendingRequest = new PendingRequest(RestApi.ApiEndpoint.SERVICES_AVAILABLE_SUBSCRIPTION_PRODUCTS, listener);
            pendingRequest.putParam("deviceId", deviceId);

            RequestRegistry.getInstance().addRequest(requestTag, pendingRequest);

            JsonObject json = new JsonObject();
            if (billingType != null) {
                json.addProperty("billingType", billingType.getValue());
            }

            HttpRequestSender.requestJson(requestTag, RestApi.ApiEndpoint.SERVICES_AVAILABLE_SUBSCRIPTION_PRODUCTS, urlTokens, json, this);

        } catch (HttpRequestSender.RequestException e) {
            e.printStackTrace();
        }
    }

    /**
     * There are no URL tokens and no deviceId param here, so the response handler has no device to
     * report and passes null in its failure callback.
     */
    void retrieveUserLevelAvailableSubscriptionProducts(String requestTag, final ServicesManager.BillingType billingType,
                                                        final ServicesManager.UserLevelAvailableSubscriptionProductsListener listener) {
        try {
            PendingRequest pendingRequest = new PendingRequest(RestApi.ApiEndpoint.SERVICES_USER_LEVEL_AVAILABLE_SUBSCRIPTION_PRODUCTS, listener);

            RequestRegistry.getInstance().addRequest(requestTag, pendingRequest);

            JsonObject json = new JsonObject();
            if (billingType != null) {
                json.addProperty("billingType", billingType.getValue());
            }

            HttpRequestSender.requestJson(requestTag, RestApi.ApiEndpoint.SERVICES_USER_LEVEL_AVAILABLE_SUBSCRIPTION_PRODUCTS, null, json, this);

        } catch (HttpRequestSender.RequestException e) {
            e.printStackTrace();
        }
    }

    /**
     * No body is sent; the device id travels only as the URL token and as the param used in the
     * callbacks.
     */
    void retrieveServiceStatusFull(String requestTag, final String deviceId, final ServicesManager.ServiceStatusFullListener listener) {
        try {
            String urlTokens[] = { deviceId };
            PendingRequest pendingRequest = new PendingRequest(RestApi.ApiEndpoint.SERVICES_STATUS_FULL, listener);
            pendingRequest.putParam("deviceId", deviceId);

            RequestRegistry.getInstance().addRequest(requestTag, pendingRequest);

            HttpRequestSender.requestJson(requestTag, RestApi.ApiEndpoint.SERVICES_STATUS_FULL, urlTokens, (JsonObject) null, this);
        } catch (HttpRequestSender.RequestException e) {
            e.printStackTrace();
        }
    }

    /**
     * Here the device and product ids travel in the JSON body rather than the URL, which is why
     * the URL tokens are null. The device id is still stored as a param for the success callback.
     */
    void activateFreeTrial(String requestTag, final String deviceId, final String productId, final ServicesManager.TrialActivationListener listener) {
        try {
            PendingRequest pendingRequest = new PendingRequest(RestApi.ApiEndpoint.SERVICE_ACTIVATE_FREE_TRIAL, listener);
            pendingRequest.putParam("deviceId", deviceId);

            RequestRegistry.getInstance().addRequest(requestTag, pendingRequest);

            JsonObject json = new JsonObject();
            json.add("deviceId", new JsonPrimitive(deviceId));
            json.add("productId", new JsonPrimitive(productId));

            HttpRequestSender.requestJson(requestTag, RestApi.ApiEndpoint.SERVICE_ACTIVATE_FREE_TRIAL, null, json, this);
        } catch (HttpRequestSender.RequestException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns silently when the response, the registered request or its endpoint is missing.
     * Otherwise the endpoint stored at send time decides how the body is parsed and which listener
     * type the stored listener is cast to.
     */
    @Override
    public void onResponseReceived(String requestTag, ApiResponse apiResponse) {
        PendingRequest pendingRequest = RequestRegistry.getInstance().getRequest(requestTag);
        if (apiResponse == null || pendingRequest == null || pendingRequest.getEndpoint() == null) {
            return;
        }

        int responseCode = apiResponse.getResponseCode();
        // Endpoints without a case here are ignored, with no caching and no callback.
        switch (pendingRequest.getEndpoint()) {
            case SERVICES_PRODUCTS:
                // deviceId is declared in switch scope, so the later cases assign to this same
                // variable instead of declaring their own.
                String deviceId = pendingRequest.getParam("deviceId") ;
                if (responseCode == 200) {
                    JsonObject json = apiResponse.getJson();
                    // Only the "list" array is read. A 200 without it caches nothing but still
                    // reaches the success callback below.
                    if (json != null && json.has("list")) {
                        Type productListType = new TypeToken<ArrayList<Product>>(){}.getType();
                        // The TypeToken keeps the generic element type, so that Gson builds
                        // Product objects instead of generic maps.
                        List<Product> productList = (List<Product>) GsonProvider.getGson().fromJson(json.get("list"), productListType);
                        ServicesManager.getInstance().cacheProducts(deviceId, productList);

                        LogUtils.println("----- size of productList for " + "device " + deviceId + ": " + productList.size());
                        if (productList.size() > 0) {
                            ServicesManager.getInstance().cacheProducts(deviceId, productList);
                        }
                    }

                    // The success callback only tells the listener which device's products are
                    // ready; the products themselves are read from ServicesManager's cache.
                    if (pendingRequest.getListener() != null) {
                        ((ServicesManager.ProductsForDeviceListener) pendingRequest.getListener()).onProductsRetrievalSucceeded(deviceId);
                    }
                } else {
                    if (pendingRequest.getListener() != null) {
                        // The error body is parsed from the response JSON; Gson returns null when
                        // that JSON is null, so the listener may receive a null error.
                        ErrorResponse error = GsonProvider.getGson().fromJson(apiResponse.getJson(), ErrorResponse.class);
                        ((ServicesManager.ProductsForDeviceListener) pendingRequest.getListener()).onProductsRetrievalFailed(deviceId, responseCode, error);
                    }
                }
                break;

            case SERVICES_AVAILABLE_SUBSCRIPTION_PRODUCTS:
                deviceId = pendingRequest.getParam("deviceId");
                if (responseCode == 200) {
                    JsonObject json = apiResponse.getJson();
                    if (json != null) {
                        // The body maps each category name to an array of products, and all the
                        // arrays are merged into one list. For example,
                        // {"monthly":[a,b],"annual":[c]} gives the three-item list a, b, c, in the
                        // order the object iterates its entries.
                        Set<Map.Entry<String, JsonElement>> entries = json.entrySet();
                        if (entries != null) {
                            List<Product> productList = new ArrayList<Product>();
                            for (Map.Entry<String,JsonElement> entry : entries) {
                                LogUtils.println("category of product list: " + entry.getKey());
                                Type productListType = new TypeToken<ArrayList<Product>>(){}.getType();
                                List<Product> subProductList = (List<Product>) GsonProvider.getGson().fromJson(entry.getValue(), productListType);
                                productList.addAll(subProductList);
                            }

                            LogUtils.println("----- size of available productList for " + "device " + deviceId + ": " + productList.size());
                            // An empty merged list skips cacheSubscriptions, so the cache is left
                            // as it was; the listener is still told the request succeeded.
                            if (productList.size() > 0) {
                                ServicesManager.getInstance().cacheSubscriptions(deviceId, productList);
                            }
                        }
                    }

                    if (pendingRequest.getListener() != null) {
                        ((ServicesManager.AvailableSubscriptionProductsForDeviceListener) pendingRequest.getListener()).onAvailableProductsRetrievalSucceeded(deviceId);
                    }
                } else {
                    if (pendingRequest.getListener() != null) {
                        ErrorResponse error = GsonProvider.getGson().fromJson(apiResponse.getJson(), ErrorResponse.class);
                        ((ServicesManager.AvailableSubscriptionProductsForDeviceListener) pendingRequest.getListener()).onAvailableProductsRetrievalFailed(deviceId, responseCode, error);
                    }
                }
                break;

            // Parsed the same way as the per-device case, but the result is cached for the current
            // user with no device key.
            case SERVICES_USER_LEVEL_AVAILABLE_SUBSCRIPTION_PRODUCTS:
                if (responseCode == 200) {
                    JsonObject json = apiResponse.getJson();
                    if (json != null) {
                        Set<Map.Entry<String, JsonElement>> entries = json.entrySet();
                        if (entries != null) {
                            List<Product> productList = new ArrayList<Product>();
                            for (Map.Entry<String,JsonElement> entry : entries) {
                                LogUtils.println("category of product list: " + entry.getKey());
                                Type productListType = new TypeToken<ArrayList<Product>>(){}.getType();
                                List<Product> subProductList = (List<Product>) GsonProvider.getGson().fromJson(entry.getValue(), productListType);
                                productList.addAll(subProductList);
                            }

                            LogUtils.println("----- size of available productList for " + "current user" + ": " + productList.size());
                            if (productList.size() > 0) {
                                ServicesManager.getInstance().cacheUserLevelSubscriptions(productList);
                            }
                        }
                    }

                    if (pendingRequest.getListener() != null) {
                        ((ServicesManager.UserLevelAvailableSubscriptionProductsListener) pendingRequest.getListener()).onUserLevelAvailableProductsRetrievalSucceeded();
                    }
                } else {
                    // Passes null where the other failure callbacks pass a device id, since this
                    // request has none.
                    if (pendingRequest.getListener() != null) {
                        ErrorResponse error = GsonProvider.getGson().fromJson(apiResponse.getJson(), ErrorResponse.class);
                        ((ServicesManager.UserLevelAvailableSubscriptionProductsListener) pendingRequest.getListener()).onUserLevelAvailableProductsRetrievalFailed(null, responseCode, error);
                    }
                }
                break;

            case SERVICE_ACTIVATE_FREE_TRIAL:
                // Only a 200 whose JSON holds a boolean "success" field set to true counts as
                // success. A missing body or field throws inside the try and leaves success false.
                // For example, a 200 with {"success":false} reaches onTrialActivationFailed with
                // responseCode 200.
                boolean success = false;
                if (responseCode == 200) {
                    try {
                        success = apiResponse.getJson().get("success").getAsBoolean();
                    } catch (Exception e) {
                        e.printStackTrace();
                        success = false;
                    }
                }

                if (success) {
                    if (pendingRequest.getListener() != null) {
                        deviceId = pendingRequest.getParam("deviceId");
                        ((ServicesManager.TrialActivationListener) pendingRequest.getListener()).onTrialActivationSucceeded(deviceId);
                    }
                } else {
                    if (pendingRequest.getListener() != null) {
                        // On a 200 with success false, the error is parsed from that same body.
                        ErrorResponse error = GsonProvider.getGson().fromJson(apiResponse.getJson(), ErrorResponse.class);
                        ((ServicesManager.TrialActivationListener) pendingRequest.getListener()).onTrialActivationFailed(responseCode, error);
                    }
                }
                break;

            case SERVICES_STATUS_FULL:
                if (responseCode == 200) {
                    if (apiResponse != null) {
                        ServiceStatusFull status = new ServiceStatusFull();
                        // The status object fills itself from the raw JSON and is cached without a
                        // device key; the device id is used only in the success callback.
                        status.populateFromJson(apiResponse.getJson());
                        ServicesManager.getInstance().cacheServiceStatus(status);
                    }

                    if (pendingRequest.getListener() != null) {
                        deviceId = pendingRequest.getParam("deviceId");
                        ((ServicesManager.ServiceStatusFullListener) pendingRequest.getListener()).onServiceStatusFullRetrievalSucceeded(deviceId);
                    }
                } else {
                    if (pendingRequest.getListener() != null) {
                        ErrorResponse error = GsonProvider.getGson().fromJson(apiResponse.getJson(), ErrorResponse.class);
                        ((ServicesManager.ServiceStatusFullListener) pendingRequest.getListener()).onServiceStatusFullRetrievalFailed(responseCode, error);
                    }
                }
                break;

        }

    }
}

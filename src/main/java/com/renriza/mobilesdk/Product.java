/*
 * Read-only view of a product offer parsed from JSON. The id, product type and billing type come
 * from a nested "product" object, while the cost difference, selection flag and device ids sit at
 * the top level. The first three getters dereference that nested object, so they throw
 * NullPointerException if the JSON had no "product" key.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Product {
	@SerializedName("product")
	@Expose
	private ProductInfo productInfo;
	@SerializedName("costDifference")
	@Expose
	private Double costDifference;
	@SerializedName("alreadySelected")
	@Expose
	private Boolean alreadySelected;
	@SerializedName("deviceIds")
	@Expose
	private List<String> deviceIds;

	public Product() {

	}

	/**
	 * Requires productInfo to be present; see the overview.
	 */
	public String getId() {
		return productInfo.id;
	}

	public String getProductType() {
		return productInfo.productType;
	}

	public ServicesManager.BillingType getBillingType() {
		return productInfo.billingType;
	}

	/**
	 * Boxed, so null means the key was absent.
	 */
	public Double getCostDifference() {
		return costDifference;
	}

	/**
	 * Returns the boxed flag, which may be null; unboxing it directly into a boolean would then
	 * throw.
	 */
	public Boolean isAlreadySelected() {
		return alreadySelected;
	}

	public List<String> getDeviceIds() {
		return deviceIds;
	}
	
	/**
	 * Inner class filled by Gson from the "product" object. The outer class reads its private
	 * fields directly, which Java allows between a class and its nested classes.
	 */
	class ProductInfo {
		@SerializedName("id")
		@Expose
        private String id;
		@SerializedName("productType")
		@Expose
        private String productType;
		@SerializedName("billingType")
		@Expose
        private ServicesManager.BillingType billingType;
	}
}

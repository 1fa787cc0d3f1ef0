/*
 * Plain Serializable bean for one shop, holding identity, category, contact, location and image
 * data, each set and read through a matching setter and getter.
 */
package com.android.lmbb.objects;

import java.io.Serializable;

public class Store implements Serializable
{
	/** 商铺id */
	private String storeID;

	/** 商铺名称 */
	private String storeName;

	/** 商家分类id */
	private String cateID;

	private String cateName;
	
    private String telephone;
    
    private String address;
    
    /**
     * districtID and businessZoneID are stored as separate strings, and no link between them is
     * checked here.
     */
    private String districtID;
    
    private String businessZoneID;
    
    /**
     * distance is kept as a String, so any formatting or numeric parsing is up to the code that
     * sets or reads it.
     */
    private String distance;
    
    /**
     * imageUrl is only the address of the shop image; nothing here loads or holds the image
     * itself.
     */
    private String imageUrl;
    
	public void setStoreID(String storeID)
	{
		this.storeID = storeID;
	}

	public String getStoreID()
	{
		return storeID;
	}

	public void setStoreName(String storeName)
	{
		this.storeName = storeName;
	}
	
	public String getStoreName()
	{
		return storeName;
	}
	
	public void setCateID(String cateID)
	{
		this.cateID = cateID;
	}
	
	public String getCateID()
	{
		return cateID;
	}
	
	public void setCateName(String cateName)
	{
		this.cateName = cateName;
	}
	
	public String getCateName()
	{
		return cateName;
	}
	
	public void setDistrictID(String districtID){
		this.districtID = districtID;
	}
	
	public String getDistrictID(){
		return districtID;
	}
	
	public void setBusinessZoneID(String businessZoneID){
		this.businessZoneID = businessZoneID;
	}
	
	public String getBusinessZoneID(){
		return businessZoneID;
	}
	
	public void setAddress(String address){
		this.address = address;
	}
	
	public String getAddress(){
		return address;
	}
	
	public void setTelephone(String telephone){
		this.telephone = telephone;
	}
	
	public String getTelephone(){
		return telephone;
	}
	
	public void setDistance(String dis){
		this.distance = dis;
	}
	
	public String getDistance(){
		return distance;
	}
	
	public void setImageUrl(String image){
		this.imageUrl = image;
	}
	
	public String getImageUrl(){
		return imageUrl;
	}

}

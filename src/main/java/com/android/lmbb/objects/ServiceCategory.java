/*
 * Describes one service category for display and filtering, carrying its ID, name, image,
 * sub-type, audience, sort position, whether it can be booked or bought, and its sub-categories as
 * two arrays.
 */
package com.android.lmbb.objects;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class ServiceCategory implements Serializable{
	/**服务分类ID*/
	private String cateId;
	
	/**服务分类图片*/
	private transient Drawable cateImage;
	
	/**服务分类名称*/
	private String cateName;
	
	/**二级分类*/
	private String cateType;
	
	/**服务对象*/
	private String customer;
	
	/**排序*/
	private int sortOrder;
	
	/**是否能被预定*/
	private boolean isBook;
	
	/**是否能被购买*/
	private boolean isBuy;
	
	/**
	 * innerCateId and innerCateName are parallel arrays where index i of each describes the same
	 * sub-category; the setters keep the given array, so later changes by the caller show through
	 * the getters.
	 */
	private String[] innerCateId;
	
	private String[] innerCateName;
	
	public void setCateId(String id) {
		this.cateId = id;
	}
	
	public String getCateId() {
		return this.cateId;
	}
	
	/**
	 * cateImage is transient, so it is dropped on serialization and reads back as null; the image
	 * must be set again after a category is deserialized.
	 */
	public void setCateImage(Drawable image) {
		this.cateImage = image;
	}
	
	public Drawable getCateImage() {
		return this.cateImage;
	}
	
	public void setCateName(String name) {
		this.cateName = name;
	}
	
	public String getCateName() {
		return this.cateName;
	}
	
	public void setCateType(String type) {
		this.cateType = type;
	}
	
	public String getCateType() {
		return this.cateType;
	}
	
	public void setCustomer(String customer) {
		this.customer = customer;
	}
	
	public String getCustomer() {
		return this.customer;
	}
	
	public void setSortOrder(int order) {
		this.sortOrder = order;
	}
	
	public int getSortOrder() {
		return this.sortOrder;
	}
	
	public void setIsBook(boolean flag) {
		this.isBook = flag;
	}
	
	public boolean getIsBook() {
		return this.isBook;
	}
	
	public void setIsBuy(boolean flag) {
		this.isBuy = flag;
	}
	
	public boolean getIsBuy() {
		return this.isBuy;
	}
	
	public void setInnerCateId(String[] cateId) {
		this.innerCateId = cateId;
	}
	
	public String[] getInnerCateId() {
		return this.innerCateId;
	}
	
	public void setInnerCateName(String[] cateName) {
		this.innerCateName = cateName;
	}
	
	public String[] getInnerCateName() {
		return this.innerCateName;
	}
}

/*
 * Holds one attribute of a service category, its ID, display name and the value chosen from search
 * results; unlike the other beans it is not Serializable.
 */
package com.android.lmbb.objects;

public class ServiceField {
	/**搜索结果，选中后的VALUE值*/
	private String fieldValue;
	
	/**服务分类下属性项的ID*/
	private String fieldId;
	
	private String fieldName;
	
	private String fieldCategoryId;
	
	private String fieldCategoryName;
	
	public void setFieldId(String id) {
		this.fieldId = id;
	}
	
	public String getFieldId() {
		return this.fieldId;
	}
	
	public void setFieldName(String name) {
		this.fieldName = name;
	}
	
	public String getFieldName() {
		return this.fieldName;
	}
	
	public void setFieldValue(String value) {
		this.fieldValue = value;
	}
	
	public String getFieldValue() {
		return this.fieldValue;
	}
}

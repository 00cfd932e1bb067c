/*
 * Plain holder for one property's int id and name, with direct setters and getters and no
 * validation.
 */
package obbetix.model;

public class ServiceProperty {
	private String PropertyName;
	private int PropertyId;
	public void setPropertyName(String PropertyName){
		this.PropertyName = PropertyName;
	}
	public void setPropertyId(int PropertyId){
		this.PropertyId = PropertyId;
	}
	public String getPropertyName(){
		return PropertyName;
	}
	public int getPropertyId(){
		return PropertyId;
	}
}

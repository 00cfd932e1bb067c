/*
 * Plain holder for a maker record: MakerId, MakerName, a separate id and BrandId. Each field has a
 * direct setter and getter with no checks. MakerId and id are independent, so setting one never
 * changes the other.
 */
package obbetix.model;

public class MakerInfo {
	private int MakerId;
	private String MakerName;
	private int id;
	private int BrandId;
	
	public void setMakerId(int MakerId){
		this.MakerId = MakerId;
	}
	public void setMakerName(String MakerName){
		this.MakerName = MakerName;
	}
	public void setId(int id){
		this.id = id;
	}
	public void setBrandId(int BrandId){
		this.BrandId = BrandId;
	}
	public int getMakerId(){
		return MakerId;
	}
	public String getMakerName(){
		return MakerName;
	}
	public int getId(){
		return id;
	}
	public int getBrandId(){
		return BrandId;
	}
}

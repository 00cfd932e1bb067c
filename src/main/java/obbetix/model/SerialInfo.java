/*
 * Plain holder for a serial record: MakerId, SerialId, a separate id and SerialName. Each is
 * stored and returned exactly as given. No method links id to SerialId or MakerId.
 */
package obbetix.model;

public class SerialInfo {
	private int MakerId;
	private int SerialId;
	private int id;
	private String SerialName;
	
	public void setMakerId(int MakerId){
		this.MakerId = MakerId;
	}
	public void setSerialId(int SerialId){
		this.SerialId = SerialId;
	}
	public void setId(int id){
		this.id = id;
	}
	public void setSerialName(String SerialName){
		this.SerialName = SerialName;
	}
	public int getMakerId(){
		return MakerId;
	}
	public int getSerialId(){
		return SerialId;
	}
	public int getId(){
		return id;
	}
	public String getSerialName(){
		return SerialName;
	}
}

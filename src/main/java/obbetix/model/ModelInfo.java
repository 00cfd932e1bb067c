/*
 * A car model row with its own id, model id, serial id, name and year. DBManager fills these from
 * the shipped catalogue through Gson, which sets the fields by name.
 */
package obbetix.model;

/**
 * 车型实体类
 */
public class ModelInfo {
	private int id;
	private int ModelId;
	private int SerialId;
	private String ModelName;
	private int ModelYear;

	public void setId(int id){
		this.id = id;
	}
	public void setModelId(int ModelId){
		this.ModelId = ModelId;
	}
	public void setSerialId(int SerialId){
		this.SerialId = SerialId;
	}
	public void setModelName(String ModelName){
		this.ModelName = ModelName;
	}
	public int getId(){
		return id;
	}
	public int getModelId(){
		return ModelId;
	}
	public int getSerialId(){
		return SerialId;
	}
	public String getModelName(){
		return ModelName;
	}
	public int getModelYear(){
		return ModelYear;
	}
}

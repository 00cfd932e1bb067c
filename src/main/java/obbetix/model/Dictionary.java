/*
 * One picker entry: the text shown and the value submitted, kept as two plain strings.
 */
package obbetix.model;

/**
 * 选择器的一项：key 是显示的文字，value 是提交的值。
 */
public class Dictionary {
	private String key;
	private String value;

	public void setKey(String key){
		this.key = key;
	}
	public void setValue(String value){
		this.value = value;
	}
	public String getKey(){
		return key;
	}
	public String getValue(){
		return value;
	}
}

/*
 * Holds the three ints of one push message, _j_msgid, m_t and g_id, with plain getters and
 * setters. It also declares six K_MessageType codes numbered 1 to 6.
 */
package obbetix.model;

public class PushModel {

	/**
	 * The six codes are distinct ints from 1 through 6. Nothing in this class links them to any
	 * field or checks values against them.
	 */
	public final static int K_MessageType_News = 1;//消息
	public final static int K_MessageType_Subscribe = 2;//收藏
	public final static int K_MessageType_ExpressSell = 3;//约拍
	public final static int K_MessageType_ExpressBuy = 4;//出价
	public final static int K_MessageType_OrderBuy = 5;//购买
	public final static int K_MessageType_OrderSell = 6;//售卖

	private int _j_msgid;
	private int m_t;
	private int g_id;

	public int get_j_msgid() {
		return _j_msgid;
	}

	public void set_j_msgid(int _j_msgid) {
		this._j_msgid = _j_msgid;
	}

	public int getM_t() {
		return m_t;
	}

	public void setM_t(int m_t) {
		this.m_t = m_t;
	}

	public int getG_id() {
		return g_id;
	}

	public void setG_id(int g_id) {
		this.g_id = g_id;
	}
}

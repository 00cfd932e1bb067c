/*
 * Plain holder for two ints, m_t and g_id, with direct getters and setters. These are the same two
 * fields PushModel has, without _j_msgid.
 */
package obbetix.model;

public class PushMsgType {
    private int m_t;
    private int g_id;

    public void setM_t(int m_t){
        this.m_t = m_t;
    }
    public void setG_id(int g_id){
        this.g_id = g_id;
    }
    public int getM_t(){
        return m_t;
    }
    public int getG_id(){
        return g_id;
    }
}

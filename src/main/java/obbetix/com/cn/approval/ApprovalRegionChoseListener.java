/*
 * Callback through which a list fragment reports the label of a newly chosen region.
 */
package obbetix.com.cn.approval;

public interface ApprovalRegionChoseListener {

    void onRegionChose(String regionName);

}

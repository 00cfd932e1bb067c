/*
 * Holds one constant string, the app-specific permission name JPUSH_MESSAGE.
 */
package obbetix.com.cn.obbetix;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="obbetix.com.cn.obbetix.permission.JPUSH_MESSAGE";
  }
}

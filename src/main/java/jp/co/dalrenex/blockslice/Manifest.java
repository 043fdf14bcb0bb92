package jp.co.dalrenex.blockslice;

/**
 * The permission name starts with the package name, making it specific to this app.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission required to use GCM push notification
     */
    public static final String C2D_MESSAGE = "jp.co.dalrenex.blockslice.permission.C2D_MESSAGE";
  }
}

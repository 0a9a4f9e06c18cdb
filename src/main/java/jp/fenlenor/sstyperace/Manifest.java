package jp.fenlenor.sstyperace;

/**
 * Stores the required permission to send messages by C2DM.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission name is the package name followed by ".permission.C2D_MESSAGE".
     */
    public static final String C2D_MESSAGE =
        "jp.fenlenor.sstyperace" + ".permission.C2D_MESSAGE";
  }
}

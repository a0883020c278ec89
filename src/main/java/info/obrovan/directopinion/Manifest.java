/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package info.obrovan.directopinion;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.obrovan.direct.opinion.permission.C2D_MESSAGE";
  }
}

/*
 * Integer constants in an upper-case series and a lower-case series, read statically by other
 * code. The class is abstract, so it cannot be instantiated directly, and @SuppressWarnings("all")
 * silences compiler warnings across it. Every field except libIdUpperN is a compile-time constant,
 * which the compiler copies into each class that reads it.
 */
package com.dorvano.roots;

@SuppressWarnings("all")
public abstract class LibraryResourceIds {
  public static final int libIdUpperA = 2131623963;
  public static final int libIdUpperB = 2131623964;
  public static final int libIdUpperC = 2131623970;
  public static final int libIdUpperD = 2131623979;
  public static final int libIdUpperE = 2131624065;
  public static final int libIdUpperF = 2131624066;
  public static final int libIdUpperG = 2131624134;
  public static final int libIdUpperH = 2131624135;
  public static final int libIdUpperI = 2131624142;
  public static final int libIdUpperJ = 2131624143;
  public static final int libIdUpperK = 2131624147;
  public static final int libIdUpperL = 2131624148;
  public static final int libIdUpperM = 2131624167;
  /**
   * Declared blank and assigned in the static block, so it is not a constant expression. Readers
   * load it at run time once this class is initialized, and it cannot serve as a switch case
   * label.
   */
  public static final int libIdUpperN;
  public static final int libIdUpperO = 2131624187;
  public static final int libIdUpperP = 2131624188;
  public static final int libIdUpperQ = 2131624189;
  public static final int libIdUpperR = 2131624194;
  public static final int libIdLowerA = 2131623937;
  public static final int libIdLowerB = 2131623938;
  public static final int libIdLowerC = 2131623939;
  public static final int libIdLowerD = 2131623940;
  public static final int libIdLowerE = 2131623941;
  public static final int libIdLowerF = 2131623942;
  public static final int libIdLowerG = 2131623943;
  public static final int libIdLowerH = 2131623944;
  public static final int libIdLowerI = 2131623945;
  public static final int libIdLowerJ = 2131623946;
  public static final int libIdLowerK = 2131623947;
  public static final int libIdLowerL = 2131623948;
  public static final int libIdLowerM = 2131623949;
  public static final int libIdLowerN = 2131623950;
  public static final int libIdLowerO = 2131623951;
  public static final int libIdLowerP = 2131623952;
  public static final int libIdLowerQ = 2131623953;
  public static final int libIdLowerR = 2131623954;
  public static final int libIdLowerS = 2131623955;
  public static final int libIdLowerT = 2131623956;
  public static final int libIdLowerU = 2131623957;
  public static final int libIdLowerV = 2131623958;
  public static final int libIdLowerW = 2131623959;
  public static final int libIdLowerX = 2131623960;
  public static final int libIdLowerY = 2131623961;
  public static final int libIdLowerZ = 2131623962;

  static {
    // The only assignment made in the static block; giving the value at the declaration would make
    // libIdUpperN a compile-time constant like the others.
    libIdUpperN = 2131624173;
  }
}

/*
 * Holds app-wide constants: remote base addresses, endpoint paths, an app directory name, and the
 * font asset names that activities pass to Typeface.createFromAsset. goToIntent is a mutable
 * static shared by whatever code reads or sets it.
 */
package com.ralsadex.pustaka;

public class Globals {
  //KEMENDIKBUD
  public static final String KEMENDIKBUD_BASE_URL= "http://bse.kemdikbud.go.id/";

  public static final String SERVER_BASE_URL = "https://www.bookstore.example/";
  public static final String API_GET_APP_INFO = "app_info.json";

  public static final String APP_DIR = "pustaka";

  /**
   * Each path is appended to the base address, so DOWNLOAD_URL is the base followed by
   * "download/fullbook/".
   */
  public static final String DOWNLOAD_URL = KEMENDIKBUD_BASE_URL+"download/fullbook/";
  public static final String LEVEL_SD_URL = KEMENDIKBUD_BASE_URL+"api/book/sd/";
  public static final String LEVEL_SMP_URL = KEMENDIKBUD_BASE_URL+"api/book/smp/";
  public static final String LEVEL_SMU_URL = KEMENDIKBUD_BASE_URL+"api/book/sma/";
  public static final String LEVEL_SMK_URL = KEMENDIKBUD_BASE_URL+"api/book/smk/";

  public static String goToIntent = "";
  public static String fontPath = "MavenProLight300.otf";
  public static String fontPathBold = "MavenPro-Black.ttf";


}

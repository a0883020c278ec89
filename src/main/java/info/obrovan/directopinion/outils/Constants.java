/*
 * Gathers string constants the program shares: keys that all begin with the same dotted prefix,
 * then one base address for the server. Every field is public, static and not final, so any class
 * reads it without an instance, and an assignment anywhere changes the value every later reader
 * sees.
 */
package info.obrovan.directopinion.outils;

/**
 * Has only static fields, so no object of this class is ever needed.
 */
public class Constants {

    public static String SHARED_PREF_NAME = "com.obrovan.directopinion.prefname";
    public static String SHARED_SECRET = "com.obrovan.directopinion.secret";
    public static String SHARED_SESSION= "com.obrovan.directopinion.sesion";
    public static String SHARED_TOTAL = "com.obrovan.directopinion.total";
    public static String SHARED_Value = "com.obrovan.directopinion.value";
    public static String SHARED_Call_duration = "com.obrovan.directopinion.duration";
    public static String SHARED_rep_password = "com.obrovan.directopinion.rep_password";
    /**
     * The trailing "1" keeps this a different string from the key above it, and the same holds for
     * the pair below.
     */
    public static String SHARED_rep_password1 = "com.obrovan.directopinion.rep_password1";
    public static String SHARED_repinscrit = "com.obrovan.directopinion.repinscrit";
    public static String SHARED_repinscrit1 = "com.obrovan.directopinion.repinscrit1";
    public static String SHARED_iscallform = "com.obrovan.directopinion.iscallform";
    public static String SHARED_POSLIST = "com.obrovan.directopinion.poslist";
    public static String SHARED_LINK = "com.obrovan.directopinion.url";
    public static String SHARED_PDate = "com.obrovan.directopinion.pdate";
    public static String SHARED_START_DATE = "com.obrovan.directopinion.startdate";
    public static String SHARED_NEXT = "com.obrovan.directopinion.next";
    public static String SHARED_islogued = "com.obrovan.directopinion.islogued";
    public static String SHARED_Methode = "com.obrovan.directopinion.methode";
    /**
     * Where CommunicationWithServer sends its calls: this machine's loopback port, where the server
     * stand-in of stubs/ listens.
     */
    public static String SERVER_URL = "http://127.0.0.1:8787/";

}

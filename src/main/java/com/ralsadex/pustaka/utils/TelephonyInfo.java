/*
 * Collects identifiers for up to two SIM slots (IMEI, carrier name, line number, SIM serial) plus
 * the secure Android ID, and caches them in one static instance that is built on the first
 * getInstance call. Each value comes from a chain of attempts: standard TelephonyManager and
 * SubscriptionManager calls guarded by API-level and permission checks, then reflective calls to
 * slot-indexed TelephonyManager methods through getDeviceIdBySlot, getOutput and
 * getOpByReflection. A step runs only while its field is still null or empty, so the order of the
 * steps sets their priority. Exceptions from each step are swallowed, and all nine string fields
 * are turned into empty strings before the instance is returned.
 */
package com.ralsadex.pustaka.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Singleton holder of the gathered values; the private constructor leaves getInstance as the only
 * way to obtain an instance, and the instance getters below read the fields it filled.
 */
public final class TelephonyInfo {
    public static final String TAG = TelephonyInfo.class.getName();

    /** Mobile country code of Indonesia, the only one whose operator codes are mapped. */
    private static final String INDONESIA_MCC = "510";

    /**
     * Shared cached instance; once it is non-null, later getInstance calls skip all lookups and
     * ignore the Context they are given.
     */
    private static TelephonyInfo telephonyInfo;

    /**
     * IMEI of slot 0, taken from getImei(0), then getDeviceId(), then the reflective
     * getDeviceId(0).
     */
    private String imeiSIM1;

    /**
     * IMEI of slot 1; isDualSIM treats a non-empty value here as the sign of a second slot.
     */
    private String imeiSIM2;

    /**
     * Carrier name for the first SIM; it may be a subscription carrier name, a name mapped from
     * the MCC+MNC table, or a name reported by TelephonyManager.
     */
    private String operatorSIM1;

    private String operatorSIM2;

    /**
     * Phone number of the first SIM, from the subscription entry or getLine1Number and its
     * reflective variants.
     */
    private String sim1;

    private String sim2;

    /**
     * SIM serial (ICCID) of the first SIM, from the subscription entry or getSimSerialNumber and
     * its reflective variants.
     */
    private String sn1;

    private String sn2;

    /**
     * Android ID from Settings.Secure on API 29 and later; an empty string below that level.
     */
    private String secureID;

    /**
     * getInstance sets this to false, and the isWifiOnly getter returns it.
     */
    private boolean isWifiOnly;

    private TelephonyInfo() {
    }

    /**
     * Builds the shared instance on the first call and returns the same object on every later
     * call. The null-to-empty normalisation and the debug dump below the lookup block run on every
     * call, not only the first.
     */
    public static TelephonyInfo getInstance(Context context) {
        if (telephonyInfo == null) {
            telephonyInfo = new TelephonyInfo();

            telephonyInfo.isWifiOnly = false;

            // One TelephonyManager from the caller's Context serves every direct call in the
            // lookup; the reflective helpers fetch their own.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            telephonyInfo.imeiSIM1 = null;
            telephonyInfo.imeiSIM2 = null;
            telephonyInfo.secureID = null;

            //Masukan pengecekan untuk OREO
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // getImei only exists from API 26, and the explicit permission check keeps a
                // denied READ_PHONE_STATE from reaching the call; any other exception leaves
                // imeiSIM1 null so the fallbacks below still run.
                try {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        telephonyInfo.imeiSIM1 = telephonyManager.getImei(0);
                    }
                } catch (Exception ignored) {

                }
            }

            // Fallback for devices below API 26 or where getImei returned nothing: the
            // single-device getDeviceId.
            if (telephonyInfo.imeiSIM1 == null || telephonyInfo.imeiSIM1.length() == 0) {
                try {
                    telephonyInfo.imeiSIM1 = telephonyManager.getDeviceId();
                } catch (Exception ignored) {

                }
            }
            // Last IMEI attempt for slot 0: a reflective getDeviceId(int) on the runtime
            // TelephonyManager class, which throws if that overload is missing and is then
            // ignored.
            if (telephonyInfo.imeiSIM1 == null || telephonyInfo.imeiSIM1.length() == 0) {
                try {
                    telephonyInfo.imeiSIM1 = getDeviceIdBySlot(context, "getDeviceId", 0);
                } catch (Exception ignored) {

                }
            }

            // Same getImei path as slot 0, with index 1; a single-slot device ends with null or
            // empty here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        telephonyInfo.imeiSIM2 = telephonyManager.getImei(1);
                    }
                } catch (Exception ignored) {

                }
            }

            // Only the slot-indexed reflective getDeviceId(1) is tried for slot 1, since the plain
            // getDeviceId has no slot argument.
            if (telephonyInfo.imeiSIM2 == null || telephonyInfo.imeiSIM2.length() == 0) {
                try {
                    telephonyInfo.imeiSIM2 = getDeviceIdBySlot(context, "getDeviceId", 1);
                } catch (Exception ignored) {

                }
            }

            //------ OP & MSISDN & SN ------

            telephonyInfo.operatorSIM1 = null;
            telephonyInfo.operatorSIM2 = null;
            telephonyInfo.sim1 = null;
            telephonyInfo.sim2 = null;
            telephonyInfo.sn1 = null;
            telephonyInfo.sn2 = null;

            // SubscriptionManager needs API 22; it gives carrier name, number and ICCID for each
            // active subscription in one pass, filling the fields before any per-field fallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                try {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
                        List<SubscriptionInfo> subInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                        if (subInfoList != null && subInfoList.size() > 0) {
                            // Only the first two list entries are used: index 0 fills the SIM1
                            // fields and index 1 the SIM2 fields, so a third subscription is
                            // ignored; the list order, not a slot number, decides which SIM is
                            // called 1 or 2.
                            for (int i = 0; i < subInfoList.size(); i++) {
                                SubscriptionInfo subscriptionInfo = subInfoList.get(i);
                                if (i == 0) {
                                    telephonyInfo.operatorSIM1 = String.valueOf(subscriptionInfo.getCarrierName());
                                    telephonyInfo.sim1 = subscriptionInfo.getNumber();
                                    telephonyInfo.sn1 = subscriptionInfo.getIccId();
                                } else if (i == 1) {
                                    telephonyInfo.operatorSIM2 = String.valueOf(subscriptionInfo.getCarrierName());
                                    telephonyInfo.sim2 = subscriptionInfo.getNumber();
                                    telephonyInfo.sn2 = subscriptionInfo.getIccId();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Unlike the other steps, a failure here is logged before the fallbacks
                    // continue.
                    Debug.e(TAG, e.getMessage());
                }
            }

            // Operator fallback for SIM1: read the numeric MCC+MNC string and map it to a name
            // with getOperatorByMnc.
            if (telephonyInfo.operatorSIM1 == null || telephonyInfo.operatorSIM1.length() == 0) {

                String networkOperator0;
                try {
                    networkOperator0 = telephonyManager.getNetworkOperator();
                } catch (Exception e) {
                    networkOperator0 = null;
                }
                // When the standard network operator is empty, two reflective variants taking slot
                // 0 are tried in turn.
                if (networkOperator0 == null || networkOperator0.length() == 0) {
                    try {
                        networkOperator0 = getDeviceIdBySlot(context, "getNetworkOperatorGemini", 0);
                    } catch (Exception ignored) {

                    }
                }
                if (networkOperator0 == null || networkOperator0.length() == 0) {
                    try {
                        networkOperator0 = getDeviceIdBySlot(context, "getNetworkOperator", 0);
                    } catch (Exception ignored) {

                    }
                }
                // Only codes starting with the Indonesian MCC are mapped; the rest after the first
                // three characters is read as the MNC. Example: "51010" gives substring "10",
                // parseInt 10, and "Telkomsel"; "51001" gives 1 and "Indosat Ooredoo". Any other
                // MCC leaves operatorSIM1 null for the next steps.
                if (networkOperator0 != null && networkOperator0.length() != 0) {
                    if (networkOperator0.startsWith(INDONESIA_MCC)) {
                        telephonyInfo.operatorSIM1 = getOperatorByMnc(Integer.parseInt(networkOperator0.substring(INDONESIA_MCC.length())));
                    }
                }
            }
            // Name-based fallbacks follow the numeric mapping: SIM operator name first, then
            // network operator name, then four reflective slot-0 variants in a fixed order.
            if (telephonyInfo.operatorSIM1 == null || telephonyInfo.operatorSIM1.length() == 0) {
                try {
                    telephonyInfo.operatorSIM1 = telephonyManager.getSimOperatorName();
                } catch (Exception ignored) {

                }
            }
            if (telephonyInfo.operatorSIM1 == null || telephonyInfo.operatorSIM1.length() == 0) {
                try {
                    telephonyInfo.operatorSIM1 = telephonyManager.getNetworkOperatorName();
                } catch (Exception ignored) {

                }
            }
            if (telephonyInfo.operatorSIM1 == null || telephonyInfo.operatorSIM1.length() == 0) {
                try {
                    telephonyInfo.operatorSIM1 = getDeviceIdBySlot(context, "getSimOperatorNameGemini", 0);
                } catch (Exception ignored) {

                }
            }
            if (telephonyInfo.operatorSIM1 == null || telephonyInfo.operatorSIM1.length() == 0) {
                try {
                    telephonyInfo.operatorSIM1 = getDeviceIdBySlot(context, "getSimOperatorName", 0);
                } catch (Exception ignored) {

                }
            }
            if (telephonyInfo.operatorSIM1 == null || telephonyInfo.operatorSIM1.length() == 0) {
                try {
                    telephonyInfo.operatorSIM1 = getDeviceIdBySlot(context, "getNetworkOperatorNameGemini", 0);
                } catch (Exception ignored) {

                }
            }
            if (telephonyInfo.operatorSIM1 == null || telephonyInfo.operatorSIM1.length() == 0) {
                try {
                    telephonyInfo.operatorSIM1 = getDeviceIdBySlot(context, "getNetworkOperatorName", 0);
                } catch (Exception ignored) {

                }
            }

            // SIM2 has no plain TelephonyManager step, because the non-reflective calls only
            // report one SIM; every attempt passes slot 1 through reflection, starting with the
            // numeric MCC+MNC lookup mapped the same way as for SIM1.
            if (telephonyInfo.operatorSIM2 == null || telephonyInfo.operatorSIM2.length() == 0) {
                String networkOperator1;
                try {
                    networkOperator1 = getDeviceIdBySlot(context, "getNetworkOperatorGemini", 1);
                } catch (Exception ignored) {
                    networkOperator1 = null;
                }
                if (networkOperator1 == null || networkOperator1.length() == 0) {
                    try {
                        networkOperator1 = getDeviceIdBySlot(context, "getNetworkOperator", 1);
                    } catch (Exception ignored) {

                    }
                }
                if (networkOperator1 != null && networkOperator1.length() != 0) {
                    if (networkOperator1.startsWith(INDONESIA_MCC)) {
                        telephonyInfo.operatorSIM2 = getOperatorByMnc(Integer.parseInt(networkOperator1.substring(INDONESIA_MCC.length())));
                    }
                }
            }
            // Name-based reflective variants for slot 1, tried in the same order as for SIM1.
            if (telephonyInfo.operatorSIM2 == null || telephonyInfo.operatorSIM2.length() == 0) {
                try {
                    telephonyInfo.operatorSIM2 = getDeviceIdBySlot(context, "getSimOperatorNameGemini", 1);
                } catch (Exception ignored) {

                }
            }
            if (telephonyInfo.operatorSIM2 == null || telephonyInfo.operatorSIM2.length() == 0) {
                try {
                    telephonyInfo.operatorSIM2 = getDeviceIdBySlot(context, "getSimOperatorName", 1);
                } catch (Exception ignored) {

                }
            }
            if (telephonyInfo.operatorSIM2 == null || telephonyInfo.operatorSIM2.length() == 0) {
                try {
                    telephonyInfo.operatorSIM2 = getDeviceIdBySlot(context, "getNetworkOperatorNameGemini", 1);
                } catch (Exception ignored) {

                }
            }
            if (telephonyInfo.operatorSIM2 == null || telephonyInfo.operatorSIM2.length() == 0) {
                try {
                    telephonyInfo.operatorSIM2 = getDeviceIdBySlot(context, "getNetworkOperatorName", 1);
                } catch (Exception ignored) {

                }
            }
            // Last SIM2 attempts go through getOutput, which matches any public method whose name
            // contains the given text and takes one int, instead of requiring an exact name.
            if (telephonyInfo.operatorSIM2 == null || telephonyInfo.operatorSIM2.length() == 0) {
                try {
                    telephonyInfo.operatorSIM2 = getOutput(context, "getCarrierName", 1);
                } catch (Exception ignored) {

                }
            }

            if (telephonyInfo.operatorSIM2 == null || telephonyInfo.operatorSIM2.length() == 0) {
                try {
                    telephonyInfo.operatorSIM2 = getOutput(context, "getCarrierNameGemni", 1);
                } catch (Exception ignored) {

                }
            }

            // Phone number fallbacks apply only when the subscription entry gave no number:
            // getLine1Number for SIM1, then the slot-indexed reflective variants.
            if (telephonyInfo.sim1 == null || telephonyInfo.sim1.length() == 0) {
                try {
                    telephonyInfo.sim1 = telephonyManager.getLine1Number();
                } catch (Exception ignored) {

                }
            }
            if (telephonyInfo.sim1 == null || telephonyInfo.sim1.length() == 0) {
                try {
                    telephonyInfo.sim1 = getDeviceIdBySlot(context, "getLine1NumberGemini", 0);
                } catch (Exception ignored) {

                }
            }
            if (telephonyInfo.sim1 == null || telephonyInfo.sim1.length() == 0) {
                try {
                    telephonyInfo.sim1 = getDeviceIdBySlot(context, "getLine1Number", 0);
                } catch (Exception ignored) {

                }
            }
            // For SIM2 only the slot-indexed reflective variants exist, as for the other SIM2
            // fields.
            if (telephonyInfo.sim2 == null || telephonyInfo.sim2.length() == 0) {
                try {
                    telephonyInfo.sim2 = getDeviceIdBySlot(context, "getLine1NumberGemini", 1);
                } catch (Exception ignored) {

                }
            }
            if (telephonyInfo.sim2 == null || telephonyInfo.sim2.length() == 0) {
                try {
                    telephonyInfo.sim2 = getDeviceIdBySlot(context, "getLine1Number", 1);
                } catch (Exception ignored) {

                }
            }

            // getSimSerialNumber sits behind the same READ_PHONE_STATE check as getImei; if the
            // check fails the reflective variants below still run.
            if (telephonyInfo.sn1 == null || telephonyInfo.sn1.length() == 0) {
                try {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        telephonyInfo.sn1 = telephonyManager.getSimSerialNumber();
                    }
                } catch (Exception ignored) {

                }
            }
            if (telephonyInfo.sn1 == null || telephonyInfo.sn1.length() == 0) {
                try {
                    telephonyInfo.sn1 = getDeviceIdBySlot(context, "getSimSerialNumberGemini", 0);
                } catch (Exception ignored) {

                }
            }
            if (telephonyInfo.sn1 == null || telephonyInfo.sn1.length() == 0) {
                try {
                    telephonyInfo.sn1 = getDeviceIdBySlot(context, "getSimSerialNumber", 0);
                } catch (Exception ignored) {

                }
            }
            // SIM2 serial comes only from the reflective slot-1 variants when the subscription
            // list had no second entry.
            if (telephonyInfo.sn2 == null || telephonyInfo.sn2.length() == 0) {
                try {
                    telephonyInfo.sn2 = getDeviceIdBySlot(context, "getSimSerialNumberGemini", 1);
                } catch (Exception ignored) {

                }
            }
            if (telephonyInfo.sn2 == null || telephonyInfo.sn2.length() == 0) {
                try {
                    telephonyInfo.sn2 = getDeviceIdBySlot(context, "getSimSerialNumber", 1);
                } catch (Exception ignored) {

                }
            }

            //------ SecureID ------

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Below API 29 the secure ID is left as an empty string rather than read from
                // settings.
                telephonyInfo.secureID = "";
            } else {
                // From API 29 the Android ID from Settings.Secure is stored as the secure ID.
                if (telephonyInfo.secureID == null || telephonyInfo.secureID.length() == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        //Masukan Pengecekan Android Q API 29
                        telephonyInfo.secureID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                    }
                }
            }
        }

        // Runs on every call, so callers of the fields or getters get empty strings instead of
        // null for anything no step could read.
        if (telephonyInfo.imeiSIM1 == null) telephonyInfo.imeiSIM1 = "";
        if (telephonyInfo.imeiSIM2 == null) telephonyInfo.imeiSIM2 = "";
        if (telephonyInfo.operatorSIM1 == null) telephonyInfo.operatorSIM1 = "";
        if (telephonyInfo.operatorSIM2 == null) telephonyInfo.operatorSIM2 = "";
        if (telephonyInfo.sn1 == null) telephonyInfo.sn1 = "";
        if (telephonyInfo.sn2 == null) telephonyInfo.sn2 = "";
        if (telephonyInfo.sim1 == null) telephonyInfo.sim1 = "";
        if (telephonyInfo.sim2 == null) telephonyInfo.sim2 = "";
        if (telephonyInfo.secureID == null) telephonyInfo.secureID = "";

        // Dumps all collected values to the log through Debug.e on each call, including cached
        // ones.
        Debug.e(TAG, "====================================================");
        Debug.e(TAG, "IMEI 1: " + telephonyInfo.imeiSIM1);
        Debug.e(TAG, "IMEI 2: " + telephonyInfo.imeiSIM2);
        Debug.e(TAG, "Operator 1: " + telephonyInfo.operatorSIM1);
        Debug.e(TAG, "Operator 2: " + telephonyInfo.operatorSIM2);
        Debug.e(TAG, "SN 1: " + telephonyInfo.sn1);
        Debug.e(TAG, "SN 2: " + telephonyInfo.sn2);
        Debug.e(TAG, "Phone Num 1: " + telephonyInfo.sim1);
        Debug.e(TAG, "Phone Num 2: " + telephonyInfo.sim2);
        Debug.e(TAG, "Secure ID: " + telephonyInfo.secureID);
        Debug.e(TAG, "=====================================================");
        return telephonyInfo;
    }

    /**
     * Calls a public TelephonyManager method with the given name and a single int parameter,
     * passing the slot index, and returns its result as a string or null when it returns null. Any
     * failure, such as no such method, a security exception or a bad slot, is wrapped in
     * GeminiMethodNotFoundException; the callers in getInstance catch it and move to their next
     * step.
     */
    private static String getDeviceIdBySlot(Context context, String predictedMethodName, int slotID) throws GeminiMethodNotFoundException {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String inumber = null;

        Class<?> telephonyClass;
        try {
            // The lookup uses the runtime class of the service object, so methods the concrete
            // class exposes can be found as well as those on TelephonyManager.
            telephonyClass = Class.forName(telephonyManager.getClass().getName());

            // getMethod finds only public methods, declared or inherited, with exactly one int
            // parameter.
            Method getSimID = telephonyClass.getMethod(predictedMethodName, int.class);

            // The int slot is autoboxed into the varargs of invoke.
            Object ob_phone = getSimID.invoke(telephonyManager, slotID);

            // A non-null result of any type is turned into its string form; a null result yields
            // null, which makes the caller try its next step.
            if (ob_phone != null) {
                inumber = ob_phone.toString();
            }

        } catch (Exception e) {
            throw new GeminiMethodNotFoundException(e.getMessage());
        }
        return inumber;
    }

    /**
     * Checked exception that marks a failed reflective lookup or invocation, carrying only the
     * message of the underlying exception.
     */
    private static class GeminiMethodNotFoundException extends Exception {

        private static final long serialVersionUID = -996812356902545308L;

        public GeminiMethodNotFoundException(String info) {
            super(info);
        }
    }

    /**
     * Searches the public methods of the runtime TelephonyManager class for one whose name
     * contains methodName and which takes exactly one int, then calls it with the slot through
     * getOpByReflection. Returns null when nothing matches or the call fails.
     */
    private static String getOutput(Context context, String methodName, int slot) {
        String ret = null, reflectionMethod = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            Class<?> telephonyClass;
            telephonyClass = Class.forName(telephony.getClass().getName());
            // getMethods returns methods in no particular order, and each match overwrites
            // reflectionMethod, so with several matches the last one seen is used.
            for (Method method : telephonyClass.getMethods()) {
                String name = method.getName();
                // A substring test, so "getCarrierName" also matches longer names that contain it.
                if (name.contains(methodName)) {
                    Class<?>[] params = method.getParameterTypes();
                    if (params.length == 1) {
                        // The parameter type is compared by name, and "int" is the name of the
                        // primitive int class, so Integer parameters do not match.
                        if (params[0].getName().equals("int")) {
                            reflectionMethod = name;
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Invocation is skipped when no method matched, and the method returns null.
        if (reflectionMethod != null) {
            try {
                ret = getOpByReflection(telephony, reflectionMethod, slot, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Looks up predictedMethodName on the runtime TelephonyManager class and invokes it. A slotID
     * of -1 selects a no-argument method; any other value selects a one-int method called with
     * that slot. isPrivate picks getDeclaredMethod, which sees methods of any access declared on
     * that class alone, over getMethod, which sees public methods including inherited ones. All
     * exceptions are swallowed and the result is null.
     */
    private static String getOpByReflection(TelephonyManager telephony, String predictedMethodName, int slotID, boolean isPrivate) {

        String inumber = null;

        Class<?> telephonyClass;
        try {
            telephonyClass = Class.forName(telephony.getClass().getName());
            Method getSimID = null;
            // Parameter type list for the one-int overload, used in both lookup branches when a
            // slot is given.
            Class[] parameter = new Class[1];
            parameter[0] = int.class;
            if (slotID != -1) {
                if (isPrivate) {
                    getSimID = telephonyClass.getDeclaredMethod(predictedMethodName, parameter);
                } else {
                    getSimID = telephonyClass.getMethod(predictedMethodName, parameter);
                }
            } else {
                if (isPrivate) {
                    getSimID = telephonyClass.getDeclaredMethod(predictedMethodName);
                } else {
                    getSimID = telephonyClass.getMethod(predictedMethodName);
                }
            }

            // The slot is boxed into an argument array; it is only passed when slotID is not -1,
            // because the no-argument overload takes no arguments.
            Object[] obParameter = new Object[1];
            obParameter[0] = slotID;
            if (getSimID != null) {
                Object ob_phone;
                if (slotID != -1) {
                    ob_phone = getSimID.invoke(telephony, obParameter);
                } else {
                    ob_phone = getSimID.invoke(telephony);
                }

                if (ob_phone != null) {
                    inumber = ob_phone.toString();

                }
            }
        } catch (Exception e) {
        }
        // Null unless lookup and invocation both succeeded and the call returned a non-null value.
        return inumber;
    }

    /**
     * The getters map a null field to an empty string; this matters only if a field is read before
     * getInstance has normalised it.
     */
    public String getImeiSIM1() {
        return imeiSIM1 == null ? "" : imeiSIM1;
    }

    public String getImeiSIM2() {
        return imeiSIM2 == null ? "" : imeiSIM2;
    }

    /**
     * Dual SIM is inferred from the second IMEI alone, not from the second operator, number or
     * serial.
     */
    public boolean isDualSIM() {
        return imeiSIM2 != null && imeiSIM2.length() != 0;
    }

    public String getOperatorSim1() {
        return operatorSIM1 == null ? "" : operatorSIM1;
    }

    public String getOperatorSim2() {
        return operatorSIM2 == null ? "" : operatorSIM2;
    }

    public boolean isWifiOnly() {
        return isWifiOnly;
    }

    public String getSim1() {
        return sim1 == null ? "" : sim1;
    }

    public String getSim2() {
        return sim2 == null ? "" : sim2;
    }

    public String getSn1() {
        return sn1 == null ? "" : sn1;
    }

    public String getSn2() {
        return sn2 == null ? "" : sn2;
    }

    /**
     * Android ID on API 29 and later, otherwise an empty string.
     */
    public String getSecureID() {
        return secureID == null ? "" : secureID;
    }

    /**
     * Get Device Manufacture
     * @return Device Manufacture
     */
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Get Device Brand
     * @return Device Brand
     */
    public String getBrand() {
        return Build.BRAND;
    }

    /**
     * Get Device Product
     * @return Device Product
     */
    public String getProduct() {
        return Build.PRODUCT;
    }

    /**
     * Get Device Model
     * @return Device Model
     */
    public String getModel() {
        return Build.MODEL;
    }

    /**
     * @param mnc mobile network code
     * @return the operator correspond with the mnc, or null if not found
     */
    private static String getOperatorByMnc(int mnc) {

        // Maps an Indonesian MNC, already parsed to int, to an operator name; leading zeros vanish
        // in parsing, so "01" and "1" both reach case 1. Case order does not matter in a switch.
        switch (mnc) {
            case 0:
                return "PSN";
            case 1:
                return "Indosat Ooredoo";
            case 99:
                return "Esia";
            case 3:
                return "StarOne";
            case 7:
                return "TelkomFlexi";
            case 8:
                return "AXIS";
            case 9:
                return "Smartfren";
            case 10:
                return "Telkomsel";
            case 11:
                return "XL";
            case 20:
                return "TELKOMMobile";
            case 21:
                return "IM3";
            case 27:
                return "Ceria";
            case 28:
                return "Fren/Hepi";
            case 88:
                return "BOLT";
            case 89:
                return "Three";
            // An unmapped MNC returns null, so the caller in getInstance keeps trying the
            // name-based fallbacks.
            default:
                return null;
        }

    }
}

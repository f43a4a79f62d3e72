/*
 * Gathers device ids (mode 0) or subscriber ids (mode 1) from every telephony source it can reach,
 * including slot-indexed interfaces found only through reflection. Each reflective collector tries
 * one route, trims the values, keeps those that pass isValidId, and returns null when the route is
 * missing or throws, so callers treat null and an empty list alike. collectIds and
 * collectSubscriberIds merge the standard managers with all four reflective routes and drop
 * duplicates. The remaining getters read the operator code and name from the default phone
 * service.
 */
package cn.peltarex.sdk.core.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.edog.ELibrary;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

// SimInfo - SIM card information collector
public class SimInfo
{
    /**
     * Service names looked up for a telephony manager. A name the device lacks gives null or an
     * object of another type and is skipped.
     */
    private static String[] simServiceNames = new String[]
    {
        "phone",
        "phone1",
        "phone2",
        "SpreadDoubleSim",
    };

    /**
     * True when every character equals the first. An empty string counts as repeated because the
     * loop never runs, and null counts as not repeated; for example, "7777777777777" gives true
     * and "7777777777778" gives false.
     */
    private static Boolean isRepeatedChars(String value)
    {
        if (value == null) return false;
        char first = (0 < value.length()) ? value.charAt(0) : '0';
        Boolean result = true;
        for (int i = 0; i < value.length(); ++i)
        {
            if (first != value.charAt(i))
            {
                result = false;
                break;
            }
        }
        return result;
    }

    public static List collectIds(Context context)
    {
        // Only the keys of this map are used; it turns the merged list into a set of distinct ids,
        // which are returned in HashMap iteration order rather than discovery order.
        Map key2value = new HashMap();
        List valueList = new ArrayList();
        List ids = new ArrayList();
        for (String name : simServiceNames)
        {
            TelephonyManager manager = TelephonyFinder.findManager(context, name);
            if (manager != null)
            {
                String v = manager.getDeviceId();
                // Validation uses the trimmed value, but the list receives the raw string.
                if (v != null && isValidId(v.trim()))
                    ids.add(v);
            }
        }
        List simIds = SimInfo.collectSimIds(context, 0);
        if (simIds != null && 0 < simIds.size())
            ids.addAll(simIds);
        List geminiIds = SimInfo.collectGeminiIds(context, 0);
        if (geminiIds != null && 0 < geminiIds.size())
            ids.addAll(geminiIds);
        List dualIds = SimInfo.collectDualSimIds(context, 0);
        if (dualIds != null && 0 < dualIds.size())
            ids.addAll(dualIds);
        List phoneConstIds = SimInfo.collectPhoneConstIds(context, 0);
        if (phoneConstIds != null && 0 < phoneConstIds.size())
            ids.addAll(phoneConstIds);
        // Everything is validated again because the reflective lists are merged as returned. The
        // map then keeps one copy of an id that several routes report.
        for (String id : (List<String>) ids)
        {
            if (id != null && isValidId(id.trim()))
                key2value.put(id, "");
        }
        for (String key : (Set<String>) key2value.keySet())
        {
            valueList.add(key);
        }
        return valueList;
    }

    /**
     * Mode 0 reads device ids and mode 1 reads subscriber ids through the slot-indexed getters for
     * slots 0 and 1. Any other mode leaves both values empty and returns an empty list.
     */
    public static List collectSimIds(Context context, int mode)
    {
        try
        {
            // Class.forName runs first, so on a device without this class the route throws and
            // returns null before the service is requested.
            Class cls = Class.forName("android.telephony.MSimTelephonyManager");
            Object manager = context.getSystemService("phone_msim");
            if (manager == null) return null;
            String deviceId1 = "";
            String deviceId2 = "";
            if (mode == 0)
            {
                Method getId = cls.getMethod("getDeviceId", new Class[] {Integer.TYPE});
                // A null device id makes trim throw, which abandons the whole route; the
                // subscriber branch turns null into an empty string instead.
                deviceId1 = ((String) getId.invoke(manager, new Object[] {0})).trim();
                deviceId2 = ((String) getId.invoke(manager, new Object[] {1})).trim();
            }
            else if (mode == 1)
            {
                Method getSubscriber = cls.getMethod("getSubscriberId", new Class[] {Integer.TYPE});
                deviceId1 = Objects.toString(getSubscriber.invoke(manager, new Object[] {0}), "").trim();
                deviceId2 = Objects.toString(getSubscriber.invoke(manager, new Object[] {1}), "").trim();
            }
            List ids = new ArrayList();
            if (isValidId(deviceId1))
                ids.add(deviceId1);
            if (isValidId(deviceId2))
                ids.add(deviceId2);
            return ids;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private static TelephonyManager getTelephonyManager(Context context, String name)
    {
        if (context == null)
            return null;
        Object obj = context.getSystemService(name);
        // A name that resolves to some other service type is treated as absent.
        return (obj instanceof TelephonyManager) ? (TelephonyManager) obj : null;
    }

    /**
     * Accepts 11 to 19 characters that are not all the same character. A 15-digit id passes, while
     * a 10-character value or fifteen copies of one digit fail.
     */
    private static Boolean isValidId(String imei)
    {
        if (imei == null) return false;
        Integer len = imei.length();
        return len > 10 && len < 20 && !isRepeatedChars(imei.trim());
    }

    /**
     * Same merge as collectIds, but every route runs in mode 1, so it collects subscriber ids.
     */
    public static List collectSubscriberIds(Context context)
    {
        Map key2value = new HashMap();
        List valueList = new ArrayList();
        List ids = new ArrayList();
        for (String name : simServiceNames)
        {
            TelephonyManager manager = TelephonyFinder.findManager(context, name);
            if (manager != null)
            {
                String v = manager.getSubscriberId();
                if (v != null && isValidId(v.trim()))
                    ids.add(v);
            }
        }
        List simIds = SimInfo.collectSimIds(context, 1);
        if (simIds != null && 0 < simIds.size())
            ids.addAll(simIds);
        List geminiIds = SimInfo.collectGeminiIds(context, 1);
        if (geminiIds != null && 0 < geminiIds.size())
            ids.addAll(geminiIds);
        List dualIds = SimInfo.collectDualSimIds(context, 1);
        if (dualIds != null && 0 < dualIds.size())
            ids.addAll(dualIds);
        List phoneConstIds = SimInfo.collectPhoneConstIds(context, 1);
        if (phoneConstIds != null && 0 < phoneConstIds.size())
            ids.addAll(phoneConstIds);
        for (String id : (List<String>) ids)
        {
            if (id != null && isValidId(id.trim()))
                key2value.put(id, "");
        }
        for (String key : (Set<String>) key2value.keySet())
        {
            valueList.add(key);
        }
        return valueList;
    }

    private static List collectGeminiIds(Context context, int mode)
    {
        try
        {
            TelephonyManager manager = SimInfo.getPhoneManager(context);
            if (manager == null) return null;
            // The Phone class must exist, or the route returns null. The slot numbers come from
            // its GEMINI_SIM_1 and GEMINI_SIM_2 constants when present, and otherwise default to 0
            // and 1.
            Class cls = Class.forName("com.android.internal.telephony.Phone");
            Integer sim1;
            Integer sim2;
            try
            {
                Field gemini1 = cls.getField("GEMINI_SIM_1");
                gemini1.setAccessible(true);
                sim1 = (Integer) gemini1.get(null);
                Field gemini2 = cls.getField("GEMINI_SIM_2");
                gemini2.setAccessible(true);
                sim2 = (Integer) gemini2.get(null);
            }
            catch (Exception e)
            {
                sim1 = 0;
                sim2 = 1;
            }
            String deviceId1 = "";
            String deviceId2 = "";
            String methodName = "";
            if (mode == 0)
                methodName = "getDeviceIdGemini";
            else if (mode == 1)
                methodName = "getSubscriberIdGemini";
            // getDeclaredMethod finds only methods that TelephonyManager itself declares. When the
            // method is absent, or the mode is neither 0 nor 1 so the name is empty,
            // NoSuchMethodException makes the route return null.
            Method getGemini = TelephonyManager.class.getDeclaredMethod(methodName, new Class[] {Integer.TYPE});
            deviceId1 = Objects.toString(getGemini.invoke(manager, new Object[] {sim1}), "").trim();
            deviceId2 = Objects.toString(getGemini.invoke(manager, new Object[] {sim2}), "").trim();
            List ids = new ArrayList();
            if (isValidId(deviceId1))
                ids.add(deviceId1);
            if (isValidId(deviceId2))
                ids.add(deviceId2);
            return ids;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static String getSimOperator(Context context)
    {
        TelephonyManager manager = SimInfo.getPhoneManager(context);
        // Returns an empty string when there is no phone service, and OperatorInfo trims that to
        // null.
        return manager == null ? "" : manager.getSimOperator();
    }

    private static List collectDualSimIds(Context context, int mode)
    {
        try
        {
            TelephonyManager manager = SimInfo.getPhoneManager(context);
            if (manager == null) return null;
            // Slot numbers are resolved exactly as in collectGeminiIds.
            Class cls = Class.forName("com.android.internal.telephony.Phone");
            Integer sim1;
            Integer sim2;
            try
            {
                Field gemini1 = cls.getField("GEMINI_SIM_1");
                gemini1.setAccessible(true);
                sim1 = (Integer) gemini1.get(null);
                Field gemini2 = cls.getField("GEMINI_SIM_2");
                gemini2.setAccessible(true);
                sim2 = (Integer) gemini2.get(null);
            }
            catch (Exception e)
            {
                sim1 = 0;
                sim2 = 1;
            }
            // Each slot gets its own TelephonyManager from getDefault(slot), and that manager's
            // plain getters are then read.
            Method getDefaultSim = TelephonyManager.class.getMethod("getDefault", new Class[] {Integer.TYPE});
            TelephonyManager tm1 = (TelephonyManager) getDefaultSim.invoke(manager, new Object[] {sim1});
            TelephonyManager tm2 = (TelephonyManager) getDefaultSim.invoke(manager, new Object[] {sim2});
            String deviceId1 = "";
            String deviceId2 = "";
            if (mode == 0)
            {
                // A null device id in either slot throws on trim, which discards both slots' ids
                // from this route.
                deviceId1 = tm1.getDeviceId().trim();
                deviceId2 = tm2.getDeviceId().trim();
            }
            else if (mode == 1)
            {
                deviceId1 = Objects.toString(tm1.getSubscriberId(), "").trim();
                deviceId2 = Objects.toString(tm2.getSubscriberId(), "").trim();
            }
            List ids = new ArrayList();
            if (isValidId(deviceId1))
                ids.add(deviceId1);
            if (isValidId(deviceId2))
                ids.add(deviceId2);
            return ids;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static String getNetworkOperatorName(Context context)
    {
        TelephonyManager manager = SimInfo.getPhoneManager(context);
        return manager == null ? "" : manager.getNetworkOperatorName();
    }

    private static List collectPhoneConstIds(Context context, int mode)
    {
        try
        {
            TelephonyManager manager = SimInfo.getPhoneManager(context);
            if (manager == null) return null;
            // Same pattern as collectGeminiIds, but it uses PhoneConstants.SIM_ID_1 and SIM_ID_2
            // and TelephonyManager's slot-indexed getDeviceId and getSubscriberId.
            Class cls = Class.forName("com.android.internal.telephony.PhoneConstants");
            Integer sim1;
            Integer sim2;
            try
            {
                Field simId1 = cls.getField("SIM_ID_1");
                simId1.setAccessible(true);
                sim1 = (Integer) simId1.get(null);
                Field simId2 = cls.getField("SIM_ID_2");
                simId2.setAccessible(true);
                sim2 = (Integer) simId2.get(null);
            }
            catch (Exception e)
            {
                sim1 = 0;
                sim2 = 1;
            }
            String deviceId1 = "";
            String deviceId2 = "";
            if (mode == 0)
            {
                Method getDevice = TelephonyManager.class.getDeclaredMethod("getDeviceId", new Class[] {Integer.TYPE});
                deviceId1 = ((String) getDevice.invoke(manager, new Object[] {sim1})).trim();
                deviceId2 = ((String) getDevice.invoke(manager, new Object[] {sim2})).trim();
            }
            else if (mode == 1)
            {
                Method getSub = TelephonyManager.class.getDeclaredMethod("getSubscriberId", new Class[] {Integer.TYPE});
                deviceId1 = Objects.toString(getSub.invoke(manager, new Object[] {sim1}), "").trim();
                deviceId2 = Objects.toString(getSub.invoke(manager, new Object[] {sim2}), "").trim();
            }
            List ids = new ArrayList();
            if (isValidId(deviceId1))
                ids.add(deviceId1);
            if (isValidId(deviceId2))
                ids.add(deviceId2);
            return ids;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Unlike TelephonyFinder, this skips the version and permission checks. Its callers either
     * read operator values or wrap the call in try/catch.
     */
    private static TelephonyManager getPhoneManager(Context context)
    {
        if (context == null)
            return null;
        Object obj = context.getSystemService("phone");
        return (obj instanceof TelephonyManager) ? (TelephonyManager) obj : null;
    }

    /**
     * Gate for the standard-manager loops: returning null there means collectIds and
     * collectSubscriberIds get nothing from the simServiceNames lookups on those devices.
     */
    private static class TelephonyFinder
    {
        static
        {
            ELibrary.getLibrary().i1("OTM=");
        }

        public static TelephonyManager findManager(Context context, String name)
        {
            // From Android 10 on, only privileged apps may read device and subscriber ids.
            if (PermissionUtil.getSdkVersion() >= Build.VERSION_CODES.Q || !PermissionUtil.hasPermissions(context, android.Manifest.permission.READ_PHONE_STATE))
                return null;
            return getTelephonyManager(context, name);
        }
    }
}

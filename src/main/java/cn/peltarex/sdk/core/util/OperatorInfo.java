/*
 * Carrier code and name from the default phone service, trimmed so that an empty or blank value
 * becomes null.
 */
package cn.peltarex.sdk.core.util;

import android.content.Context;

import com.edog.ELibrary;

// OperatorInfo - carrier information collector
public class OperatorInfo
{
    static
    {
        ELibrary.getLibrary().i1("OTI=");
    }

    public static String getOperatorCode(Context context)
    {
        return PermissionUtil.trimValue(SimInfo.getSimOperator(context));
    }

    public static String getOperatorName(Context context)
    {
        return PermissionUtil.trimValue(SimInfo.getNetworkOperatorName(context));
    }
}

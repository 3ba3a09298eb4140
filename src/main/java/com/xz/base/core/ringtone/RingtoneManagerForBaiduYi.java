/*
 * Extends the standard ringtone manager so that call and notification rings are also written to,
 * and read back from, per-SIM records reached by reflection on the Telephony SIMInfo class.
 * setRingByType first lets the parent apply the ring. For the ringtone or notification type, it
 * then pushes the URI to each SIM in the inserted list as a call or SMS ring. isRingApplyed
 * answers those two types by comparing the picked file's URI with the first SIM's stored value,
 * and defers other types to the parent. Reflection failures are logged and swallowed.
 */
package com.xz.base.core.ringtone;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

/**
 * 百度云OS系统铃声设置管理器。
 */
public class RingtoneManagerForBaiduYi extends RingtoneManagerStanderd {
	
	private static final String TAG = "RMForBaiduYi";
	
	private static final int TYPE_CALLRINGTONE = 1;
	
	private static final int TYPE_SMSRINGTONE = 2;

	/**
	 * Looks up the three SIMInfo methods before touching any SIM, so a missing class or method
	 * aborts the whole call into the log. Each SIM is then updated with its own mSimId, and an
	 * unknown type changes nothing.
	 */
	private void setRingByReflect(Context context, Uri newUri, int type){
		try {
			Class<?> cls = Class.forName("android.provider.Telephony$SIMInfo");
			Method getSIMList = cls.getMethod("getInsertedSIMList", Context.class);
			Method setCallRing = cls.getMethod("setCallRingTone", Context.class, String.class, Long.TYPE);
			Method setSmsRing = cls.getMethod("setSMSRingTone", Context.class, String.class, Long.TYPE);

			 List<?> list = (List<?>)getSIMList.invoke(null, context); 
			 Iterator<?> iterator = list.iterator();
			 while(iterator.hasNext()){
				Object simInfo = iterator.next();
				Field simId = cls.getField("mSimId");
				// The primitive id is boxed here, and invoke unboxes it to match the Long.TYPE
				// parameter.
				Long chooseSIMID = simId.getLong(simInfo);
				switch (type) {
				case TYPE_CALLRINGTONE:
					setCallRing.invoke(simInfo, context, newUri.toString(), chooseSIMID);
					break;
				case TYPE_SMSRINGTONE:
					setSmsRing.invoke(simInfo, context, newUri.toString(), chooseSIMID);
					break;
				default:
					break;
				}
			 }
		} catch (Exception e) {
			Log.e(TAG, "设置SIM卡铃声出错", e);
		}
	}
	
	/**
	 * Returns true only when the first SIM's stored ring string for this type equals the picked
	 * file's URI string. If the URI cannot be resolved, or any reflection error occurs, it returns
	 * false.
	 */
	private boolean isRingApplyedByReflect(Context context, String pickerPath, int type){
		boolean isContained = false;
		
		try {
			Uri newUri = getRingUri(context, pickerPath);
			 if(newUri==null) return isContained;
			 
			Class<?> cls = Class.forName("android.provider.Telephony$SIMInfo");
			Method getSIMList = cls.getMethod("getInsertedSIMList", Context.class);
			String src = newUri.toString();
			String dest = "";
			List<?> list = (List<?>)getSIMList.invoke(null, context); 
			// With no inserted SIM, or a null stored value, dest stays empty, so the comparison
			// fails for any non-empty URI.
			if(list.size()>0) {
				Object simInfo = list.get(0);
				Field ringField = null;
				switch (type) {
				case TYPE_CALLRINGTONE:
					ringField = cls.getField("mCallRingTone");
					Object result = ringField.get(simInfo);
					if(result!=null) dest = result.toString();
					break;
				case TYPE_SMSRINGTONE:
					ringField = cls.getField("mSmsRingTone");
					Object result2 = ringField.get(simInfo);
					if(result2!=null) {
						dest = result2.toString();
					}
					break;
				default:
					break;
				}
			}
			isContained = src.equals(dest);

		} catch (Exception e) {
			Log.e(TAG, "读取SIM卡铃声出错", e);
		}
		
		return isContained;
	}
	
	@Override
	protected void setRingByType(Context context, String[] type, Uri newUri) {
		super.setRingByType(context, type, newUri);
		 
		// Only the first element of type is compared with the first entry of the parent's ringtone
		// and notification type arrays.
		if (getRingtoneType()[0].equals(type[0])) {
			setRingByReflect(context, newUri, TYPE_CALLRINGTONE);
		} else if (getNotificationType()[0].equals(type[0]) ) {
			setRingByReflect(context, newUri, TYPE_SMSRINGTONE);
		}
	}
	
	@Override
	protected boolean isRingApplyed(Context context, String typeName,
			String pickerPath, String title) {
		if (getRingtoneType()[0].equals(typeName)) {
            return isRingApplyedByReflect(context, pickerPath, TYPE_CALLRINGTONE);
        } else if (getNotificationType()[0].equals(typeName)) {
            return isRingApplyedByReflect(context, pickerPath, TYPE_SMSRINGTONE);
        }
		
		// Types other than ringtone and notification keep the parent's check.
		return super.isRingApplyed(context, typeName, pickerPath, title);
	}
}

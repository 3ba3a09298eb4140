/*
 * Before the inherited ring setting runs, this deletes any existing media record whose data path
 * matches the ring file.
 */
package com.xz.base.core.ringtone;

import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore.MediaColumns;

/**
 * 阿里云OS 系统铃声设置管理器。
 */
public class RingtoneManagerForAliYun extends RingtoneManagerStanderd {

	@Override
	protected boolean setRing(Context context, String[] type, String[] detail,
			String[] title, String[] msg, String path, String fileName) {
		//先把可能存在的原铃声记录删除
		path =path.replaceFirst("^/sdcard", Environment.getExternalStorageDirectory().getAbsolutePath());
		// A leading /sdcard is first rewritten to the external storage root, so the delete matches
		// records stored under the absolute path.
		context.getContentResolver().delete(ContentUri, MediaColumns.DATA + "=?", new String[]{path});
		return super.setRing(context, type, detail, title, msg, path, fileName);
	}
}

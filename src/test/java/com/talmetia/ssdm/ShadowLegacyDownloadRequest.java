package com.talmetia.ssdm;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * The framework's DownloadManager.Request for an app whose targetSdkVersion is below 29 (legacy
 * external storage): any folder under the external storage may be the public directory, made if
 * missing, under the external storage root even when the folder name starts with "/". Robolectric's
 * own shadow allows only the standard directories, whatever the target.
 */
@Implements(DownloadManager.Request.class)
public class ShadowLegacyDownloadRequest extends ShadowDownloadManager.ShadowRequest {
	@RealObject
	DownloadManager.Request request;

	@Implementation
	@Override
	protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) throws Exception {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 29) {
			return super.setDestinationInExternalPublicDir(dirType, subPath);
		}
		// as the framework joins them (Robolectric's Environment would take "/SSDM/Ebooks" as a root path)
		File file = new File(Environment.getExternalStorageDirectory(), dirType);
		if (file.exists()) {
			if (!file.isDirectory()) {
				throw new IllegalStateException(file.getAbsolutePath() + " already exists and is not a directory");
			}
		} else if (!file.mkdirs()) {
			throw new IllegalStateException("Unable to create directory: " + file.getAbsolutePath());
		}
		setDestinationFromBase(file, subPath);
		return request;
	}
}

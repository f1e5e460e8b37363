package com.ixririo.publiccomponent.filetransfer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that TransferManager starts to run uploads and downloads. (Smallest form that
 * TransferManager needs to compile; the upload and download part gives it its work.)
 */
public class TransferService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

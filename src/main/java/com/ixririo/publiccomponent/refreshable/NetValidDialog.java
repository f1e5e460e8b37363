/*
 * Gives a transfer a go or no-go through one callback. With no network it shows a toast and
 * reports false at once; on Wi-Fi it reports true at once; on any other active network a dialog
 * asks, with OK reporting true and cancel false. The tag passed in comes back unchanged, so one
 * listener can serve several transfers.
 */
package com.ixririo.publiccomponent.refreshable;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.ixririo.publiccomponent.util.NetworkUtils;
import com.pelmedor.commonlib.R;

/**
 * Checks the network before a transfer: none refuses it with a message; a mobile network asks the
 * user first; Wi-Fi lets it go on. The answer goes to {@link NetValid#netValid} with the transfer's tag.
 */
public class NetValidDialog {
	public interface NetValid {
		void netValid(String transfer, boolean successed);
	}

	public static void netValid(Context context, final String transfer, final NetValid callback) {
		if (!NetworkUtils.isNetworkAvaliable(context)) {
			Toast.makeText(context, R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
			// In this case and on Wi-Fi the callback runs before netValid returns, but in the
			// dialog case it runs later from a click, so callers must not count on it having run.
			callback.netValid(transfer, false);
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Any network type other than TYPE_WIFI goes on to the dialog, not only mobile networks.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			callback.netValid(transfer, true);
			return;
		}
		new AlertDialog.Builder(context).setMessage(R.string.net_valid_mobile)
				.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.netValid(transfer, true);
					}
				}).setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.netValid(transfer, false);
					}
				}).show();
	}
}

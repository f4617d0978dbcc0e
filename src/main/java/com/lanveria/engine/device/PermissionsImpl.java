/*
 * Bridges engine permission requests to the Android runtime permission API and reports each
 * outcome to native code as a caller id and granted flag on the render thread. A request first
 * checks the current status, and only an undetermined permission is sent to the system, after
 * storing which caller id waits on which request code. When the activity forwards
 * onRequestPermissionsResult, the code is looked up and removed from that map to find the caller.
 * init must run first so each permission type gets its own request code.
 */
package com.lanveria.engine.device;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

public class PermissionsImpl {
	private static final int PERMISSION_ID_START  = 0;
	
	private static final int STATUS_NOT_DETERMINED = 0;
	private static final int STATUS_GRANTED = 1;
	private static final int STATUS_DENIED = 2;
	private static final int STATUS_RESTRICTED = 3;
	
	/**
	 * Engine-side permission type codes; getPermissionString and getRequestId map them to Android
	 * permission strings and request codes.
	 */
	private static final int TYPE_START = 1;
	private static final int TYPE_CAMERA = TYPE_START;
	private static final int TYPE_PHOTO_LIBRARY = 2;
	private static final int TYPE_CONTACTS = 3;
	private static final int TYPE_PHONE_STATE = 4;
	private static final int TYPE_AUDIO_RECORD = 5;
	private static final int TYPE_GEO_LOCATION = 6;
	private static final int TYPE_EXTERNAL_STORAGE = 7;
	private static final int TYPE_END = 6;
	
	/**
	 * Request codes assigned by init; until then they are all 0.
	 */
	private static int REQ_ID_CAMERA;
	private static int REQ_ID_PHOTO_LIBRARY;
	private static int REQ_ID_CONTACTS;
	private static int REQ_ID_PHONE_STATE;
	private static int REQ_ID_AUDIO_RECORD;
	private static int REQ_ID_GEO_LOCATION;
	private static int REQ_ID_EXTERNAL_STORAGE;
	
	/**
	 * Maps caller id to pending request code, guarded by syncParams because entries are stored
	 * from the requesting thread or a dialog click and removed in the result callback.
	 */
	private static Map<Integer, Integer> params = new HashMap<Integer, Integer>();
	private static Object syncParams = new Object();
	
	/**
	 * The mapping is stored before the system prompt is posted, so it is in place when the result
	 * arrives.
	 */
	private static void doRequest(int type, int rid) {
		final String[] permissions = getPermissionString(type);
		final int reqID = getRequestId(type);
		storeParam(rid, reqID);
		Device.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ActivityCompat.requestPermissions(Device.getActivity(), 
						permissions, reqID);
			}
		});
	}
	
	/**
	 * Reverse lookup by request code: returns the first caller id waiting on reqID and removes it,
	 * or -1 if none. With two callers pending on the same type, each result releases only one of
	 * them, in HashMap iteration order.
	 */
	private static int extractParam(int reqID) {
		int ret = -1;
		synchronized (syncParams) {
			for (Map.Entry<Integer, Integer> entry : params.entrySet()) {
				if (reqID == entry.getValue()) {
					ret = entry.getKey();
					break;
				}
			}
			if (ret >= 0) params.remove(ret);
			return ret;
		}
	}
	
	private static String[] getPermissionString(int type) {
		switch (type) {
			case TYPE_CAMERA:
				return new String[] {
					Manifest.permission.CAMERA
				};
			case TYPE_PHOTO_LIBRARY:
				// READ_EXTERNAL_STORAGE exists from API 16, so below that null is returned and
				// getStatus reports the type as granted.
				if (Build.VERSION.SDK_INT >= 16) {
					return new String[] {
						Manifest.permission.READ_EXTERNAL_STORAGE
					};
				}
				return null;
			case TYPE_CONTACTS:
				return new String[] {
					Manifest.permission.READ_CONTACTS
				};
			case TYPE_PHONE_STATE:
				return new String[] {
					Manifest.permission.READ_PHONE_STATE
				};
			case TYPE_AUDIO_RECORD:
				return new String[] {
					Manifest.permission.RECORD_AUDIO
				};
			case TYPE_GEO_LOCATION:
				return new String[] {
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION
				};
			case TYPE_EXTERNAL_STORAGE:
				if (Build.VERSION.SDK_INT >= 16) {
					return new String[] {
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE
					};
				}
				return null;
			default:
				return null;
		}
	}
	
	
	private static int getRequestId(int type) {
		// Unknown types give 0.
		int ret = 0;
		switch (type) {
		case TYPE_CAMERA:
			ret = REQ_ID_CAMERA; break;
		case TYPE_PHOTO_LIBRARY:
			ret = REQ_ID_PHOTO_LIBRARY; break;
		case TYPE_CONTACTS:
			ret = REQ_ID_CONTACTS; break;
		case TYPE_PHONE_STATE:
			ret = REQ_ID_PHONE_STATE; break;
		case TYPE_AUDIO_RECORD:
			ret = REQ_ID_AUDIO_RECORD; break;
		case TYPE_GEO_LOCATION:
			ret = REQ_ID_GEO_LOCATION; break;
		case TYPE_EXTERNAL_STORAGE:
			ret = REQ_ID_EXTERNAL_STORAGE; break;
		}
		return ret;
	}
	
	public static int getStatus(int type) {
		String[] permissions = getPermissionString(type);
		if (null == permissions)
			return STATUS_GRANTED;
		// Both permissions must be granted for GRANTED; a rationale for either one gives DENIED.
		if (2 == permissions.length) {
			int status1 = ActivityCompat.checkSelfPermission(Device.getActivity(), permissions[0]);
			int status2 = ActivityCompat.checkSelfPermission(Device.getActivity(), permissions[1]);
			if (status1 == PackageManager.PERMISSION_GRANTED && 
					status2 == PackageManager.PERMISSION_GRANTED) {
				return STATUS_GRANTED;
			} else if (ActivityCompat.shouldShowRequestPermissionRationale(Device.getActivity(), permissions[0]) ||
					ActivityCompat.shouldShowRequestPermissionRationale(Device.getActivity(), permissions[1])) {
				return STATUS_DENIED;
			} else {
				// shouldShowRequestPermissionRationale is false both before the first request and
				// after the user opts out of further prompts, so both cases read as
				// NOT_DETERMINED.
				return STATUS_NOT_DETERMINED;			
			}
		} else {
			int status1 = ActivityCompat.checkSelfPermission(Device.getActivity(), permissions[0]);
			if (PackageManager.PERMISSION_GRANTED == status1) {
				return STATUS_GRANTED;
			} else if (ActivityCompat.shouldShowRequestPermissionRationale(Device.getActivity(), permissions[0])) {
				return STATUS_DENIED;
			} else {
				return STATUS_NOT_DETERMINED;			
			}
		}
	}
	
	/**
	 * Assigns seven consecutive codes from start; for example start 100 gives camera 100 through
	 * external storage 106. Results are matched only by code, so the range must not overlap other
	 * request codes the activity uses.
	 */
	public static void init(int start) {
		int id = start;
		REQ_ID_CAMERA = id++;
		REQ_ID_PHOTO_LIBRARY = id++;
		REQ_ID_CONTACTS = id++;
		REQ_ID_PHONE_STATE = id++;
		REQ_ID_AUDIO_RECORD = id++;
		REQ_ID_GEO_LOCATION = id++;
		REQ_ID_EXTERNAL_STORAGE = id++;
	}
	
	static native void nativeEvent(int rid, boolean success);
	
	/**
	 * Returns false when the code belongs to no pending request, so the activity can handle it
	 * elsewhere.
	 */
	public static boolean onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		int rid = extractParam(requestCode);
		if (rid >= 0) {
			// Location counts as granted if fine or coarse was granted and needs both results; for
			// example DENIED, GRANTED gives true. An empty grantResults, as when the prompt is
			// interrupted, gives false on either branch.
			if (requestCode == REQ_ID_GEO_LOCATION) {
				onResult(rid, grantResults.length >= 2 &&
						(grantResults[0] == PackageManager.PERMISSION_GRANTED ||
								grantResults[1] == PackageManager.PERMISSION_GRANTED));
			} else {
				boolean result = (grantResults.length > 0 && 
						grantResults[0] == PackageManager.PERMISSION_GRANTED);
				onResult(rid, result);
			}
			return true;
		}
		return false;
	}
	
	private static void onResult(final int id, final boolean success) {
		Device.getInstance().runOnRenderThread(new Runnable() {
			@Override
			public void run() {
				nativeEvent(id, success);
			}
		});
	}
	
	/**
	 * Only asks the system when the status is NOT_DETERMINED. Already granted reports true at once,
	 * denied reports false.
	 */
	public static void request(final int type, final int id) {
		int status = getStatus(type);
		if (status == STATUS_NOT_DETERMINED) {
			doRequest(type, id);
		} else {
			onResult(id, status == STATUS_GRANTED);
		}
	}
	
	/**
	 * OK sends the system request whatever the current status is; cancel reports false to native
	 * without asking the system.
	 */
	public static void requestReason(final int type, final int id, final String reason, String okReason, String cancel) {
		showDialog(reason, okReason, cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				doRequest(type, id);
			};
		}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				onResult(id, false);
			};
		});
	}
	
	public interface Listener {
		public void onGranted(boolean result);
	}
	
	private static void showDialog(final String msg, final String okReason, final String cancel, 
			final DialogInterface.OnClickListener okReasonListener, 
			final DialogInterface.OnClickListener cancelListener) {
		// The dialog is built on the UI thread and its button listeners run there too, from which
		// doRequest posts again.
		Device.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(Device.getActivity())
					.setMessage(msg).setPositiveButton(okReason, okReasonListener)
					.setNegativeButton(cancel, cancelListener).create();
				alertDialog.show();
			}
		});
	}
	
	private static void storeParam(int rid, int reqID) {
		synchronized(syncParams) {
			params.put(rid, reqID);
		}
	}
}

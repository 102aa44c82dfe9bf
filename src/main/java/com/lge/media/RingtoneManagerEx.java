/*
 * Extends the platform ringtone manager with more sound types, each a separate bit flag: second
 * and third SIM ringtones and notifications, a video call ringtone, a timer alert and a 0x200
 * ring-for-me flag. Static helpers map a type to its system setting name or default URI and back,
 * and read or write the sound URI a setting holds. An instance keeps its current type in mType and
 * turns it into a list of MediaStore flag columns, which queryRingtones joins into an OR filter
 * for the internal or external audio table. getValidRingtoneUri uses a fresh instance to pick the
 * first matching sound, trying internal storage before external.
 */
package com.lge.media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneEx;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.lge.provider.LGSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The RingtoneManagerEx provides to get a ringtone
 */
public class RingtoneManagerEx extends RingtoneManager {
	// Ringtone TYPE
	public static final int TYPE_RINGTONE_SIM2 = 8;
	public static final int TYPE_NOTIFICATION_SIM2 = 16;
	public static final int TYPE_RINGTONE_VIDEOCALL = 32;
	public static final int TYPE_RINGTONE_SIM3 = 128;
	public static final int TYPE_NOTIFICATION_SIM3 = 256;
	/**
	 * The value 64 fills the gap between 32 and 128, so each added type, and the 0x200 flag used
	 * below, has its own bit and can be combined with the base flags.
	 */
	public static final int TYPE_ALRAM_TIMER = 64;
	private static final String TAG = "RingtoneManagerEx";

	private final Context mContext;

	// Own copies of the members that the base keeps private.
	private static final String[] INTERNAL_COLUMNS = new String[] {
			MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
			"\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\"",
			MediaStore.Audio.Media.TITLE_KEY };
	/**
	 * The third column is a quoted literal, so every row returns the table's content URI as text,
	 * which getUriFromCursor reads and appends the row id to.
	 */
	private static final String[] MEDIA_COLUMNS = new String[] {
			MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
			"\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\"",
			MediaStore.Audio.Media.TITLE_KEY };
	/**
	 * Read by inferStreamType and turned into filter columns by setFilterColumnsList; setType
	 * keeps it in step with the base.
	 */
	private int mType = TYPE_RINGTONE;
	/**
	 * Shared state: setFilterColumnsList refills it and queryRingtones reads it to build the
	 * selection.
	 */
	private final List<String> mFilterColumns = new ArrayList<String>();
	
	 /**
	  * The first matching bit wins, so the order of the checks is a priority: type 40 (32 | 8)
	  * returns "ringtone_videocall", and 24 (8 | 16) returns "ringtone_sim2". A type with none of
	  * the known bits gives null.
	  */
	 protected static String getSettingForType(int type) {
	        if ((type & TYPE_RINGTONE) != 0) {
	            return Settings.System.RINGTONE;
	        } else if ((type & TYPE_NOTIFICATION) != 0) {
	            return Settings.System.NOTIFICATION_SOUND;
	        } else if ((type & TYPE_ALARM) != 0) {
	            return Settings.System.ALARM_ALERT;
	        } else if ((type & TYPE_RINGTONE_VIDEOCALL) != 0) {
	            return "ringtone_videocall";
	        } else if ((type & TYPE_RINGTONE_SIM2) != 0) {
	            return "ringtone_sim2";
	        } else if ((type & TYPE_NOTIFICATION_SIM2) != 0) {
	            return "notification_sound_sim2";
	        }
	        else if ((type & TYPE_ALRAM_TIMER) != 0) {
	            return "timer_alert";
	        }
	        else if ((type & TYPE_RINGTONE_SIM3) != 0) {
	            return "ringtone_sim3";
	        } else if ((type & TYPE_NOTIFICATION_SIM3) != 0) {
	            return "notification_sound_sim3";
	        } 
	        // ring-for-me type
			else if ((type & 0x200) != 0) {
	            return "ringforme";
			}			
	        else {
	            return null;
	        }
	    }
	    
	    /**
	     * Reverse of getDefaultUri for single types; returns one flag per known default URI, and
	     * -1 for null or any other URI, which isDefault relies on.
	     */
	    public static int getDefaultType(Uri defaultRingtoneUri) {
	        if (defaultRingtoneUri == null) {
	            return -1;
	        } else if (defaultRingtoneUri.equals(Settings.System.DEFAULT_RINGTONE_URI)) {
	            return TYPE_RINGTONE;
	        } else if (defaultRingtoneUri.equals(Settings.System.DEFAULT_NOTIFICATION_URI)) {
	            return TYPE_NOTIFICATION;
	        } else if (defaultRingtoneUri.equals(Settings.System.DEFAULT_ALARM_ALERT_URI)) {
	            return TYPE_ALARM;
	        } else if (defaultRingtoneUri.equals(LGSettings.DEFAULT_RINGTONE_VIDEOCALL_URI)) {
	            return TYPE_RINGTONE_VIDEOCALL;        
	        } else if (defaultRingtoneUri.equals(LGSettings.DEFAULT_RINGTONE_SIM2_URI)) {
	            return TYPE_RINGTONE_SIM2;
	        } else if (defaultRingtoneUri.equals(LGSettings.DEFAULT_NOTIFICATION_SIM2_URI)) {
	            return TYPE_NOTIFICATION_SIM2;
	        } else if (defaultRingtoneUri.equals(LGSettings.DEFAULT_TIMER_ALERT_URI)) {
	            return TYPE_ALRAM_TIMER;
	        } else if (defaultRingtoneUri.equals(LGSettings.DEFAULT_RINGTONE_SIM3_URI)) {
	            return TYPE_RINGTONE_SIM3;
	        } else if (defaultRingtoneUri.equals(LGSettings.DEFAULT_NOTIFICATION_SIM3_URI)) {
	            return TYPE_NOTIFICATION_SIM3;
	        } else if (defaultRingtoneUri.equals(LGSettings.DEFAULT_RINGFORME_URI)) {
	            // ring-for-me type
	            return 0x200;
	        } else {
	            return -1;
	        }
	    }
	    
		/**
		 * Builds the sound URI from the current row, e.g. the internal content URI with id 5
		 * appended as its last path segment.
		 */
		private static Uri getUriFromCursor(Cursor cursor) {
	        return ContentUris.withAppendedId(Uri.parse(cursor.getString(URI_COLUMN_INDEX)),
	                cursor.getLong(ID_COLUMN_INDEX));			
	    }
	    
	    /**
	     * Only the first row is used, and the cursor is closed whether or not it had rows; a null
	     * cursor gives null.
	     */
	    private static Uri getValidRingtoneUriFromCursorAndClose(Context context, Cursor cursor) {
	        if (cursor != null) {
	            Uri uri = null;

	            if (cursor.moveToFirst()) {
	                uri = RingtoneManagerEx.getUriFromCursor(cursor);
	            }

	            cursor.close();
	            return uri;
	        } else {
	            return null;
	        }
	    }
	    
	    /**
	     * The new instance has the default ringtone type, so the filter is "(is_ringtone = 1)";
	     * external media is queried only when internal storage has no match.
	     */
	    public static Uri getValidRingtoneUri(Context context) {
	        final RingtoneManagerEx rm = new RingtoneManagerEx(context);

	        Uri uri = RingtoneManagerEx.getValidRingtoneUriFromCursorAndClose(context, rm.getInternalRingtones());

	        if (uri == null) {
	            uri = RingtoneManagerEx.getValidRingtoneUriFromCursorAndClose(context, rm.getMediaRingtones());
	        }

	        return uri;
	    }
	    
		/**
		 * An unknown type writes nothing; a null URI stores null in the setting.
		 */
		public static void setActualDefaultRingtoneUri(Context context,
				int type, Uri ringtoneUri) {
			String setting = getSettingForType(type);
	        Log.w("RingtoneManagerEx","setActualDefaultRingtoneUri getSettingForType type is "+ type + " ringtoneUri is" +ringtoneUri);
			if (setting != null) {
				Settings.System.putString(context.getContentResolver(),
						setting,
						ringtoneUri != null ? ringtoneUri.toString() : null);
			}
		}
		
		public static boolean isDefault(Uri defaultRingtoneUri) {
	        return getDefaultType(defaultRingtoneUri) != -1;
	    }
		
		/**
		 * Any exception while building or setting the URI is logged and turned into a null return.
		 */
		public static Ringtone getRingtoneWithStreamType(Context context, Uri ringtoneUri, int streamType) {
	        try {
	            Ringtone r = new RingtoneEx(context,true, streamType);
	            r.setUri(ringtoneUri);
	            return r;
	        } catch (Exception ex) {
	            Log.e(TAG, "Failed to open ringtone " + ringtoneUri + ": " + ex);
	        }

	        return null;
	    }
		
	    /**
	     * Constructs a RingtoneManagerEx that searches the given type of
	     * ringtone.
	     *
	     * @param context The context to use for querying the
	     *            sound/media providers.
	     */		
		public RingtoneManagerEx(Context context) {
			super(context);
			mContext = context;
			// Builds the filter list for the initial type after the base constructor has run.
			setFilterColumnsList(mType);
		}

		@Override
		public void setType(int type) {
			super.setType(type);
			// Kept locally so inferStreamType and the ringtone queries follow the new type.
			mType = type;
			if (mFilterColumns != null) { // null while the base constructor sets the first type
				setFilterColumnsList(type);
			}
		}

		private Cursor getInternalRingtones() {
			return queryRingtones(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, INTERNAL_COLUMNS);
		}

		private Cursor getMediaRingtones() {
			return queryRingtones(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MEDIA_COLUMNS);
		}

		/** The rows of the table whose columns in mFilterColumns are 1 (any of them). */
		private Cursor queryRingtones(Uri table, String[] columns) {
			// Joins each filter column as "col = 1" with OR, e.g. [is_ringtone, is_notification]
			// gives "(is_ringtone = 1 OR is_notification = 1)". An empty list gives a null
			// selection, so every row of the table is returned.
			StringBuilder where = new StringBuilder();
			for (String column : mFilterColumns) {
				where.append(where.length() == 0 ? "(" : " OR ").append(column).append(" = 1");
			}
			return mContext.getContentResolver().query(table, columns,
					where.length() == 0 ? null : where.append(")").toString(), null,
					MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
		}
		/**
		 * Uses the same bit priority as getSettingForType, so a combined type returns the URI of
		 * its highest-priority flag and an unknown one returns null.
		 */
		public static Uri getDefaultUri(int type) {
			if ((type & TYPE_RINGTONE) != 0) {
				return Settings.System.DEFAULT_RINGTONE_URI;
			} else if ((type & TYPE_NOTIFICATION) != 0) {
				return Settings.System.DEFAULT_NOTIFICATION_URI;
			} else if ((type & TYPE_ALARM) != 0) {
				return Settings.System.DEFAULT_ALARM_ALERT_URI;
			} else if ((type & TYPE_RINGTONE_VIDEOCALL) != 0) {
				return LGSettings.DEFAULT_RINGTONE_VIDEOCALL_URI;				
			} else if ((type & TYPE_RINGTONE_SIM2) != 0) {
				return LGSettings.DEFAULT_RINGTONE_SIM2_URI;
			} else if ((type & TYPE_NOTIFICATION_SIM2) != 0) {
				return LGSettings.DEFAULT_NOTIFICATION_SIM2_URI;
			}
			else if ((type & TYPE_ALRAM_TIMER) != 0) {
				return LGSettings.DEFAULT_TIMER_ALERT_URI;
			}
			else if ((type & TYPE_RINGTONE_SIM3) != 0) {
				return LGSettings.DEFAULT_RINGTONE_SIM3_URI;
			} else if ((type & TYPE_NOTIFICATION_SIM3) != 0) {
				return LGSettings.DEFAULT_NOTIFICATION_SIM3_URI;
			}
			// ring-for-me type
			else if ((type & 0x200) != 0) {
				return LGSettings.DEFAULT_RINGFORME_URI;
			}
			else {
				return null;
			}
		}			
		/**
		 * Returns null both for an unknown type and for a setting that holds no value.
		 */
		public static Uri getActualDefaultRingtoneUri(Context context, int type) {
	        String setting = RingtoneManagerEx.getSettingForType(type);
	        if (setting != null) {
	            String uriString = Settings.System.getString(context.getContentResolver(), setting);
	            Log.w("RingtoneManagerEx","getActualDefaultRingtoneUri type is "+type + " uriString is" +uriString);
	            return uriString != null ? Uri.parse(uriString) : null;
	        } else {
	            return null;
	        }
	    }

		@Override
		public int inferStreamType() {
		    int streamType;
		    // Matches mType exactly, so combined flags fall to the default: TYPE_NOTIFICATION |
		    // TYPE_ALARM (6) gives STREAM_RING, as do the timer, video call and ring-for-me types.
		    switch (mType) {
		        case TYPE_NOTIFICATION:
		            streamType = AudioManager.STREAM_NOTIFICATION;
		            break;
		        case TYPE_ALARM:
		            streamType = AudioManager.STREAM_ALARM;
		            break;
		        case TYPE_NOTIFICATION_SIM2:
		        case TYPE_NOTIFICATION_SIM3:
		            streamType = AudioManager.STREAM_NOTIFICATION;
		            break;
		        default:
		            streamType = AudioManager.STREAM_RING;
		    }
		    return streamType;
		}
		
		protected void setFilterColumnsList(int type) {
        List<String> columns = mFilterColumns;
        // Cleared first so columns from a previous type never remain in the filter.
        columns.clear();

        if ((type & TYPE_RINGTONE) != 0) {
            columns.add(MediaStore.Audio.AudioColumns.IS_RINGTONE);
        }
        if ((type & TYPE_NOTIFICATION) != 0) {
            columns.add(MediaStore.Audio.AudioColumns.IS_NOTIFICATION);
        }
        if ((type & TYPE_ALARM) != 0) {
            columns.add(MediaStore.Audio.AudioColumns.IS_ALARM);
        }
       	// Several types map to the same column; a type such as 9 (8 | 1) adds is_ringtone twice,
       	// which only repeats a term in the OR selection.
       	if ((type & TYPE_RINGTONE_SIM2) != 0) {
            columns.add(MediaStore.Audio.AudioColumns.IS_RINGTONE);
        }
        if ((type & TYPE_NOTIFICATION_SIM2) != 0) {
            columns.add(MediaStore.Audio.AudioColumns.IS_NOTIFICATION);
        }
	    if ((type & TYPE_RINGTONE_VIDEOCALL) != 0) {
            columns.add(MediaStore.Audio.AudioColumns.IS_RINGTONE);
        }

	    if ((type & TYPE_ALRAM_TIMER) != 0) {
            columns.add(MediaStore.Audio.AudioColumns.IS_ALARM);
        }
   		if ((type & TYPE_RINGTONE_SIM3) != 0) {
            columns.add(MediaStore.Audio.AudioColumns.IS_RINGTONE);
        }
		if ((type & TYPE_NOTIFICATION_SIM3) != 0) {
	  		columns.add(MediaStore.Audio.AudioColumns.IS_NOTIFICATION);
		}
		// ring-for-me type
		if ((type & 0x200) != 0) {
            columns.add(MediaStore.Audio.AudioColumns.IS_RINGTONE);
        }			
	    }
}

/*
 * Serves one file for any URI: openFile ignores the path and opens TEMP_PHOTO_FILE_NAME in the
 * app's files directory in the caller's mode, so a camera handed CONTENT_URI writes there. The
 * data methods do nothing and return null or 0.
 */
package mas.passcode.diamond;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the camera write into the app's private files directory when no external storage is
 * mounted: the file opened is always TEMP_PHOTO_FILE_NAME there.
 */
public class InternalStorageContentProvidermas extends ContentProvider {
	public static final Uri CONTENT_URI = Uri
			.parse("content://mas.passcode.diamond.internalstorage/");

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(getContext().getFilesDir(), ChangeThemeActivity.TEMP_PHOTO_FILE_NAME);
		// parseMode turns a mode string such as "w" or "r" into open flags, so a writing caller
		// can create the file and a reader opens whatever was written last.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		// Every URI is reported as a JPEG image, whatever the path.
		return "image/jpeg";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

/*
 * Each public entry point opens a stream and hands it to write or restore. The stream can be a
 * cache file, a file in the external files folder, or a picker URI. Both methods wrap the stream
 * in gzip when compressed is set, and both close it. useExternalStorage only launches the picker,
 * so the caller must forward its activity result to handleActivityResult to finish. Failures are
 * stored in the static debugInfo and, except in autoBackup, shown in a snackbar.
 */
package tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import wellefen.pack.lang.de_DE.R;

/**
 * Moves an activity's JsonSettings to and from files: shared through a FileProvider, kept in the
 * app's external files folder ("local storage"), or saved and opened through the system's
 * document picker ("external storage"). Compressed helpers write gzip files.
 */
public final class ActivityHelper {
    /**
     * handleActivityResult uses these codes to tell its own results apart, so the activity must
     * not use them for other requests.
     */
    static final int REQUEST_SAVE = 0x5a01;
    static final int REQUEST_OPEN = 0x5a02;

    /**
     * This is static, so all helpers overwrite the same value and only the most recent failure is
     * kept.
     */
    private static String debugInfo = null;

    private final Activity activity;
    private final JsonSettings settings;
    /**
     * write and restore both follow this flag, so a file must be read with the same setting it was
     * written with.
     */
    private final boolean compressed;
    private final String dir;

    public ActivityHelper(Activity activity, JsonSettings settings, boolean compressed, String dir) {
        this.activity = activity;
        this.settings = settings;
        this.compressed = compressed;
        this.dir = dir;
    }

    /**
     * The last failure of a file operation, or null.
     */
    public static String getDebugInfo() {
        return debugInfo;
    }

    /**
     * Writes the settings to {@code file} in the cache and offers it to other apps under
     * {@code name}. The system chooser draws its own title, so color and icon are not used here.
     */
    public void exportFile(int color, String name, String file, String authority, int icon) {
        try {
            File folder = new File(activity.getCacheDir(), dir);
            folder.mkdirs();
            File out = new File(folder, file);
            write(new FileOutputStream(out));
            // The FileProvider authority must cover this cache subfolder, or getUriForFile throws
            // IllegalArgumentException, which fail reports.
            Uri uri = FileProvider.getUriForFile(activity, authority, out);
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType(settings.getMimeType());
            send.putExtra(Intent.EXTRA_STREAM, uri);
            send.putExtra(Intent.EXTRA_SUBJECT, name);
            // Without this flag the receiving app could not open the content URI.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(send, name);
            chooser.putExtra(Intent.EXTRA_TITLE, name);
            activity.startActivity(chooser);
        } catch (IOException | JSONException | IllegalArgumentException e) {
            fail(e);
        }
    }

    /**
     * Asks whether to save the settings to {@code file} in the external files folder, or to
     * restore them from it.
     */
    public void useLocalStorage(String file) {
        final File local = new File(activity.getExternalFilesDir(null), file);
        ask(activity.getString(R.string.local_storage), 0, 0, which -> {
            try {
                // which is the list index from ask: 0 is backup_save and 1 is backup_restore.
                if (which == 0) {
                    write(new FileOutputStream(local));
                } else {
                    restore(new FileInputStream(local));
                }
            } catch (IOException | JSONException e) {
                fail(e);
            }
        });
    }

    /**
     * Asks whether to save the settings to a document or to open one, through the system's
     * picker. color tints the dialog's icon to contrast with the theme.
     */
    public void useExternalStorage(int color) {
        ask(activity.getString(R.string.ext_storage), R.drawable.icon, color, which -> {
            // For example, choosing restore (which 1) opens a document of any type and returns as
            // REQUEST_OPEN. Choosing save creates a document typed with the settings' MIME type
            // and returns as REQUEST_SAVE.
            Intent intent = new Intent(which == 0 ? Intent.ACTION_CREATE_DOCUMENT : Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(which == 0 ? settings.getMimeType() : "*/*");
            activity.startActivityForResult(intent, which == 0 ? REQUEST_SAVE : REQUEST_OPEN);
        });
    }

    /**
     * Finishes a save or an open started by useExternalStorage. Returns false for requests that
     * are not this helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SAVE && requestCode != REQUEST_OPEN) {
            return false;
        }
        // A cancelled picker does nothing here but still counts as handled.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                if (requestCode == REQUEST_SAVE) {
                    write(activity.getContentResolver().openOutputStream(data.getData()));
                } else {
                    restore(activity.getContentResolver().openInputStream(data.getData()));
                }
            } catch (IOException | JSONException | RuntimeException e) {
                // Unchecked exceptions from the resolver, such as SecurityException, are reported
                // here as well.
                fail(e);
            }
        }
        return true;
    }

    /**
     * Nothing to resume: the app's own folders and the system's document picker need no
     * permission, so this helper never asks for one.
     */
    public void onPermissionGranted(int requestCode) {
    }

    /**
     * Writes the settings to {@code file} in the external files folder without asking.
     */
    public void autoBackup(String file) {
        // getExternalFilesDir returns null when shared storage is unavailable, and the backup is
        // then skipped.
        File folder = activity.getExternalFilesDir(null);
        if (folder == null) {
            return;
        }
        try {
            write(new FileOutputStream(new File(folder, file)));
        } catch (IOException | JSONException e) {
            // The failure is only recorded, with no snackbar, so an automatic backup never
            // interrupts the user.
            debugInfo = "autoBackup: " + e;
        }
    }

    private void write(OutputStream out) throws IOException, JSONException {
        String json = settings.toJson();
        // Closing the wrapper also closes the caller's stream. For gzip, closing writes the
        // trailer, without which the file could not be read back.
        try (OutputStream stream = compressed ? new GZIPOutputStream(out) : out) {
            stream.write(json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void restore(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream stream = compressed ? new GZIPInputStream(in) : in) {
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        // A false result from fromJson becomes a JSONException, so callers report it through fail
        // like any other error.
        if (!settings.fromJson(new String(bytes.toByteArray(), StandardCharsets.UTF_8))) {
            throw new JSONException("nothing to restore");
        }
    }

    private interface Choice {
        void chosen(int which);
    }

    private void ask(String title, int icon, int color, Choice choice) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title)
                .setItems(new String[]{activity.getString(R.string.backup_save), activity.getString(R.string.backup_restore)},
                        (dialog, which) -> choice.chosen(which));
        // An icon of 0 means no icon, which is what useLocalStorage passes.
        if (icon != 0) {
            // mutate gives this drawable its own state, so the tint does not change other uses of
            // the same resource.
            Drawable drawable = ContextCompat.getDrawable(activity, icon).mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            builder.setIcon(drawable);
        }
        builder.show();
    }

    private void fail(Exception e) {
        debugInfo = e.toString();
        Snackbar.make(activity.findViewById(android.R.id.content), R.string.backup_error, Snackbar.LENGTH_LONG).show();
    }
}

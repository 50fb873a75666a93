/*
 * Drives MainActivity under Robolectric and checks what a user sees and causes: the 83 sound rows
 * and the ad banner, playback through one shared MediaPlayer, the volume bar, the about screen,
 * and the share menu with its permission steps. Each test gets a freshly set up activity from
 * start(). The helpers reach into that activity's view tree by position, read its private player
 * field, and open a row's share menu after granting storage access. The ringtone and notification
 * tests register MediaProvider in place of the phone's media store and then inspect the rows it
 * keeps.
 */
package br.com.valbenix.mdv.dragonballsons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Rebuilt before every test, so no view or player state carries over between tests.
     */
    private MainActivity activity;

    @Before
    public void start() {
        // Gives every data source a length of 1000 ms and no preparation delay, so any raw sound
        // can be prepared and started in the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist before a test touches them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Each child of layoutPrincipal is one sound row; child 0 is the button that plays the sound
     * and child 1 is the share area.
     */
    private RelativeLayout row(int i) {
        return (RelativeLayout) ((LinearLayout) activity.findViewById(R.id.layoutPrincipal)).getChildAt(i);
    }

    private MediaPlayer player() {
        // Reads MainActivity's private mediaPlayer field by reflection; it stays null until a row
        // has been tapped.
        return ReflectionHelpers.getField(activity, "mediaPlayer");
    }

    private int playButtonArt() {
        // The resource id the play button's background was created from tells the play art
        // (btnplay) from the stop art (btnstop).
        return shadowOf(activity.findViewById(R.id.btnPlay).getBackground()).getCreatedFromResId();
    }

    private AlertDialog openShareMenu(int i) {
        // Storage access is granted first so the tap goes past the permission request and reaches
        // the copy and the menu.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(i).getChildAt(1).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private File copied(int i) {
        // For example, row 7 maps to <external storage>/<package name>/som7.mp3.
        return new File(Environment.getExternalStorageDirectory(), activity.getPackageName() + "/som" + i + ".mp3");
    }

    @Test
    public void startShowsEveryRowAndTheBanner() {
        LinearLayout list = activity.findViewById(R.id.layoutPrincipal);
        // There are 83 rows, indexed 0 to 82, each holding a white-text button and a share area.
        assertEquals(83, list.getChildCount());
        for (int i = 0; i < 83; i++) {
            assertEquals(2, row(i).getChildCount());
            assertEquals(Color.WHITE, ((Button) row(i).getChildAt(0)).getCurrentTextColor());
        }
        assertEquals("Antes só - Mestre Kame", ((Button) row(0).getChildAt(0)).getText().toString());
        assertEquals("Ki do Super Saiyan Blue + Kaio-Ken", ((Button) row(82).getChildAt(0)).getText().toString());
        ViewGroup banner = activity.findViewById(R.id.publicidadeLayout);
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void rowPlaysItsSoundAndStopsThePreviousOne() {
        row(5).getChildAt(0).performClick();
        MediaPlayer first = player();
        row(7).getChildAt(0).performClick();

        // The previous player must be released, not only stopped, so it reaches END before the new
        // one plays.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(R.raw.som7, shadowOf(player()).getSourceResId());
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.btnstop, playButtonArt());
    }

    @Test
    public void playButtonPausesAndResumesOnlyAfterASoundIsChosen() {
        View btnPlay = activity.findViewById(R.id.btnPlay);
        // With no sound chosen yet, the button must neither create a player nor switch its art.
        btnPlay.performClick();
        assertNull(player());
        assertEquals(R.drawable.btnplay, playButtonArt());

        row(3).getChildAt(0).performClick();
        btnPlay.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player()).getState());
        assertEquals(R.drawable.btnplay, playButtonArt());
        btnPlay.performClick();
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.btnstop, playButtonArt());
    }

    @Test
    public void volumeBarFollowsAndSetsTheMusicStream() {
        AudioManager audioManager = activity.getSystemService(AudioManager.class);
        // The volume is set before a new activity is built, because the bar reads the stream only
        // when it is created.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SeekBar volume = activity.findViewById(R.id.sdbVolume);
        assertEquals(15, volume.getMax());
        assertEquals(4, volume.getProgress());

        // Moving the bar must go through its listener straight to the music stream's volume.
        volume.setProgress(9);
        assertEquals(9, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void infoButtonOpensTheAboutScreen() {
        activity.findViewById(R.id.main_btnInfo).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SobreActivity.class.getName(), intent.getComponent().getClassName());

        SobreActivity sobre = Robolectric.buildActivity(SobreActivity.class, intent).setup().get();
        ViewGroup content = sobre.findViewById(android.R.id.content);
        // The title is the first child of the layout's root view, and it must also be visible.
        TextView title = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(sobre.getString(R.string.app_name), title.getText().toString());
        assertTrue(title.isShown());
    }

    @Test
    public void shareAreaCopiesTheSoundAsksPermissionsAndShowsTheMenu() throws Exception {
        // Before storage access is granted the tap only asks for it.
        row(7).getChildAt(1).performClick();
        // Robolectric records the runtime permission request as a started activity carrying this
        // action and the requested names.
        Intent permissions = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", permissions.getAction());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                permissions.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        // Without storage access, nothing is copied and no menu appears.
        assertFalse(copied(7).exists());
        assertNull(ShadowDialog.getLatestDialog());

        AlertDialog dialog = openShareMenu(7);
        // Once storage is granted, the same tap goes on to ask for WRITE_SETTINGS.
        assertEquals(Manifest.permission.WRITE_SETTINGS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // While the write-settings app op keeps its default mode, no system settings screen is
        // opened.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The copy must match the raw resource byte for byte.
        byte[] raw = activity.getResources().openRawResource(R.raw.som7).readAllBytes();
        assertArrayEquals(raw, Files.readAllBytes(copied(7).toPath()));

        assertTrue(dialog.isShowing());
        assertEquals("Compartilhar", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(3, dialog.getListView().getAdapter().getCount());
        // Item 0 shares the file, item 1 sets it as the ringtone and item 2 sets it as the
        // notification sound, as the tests below use them.
        assertEquals("Definir como notificação", dialog.getListView().getAdapter().getItem(2).toString());

        // Without system settings access the system screen for it is opened.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        // With the write-settings app op set to MODE_ERRORED, the tap must open the system screen
        // for this package instead.
        openShareMenu(7);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), settings.getData());
    }

    @Test
    public void shareStartsAChooserForTheCopiedFile() {
        AlertDialog dialog = openShareMenu(7);
        // Drops the permission intents already recorded, so the next started activity is the
        // chooser opened by the click.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getListView().performItemClick(null, 0, 0);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mp3", send.getType());
        // Without this flag the receiving app could not read the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The content URI must resolve through the resolver to the copied file, reporting its name
        // and its actual length.
        try (Cursor file = activity.getContentResolver().query(stream, null, null, null, null)) {
            file.moveToFirst();
            assertEquals("som7.mp3", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(copied(7).length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void setAsRingtoneRegistersTheFileOnceAndMakesItTheDefault() {
        setAsDefault(1, MediaStore.Audio.Media.IS_RINGTONE, Settings.System.RINGTONE);
    }

    @Test
    public void setAsNotificationRegistersTheFileOnceAndMakesItTheDefault() {
        setAsDefault(2, MediaStore.Audio.Media.IS_NOTIFICATION, Settings.System.NOTIFICATION_SOUND);
    }

    private void setAsDefault(int item, String flag, String setting) {
        // Registers MediaProvider under this authority, so the activity's media inserts and
        // deletes land in its rows.
        MediaProvider media = Robolectric.buildContentProvider(MediaProvider.class).create("media;0@media").get();
        // Choosing the item twice must still leave one row, so the second pass has to delete the
        // earlier row by its DATA path before inserting again.
        for (int i = 0; i < 2; i++) {
            openShareMenu(9).getListView().performItemClick(null, item, item);
        }

        assertEquals(1, media.rows.size());
        ContentValues row = media.rows.get(0);
        assertEquals(copied(9).getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals(activity.getString(R.string.app_name), row.getAsString(MediaStore.MediaColumns.TITLE));
        assertEquals("audio/mp3", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertTrue(row.getAsBoolean(flag));
        // The default points at the latest insert, which is uri/2 after the two passes.
        assertEquals(media.lastUri.toString(), Settings.System.getString(activity.getContentResolver(), setting));
    }

    /** Stands in for the phone's media provider: keeps the rows that are inserted and not deleted. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Rows are kept in insertion order and are removed only by delete.
         */
        final List<ContentValues> rows = new ArrayList<>();
        Uri lastUri;
        /**
         * Counts every insert and is never lowered by delete, so the returned URIs keep rising.
         */
        int inserted;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // For example, a second insert returns <uri>/2 even if the first row was deleted in
            // between.
            lastUri = Uri.withAppendedPath(uri, String.valueOf(++inserted));
            return lastUri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            int before = rows.size();
            // Only the selection DATA + "=?" removes anything, and then only the rows whose DATA
            // equals the first argument; any other selection deletes nothing.
            rows.removeIf(row -> selection.equals(MediaStore.MediaColumns.DATA + "=?")
                    && selectionArgs[0].equals(row.getAsString(MediaStore.MediaColumns.DATA)));
            // The difference in size is the count of removed rows, which is 0 when nothing
            // matched.
            return before - rows.size();
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the same MP3 type, whatever it points to.
            return "audio/mp3";
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Queries always return null, so these tests rely only on insert and delete.
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}

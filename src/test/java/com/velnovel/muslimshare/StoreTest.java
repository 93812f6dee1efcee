/*
 * Checks the background store TemplatesCategoryActivity against a BackgroundServer that serves the
 * folder stubs/backgrounds-data on a free local port, with Constants.apiUrl pointed at it. Loading
 * runs through Retrofit and Glide off the main thread, so the tests poll with waitFor, idling the
 * main looper between tries until tabs, rows or images appear. The tests cover the first load,
 * previews and back handling, a download and its use in the editor, and the store with the server
 * gone. tearDown stops the server and clears the sticky events and Glide, so each test starts
 * afresh.
 */
package com.velnovel.muslimshare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velnovel.muslimshare.stubserver.BackgroundServer;
import com.velnovel.muslimshare.utils.Constants;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * The files the server serves; the download test compares the saved file byte for byte with
     * one of them.
     */
    static final File DATA = new File("stubs/backgrounds-data");
    BackgroundServer server;

    @Before
    public void setUp() throws Exception {
        // As on a device, Retrofit delivers its callbacks on the main looper: it picks that
        // platform by the VM name, once, when its first builder is made.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        // The builder made here is thrown away: only its side effect counts, and the real VM name
        // is put back at once.
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
        server = new BackgroundServer(DATA);
        // start(0) binds a free port and returns it; apiUrl is static, so each store built
        // afterwards asks this server.
        Constants.apiUrl = "http://127.0.0.1:" + server.start(0) + "/";
    }

    @After
    public void tearDown() {
        server.stop();
        EventBus.getDefault().removeAllStickyEvents();
        // Glide keeps a process-wide instance; tearing it down drops its state before the next
        // test.
        Glide.tearDown();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 500 tries 10 ms apart, about five seconds in all, each running the tasks that
        // other threads have posted to the main looper; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    static TemplatesCategoryActivity openStore() throws Exception {
        return loaded(Robolectric.setupActivity(TemplatesCategoryActivity.class));
    }

    static TemplatesCategoryActivity loaded(TemplatesCategoryActivity store) throws Exception {
        TabLayout tabs = store.findViewById(R.id.tabs);
        // Loaded means both category tabs exist and the second tab's fragment has its view, so
        // rows of either tab can be read.
        waitFor(() -> tabs.getTabCount() == 2 && store.alFragment.get(1).getView() != null);
        return store;
    }

    /** Row {@code i} of the tab {@code tab}. */
    static View row(TemplatesCategoryActivity store, int tab, int i) {
        return ((LinearLayout) store.alFragment.get(tab).getView().findViewById(R.id.ll_backgrounds_list)).getChildAt(i);
    }

    static boolean shows(View row) {
        // A row's image counts as shown once Glide has set a drawable on it.
        return ((ImageView) row.findViewById(R.id.iv_background)).getDrawable() != null;
    }

    @Test
    public void openingShowsOneTabPerCategoryWithItsBackgrounds() throws Exception {
        TemplatesCategoryActivity store = Robolectric.setupActivity(TemplatesCategoryActivity.class);
        // A loading dialog is shown while the categories are fetched and must be dismissed once
        // they arrive.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotNull(loading);
        loaded(store);
        assertFalse(loading.isShowing());
        TabLayout tabs = store.findViewById(R.id.tabs);
        assertEquals("Calm", tabs.getTabAt(0).getText());
        assertEquals("Warm", tabs.getTabAt(1).getText());
        for (int tab = 0; tab < 2; tab++) {
            LinearLayout list = store.alFragment.get(tab).getView().findViewById(R.id.ll_backgrounds_list);
            assertEquals(3, list.getChildCount());
            for (int i = 0; i < 3; i++) {
                View r = row(store, tab, i);
                waitFor(() -> shows(r));
                // Nothing is downloaded yet, so each row offers its download button.
                assertEquals(View.VISIBLE, r.findViewById(R.id.tv_download).getVisibility());
            }
        }
    }

    @Test
    public void tapPreviewsAndBackClosesPreviewThenStore() throws Exception {
        TemplatesCategoryActivity store = openStore();
        View preview = store.findViewById(R.id.rl_preview);
        ImageView ivPreview = store.findViewById(R.id.iv_preview);
        row(store, 1, 2).findViewById(R.id.iv_background).performClick();
        assertEquals(View.VISIBLE, preview.getVisibility());
        waitFor(() -> ivPreview.getDrawable() != null);
        // Tapping the preview image closes the preview.
        ivPreview.performClick();
        assertEquals(View.GONE, preview.getVisibility());

        row(store, 0, 0).findViewById(R.id.iv_background).performClick();
        assertEquals(View.VISIBLE, preview.getVisibility());
        // Back first closes an open preview and keeps the store; only the next back finishes it.
        store.onBackPressed();
        assertEquals(View.GONE, preview.getVisibility());
        assertFalse(store.isFinishing());
        store.onBackPressed();
        assertTrue(store.isFinishing());
    }

    @Test
    public void downloadSavesToCategoryFolderAndEditorListsIt() throws Exception {
        ActivityController<CreateQuotes> editorController = Robolectric.buildActivity(CreateQuotes.class).setup();
        CreateQuotes editor = editorController.get();
        RecyclerView menu = editor.findViewById(R.id.rvMenuList);
        // Menu item 2 shows the templates list, whose store button starts the store; Robolectric
        // does not launch that activity, so a store is built separately below.
        menu.findViewHolderForAdapterPosition(2).itemView.performClick();
        editor.findViewById(R.id.rl_store).performClick();
        assertEquals(TemplatesCategoryActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        TemplatesCategoryActivity store = openStore();
        View download = row(store, 0, 0).findViewById(R.id.tv_download);
        download.performClick();
        File saved = new File(Environment.getExternalStorageDirectory() + Constants.directory_saved_backgrounds + "Calm/sand.jpg");
        // A finished download sets the editor's static flagRefreshTemplates and hides the row's
        // download button, and the saved file must equal the served one.
        waitFor(() -> CreateQuotes.flagRefreshTemplates && download.getVisibility() == View.GONE);
        assertArrayEquals(Files.readAllBytes(new File(DATA, "Calm/sand.jpg").toPath()), Files.readAllBytes(saved.toPath()));
        store.onBackPressed();

        // Resuming the editor consumes the flag and rebuilds its templates list, whose first row
        // is the Calm folder holding the new file.
        editorController.pause().resume();
        assertFalse(CreateQuotes.flagRefreshTemplates);
        LinearLayout templates = editor.findViewById(R.id.ll_templates_list);
        View folderRow = templates.getChildAt(0);
        assertEquals("Calm", ((TextView) folderRow.findViewById(R.id.tv_category_name)).getText().toString());
        folderRow.performClick();
        ((LinearLayout) editor.findViewById(R.id.ll_folder_templates_list)).getChildAt(0).performClick();
        // Choosing that file sets a background of type 3 that points to the saved path.
        assertEquals(3, editor.mBackgrounds.getTemplatetype());
        assertEquals(saved.getAbsolutePath(), editor.mBackgrounds.getTemplatePath());

        // Again in the store with the server gone: the downloaded one shows and previews from its file.
        server.stop();
        // With the server stopped the store still lists its rows; the downloaded row hides its
        // download button while the next row keeps it.
        store = Robolectric.setupActivity(TemplatesCategoryActivity.class);
        View r = row(store, 0, 0);
        assertEquals(View.GONE, r.findViewById(R.id.tv_download).getVisibility());
        assertEquals(View.VISIBLE, row(store, 0, 1).findViewById(R.id.tv_download).getVisibility());
        waitFor(() -> shows(r));
        r.findViewById(R.id.iv_background).performClick();
        ImageView ivPreview = store.findViewById(R.id.iv_preview);
        waitFor(() -> ivPreview.getDrawable() != null);
    }

    @Test
    public void serverDownClosesLoadingAndStickyDataAvoidsRequest() throws Exception {
        openStore();
        server.stop();
        int shown = ShadowDialog.getShownDialogs().size();
        // After one load, a second store built with the server stopped still gets both tabs and
        // shows no new dialog, so it reuses the data from the first load instead of sending a
        // request.
        TemplatesCategoryActivity again = Robolectric.setupActivity(TemplatesCategoryActivity.class);
        assertEquals(2, ((TabLayout) again.findViewById(R.id.tabs)).getTabCount());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // With that data cleared a request is needed; the port was bound and then closed, so
        // nothing listens on it and the connection is refused.
        EventBus.getDefault().removeAllStickyEvents();
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Constants.apiUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        TemplatesCategoryActivity down = Robolectric.setupActivity(TemplatesCategoryActivity.class);
        // Exactly one more dialog, the loading one, is shown; it is dismissed after the failure,
        // and back then closes the store.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        down.onBackPressed();
        assertTrue(down.isFinishing());
    }
}

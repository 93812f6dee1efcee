/*
 * Robolectric tests drive the CreateQuotes editor through its menu and its background, shape, mask
 * and border panels, then check both the model objects (mBackgrounds, mShape, mMasks, mBorders)
 * and what the ImageViews show. Each test gets a freshly created activity from setUp. Each helper
 * that clicks idles the main looper afterwards, so posted UI work has run before anything is
 * asserted. pick stands in for the colour picker by calling the activity's listener with the
 * dialog's id. Tests marked with native graphics mode compare real pixels rather than only bitmap
 * identity.
 */
package com.velnovel.muslimshare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.renderscript.RenderScript;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jrummyapps.android.colorpicker.ColorPickerDialog;
import com.velnovel.muslimshare.classes.Frame;
import com.velnovel.muslimshare.utils.Constants;
import com.velnovel.muslimshare.utils.Functions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowRenderScript;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BackgroundPanelTest {
    CreateQuotes act;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start, resume and visible, so views are laid
        // out before a test touches them.
        act = Robolectric.buildActivity(CreateQuotes.class).setup().get();
    }

    void idle() {
        // Runs every task queued on the main looper, so posted layout and UI updates finish before
        // the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void menu(int pos) {
        RecyclerView rv = act.findViewById(R.id.rvMenuList);
        // Scrolling first makes the row bound; findViewHolderForAdapterPosition returns null for a
        // position that is not laid out.
        rv.scrollToPosition(pos);
        idle();
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        idle();
    }

    // Clicks a view of the gradient box or the background panel (the editor reuses ids such as rl_back).
    void click(int id) {
        // The gradient box is searched first, so an id present in both places resolves to the
        // gradient box's copy.
        View v = act.findViewById(R.id.rl_gradient_color_view).findViewById(id);
        (v != null ? v : act.findViewById(R.id.rl_templates_list).findViewById(id)).performClick();
        idle();
    }

    ViewGroup list(int id) {
        return act.findViewById(id);
    }

    // Picks a colour in the open picker as the dialog does, after checking the picker's id.
    void pick(int dialogId, int color) {
        idle();
        // The dialog's "id" argument tells which target opened it; these tests use 1 for
        // background colour, 2 for overlay, 7 for gradient, and 8, 9 and 10 for shape, mask and
        // border.
        ColorPickerDialog d = (ColorPickerDialog) act.getFragmentManager().findFragmentByTag("color-picker-dialog");
        assertEquals(dialogId, d.getArguments().getInt("id"));
        act.onColorSelected(dialogId, color);
        d.dismiss();
        idle();
    }

    Bitmap shown(int id) {
        // Assumes the ImageView holds a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) ((ImageView) act.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void templateTapSetsTemplateBackground() {
        // Menu position 2 opens the background panel.
        menu(2);
        assertEquals(View.VISIBLE, act.findViewById(R.id.rl_templates_list).getVisibility());
        ViewGroup templates = list(R.id.ll_templates_list);
        // With no saved category folder, the list has exactly one child per bundled template.
        assertEquals(Constants.alBackgrounds.length, templates.getChildCount());
        // Two different indexes show that a second tap replaces the first choice.
        for (int i : new int[]{4, 9}) {
            templates.getChildAt(i).performClick();
            // Template type 1 marks a bundled asset; the types seen here are 0 for a plain colour,
            // 3 for a saved file and 4 for a gradient.
            assertEquals(1, act.mBackgrounds.getTemplatetype());
            assertEquals(i, act.mBackgrounds.getTemplateIndex());
            Bitmap asset = Functions.getBitmapFromAsset(act, "templates/" + Constants.alBackgrounds[i]);
            // sameAs compares size and pixels, so the shown bitmap must be the asset unchanged.
            assertTrue(asset.sameAs(shown(R.id.iv_background)));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backgroundColourMakesSquareOfThatColour() {
        menu(2);
        // Two colours in turn show that the second pick replaces the first.
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            click(R.id.rl_background_color);
            pick(1, color);
            assertEquals(0, act.mBackgrounds.getTemplatetype());
            Bitmap b = shown(R.id.iv_background);
            // The plain colour is drawn as a saveImageSize square; its bottom-right pixel proves
            // the fill reaches the far corner.
            assertEquals(Constants.saveImageSize, b.getWidth());
            assertEquals(b.getWidth(), b.getHeight());
            assertEquals(color, b.getPixel(b.getWidth() - 1, b.getHeight() - 1));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gradientSetRemoveOrientationAndCancel() {
        menu(2);
        click(R.id.rl_background_gradient);
        View box = act.findViewById(R.id.rl_gradient_color_view);
        assertEquals(View.VISIBLE, box.getVisibility());
        // The box shows centred on the dimmed screen.
        View gradient = ((ViewGroup) box).getChildAt(0);
        // Centres may differ by up to one pixel from rounding.
        assertEquals(box.getWidth() / 2f, gradient.getLeft() + gradient.getWidth() / 2f, 1);
        assertEquals(box.getHeight() / 2f, gradient.getTop() + gradient.getHeight() / 2f, 1);
        click(R.id.rl_add_colors);
        // With a single colour, Set shows the gradient_color toast, leaves the type at 0 and keeps
        // the box open.
        pick(7, Color.RED);
        click(R.id.tv_set);
        assertEquals(act.getString(R.string.gradient_color), ShadowToast.getTextOfLatestToast());
        assertEquals(0, act.mBackgrounds.getTemplatetype());
        assertEquals(View.VISIBLE, box.getVisibility());

        click(R.id.rl_add_colors);
        pick(7, Color.GREEN);
        click(R.id.rl_add_colors);
        pick(7, Color.BLUE);
        ViewGroup colours = list(R.id.ll_gradient_color_list);
        // Removes the middle colour, green, leaving red then blue.
        colours.getChildAt(1).findViewById(R.id.rl_remove_color).performClick();
        assertEquals(2, colours.getChildCount());
        ((Spinner) act.findViewById(R.id.spr_gradient_type)).setSelection(2); // LEFT_RIGHT
        idle();
        click(R.id.tv_set);
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(4, act.mBackgrounds.getTemplatetype());
        // Colours are stored as their int values joined by a comma, in list order.
        assertEquals(Color.RED + "," + Color.BLUE, act.mBackgrounds.getGradientColors());
        assertEquals(2, act.mBackgrounds.getGradientOrientationIndex());
        Bitmap b = shown(R.id.iv_background);
        int s = b.getWidth();
        // Left to right: one column is the same at top and bottom, the left edge is red and the
        // right edge is blue.
        assertEquals(b.getPixel(0, 0), b.getPixel(0, s - 1));
        assertTrue(Color.red(b.getPixel(0, s / 2)) > 200 && Color.blue(b.getPixel(s - 1, s / 2)) > 200);

        // Reopened, the box shows the stored orientation; choosing TOP_BOTTOM turns the gradient.
        click(R.id.rl_background_gradient);
        Spinner spinner = act.findViewById(R.id.spr_gradient_type);
        // The spinner reopens at the stored orientation index, 2.
        assertEquals(2, spinner.getSelectedItemPosition());
        spinner.setSelection(0);
        idle();
        click(R.id.tv_set);
        assertEquals(0, act.mBackgrounds.getGradientOrientationIndex());
        b = shown(R.id.iv_background);
        // Top to bottom: one row is the same at both ends, the top is red and the bottom is blue.
        assertEquals(b.getPixel(0, s / 2), b.getPixel(s - 1, s / 2));
        assertTrue(Color.red(b.getPixel(s / 2, 0)) > 200 && Color.blue(b.getPixel(s / 2, s - 1)) > 200);

        click(R.id.rl_background_gradient);
        click(R.id.tv_cancel);
        assertEquals(View.GONE, box.getVisibility());
        // Cancel closes the box and keeps the orientation set before it, 0.
        assertEquals(0, act.mBackgrounds.getGradientOrientationIndex());
    }

    // Real PNG files of different sizes, told apart by the decoded width.
    File image(File dir, String name, int size) throws Exception {
        File f = new File(dir, name);
        // Writes a real PNG file; the decoded width, 40 or 60, tells the two files apart.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    @Test
    public void savedFolderListedFirstAndItsImagesSetFileBackground() throws Exception {
        // A saved folder named Nature under the saved backgrounds directory, made before the
        // activity builds its panel.
        File dir = new File(Environment.getExternalStorageDirectory() + Constants.directory_saved_backgrounds + "Nature");
        dir.mkdirs();
        String small = image(dir, "small.png", 40).getAbsolutePath();
        String big = image(dir, "big.png", 60).getAbsolutePath();
        menu(2);
        ViewGroup templates = list(R.id.ll_templates_list);
        // The saved folder is listed first and adds one child, so child 2 is bundled template 1.
        assertEquals(Constants.alBackgrounds.length + 1, templates.getChildCount());
        assertEquals("Nature", ((TextView) templates.getChildAt(0).findViewById(R.id.tv_category_name)).getText().toString());
        templates.getChildAt(2).performClick();
        assertEquals(1, act.mBackgrounds.getTemplateIndex());
        templates.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_folder_images).getVisibility());
        ViewGroup images = list(R.id.ll_folder_templates_list);
        assertEquals(2, images.getChildCount());
        Set<String> seen = new HashSet<>();
        // The order of the folder's images is not assumed; paths are gathered and compared as a
        // set.
        for (int i = 0; i < 2; i++) {
            images.getChildAt(i).performClick();
            // Template type 3 marks a background loaded from a file path.
            assertEquals(3, act.mBackgrounds.getTemplatetype());
            String path = act.mBackgrounds.getTemplatePath();
            seen.add(path);
            assertEquals(path.equals(small) ? 40 : 60, shown(R.id.iv_background).getWidth());
        }
        assertEquals(new HashSet<>(Arrays.asList(small, big)), seen);
        click(R.id.rl_back);
        assertEquals(View.GONE, act.findViewById(R.id.ll_folder_images).getVisibility());
    }

    @Test
    public void overlayColourAndOpacity() {
        menu(2);
        View overlay = act.findViewById(R.id.rl_overlay);
        for (int color : new int[]{Color.RED, Color.GREEN}) {
            click(R.id.tv_overlay_color);
            pick(2, color);
            // The overlay view's own background carries the chosen colour.
            assertEquals(color, ((ColorDrawable) overlay.getBackground()).getColor());
            assertEquals(color, act.mBackgrounds.getOverlayColor());
        }
        SeekBar bar = act.findViewById(R.id.sb_overlay_bg);
        for (int p : new int[]{40, 75}) {
            bar.setProgress(p);
            // Progress maps to alpha over 100: 40 gives 0.4 and 75 gives 0.75.
            assertEquals(p / 100f, overlay.getAlpha(), 0.001f);
            assertEquals(p, act.mBackgrounds.getOverlayOpacity());
        }
    }

    @Test
    public void blurSwitchRedrawsThroughBlur() {
        menu(2);
        list(R.id.ll_templates_list).getChildAt(3).performClick();
        Bitmap before = shown(R.id.iv_background);
        click(R.id.sw_blur_bg);
        assertTrue(act.mBackgrounds.isBlur());
        Bitmap blurred = shown(R.id.iv_background);
        // assertNotSame only checks that a new bitmap object is shown, not its pixels.
        assertNotSame(before, blurred);
        // The blur releases its RenderScript context.
        List<RenderScript> contexts = ReflectionHelpers.getStaticField(RenderScript.class, "mProcessContextList");
        assertTrue(((ShadowRenderScript) Shadow.extract(contexts.get(contexts.size() - 1))).isDestroyed());
        click(R.id.sw_blur_bg);
        assertFalse(act.mBackgrounds.isBlur());
        // Turning blur off redraws the background again instead of reusing the blurred bitmap.
        assertNotSame(blurred, shown(R.id.iv_background));
    }

    @Test
    public void shapeMaskAndBorderOverlays() {
        // Each row holds the menu position, panel id, overlay image id, picker id and name list
        // for one panel.
        Object[][] panels = {
                {3, R.id.rl_manage_shape, R.id.iv_shapes, 8, Constants.alShapes},
                {4, R.id.rl_manage_masks, R.id.iv_masks, 9, Constants.alMasks},
                {5, R.id.rl_manage_borders, R.id.iv_borders, 10, Constants.alBorders}};
        // Same order as the rows: shape, mask, border.
        Frame[] frames = {act.mShape, act.mMasks, act.mBorders};
        for (int k = 0; k < 3; k++) {
            menu((Integer) panels[k][0]);
            View panel = act.findViewById((Integer) panels[k][1]);
            ImageView iv = act.findViewById((Integer) panels[k][2]);
            String[] names = (String[]) panels[k][4];
            assertEquals(View.VISIBLE, panel.getVisibility());
            // The overlay stays hidden until the panel's switch is turned on.
            assertEquals(View.GONE, iv.getVisibility());
            panel.findViewById(R.id.sw_shape).performClick();
            assertEquals(View.VISIBLE, iv.getVisibility());
            // Turning the switch on selects the first name in the list.
            assertEquals(names[0], frames[k].getName());
            Bitmap first = shown(iv.getId());
            assertNotNull(first);
            ((ViewGroup) panel.findViewById(R.id.llShapeList)).getChildAt(1).performClick();
            assertEquals(names[1], frames[k].getName());
            assertNotSame(first, shown(iv.getId()));

            panel.findViewById(R.id.rl_color_filter).performClick();
            pick((Integer) panels[k][3], Color.MAGENTA);
            // PorterDuffColorFilter equality compares both colour and mode.
            assertEquals(new PorterDuffColorFilter(Color.MAGENTA, PorterDuff.Mode.SRC_ATOP), iv.getColorFilter());
            ((SeekBar) panel.findViewById(R.id.sb_opacity)).setProgress(30);
            // Progress 30 gives alpha 0.3.
            assertEquals(0.3f, iv.getAlpha(), 0.001f);
            View padding = panel.findViewById(R.id.llPadding);
            // Row 1 is the mask panel, whose padding control is hidden.
            if (k == 1) {
                assertEquals(View.GONE, padding.getVisibility());
            } else {
                ((SeekBar) panel.findViewById(R.id.sb_padding)).setProgress(25);
                // Progress 25 becomes 25 pixels of padding on the top and left.
                assertEquals(25, iv.getPaddingTop());
                assertEquals(25, iv.getPaddingLeft());
            }
            // A second switch click hides the overlay again.
            panel.findViewById(R.id.sw_shape).performClick();
            assertEquals(View.GONE, iv.getVisibility());
        }
    }

}

/*
 * Builds the quote design editor: a square canvas where text and image layers are added, dragged,
 * resized, styled and reordered over a background, with optional shape, mask and border overlays
 * on top. Each layer is a Views object in alViews whose container sits at the same position in
 * rlMainView, and indexView names the selected one; most styling callbacks update both the stored
 * Views fields and the live widget. Every color picker is told apart by its dialog id and lands in
 * onColorSelected. A design starts from a saved folder's JSON or a sticky Quotes event, and leaves
 * either as a rendered bitmap sent to SaveActivity or as saved design data written by
 * SaveDesignAsync.
 */
package com.velnovel.muslimshare;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.ColorInt;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnovel.muslimshare.adapters.LayersListAdapter;
import com.velnovel.muslimshare.adapters.MenuListListAdapter;
import com.velnovel.muslimshare.classes.Backgrounds;
import com.velnovel.muslimshare.classes.CanvasView;
import com.velnovel.muslimshare.classes.Frame;
import com.velnovel.muslimshare.classes.PutBitmap;
import com.velnovel.muslimshare.classes.Quotes;
import com.velnovel.muslimshare.classes.Views;
import com.velnovel.muslimshare.classes.ViewsData;
import com.velnovel.muslimshare.customclass.AddViews;
import com.velnovel.muslimshare.customclass.DuplicateViews;
import com.velnovel.muslimshare.customclass.EmojiList;
import com.velnovel.muslimshare.customclass.GradientColor;
import com.velnovel.muslimshare.customclass.ImagePickerUtility;
import com.velnovel.muslimshare.customclass.LoadingDialog;
import com.velnovel.muslimshare.customclass.ManageBackground;
import com.velnovel.muslimshare.customclass.ManageBorder;
import com.velnovel.muslimshare.customclass.ManageImage;
import com.velnovel.muslimshare.customclass.ManageMask;
import com.velnovel.muslimshare.customclass.ManageShape;
import com.velnovel.muslimshare.customclass.ManageText;
import com.velnovel.muslimshare.interfaces.AdapterItemOnClick;
import com.velnovel.muslimshare.utils.Constants;
import com.velnovel.muslimshare.utils.Functions;
import com.velnovel.muslimshare.utils.SwipeAndDragHelper;
import com.jrummyapps.android.colorpicker.ColorPickerDialog;
import com.jrummyapps.android.colorpicker.ColorPickerDialogListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own touch listener for layer containers and zoom handles, click listener for toolbar
 * and overlay buttons, color picker listener, menu item listener and layers list listener, so all
 * of those events arrive in the methods below.
 */
public class CreateQuotes extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener, ColorPickerDialogListener, AdapterItemOnClick, LayersListAdapter.OnLayerItemClickListener {

    RecyclerView rvMenuList;
    RecyclerView rvLayersList;
    LinearLayoutManager llManager;
    MenuListListAdapter adapter;
    LayersListAdapter adapterLayers;
    RelativeLayout rlMainView, rlManageText, rlManageImage, rlEmojiList, rlTemplatesList, rlManageShape, rlManageMasks, rlManageBorder;
    RelativeLayout rlOverlay;
    RelativeLayout rlEditQuote;
    RelativeLayout rlCloseEditQuote, rlDoneEditQuote, rlScrollLeft, rlScrollRight;
    LinearLayout llUpdateDesign;
    RelativeLayout rlGradientColorView;

    Context mContext;
    LoadingDialog mLoading;
    SharedPreferences mPreference;

    /**
     * Picks and crops pictures; the picked and cropped results come back through onActivityResult.
     */
    ImagePickerUtility mImagePicker;
    /**
     * Shared crop output file: onActivityResult decodes it after either crop request, so each crop
     * overwrites the previous one.
     */
    File mFileTemp;
    public static String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    /**
     * Offset between the finger's raw position and the dragged layer's left and top margins,
     * captured on ACTION_DOWN so ACTION_MOVE keeps the layer under the finger at the same relative
     * spot.
     */
    int _xDelta;
    int _yDelta;

    AddViews mAddView;
    /**
     * All layers in bottom-to-top order; position i here is also child i of rlMainView and the tag
     * that setViewIds puts on that layer's views.
     */
    ArrayList<Views> alViews;
    ImageView ivBackground, ivShape, ivMasks, ivBorders, ivBringToFront, ivCloseItems;
    /**
     * Panel last shown by setDisplayLayoutType; saveData reads it to reopen that panel after
     * taking a snapshot.
     */
    int displayType = -1;
    /**
     * Last overlay opacity from the background panel, copied into mBackgrounds whenever a new
     * background is chosen so a background switch keeps the overlay strength.
     */
    int overlayOpacity;

    /**
     * Display size in pixels; the canvas is width by width, so width serves as both canvas
     * dimensions in the centering and snapshot code.
     */
    int width, height;

    EditText edtQuote;
    TextView tvSaveQuote;

    ManageText mManageText;
    ManageImage mManageImage;
    EmojiList mEmojiList;
    ManageBackground mTemplatesList;
    ManageShape mManageShape;
    ManageMask mManageMask;
    ManageBorder mManageBorder;
    GradientColor mGradientColor;

    /**
     * Position of the selected layer in alViews, or -1 after a delete; the panel callbacks read
     * alViews.get(indexView) and rely on it being a valid position.
     */
    int indexView;
    /**
     * Raw touch point and layer size captured when a zoom drag starts; every ACTION_MOVE sizes the
     * layer from these base values, so the size follows the total drag distance rather than the
     * last step.
     */
    int oldX = 0, oldY = 0, viewW = 0, viewH = 0;
    /**
     * False until the first move of an image zoom drag, which then removes the handle spacing from
     * viewW and viewH exactly once.
     */
    boolean touch = false;
    FrameLayout flRootView;
    RelativeLayout rlItems;

    /**
     * Static so they can be set from outside this instance; onResume clears each one and rebuilds
     * the matching list once.
     */
    public static boolean flagRefreshTemplates = false;
    public static boolean flagRefreshFonts = false;
    /**
     * Static folder name checked in onResume; a non-empty value switches this editor into update
     * mode for that folder.
     */
    public static String refreshFolder;
    int back = 0;
    /**
     * Ratio of the saved image size to the screen width, used to scale frame padding, loaded
     * design data and CanvasView drawing between screen and output; for example an output twice
     * the screen width gives 2.0.
     */
    float scale = 0f;
    /**
     * Saved design folder being edited; empty means a new design, which changes the paths taken in
     * init, back and SaveDesignAsync.
     */
    String folder = "";


    /**
     * Cached overlay bitmaps; while a cache is non-null, turning that frame back on reuses the
     * image already on its ImageView instead of loading it again.
     */
    Bitmap bmBorder = null, bmShape = null, bmMask = null;
    Backgrounds mBackgrounds = null;
    /**
     * Shape, mask and border settings; isEnable decides whether the matching ImageView is shown at
     * all.
     */
    Frame mShape = null, mMasks = null, mBorders = null;

    /**
     * Design state returned after a loaded design is applied to the views; init copies the layers
     * and frame settings back out of it.
     */
    ViewsData mViewsData;
    /**
     * First and last fully visible menu positions, updated on every scroll and read by the scroll
     * arrow buttons.
     */
    int mFirst, mLast;

    /**
     * Wires up the screen, sizes the canvas and menu, then calls init last, because init needs
     * scale, the views found here and the folder extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_create_quotes);

        mContext = this;
        mLoading = new LoadingDialog(mContext);

        // Static flags are reset first so values left by an earlier editor instance do not trigger
        // refreshes in onResume.
        flagRefreshTemplates = false;
        flagRefreshFonts = false;
        refreshFolder = "";

        alViews = new ArrayList<>();
        mPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        mImagePicker = new ImagePickerUtility(this, getString(R.string.pick_image), 1, 800);
        try {
            // The crop file goes to external storage when it is mounted, otherwise to the app's
            // internal files directory; an exception leaves mFileTemp null.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                mFileTemp = new File(Environment
                        .getExternalStorageDirectory(),
                        TEMP_PHOTO_FILE_NAME);
            } else {
                mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        // Computed before init, which uses it for the default shape padding and for scaling a
        // loaded design.
        scale = (float) Constants.saveImageSize / (float) width;
        rvMenuList = findViewById(R.id.rvMenuList);
        rvLayersList = findViewById(R.id.rv_layers_list);
        ivBackground = findViewById(R.id.iv_background);
        ivShape = findViewById(R.id.iv_shapes);
        ivMasks = findViewById(R.id.iv_masks);
        ivBorders = findViewById(R.id.iv_borders);
        ivBringToFront = findViewById(R.id.iv_bring_to_front);
        ivCloseItems = findViewById(R.id.iv_close_items);
        rlItems = findViewById(R.id.rl_items);
        rlMainView = findViewById(R.id.rl_main_view);
        rlManageText = findViewById(R.id.rl_manage_text);
        rlManageImage = findViewById(R.id.rl_manage_image);
        rlEmojiList = findViewById(R.id.rl_emoji_list);
        rlTemplatesList = findViewById(R.id.rl_templates_list);
        rlOverlay = findViewById(R.id.rl_overlay);
        rlEditQuote = findViewById(R.id.rl_edit_quote);
        rlCloseEditQuote = findViewById(R.id.rl_close_edit_quote);
        rlDoneEditQuote = findViewById(R.id.rl_done_edit_quote);
        rlGradientColorView = findViewById(R.id.rl_gradient_color_view);
        rlManageShape = findViewById(R.id.rl_manage_shape);
        rlManageMasks = findViewById(R.id.rl_manage_masks);
        rlManageBorder = findViewById(R.id.rl_manage_borders);
        rlScrollLeft = findViewById(R.id.rlScrollLeft);
        rlScrollRight = findViewById(R.id.rlScrollRight);
        llUpdateDesign = findViewById(R.id.ll_update_design);
        flRootView = findViewById(R.id.fl_root_view);
        edtQuote = findViewById(R.id.edt_quote);
        tvSaveQuote = findViewById(R.id.tv_save_quote);

        // Makes the canvas a square as wide as the screen, centered horizontally; the centering
        // math and both snapshot paths assume this width by width area.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        flRootView.setLayoutParams(layoutParams);


        llManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvMenuList.setLayoutManager(llManager);
        rvMenuList.setItemAnimator(new DefaultItemAnimator());

        // Titles and icons are parallel arrays, and the clicked position reaches OnClick as index,
        // so their order has to match the branches there.
        ArrayList<String> alMenuTitle = new ArrayList<String>(Arrays.asList(Constants.alMenuTitle(mContext)));
        ArrayList<Integer> alMenuIcon = new ArrayList<Integer>();
        for (int icon : Constants.alMenuIcon) {
            alMenuIcon.add(icon);
        }

        adapter = new MenuListListAdapter(this, alMenuTitle, alMenuIcon);
        rvMenuList.setAdapter(adapter);
        adapter.setClickListener(this);

        rlMainView.setOnClickListener(this);
        rlCloseEditQuote.setOnClickListener(this);
        rlDoneEditQuote.setOnClickListener(this);
        llUpdateDesign.setOnClickListener(this);
        tvSaveQuote.setOnClickListener(this);
        rlScrollLeft.setOnClickListener(this);
        rlScrollRight.setOnClickListener(this);
        ivCloseItems.setOnClickListener(this);
        ivBringToFront.setOnClickListener(this);
        findViewById(R.id.rl_back).setOnClickListener(this);

        // Records which menu items are fully visible so rlScrollLeft and rlScrollRight can step
        // one item past either edge; LinearLayoutManager reports -1 when no item is fully visible.
        rvMenuList.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager hlistManager = (LinearLayoutManager) rvMenuList.getLayoutManager();

                mLast = hlistManager
                        .findLastCompletelyVisibleItemPosition();
                mFirst = hlistManager
                        .findFirstCompletelyVisibleItemPosition();
            }
        });
        // A folder extra opens an existing saved design for updating instead of starting a new
        // one.
        if (getIntent().hasExtra("folder")) {
            folder = getIntent().getStringExtra("folder");
        }
        init();
    }

    /**
     * Sets the default background and frames, builds the text and image panels, then fills the
     * canvas from a saved folder or from a sticky Quotes event; with neither, the canvas starts
     * with no layers.
     */
    public void init() {

        mAddView = new AddViews();


        // Default background is template type 0 with a white color, a black overlay and no
        // gradient colors, shown as a white square at the saved image size.
        mBackgrounds = new Backgrounds();
        mBackgrounds.setTemplatetype(0);
        mBackgrounds.setTemplateColor(Color.parseColor("#ffffff"));
        mBackgrounds.setOverlayColor(Color.parseColor("#000000"));
        mBackgrounds.setGradientColors("");
        mBackgrounds.setGradientOrientationIndex(0);
        ivBackground.setImageBitmap(Functions.createRectangle(Color.parseColor("#ffffff"), Constants.saveImageSize));

        mShape = new Frame();
        mShape.setEnable(false);
        mShape.setColor(Color.BLACK);
        mShape.setName(Constants.alShapes[0]);
        mShape.setOpacity(100);
        // The shape padding is multiplied by scale so it stays proportional to the output; masks
        // and borders get no default padding here.
        mShape.setPadding((int) ((60f) * scale));


        mMasks = new Frame();
        mMasks.setEnable(false);
        mMasks.setColor(Color.BLACK);
        mMasks.setName(Constants.alMasks[0]);
        mMasks.setOpacity(100);


        mBorders = new Frame();
        mBorders.setEnable(false);
        mBorders.setColor(Color.BLACK);
        mBorders.setName(Constants.alBorders[0]);
        mBorders.setOpacity(100);

        // Text panel callbacks; each one edits the selected layer both in its stored Views fields,
        // which saving reads, and on its TextView, which is what is displayed.
        mManageText = new ManageText(mContext, null, null) {
            @Override
            public void onTextSizeChange(int textsize) {

                // The new size is applied only when indexView points inside alViews.
                if (indexView < alViews.size()) {
                    alViews.get(indexView).setTextsize(textsize);
                    alViews.get(indexView).getTv().setTextSize(alViews.get(indexView).getTextsize());
                }
            }

            @Override
            public void onTextSizeDecrease() {
                // Each tap changes the size by 1, but decrease stops at 4 and increase at 200; for
                // example a size of 5 goes to 4 and a further decrease does nothing.
                if (alViews.get(indexView).getTextsize() > 4) {
                    alViews.get(indexView).setTextsize(alViews.get(indexView).getTextsize() - 1);
                    alViews.get(indexView).getTv().setTextSize(alViews.get(indexView).getTextsize());
                    // The panel is refreshed so its displayed size follows the stepped value.
                    updateDetails(Constants.KEY.UPDATE_TEXT);
                }
            }

            @Override
            public void onTextSizeIncrease() {
                if (alViews.get(indexView).getTextsize() < 200) {
                    alViews.get(indexView).setTextsize(alViews.get(indexView).getTextsize() + 1);
                    alViews.get(indexView).getTv().setTextSize(alViews.get(indexView).getTextsize());
                    updateDetails(Constants.KEY.UPDATE_TEXT);
                }
            }

            @Override
            public void onRotate(int angle) {
                alViews.get(indexView).getRl().setRotation(angle);
                alViews.get(indexView).setRlrotation(angle);
            }

            @Override
            public void onOpacityChange(int opacity) {
                alViews.get(indexView).setOpacity(opacity);
                // Opacity is kept as 0 to 100 and turned into a 0 to 1 alpha; 50 becomes 0.5.
                alViews.get(indexView).getTv().setAlpha((float) opacity / 100);

            }

            @Override
            public void onLineSpaceChange(int linespace) {

                // The spacing is passed as the extra amount added between lines, with a multiplier
                // of 1.
                alViews.get(indexView).getTv().setLineSpacing(linespace, 1);
                alViews.get(indexView).setTextlinespace(linespace);
            }

            @Override
            public void onFontChange(Typeface tf, int index) {

                // Style type 0 marks a bundled font chosen by index and type 1 a font file chosen
                // by path, so the stored record tells the two sources apart.
                alViews.get(indexView).setTextstyletype(0);
                alViews.get(indexView).setTextstyleindex(index);
                alViews.get(indexView).setTextstyle(tf);
                alViews.get(indexView).getTv().setTypeface(tf);
            }

            @Override
            public void onSelectSdcardFont(Typeface tf, String path) {
                alViews.get(indexView).setTextstyletype(1);
                alViews.get(indexView).setTextstylepath(path);
                alViews.get(indexView).setTextstyle(tf);
                alViews.get(indexView).getTv().setTypeface(tf);
            }

            @Override
            public void onColorChange(int color) {
                alViews.get(indexView).setTextcolor(color);
                alViews.get(indexView).getTv().setTextColor(color);
            }

            @Override
            public void onCustomColorChange() {
                // Dialog id 0 routes the chosen color to the text color branch of onColorSelected;
                // each picker opens on the last color stored under PREF_CARD_COLOR.
                ColorPickerDialog.newBuilder()
                        .setDialogId(0)
                        .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                        .setAllowPresets(false)
                        .setColor(mPreference.getInt(Constants.PREF_CARD_COLOR, Color.parseColor("#302e2f")))
                        .setShowAlphaSlider(false)
                        .show(CreateQuotes.this);
            }

            @Override
            public void onAlignChange(int textgravity) {
                alViews.get(indexView).setGravity(textgravity);
                alViews.get(indexView).getTv().setGravity(textgravity);
            }

            @Override
            public void onUnderline() {
                // Toggles only the underline bit of the paint flags, leaving the other flag bits
                // as they are.
                if (alViews.get(indexView).isTextunderline()) {
                    alViews.get(indexView).setTextunderline(false);
                    alViews.get(indexView).getTv().setPaintFlags(alViews.get(indexView).getTv().getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                } else {
                    alViews.get(indexView).setTextunderline(true);
                    alViews.get(indexView).getTv().setPaintFlags(alViews.get(indexView).getTv().getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                }
            }

            @Override
            public void isHighlight(boolean isHighlight) {
                alViews.get(indexView).setHighlight(isHighlight);
                // The highlight is drawn as the TextView background in the stored highlight color,
                // or transparent when turned off.
                if (isHighlight) {
                    alViews.get(indexView).getTv().setBackgroundColor(alViews.get(indexView).getTextHighlightColor());
                } else {
                    alViews.get(indexView).getTv().setBackgroundColor(Color.TRANSPARENT);
                }

                updateDetails(Constants.KEY.UPDATE_TEXT);
            }

            @Override
            public void onHighlightColorChange() {
                ColorPickerDialog.newBuilder()
                        .setDialogId(3)
                        .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                        .setAllowPresets(false)
                        .setColor(mPreference.getInt(Constants.PREF_CARD_COLOR, Color.parseColor("#302e2f")))
                        .setShowAlphaSlider(false)
                        .show(CreateQuotes.this);
            }

            @Override
            public void isStroke(boolean isStroke) {
                alViews.get(indexView).setStroke(isStroke);
                // Stroke color and width are pushed to the TextView before stroke is switched on,
                // so the forced redraw uses them; invalidate is called because these custom
                // properties need a repaint to show.
                if (isStroke) {
                    alViews.get(indexView).getTv().setStrokeColor(alViews.get(indexView).getStrokeColor());
                    alViews.get(indexView).getTv().setStrokeWidth(alViews.get(indexView).getStrokeWidth());
                    alViews.get(indexView).getTv().setStroke(isStroke);
                    alViews.get(indexView).getTv().invalidate();
                } else {
                    alViews.get(indexView).getTv().setStroke(isStroke);
                    alViews.get(indexView).getTv().invalidate();
                }
                updateDetails(Constants.KEY.UPDATE_TEXT);
            }

            @Override
            public void onStrokeColorChange() {
                ColorPickerDialog.newBuilder()
                        .setDialogId(5)
                        .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                        .setAllowPresets(false)
                        .setColor(mPreference.getInt(Constants.PREF_CARD_COLOR, Color.parseColor("#302e2f")))
                        .setShowAlphaSlider(false)
                        .show(CreateQuotes.this);
            }

            @Override
            public void onStrokeThicknessChange(int convertDpToPixel) {
                alViews.get(indexView).setStrokeWidth(convertDpToPixel);
                alViews.get(indexView).getTv().setStrokeWidth(alViews.get(indexView).getStrokeWidth());
                alViews.get(indexView).getTv().invalidate();

            }

            @Override
            public void isShadow(boolean isShadow) {
                alViews.get(indexView).setShadow(isShadow);
                // Shadow size, color and state go to the TextView together, and the redraw below
                // applies them in either branch.
                if (isShadow) {
                    alViews.get(indexView).getTv().setShadow(isShadow);
                    alViews.get(indexView).getTv().setShadowWidth((int) alViews.get(indexView).getShadowSize());
                    alViews.get(indexView).getTv().setShadowColor(alViews.get(indexView).getShadowColor());
                } else {
                    alViews.get(indexView).getTv().setShadow(false);
                }
                alViews.get(indexView).getTv().invalidate();
                updateDetails(Constants.KEY.UPDATE_TEXT);
            }

            @Override
            public void onShadowColorChange() {
                ColorPickerDialog.newBuilder()
                        .setDialogId(6)
                        .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                        .setAllowPresets(false)
                        .setColor(mPreference.getInt(Constants.PREF_CARD_COLOR, Color.parseColor("#302e2f")))
                        .setShowAlphaSlider(false)
                        .show(CreateQuotes.this);
            }

            @Override
            public void onShadowRadius(int progress) {
                // Radius and offsets are stored and applied right away, with a redraw after each
                // change.
                alViews.get(indexView).setShadowSize(progress);
                alViews.get(indexView).getTv().setShadowWidth(progress);
                alViews.get(indexView).getTv().invalidate();
            }

            @Override
            public void onShadowX(int progress) {
                alViews.get(indexView).setShadowX(progress);
                alViews.get(indexView).getTv().setShadowX(progress);
                alViews.get(indexView).getTv().invalidate();
            }

            @Override
            public void onShadowY(int progress) {
                alViews.get(indexView).setShadowY(progress);
                alViews.get(indexView).getTv().setShadowY(progress);
                alViews.get(indexView).getTv().invalidate();
            }

            @Override
            public void onMoveLeft() {
                // Each nudge moves the layer 5 pixels, updating the stored rlx or rly first and
                // then placing the container at it.
                alViews.get(indexView).setRlx(alViews.get(indexView).getRlx() - 5);
                alViews.get(indexView).getRl().setX(alViews.get(indexView).getRlx());
            }

            @Override
            public void onMoveTop() {
                alViews.get(indexView).setRly(alViews.get(indexView).getRly() - 5);
                alViews.get(indexView).getRl().setY(alViews.get(indexView).getRly());
            }

            @Override
            public void onMoveRight() {
                alViews.get(indexView).setRlx(alViews.get(indexView).getRlx() + 5);
                alViews.get(indexView).getRl().setX(alViews.get(indexView).getRlx());
            }

            @Override
            public void onMoveBottom() {
                alViews.get(indexView).setRly(alViews.get(indexView).getRly() + 5);
                alViews.get(indexView).getRl().setY(alViews.get(indexView).getRly());
            }

            @Override
            public void onAlignCenterHorizontal() {
                // Centers on the canvas using the measured container width; a 720 px canvas and a
                // 200 px wide layer give x = 360 - 100 = 260.
                int x = (width / 2) - (alViews.get(indexView).getRl().getMeasuredWidth() / 2);

                alViews.get(indexView).setRlx(x);
                alViews.get(indexView).getRl().setX(alViews.get(indexView).getRlx());
            }

            @Override
            public void onAlignCenterVertical() {
                // Uses width for the vertical center because the canvas is a width by width
                // square; here the stored rlheight is used rather than a measured height.
                int y = (width / 2) - (alViews.get(indexView).getRlheight() / 2);

                alViews.get(indexView).setRly(y);
                alViews.get(indexView).getRl().setY(alViews.get(indexView).getRly());
            }

            @Override
            public void onDuplicateLayer() {
                // The copy is appended, so it is drawn on top of every layer and becomes the
                // selection; setViewIds gives it tags and listeners before refreshViews shows its
                // handles.
                DuplicateViews mDuplicateViews = new DuplicateViews();
                Views newView = mDuplicateViews.add(mContext, alViews.get(indexView));
                alViews.add(newView);
                indexView = alViews.size() - 1;
                rlMainView.addView(newView.getRl());
                setViewIds();
                refreshViews(indexView);
                setDisplayLayoutType(newView.getType());
            }

            @Override
            public void onAllCaps() {
                // Toggles all caps on both the stored layer and the TextView.
                if(alViews.get(indexView).isAllcaps()) {
                    alViews.get(indexView).setAllcaps(false);
                    alViews.get(indexView).getTv().setAllCaps(false);
                } else {
                    alViews.get(indexView).setAllcaps(true);
                    alViews.get(indexView).getTv().setAllCaps(true);
                }

                alViews.get(indexView).getTv().invalidate();
            }

            @Override
            public void onCloseTextView() {
                setDisplayLayoutType(Constants.KEY.DISPLAY_NONE);
            }

        };
        rlManageText.addView(mManageText);

        // Image panel callbacks, mirroring the text ones for moving, centering, rotation and
        // opacity, plus image-only actions.
        mManageImage = new ManageImage(mContext, null, null) {

            @Override
            public void onMoveLeft() {
                alViews.get(indexView).setRlx(alViews.get(indexView).getRlx() - 5);
                alViews.get(indexView).getRl().setX(alViews.get(indexView).getRlx());
            }

            @Override
            public void onMoveTop() {
                alViews.get(indexView).setRly(alViews.get(indexView).getRly() - 5);
                alViews.get(indexView).getRl().setY(alViews.get(indexView).getRly());
            }

            @Override
            public void onMoveRight() {
                alViews.get(indexView).setRlx(alViews.get(indexView).getRlx() + 5);
                alViews.get(indexView).getRl().setX(alViews.get(indexView).getRlx());
            }

            @Override
            public void onMoveBottom() {
                alViews.get(indexView).setRly(alViews.get(indexView).getRly() + 5);
                alViews.get(indexView).getRl().setY(alViews.get(indexView).getRly());
            }

            @Override
            public void onAlignCenterHorizontal() {
                // Image centering uses the stored rlwidth and rlheight, which the zoom handle,
                // setCropImage and onRotat90s update.
                int x = (width / 2) - (alViews.get(indexView).getRlwidth() / 2);

                alViews.get(indexView).setRlx(x);
                alViews.get(indexView).getRl().setX(alViews.get(indexView).getRlx());
            }

            @Override
            public void onAlignCenterVertical() {
                int y = (width / 2) - (alViews.get(indexView).getRlheight() / 2);

                alViews.get(indexView).setRly(y);
                alViews.get(indexView).getRl().setY(alViews.get(indexView).getRly());
            }

            @Override
            public void onRotate(int angle) {
                alViews.get(indexView).getRl().setRotation(angle);
                alViews.get(indexView).setRlrotation(angle);
            }

            @Override
            public void onOpacityChange(int opacity) {
                alViews.get(indexView).setOpacity(opacity);
                // Opacity is applied as alpha on the ImageView, so for images it fades the picture
                // only.
                alViews.get(indexView).getIv().setAlpha((float) opacity / 100);
            }

            @Override
            public void onRotat90s(int rlHeight, int rlWidth, RelativeLayout.LayoutParams params, Bitmap b) {
                // Stored size, layout params and bitmap are replaced together after a 90 degree
                // turn, so the saved and displayed sizes agree. The new margins hold rlx / rly, so
                // the translation is cleared and the layer shows where it is stored.
                alViews.get(indexView).setRlheight(rlHeight);
                alViews.get(indexView).setRlwidth(rlWidth);
                alViews.get(indexView).getRl().setLayoutParams(params);
                alViews.get(indexView).getRl().setTranslationX(0);
                alViews.get(indexView).getRl().setTranslationY(0);
                alViews.get(indexView).getIv().setImageBitmap(b);
            }

            @Override
            public void onCloseImageView() {
                rlManageImage.setVisibility(View.GONE);
            }

            @Override
            public void onFlip(Bitmap mBitmap) {
                alViews.get(indexView).getIv().setImageBitmap(mBitmap);
            }

            @Override
            public void onCropBitmap(Bitmap mBitmap) {
                // The bitmap to crop is passed on as a sticky EventBus event and startCropImage is
                // given mFileTemp; onActivityResult decodes that file for REQUEST_CODE_CROP_IMAGE
                // and passes it to setCropImage.
                PutBitmap mPutBitmap = new PutBitmap();
                mPutBitmap.setmBitmap(mBitmap);
                EventBus.getDefault().postSticky(mPutBitmap);
                mImagePicker.startCropImage(mFileTemp);
            }

            @Override
            public void onColorFilter() {
                // Dialog id 4 sends the chosen color to the image color filter branch of
                // onColorSelected.
                ColorPickerDialog.newBuilder()
                        .setDialogId(4)
                        .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                        .setAllowPresets(false)
                        .setColor(mPreference.getInt(Constants.PREF_CARD_COLOR, Color.parseColor("#302e2f")))
                        .setShowAlphaSlider(false)
                        .show(CreateQuotes.this);
            }
        };
        rlManageImage.addView(mManageImage);

        // Update mode: shows the update button, loads the folder's quotedata.json scaled to this
        // screen, applies it to the canvas views, then takes back the layers and frame settings
        // that applying returned.
        if (!folder.equals("")) {
            llUpdateDesign.setVisibility(View.VISIBLE);
            File f = new File(Environment.getExternalStorageDirectory() + Constants.directory_saved_quotes + folder + "/" + "quotedata.json");
            ViewsData data = Functions.loadSavedDesignData(mContext, Functions.readJsonFromSdcard(f.getAbsolutePath()), scale);
            alViews = new ArrayList<>();
            alViews.addAll(data.getAlViews());
            mBackgrounds = data.getmBackground();
            mShape = data.getmShape();
            mMasks = data.getmMask();
            mBorders = data.getmBorder();

            mViewsData = Functions.setSavedDesignData(mContext, rlMainView, ivBackground, rlOverlay, mBackgrounds,
                    mShape, mMasks, mBorders, alViews);

            alViews = new ArrayList<>();
            alViews.addAll(mViewsData.getAlViews());
            mBackgrounds = mViewsData.getmBackground();
            // Overlay bitmaps are built only for frames the loaded design had enabled; the flag is
            // read from the loaded settings before they are replaced by the applied ones.
            if (mShape.isEnable()) {
                mShape = mViewsData.getmShape();
                bmShape = Functions.getShapeBitmap(mContext, mShape);
                setShape(true);
            }
            if (mMasks.isEnable()) {
                mMasks = mViewsData.getmMask();
                bmMask = Functions.getMaskBitmap(mContext, mMasks);
                setMasks(true);
            }
            if (mBorders.isEnable()) {
                mBorders = mViewsData.getmBorder();
                bmBorder = Functions.getBorderBitmap(mContext, mBorders);
                setBorder(true);
            }

            // Tags and touch listeners are set for the loaded layers, and the editor starts with
            // no panel open and nothing selected.
            setViewIds();
            setDisplayLayoutType(Constants.KEY.DISPLAY_NONE);
        } else {
            // New design from a quote: one text layer gets the quote and author separated by a
            // blank line, a random bundled font, centered text and a random background template
            // with its paired text color.
            if (EventBus.getDefault().getStickyEvent(Quotes.class) != null) {
                addViews(0, null);
                if (alViews.size() > 0) {
                    alViews.get(indexView).setText(EventBus.getDefault().getStickyEvent(Quotes.class).getQuotes() + "\n\n" + EventBus.getDefault().getStickyEvent(Quotes.class).getAuthor());
                    alViews.get(indexView).getTv().setText(EventBus.getDefault().getStickyEvent(Quotes.class).getQuotes() + "\n\n" + EventBus.getDefault().getStickyEvent(Quotes.class).getAuthor());
                    Random rand = new Random();
                    // Font index 0 maps to the system default face and 1 to default bold; any
                    // higher index loads the named file from the fonts assets folder.
                    int indexFont = rand.nextInt(Constants.alFonts.length);
                    alViews.get(indexView).setTextstyleindex(indexFont);
                    Typeface font = null;
                    if (indexFont == 0) {
                        font = Typeface.DEFAULT;
                    } else if (indexFont == 1) {
                        font = Typeface.DEFAULT_BOLD;
                    } else {
                        font = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + Constants.alFonts[indexFont]);
                    }
                    alViews.get(indexView).setTextstyle(font);
                    alViews.get(indexView).getTv().setTypeface(font);
                    alViews.get(indexView).setGravity(Gravity.CENTER_HORIZONTAL);
                    alViews.get(indexView).getTv().setGravity(Gravity.CENTER_HORIZONTAL);
                    // One random index picks both the background template and the text color,
                    // reading alBackgrounds and alBackgroundsColors in parallel.
                    int indexTextColor = rand.nextInt(Constants.alBackgrounds.length);
                    alViews.get(indexView).setTextcolor(Color.parseColor(Constants.alBackgroundsColors[indexTextColor]));
                    alViews.get(indexView).getTv().setTextColor(Color.parseColor(Constants.alBackgroundsColors[indexTextColor]));

                    Bitmap bitmap = Functions.getBitmapFromAsset(mContext, "templates/" + Constants.alBackgrounds[indexTextColor]);
                    mBackgrounds.setTemplatetype(1);
                    mBackgrounds.setTemplateIndex(indexTextColor);

                    ivBackground.setImageBitmap(bitmap);

                    // Centering needs the container's measured size, which exists only after
                    // layout, so this listener runs after the first layout and removes itself
                    // before placing the layer, so it places it only once.
                    alViews.get(indexView).getRl().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            // Versions before Jelly Bean only have removeGlobalOnLayoutListener;
                            // later ones use removeOnGlobalLayoutListener.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                alViews.get(indexView).getRl().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                alViews.get(indexView).getRl().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }

                            int tvwidth = alViews.get(indexView).getRl().getMeasuredWidth();
                            int tvheight = alViews.get(indexView).getRl().getMeasuredHeight();

                            // For example a 720 px canvas with a 400 by 200 layer gives x = 360 -
                            // 200 = 160 and y = 360 - 100 = 260.
                            int x = (width / 2) - (tvwidth / 2);
                            alViews.get(indexView).setRlx(x);
                            alViews.get(indexView).getRl().setX(alViews.get(indexView).getRlx());
                            int y = (width / 2) - (tvheight / 2);
                            alViews.get(indexView).setRly(y);
                            alViews.get(indexView).getRl().setY(alViews.get(indexView).getRly());
                        }
                    });

                }
            }
        }
    }


    /**
     * Rebuilds the background panel from scratch, replacing any earlier one, and fills it from
     * mBackgrounds; onResume calls it again when templates must be refreshed.
     */
    public void manageBackgrounds() {
        rlTemplatesList.removeAllViews();
        mTemplatesList = new ManageBackground(mContext, null) {
            @Override
            public void onSelectTemplate(int index) {
                // Template type 1 is a bundled template by index, 3 a file by path, 2 a cropped
                // picture, 4 a gradient and 0 a plain color; Functions.setBackgrond renders the
                // background image from these fields.
                mBackgrounds.setOverlayOpacity(overlayOpacity);
                mBackgrounds.setTemplatetype(1);
                mBackgrounds.setTemplateIndex(index);
                ivBackground.setImageBitmap(Functions.setBackgrond(mContext, mBackgrounds));
            }

            @Override
            public void onSelectSdcardTemplate(String path) {
                mBackgrounds.setOverlayOpacity(overlayOpacity);
                mBackgrounds.setTemplatetype(3);
                mBackgrounds.setTemplatePath(path);
                ivBackground.setImageBitmap(Functions.setBackgrond(mContext, mBackgrounds));
            }

            @Override
            public void onSelectBgColor() {
                ColorPickerDialog.newBuilder()
                        .setDialogId(1)
                        .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                        .setAllowPresets(false)
                        .setColor(mPreference.getInt(Constants.PREF_CARD_COLOR, Color.parseColor("#302e2f")))
                        .setShowAlphaSlider(false)
                        .show(CreateQuotes.this);
            }

            @Override
            public void onSelectGradientColor() {
                manageGradient();
            }

            @Override
            public void onChangeOverlayOpacity(int progress) {
                // Stored both here and in mBackgrounds, and applied as alpha on the overlay layer
                // above the background; 40 gives 0.4.
                overlayOpacity = progress;
                mBackgrounds.setOverlayOpacity(progress);
                rlOverlay.setAlpha((float) progress / 100);
            }

            @Override
            public void onSelectBgImage() {
                // A picked background picture goes through the crop step before it is used; see
                // onActivityResult.
                mImagePicker.pickImage(Constants.REQUEST_CODE_BACKGROUND_IMAGE);

            }

            @Override
            public void onOverlayColorChange() {
                ColorPickerDialog.newBuilder()
                        .setDialogId(2)
                        .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                        .setAllowPresets(false)
                        .setColor(mPreference.getInt(Constants.PREF_CARD_COLOR, Color.parseColor("#302e2f")))
                        .setShowAlphaSlider(false)
                        .show(CreateQuotes.this);
            }

            @Override
            public void onBlur(boolean isBlur) {
                // The blur flag is stored and the background rendered again, so it applies to
                // whichever background type is current.
                mBackgrounds.setBlur(isBlur);
                ivBackground.setImageBitmap(Functions.setBackgrond(mContext, mBackgrounds));
            }

            @Override
            public void onTemplateStore() {
                Intent i = new Intent(mContext, TemplatesCategoryActivity.class);
                startActivity(i);
            }

            @Override
            public void onClose() {
                rlTemplatesList.setVisibility(View.GONE);
            }
        };
        rlTemplatesList.addView(mTemplatesList);

        mTemplatesList.setDetails(mBackgrounds);
    }

    /**
     * Rebuilds the shape panel, replacing its previous content, and shows the current mShape
     * settings in it.
     */
    public void manageShape() {
        rlManageShape.removeAllViews();

        mManageShape = new ManageShape(mContext, null, (int) ((width * scale) / 4)) {
            @Override
            public void onCloseImageView() {
                setDisplayLayoutType(Constants.KEY.DISPLAY_NONE);
            }

            // Turning the shape on loads its bitmap only the first time; later toggles reuse the
            // cached bitmap and pass false, so the ImageView keeps the image it already has.
            @Override
            public void isShape(boolean status) {
                mShape.setEnable(status);
                if (status) {
                    if (bmShape == null) {
                        bmShape = Functions.getShapeBitmap(mContext, mShape);
                        setShape(true);
                    } else {
                        setShape(false);
                    }
                } else {
                    setShape(false);
                }
            }

            @Override
            public void onOpacityChange(int opacity) {
                // Opacity and padding take effect only while the shape is enabled; setShape(false)
                // reapplies them without reloading the bitmap.
                if (mShape.isEnable()) {
                    mShape.setOpacity(opacity);
                    setShape(false);
                }
            }

            @Override
            public void onPaddingChange(int i) {
                if (mShape.isEnable()) {
                    mShape.setPadding(i);
                    setShape(false);
                }
            }

            @Override
            public void onShapeChange(String name) {
                // Choosing a shape turns the shape on and reloads its bitmap for the new name.
                mShape.setEnable(true);
                if (mShape.isEnable()) {
                    mShape.setName(name);
                    bmShape = Functions.getShapeBitmap(mContext, mShape);
                    setShape(true);
                }
            }

            @Override
            public void onColorChange() {
                // Dialog id 8 sends the color to the shape branch of onColorSelected; the picker
                // opens only while the shape is enabled.
                if (mShape.isEnable()) {
                    ColorPickerDialog.newBuilder()
                            .setDialogId(8)
                            .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                            .setAllowPresets(false)
                            .setColor(mPreference.getInt(Constants.PREF_CARD_COLOR, Color.parseColor("#302e2f")))
                            .setShowAlphaSlider(false)
                            .show(CreateQuotes.this);
                }
            }
        };
        rlManageShape.addView(mManageShape);
        mManageShape.setDetails(mShape);
    }

    /**
     * Border panel, built and behaving like the shape panel: first enable loads the bitmap, later
     * changes reapply color, opacity and padding.
     */
    public void manageBorder() {
        rlManageBorder.removeAllViews();

        mManageBorder = new ManageBorder(mContext, null, (int) ((width * scale) / 4)) {
            @Override
            public void onCloseImageView() {
                setDisplayLayoutType(Constants.KEY.DISPLAY_NONE);
            }

            @Override
            public void isBorder(boolean status) {
                mBorders.setEnable(status);
                if (status) {
                    if (bmBorder == null) {
                        bmBorder = Functions.getBorderBitmap(mContext, mBorders);
                        setBorder(true);
                    } else {
                        setBorder(false);
                    }
                } else {
                    setBorder(false);
                }
            }

            @Override
            public void onBorderChange(String name) {
                mBorders.setEnable(true);
                if (mBorders.isEnable()) {
                    mBorders.setName(name);
                    bmBorder = Functions.getBorderBitmap(mContext, mBorders);
                    setBorder(true);
                }
            }

            @Override
            public void onOpacityChange(int opacity) {
                if (mBorders.isEnable()) {
                    mBorders.setOpacity(opacity);
                    setBorder(false);
                }
            }

            @Override
            public void onPaddingChange(int i) {
                if (mBorders.isEnable()) {
                    mBorders.setPadding(i);
                    setBorder(false);
                }
            }

            @Override
            public void onColorChange() {
                // Dialog id 10 routes the chosen color to the border branch of onColorSelected.
                if (mBorders.isEnable()) {
                    ColorPickerDialog.newBuilder()
                            .setDialogId(10)
                            .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                            .setAllowPresets(false)
                            .setColor(mPreference.getInt(Constants.PREF_CARD_COLOR, Color.parseColor("#302e2f")))
                            .setShowAlphaSlider(false)
                            .show(CreateQuotes.this);
                }
            }
        };
        rlManageBorder.addView(mManageBorder);
        mManageBorder.setDetails(mBorders);
    }

    /**
     * Mask panel, like the shape panel but without a padding callback; setMasks applies no padding
     * either.
     */
    public void manageMasks() {
        rlManageMasks.removeAllViews();

        mManageMask = new ManageMask(mContext, null) {
            @Override
            public void onCloseImageView() {
                setDisplayLayoutType(Constants.KEY.DISPLAY_NONE);
            }

            @Override
            public void isMask(boolean status) {
                mMasks.setEnable(status);
                if (status) {
                    if (bmMask == null) {
                        bmMask = Functions.getMaskBitmap(mContext, mMasks);
                        setMasks(true);
                    } else {
                        setMasks(false);
                    }
                } else {
                    setMasks(false);
                }
            }

            @Override
            public void onOpacityChange(int opacity) {
                if (mMasks.isEnable()) {
                    mMasks.setOpacity(opacity);
                    setMasks(false);
                }
            }

            @Override
            public void onMaskChange(String name) {
                mMasks.setEnable(true);
                if (mMasks.isEnable()) {
                    mMasks.setName(name);
                    bmMask = Functions.getMaskBitmap(mContext, mMasks);
                    setMasks(true);
                }
            }

            @Override
            public void onColorChange() {
                // Dialog id 9 routes the chosen color to the mask branch of onColorSelected.
                if (mMasks.isEnable()) {
                    ColorPickerDialog.newBuilder()
                            .setDialogId(9)
                            .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                            .setAllowPresets(false)
                            .setColor(mPreference.getInt(Constants.PREF_CARD_COLOR, Color.parseColor("#302e2f")))
                            .setShowAlphaSlider(false)
                            .show(CreateQuotes.this);
                }
            }
        };
        rlManageMasks.addView(mManageMask);
        mManageMask.setDetails(mMasks);
    }

    /**
     * Opens the gradient editor prefilled with the stored colors and orientation; applying sets
     * background type 4 and closes the editor, while cancel only closes it.
     */
    public void manageGradient() {
        rlGradientColorView.removeAllViews();
        mGradientColor = new GradientColor(mContext, null, null) {
            @Override
            public void addGradientColor() {
                ColorPickerDialog.newBuilder()
                        .setDialogId(7)
                        .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                        .setAllowPresets(false)
                        .setColor(mPreference.getInt(Constants.PREF_CARD_COLOR, Color.parseColor("#302e2f")))
                        .setShowAlphaSlider(false)
                        .show(CreateQuotes.this);
            }

            @Override
            public void set(int orientationIndex, GradientDrawable.Orientation orientation, int[] newColors, String colors) {
                mBackgrounds.setTemplatetype(4);
                mBackgrounds.setGradientOrientationIndex(orientationIndex);
                mBackgrounds.setGradientColors(colors);
                ivBackground.setImageBitmap(Functions.setBackgrond(mContext, mBackgrounds));
                rlGradientColorView.setVisibility(View.GONE);
            }

            @Override
            public void cancel() {
                rlGradientColorView.setVisibility(View.GONE);
            }
        };
        rlGradientColorView.addView(mGradientColor);

        ArrayList<Integer> alColors = new ArrayList<>();
        // Gradient colors are stored as comma-separated integer color values, so "-1,-16777216"
        // would give two colors; an empty string gives an empty list.
        if (!mBackgrounds.getGradientColors().equals("")) {
            String[] colors = mBackgrounds.getGradientColors().split(",");
            for (int i = 0; i < colors.length; i++) {
                alColors.add(Integer.parseInt(colors[i]));
            }
        }

        mGradientColor.init(alColors, mBackgrounds.getGradientOrientationIndex());
        rlGradientColorView.setVisibility(View.VISIBLE);
    }

    /**
     * Creates a layer of the given type (0 for text, 1 for image, as callers pass them), puts it
     * on top in both rlMainView and alViews, selects it, and opens the panel whose display key
     * equals the type value.
     */
    public void addViews(int type, Bitmap bitmap) {
        Views views;
        if (bitmap != null) {
            views = mAddView.add(mContext, type, bitmap);
        } else {
            views = mAddView.add(mContext, type, null);
        }
        rlMainView.addView(views.getRl());
        alViews.add(views);

        indexView = alViews.size() - 1;

        // Tags must be renumbered before refreshViews so the touch and click handlers read the new
        // positions.
        setViewIds();
        refreshViews(indexView);
        setDisplayLayoutType(type);
    }

    /**
     * Tags each layer's container and handles with its current position and attaches listeners; it
     * must run after every add, remove or reorder, because every handler finds its layer by
     * reading the tag.
     */
    public void setViewIds() {

        for (int i = 0; i < alViews.size(); i++) {
            alViews.get(i).getRl().setTag(i);
            alViews.get(i).getImgZoom().setTag(i);
            alViews.get(i).getImgRotate().setTag(i);
            alViews.get(i).getImgRemove().setTag(i);

            alViews.get(i).getRl().setOnTouchListener(this);
            alViews.get(i).getImgZoom().setOnTouchListener(this);

            alViews.get(i).getImgRemove().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the tag when the handle is tapped, not when the
                    // listener is made, so renumbering keeps it right.
                    final int pos = Integer.parseInt(v.getTag().toString());

                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                    alert.setTitle(getString(R.string.delete));
                    alert.setMessage(getString(R.string.item_delete_note));

                    alert.setPositiveButton(getString(R.string.delete),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The layer is removed at the same position from the list and
                                    // from rlMainView, relying on the two staying in the same
                                    // order; then tags are renumbered and nothing is selected.
                                    alViews.remove(pos);
                                    rlMainView.removeViewAt(pos);
                                    rlMainView.invalidate();
                                    setViewIds();
                                    indexView = -1;
                                    refreshViews(indexView);
                                    setDisplayLayoutType(Constants.KEY.DISPLAY_NONE);
                                }
                            });
                    alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alert.show();
                }
            });

            // Tapping this handle opens the quote editor for the layer, prefilled with its text
            // unless it is still the default placeholder, and forces the soft keyboard up.
            alViews.get(i).getImgRotate().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    indexView = Integer.parseInt(view.getTag().toString());
                    if (!alViews.get(indexView).getText()
                            .equals(mContext.getResources().getString(R.string.str_default_text))) {
                        edtQuote.setText(alViews.get(indexView)
                                .getText());
                    } else {
                        edtQuote.setText("");
                    }
                    rlEditQuote.setVisibility(View.VISIBLE);
                    edtQuote.requestFocus();
                    edtQuote.setFocusableInTouchMode(true);
                    ((InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE)).showSoftInput(edtQuote, InputMethodManager.SHOW_FORCED);

                }
            });

        }
    }


    /**
     * Shows the handles on the layer at selectedIndex and hides them on all others, then applies
     * each layer's visible flag; -1 or any index outside the list hides every handle.
     */
    public void refreshViews(int selectedIndex) {

        for (int i = 0; i < alViews.size(); i++) {
            if (i == selectedIndex) {
                // Only text layers (type 0) get the framed background and the getImgRotate handle;
                // image layers show zoom and remove handles only.
                if (alViews.get(i).getType() == 0) {
                    alViews.get(i).getRl().getChildAt(0)
                            .setBackgroundResource(R.drawable.viewbg_normal);
                }
                alViews.get(i).getImgZoom().setVisibility(View.VISIBLE);
                alViews.get(i).getImgRemove().setVisibility(View.VISIBLE);
                if (alViews.get(i).getType() == 0) {
                    alViews.get(i).getImgRotate().setVisibility(View.VISIBLE);
                }
            } else {
                alViews.get(i).getRl().getChildAt(0)
                        .setBackgroundColor(Color.TRANSPARENT);
                alViews.get(i).getImgZoom().setVisibility(View.INVISIBLE);
                alViews.get(i).getImgRotate().setVisibility(View.INVISIBLE);
                alViews.get(i).getImgRemove().setVisibility(View.INVISIBLE);
            }
            // Hidden layers use GONE, so they take no space and receive no touches.
            if (alViews.get(i).isVisible()) {
                alViews.get(i).getRl().setVisibility(View.VISIBLE);
            } else {
                alViews.get(i).getRl().setVisibility(View.GONE);
            }
        }
        rlMainView.invalidate();
    }

    /**
     * Records the requested panel and makes it the only visible editing panel, refreshing its
     * contents first where it mirrors state; a value matching no branch changes only displayType.
     */
    public void setDisplayLayoutType(int value) {
        displayType = value;
        if (displayType == Constants.KEY.DISPLAY_MANAGE_TEXT) {
            updateDetails(Constants.KEY.UPDATE_TEXT);
            rlManageText.setVisibility(View.VISIBLE);
            rlManageImage.setVisibility(View.GONE);
            rlEmojiList.setVisibility(View.GONE);
            rlTemplatesList.setVisibility(View.GONE);
            rlManageShape.setVisibility(View.GONE);
            rlManageMasks.setVisibility(View.GONE);
            rlManageBorder.setVisibility(View.GONE);
        } else if (displayType == Constants.KEY.DISPLAY_MANAGE_IMAGE) {
            updateDetails(Constants.KEY.UPDATE_IMAGE);
            rlManageImage.setVisibility(View.VISIBLE);
            rlManageText.setVisibility(View.GONE);
            rlEmojiList.setVisibility(View.GONE);
            rlTemplatesList.setVisibility(View.GONE);
            rlManageShape.setVisibility(View.GONE);
            rlManageMasks.setVisibility(View.GONE);
            rlManageBorder.setVisibility(View.GONE);
        } else if (displayType == Constants.KEY.DISPLAY_MANAGE_EMOJI) {
            // The emoji list holds no design state, so it is shown without a refresh.
            rlManageImage.setVisibility(View.GONE);
            rlManageText.setVisibility(View.GONE);
            rlEmojiList.setVisibility(View.VISIBLE);
            rlTemplatesList.setVisibility(View.GONE);
            rlManageShape.setVisibility(View.GONE);
            rlManageMasks.setVisibility(View.GONE);
            rlManageBorder.setVisibility(View.GONE);
        } else if (displayType == Constants.KEY.DISPLAY_MANAGE_TEMPLATE) {
            // The template panel must have been built by manageBackgrounds before this, as
            // updateDetails reads it.
            updateDetails(Constants.KEY.UPDATE_TEMPLATE);
            rlManageImage.setVisibility(View.GONE);
            rlManageText.setVisibility(View.GONE);
            rlEmojiList.setVisibility(View.GONE);
            rlTemplatesList.setVisibility(View.VISIBLE);
            rlManageShape.setVisibility(View.GONE);
            rlManageMasks.setVisibility(View.GONE);
            rlManageBorder.setVisibility(View.GONE);
        } else if (displayType == Constants.KEY.DISPLAY_MANAGE_SHAPE) {
            // The literal modes 3, 4 and 5 are the shape, mask and border cases of updateDetails.
            updateDetails(3);
            rlManageImage.setVisibility(View.GONE);
            rlManageText.setVisibility(View.GONE);
            rlEmojiList.setVisibility(View.GONE);
            rlTemplatesList.setVisibility(View.GONE);
            rlManageShape.setVisibility(View.VISIBLE);
            rlManageMasks.setVisibility(View.GONE);
            rlManageBorder.setVisibility(View.GONE);
        } else if (displayType == Constants.KEY.DISPLAY_MANAGE_MASK) {
            updateDetails(4);
            rlManageImage.setVisibility(View.GONE);
            rlManageText.setVisibility(View.GONE);
            rlEmojiList.setVisibility(View.GONE);
            rlTemplatesList.setVisibility(View.GONE);
            rlManageShape.setVisibility(View.GONE);
            rlManageMasks.setVisibility(View.VISIBLE);
            rlManageBorder.setVisibility(View.GONE);
        } else if (displayType == Constants.KEY.DISPLAY_MANAGE_BORDER) {
            updateDetails(5);
            rlManageImage.setVisibility(View.GONE);
            rlManageText.setVisibility(View.GONE);
            rlEmojiList.setVisibility(View.GONE);
            rlTemplatesList.setVisibility(View.GONE);
            rlManageShape.setVisibility(View.GONE);
            rlManageMasks.setVisibility(View.GONE);
            rlManageBorder.setVisibility(View.VISIBLE);
        } else if (displayType == Constants.KEY.DISPLAY_NONE) {
            rlManageText.setVisibility(View.GONE);
            rlManageImage.setVisibility(View.GONE);
            rlEmojiList.setVisibility(View.GONE);
            rlTemplatesList.setVisibility(View.GONE);
            rlManageShape.setVisibility(View.GONE);
            rlManageMasks.setVisibility(View.GONE);
            rlManageBorder.setVisibility(View.GONE);
            refreshViews(-1);
        }
    }

    /**
     * The layers adapter and its drag helper are created once; later openings only hand it the
     * current list and selection. The activity registers itself as listener, so reorder and
     * visibility events reach onOrderChanged and onVisibilityChange.
     */
    private void setUpItemsOrderView() {
        LinearLayoutManager layoutManagerShapes = new LinearLayoutManager(mContext);
        rvLayersList.setLayoutManager(layoutManagerShapes);
        if (adapterLayers == null) {

            adapterLayers = new LayersListAdapter(this, alViews, indexView);
            SwipeAndDragHelper callback = new SwipeAndDragHelper(adapterLayers);
            ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
            adapterLayers.setTouchHelper(touchHelper);
            adapterLayers.setClickListener(this);
            rvLayersList.setAdapter(adapterLayers);
            touchHelper.attachToRecyclerView(rvLayersList);

        } else {
            adapterLayers.setData(alViews);
            adapterLayers.onUpdateSelected(indexView);
        }
    }

    /**
     * A double tap on a text layer opens the quote editor the same way the getImgRotate handle
     * does; onTouch feeds this detector the events of layer containers.
     */
    GestureDetector gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener()
    {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if(alViews.get(indexView).getType() == 0) {
                if (!alViews.get(indexView)
                        .getText()
                        .equals(mContext.getResources().getString(R.string.str_default_text))) {
                    edtQuote.setText(alViews.get(indexView)
                            .getText());
                } else {
                    edtQuote.setText("");
                }
                rlEditQuote.setVisibility(View.VISIBLE);
                edtQuote.requestFocus();
                edtQuote.setFocusableInTouchMode(true);
                ((InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE)).showSoftInput(edtQuote, InputMethodManager.SHOW_FORCED);
            }
            return super.onDoubleTap(e);
        }
    });

    /**
     * Handles both dragging a layer by its container and resizing it by its zoom handle; the
     * view's tag gives the layer position. Returning true consumes each event so the rest of the
     * gesture keeps coming here.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        back = 0;

        indexView = Integer.parseInt(view.getTag().toString());
        if (view.getId() == R.id.mainview) {
            gestureDetector.onTouchEvent(event);
            // Touching a layer selects it and opens its panel on every event, before the drag
            // itself is handled.
            setDisplayLayoutType(alViews.get(indexView).getType());
            final int X = (int) event.getRawX();
            final int Y = (int) event.getRawY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    refreshViews(indexView);
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
                            .getLayoutParams();
                    // If the finger goes down at raw x 500 while leftMargin is 300, _xDelta is
                    // 200; moving to 560 then sets leftMargin to 360, keeping the same offset.
                    _xDelta = X - lParams.leftMargin;
                    _yDelta = Y - lParams.topMargin;
                    break;
                case MotionEvent.ACTION_UP:
                    if (alViews.get(indexView).getType() == 0) {
                        alViews.get(indexView).getRl().getChildAt(0)
                                .setBackgroundResource(R.drawable.viewbg_normal);
                    }
                    // The position is stored only when the finger lifts, from getX and getY, so
                    // rlx and rly match where the drag ended.
                    alViews.get(indexView).setRlx(alViews.get(indexView).getRl().getX());
                    alViews.get(indexView).setRly(alViews.get(indexView).getRl().getY());
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                            .getLayoutParams();
                    layoutParams.leftMargin = X - _xDelta;
                    layoutParams.topMargin = Y - _yDelta;
                    layoutParams.rightMargin = Constants.outfitMargin;
                    layoutParams.bottomMargin = Constants.outfitMargin;
                    alViews.get(indexView).getRl().setLayoutParams(layoutParams);
                    break;
            }
        } else if (view.getId() == R.id.zoom) {
            float distance = 0;
            final int X = (int) event.getRawX();
            final int Y = (int) event.getRawY();
            final View layout = alViews.get(indexView).getRl();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touch = false;
                    // Size and touch point at the start of the resize are the base that every move
                    // is measured from.
                    viewW = alViews.get(indexView).getRl().getWidth();
                    viewH = alViews.get(indexView).getRl().getHeight();
                    oldX = X;
                    oldY = Y;

                    refreshViews(indexView);
                    break;
                case MotionEvent.ACTION_UP:
                    if (alViews.get(indexView).getType() == 0) {
                        alViews.get(indexView).getRl().getChildAt(0)
                                .setBackgroundResource(R.drawable.viewbg_normal);
                    }
                    // The new size is stored only on release.
                    alViews.get(indexView).setRlwidth(alViews.get(indexView).getRl().getWidth());
                    alViews.get(indexView).setRlheight(alViews.get(indexView).getRl().getHeight());
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    final int spacing = (int) mContext.getResources().getDimension(R.dimen._20sdp);
                    RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) layout
                            .getLayoutParams();
                    // Text layers resize freely: width grows by the horizontal drag and height by
                    // the vertical drag, separately.
                    if (alViews.get(indexView).getType() == 0) {

                        parms.width = viewW + (X - oldX);
                        parms.height = viewH + (Y - oldY);
                    } else if (alViews.get(indexView).getType() == 1) {
                        // Image layers keep their aspect ratio: the handle spacing is removed
                        // once, the larger drag direction sets the scale factor, the other side
                        // follows it, and the spacing is added back.
                        if (!touch) {
                            touch = true;
                            viewW = viewW - (2 * spacing);
                            viewH = viewH - (2 * spacing);
                        }

                        // With a 300 by 200 picture area and a drag of 60 right and 20 down,
                        // distance is 360 / 300 = 1.2, giving 360 + 2 spacing by 240 + 2 spacing.
                        if ((X - oldX) >= (Y - oldY)) {
                            distance = ((float) ((viewW) + (X - oldX)))
                                    / (float) viewW;
                            parms.width = viewW + (X - oldX) + (2 * spacing);
                            parms.height = ((int) (viewH * distance))
                                    + (2 * spacing);
                        } else if ((X - oldX) < (Y - oldY)) {
                            distance = ((float) ((viewH) + (Y - oldY)))
                                    / (float) viewH;
                            parms.width = ((int) (viewW * distance))
                                    + (2 * spacing);
                            parms.height = viewH + (Y - oldY) + (2 * spacing);
                        }
                    }
                    parms.rightMargin = Constants.outfitMargin;
                    parms.bottomMargin = Constants.outfitMargin;
                    alViews.get(indexView).getRl().setLayoutParams(parms);
                    break;
            }
        }
        rlMainView.invalidate();
        return true;
    }

    /**
     * Dispatches the toolbar and overlay buttons by view id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_main_view) {
            // Tapping the empty canvas closes every panel and deselects all layers.
            setDisplayLayoutType(Constants.KEY.DISPLAY_NONE);
        } else if (v.getId() == R.id.rl_close_edit_quote) {
            rlEditQuote.setVisibility(View.GONE);
            ((InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

        } else if (v.getId() == R.id.rl_done_edit_quote) {
            // Text is trimmed before it is checked and stored; blank input leaves the editor open
            // and shows a toast.
            if (edtQuote.getText().toString().trim().length() > 0) {
                alViews.get(indexView).setText(edtQuote.getText().toString().trim());
                alViews.get(indexView).getTv().setText(edtQuote.getText().toString().trim());
                rlEditQuote.setVisibility(View.GONE);
                ((InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

            } else {
                Functions.showToast(mContext, getString(R.string.enter_quote), Toast.LENGTH_SHORT);
            }
        } else if (v.getId() == R.id.tv_save_quote) {
            saveData();
        } else if (v.getId() == R.id.rl_back) {
            back();
        } else if (v.getId() == R.id.ll_update_design) {
            setDisplayLayoutType(Constants.KEY.DISPLAY_NONE);
            // Updates the saved folder without leaving the editor; panels and handles are hidden
            // first so the snapshot taken in the task's constructor does not show them.
            SaveDesignAsync mUpdateDesignAsync = new SaveDesignAsync(false);
            mUpdateDesignAsync.execute();
        } else if (v.getId() == R.id.rlScrollLeft) {
            LinearLayoutManager hlistManager = (LinearLayoutManager) rvMenuList.getLayoutManager();
            // Scrolls so the item before the first fully visible one comes into view; the right
            // arrow does the same past the last one.
            hlistManager.scrollToPositionWithOffset(mFirst - 1, Constants.alMenuTitle(mContext).length);
        } else if (v.getId() == R.id.rlScrollRight) {
            LinearLayoutManager hlistManager = (LinearLayoutManager) rvMenuList.getLayoutManager();
            hlistManager.scrollToPositionWithOffset(mLast + 1, Constants.alMenuTitle(mContext).length);
        } else if (v.getId() == R.id.iv_bring_to_front) {
            // Opens the layers list, where layers can be reordered or hidden.
            rlItems.setVisibility(View.VISIBLE);
            setUpItemsOrderView();
        } else if (v.getId() == R.id.iv_close_items) {
            rlItems.setVisibility(View.GONE);

        }
    }


    /**
     * Menu positions: 0 adds a text layer, 1 picks an image, 2 to 5 open the background, shape,
     * mask and border panels, and 6 the emoji list. Each panel is built only on its first use;
     * later taps just show it again.
     */
    @Override
    public void OnClick(int view, int index) {
        if (index == 0) {
            addViews(0, null);
        } else if (index == 1) {
            // The picked picture becomes a new image layer in onActivityResult.
            mImagePicker.pickImage(Constants.REQUEST_CODE_IMAGE);
        } else if (index == 2) {

            if (mTemplatesList == null) {
                manageBackgrounds();
                setDisplayLayoutType(Constants.KEY.DISPLAY_MANAGE_TEMPLATE);
            } else {
                setDisplayLayoutType(Constants.KEY.DISPLAY_MANAGE_TEMPLATE);
            }
        } else if (index == 3) {


            if (mManageShape == null) {
                manageShape();
                setDisplayLayoutType(Constants.KEY.DISPLAY_MANAGE_SHAPE);
            } else {
                setDisplayLayoutType(Constants.KEY.DISPLAY_MANAGE_SHAPE);
            }
        } else if (index == 4) {


            if (mManageMask == null) {
                manageMasks();
                setDisplayLayoutType(Constants.KEY.DISPLAY_MANAGE_MASK);
            } else {
                setDisplayLayoutType(Constants.KEY.DISPLAY_MANAGE_MASK);
            }
        } else if (index == 5) {


            if (mManageBorder == null) {
                manageBorder();
                setDisplayLayoutType(Constants.KEY.DISPLAY_MANAGE_BORDER);
            } else {
                setDisplayLayoutType(Constants.KEY.DISPLAY_MANAGE_BORDER);
            }
        } else if (index == 6) {
            if (mEmojiList == null) {
                mEmojiList = new EmojiList(mContext, null, null) {
                    @Override
                    public void onSelectEmoji(Bitmap bitmap) {
                        // A chosen emoji is added as an image layer (type 1).
                        addViews(1, bitmap);
                    }

                    @Override
                    public void onCloseEmoji() {
                        rlEmojiList.setVisibility(View.GONE);
                    }
                };
                rlEmojiList.addView(mEmojiList);
                setDisplayLayoutType(Constants.KEY.DISPLAY_MANAGE_EMOJI);
            } else {
                setDisplayLayoutType(Constants.KEY.DISPLAY_MANAGE_EMOJI);
            }
        }
    }


    /**
     * Copies current state into a panel so it shows the right values: text and image modes read
     * the selected layer and are skipped when there are no layers, while template, shape (3), mask
     * (4) and border (5) modes read their settings and need that panel built first.
     */
    public void updateDetails(int mode) {
        if (alViews.size() > 0) {
            if (mode == Constants.KEY.UPDATE_TEXT) {
                mManageText.setDetails(alViews.get(indexView));
            } else if (mode == Constants.KEY.UPDATE_IMAGE) {
                mManageImage.setDetails(alViews.get(indexView));
            }
        }
        if (mode == Constants.KEY.UPDATE_TEMPLATE) {
            mTemplatesList.setDetails(mBackgrounds);
        }
        if (mode == 3) {
            mManageShape.setDetails(mShape);
        }
        if (mode == 4) {
            mManageMask.setDetails(mMasks);
        }
        if (mode == 5) {
            mManageBorder.setDetails(mBorders);
        }

    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Every picked color becomes the starting color for the next picker, then is routed by dialog
     * id: 0 text, 1 background color, 2 overlay, 3 text highlight, 4 image color filter, 5 text
     * stroke, 6 text shadow, 7 new gradient color, 8 shape, 9 mask, 10 border.
     */
    @Override
    public void onColorSelected(int dialogId, @ColorInt int color) {

        mPreference.edit().putInt(Constants.PREF_CARD_COLOR, color).apply();

        if (dialogId == 0) {
            alViews.get(indexView).setTextcolor(color);
            alViews.get(indexView).getTv().setTextColor(color);

        } else if (dialogId == 1) {

            // A plain color makes the background type 0 and keeps the current overlay opacity.
            mBackgrounds.setOverlayOpacity(overlayOpacity);
            mBackgrounds.setTemplatetype(0);
            mBackgrounds.setTemplateColor(color);
            ivBackground.setImageBitmap(Functions.setBackgrond(mContext, mBackgrounds));

        } else if (dialogId == 2) {

            mBackgrounds.setOverlayColor(color);
            rlOverlay.setBackgroundColor(color);
            updateDetails(Constants.KEY.UPDATE_TEMPLATE);

        } else if (dialogId == 3) {
            alViews.get(indexView).setTextHighlightColor(color);
            // The new highlight color is shown on the TextView straight away, without changing the
            // stored highlight flag.
            alViews.get(indexView).getTv().setBackgroundColor(color);
            updateDetails(Constants.KEY.UPDATE_TEXT);

        } else if (dialogId == 4) {
            alViews.get(indexView).setColorFilter(color);
            alViews.get(indexView).getIv().setColorFilter(color);

        } else if (dialogId == 5) {
            alViews.get(indexView).setStrokeColor(color);
            alViews.get(indexView).getTv().setStrokeColor(color);
            alViews.get(indexView).getTv().invalidate();
            updateDetails(Constants.KEY.UPDATE_TEXT);

        } else if (dialogId == 6) {
            alViews.get(indexView).setShadowColor(color);
            alViews.get(indexView).getTv().setShadowColor(color);
            alViews.get(indexView).getTv().invalidate();
            updateDetails(Constants.KEY.UPDATE_TEXT);

        } else if (dialogId == 7) {
            // The color is added to the open gradient editor, which manageGradient created before
            // its picker could open.
            mGradientColor.addColor(color);
        } else if (dialogId == 8) {

            mShape.setColor(color);
            setShape(false);

        } else if (dialogId == 9) {

            mMasks.setColor(color);
            setMasks(false);

        } else if (dialogId == 10) {

            mBorders.setColor(color);
            setBorder(false);
        }

    }


    /**
     * Puts the cropped bitmap on the selected image layer and sizes its container so the picture's
     * longer side is 380 pixels, with the handle spacing on each side; a square picture gets 380
     * by 380.
     */
    public void setCropImage(Bitmap mBitmap) {

        alViews.get(indexView).setImagebitmap(mBitmap);

        alViews.get(indexView).getIv().setImageBitmap(mBitmap);

        int max = 380;

        final int spacing = (int) mContext.getResources().getDimension(R.dimen._20sdp);
        final int layoutHeight, layoutWidth;
        int imageHeight, imageWidth;

        imageHeight = max;
        imageWidth = max;
        // For an 800 by 400 crop, imageHeight = 380 * 400 / 800 = 190, so the picture area is 380
        // by 190 and the container 380 + 2 spacing by 190 + 2 spacing.
        if (mBitmap.getWidth() > mBitmap.getHeight()) {
            imageHeight = (max * mBitmap.getHeight()) / mBitmap.getWidth();
        } else if (mBitmap.getHeight() > mBitmap.getWidth()) {
            imageWidth = (max * mBitmap.getWidth()) / mBitmap.getHeight();
        }

        layoutHeight = imageHeight + (2 * spacing);
        layoutWidth = imageWidth + (2 * spacing);

        alViews.get(indexView).setRlwidth(layoutWidth);
        alViews.get(indexView).setRlheight(layoutHeight);

        RelativeLayout.LayoutParams parms2 = (RelativeLayout.LayoutParams) alViews
                .get(indexView).getRl().getLayoutParams();
        parms2.width = layoutWidth;
        parms2.height = layoutHeight;
        parms2.rightMargin = Constants.outfitMargin;
        parms2.bottomMargin = Constants.outfitMargin;


        rlMainView.invalidate();

        updateDetails(Constants.KEY.UPDATE_IMAGE);
    }


    /**
     * Four flows arrive here: a picked layer picture, a picked background picture, and the two
     * crop results, which both read mFileTemp.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Constants.REQUEST_CODE_IMAGE) {
            if (resultCode == RESULT_OK && data != null) {
                Bitmap bitmap = mImagePicker.onActivityResult(requestCode, resultCode, data);

                int w = bitmap.getWidth();
                int h = bitmap.getHeight();

                // Pictures over 700 pixels on either side are scaled so the longer side is 700,
                // keeping the ratio; 1400 by 1050 becomes 700 by 525 and a 900 square becomes 700
                // by 700. Smaller pictures keep their size.
                if (bitmap.getWidth() > 700 || bitmap.getHeight() > 700) {
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        h = (700 * bitmap.getHeight()) / bitmap.getWidth();
                        w = 700;
                    } else if (bitmap.getHeight() > bitmap.getWidth()) {
                        w = (700 * bitmap.getWidth()) / bitmap.getHeight();
                        h = 700;
                    } else {
                        w = 700;
                        h = 700;
                    }
                }
                bitmap = Functions.getResizedBitmap(bitmap, w, h);
                addViews(1, bitmap);
            }
        } else if (requestCode == Constants.REQUEST_CODE_BACKGROUND_IMAGE) {
            if (resultCode == RESULT_OK && data != null) {
                Bitmap bitmap = mImagePicker.onActivityResult(requestCode, resultCode, data);

                // The background picture goes to the crop step as a sticky event, and the cropped
                // result is later decoded from mFileTemp below.
                PutBitmap mPutBitmap = new PutBitmap();
                mPutBitmap.setmBitmap(bitmap);
                EventBus.getDefault().postSticky(mPutBitmap);
                mImagePicker.startCropBg(mFileTemp);
            }
        } else if (requestCode == Constants.REQUEST_CODE_CROP_IMAGE && data != null) {
            final Bitmap resultBitmap = BitmapFactory.decodeFile(mFileTemp.getAbsolutePath());
            // A failed decode gives null, and then the result is ignored.
            if (resultBitmap != null) {
                setCropImage(resultBitmap);
            }
        } else if (requestCode == Constants.REQUEST_CODE_CROP_BACKGROUND && data != null) {
            final Bitmap resultBitmap = BitmapFactory.decodeFile(mFileTemp.getAbsolutePath());
            if (resultBitmap != null) {
                mBackgrounds.setOverlayOpacity(overlayOpacity);
                // Type 2 marks a background taken from a cropped picture held as a bitmap.
                mBackgrounds.setTemplatetype(2);
                mBackgrounds.setmBitmap(resultBitmap);
                ivBackground.setImageBitmap(Functions.setBackgrond(mContext, mBackgrounds));
            }
        }
    }


    /**
     * Shows or hides the shape overlay from mShape; isNewBmp says whether to put bmShape on the
     * ImageView, while color filter, alpha and padding are reapplied on every call. An opacity of
     * 75 gives alpha 0.75.
     */
    public void setShape(boolean isNewBmp) {
        if (mShape.isEnable()) {
            ivShape.setVisibility(View.VISIBLE);
            if(bmShape!=null) {
                if (isNewBmp)
                    ivShape.setImageBitmap(bmShape);
            }
            ivShape.setColorFilter(mShape.getColor());
            ivShape.setAlpha((float) mShape.getOpacity() / 100);
            ivShape.setPadding(mShape.getPadding(), mShape.getPadding(), mShape.getPadding(), mShape.getPadding());
        } else {
            ivShape.setVisibility(View.GONE);
        }
        // The panel is refreshed only if it exists, since init can call this for a loaded design
        // before any panel is built.
        if (mManageShape != null) {
            updateDetails(3);
        }
    }

    /**
     * Same as setShape for the border overlay, using bmBorder and mBorders.
     */
    public void setBorder(boolean isNewBmp) {
        if (mBorders.isEnable()) {
            ivBorders.setVisibility(View.VISIBLE);
            if(bmBorder!=null) {
                if (isNewBmp)
                    ivBorders.setImageBitmap(bmBorder);
            }
            ivBorders.setColorFilter(mBorders.getColor());
            ivBorders.setAlpha((float) mBorders.getOpacity() / 100);
            ivBorders.setPadding(mBorders.getPadding(), mBorders.getPadding(), mBorders.getPadding(), mBorders.getPadding());
        } else {
            ivBorders.setVisibility(View.GONE);
        }
        if (mManageBorder != null) {
            updateDetails(5);
        }
    }

    /**
     * Same as setShape for the mask overlay, except that no padding is applied.
     */
    public void setMasks(boolean isNewBmp) {
        if (mMasks.isEnable()) {
            ivMasks.setVisibility(View.VISIBLE);
            if(bmMask!=null) {
                if (isNewBmp)
                    ivMasks.setImageBitmap(bmMask);
            }
            ivMasks.setColorFilter(mMasks.getColor());
            ivMasks.setAlpha((float) mMasks.getOpacity() / 100);

        } else {
            ivMasks.setVisibility(View.GONE);
        }
        if (mManageMask != null) {
            updateDetails(4);
        }
    }

    /**
     * Renders the design to a bitmap and passes it, with the layer and frame data, to SaveActivity
     * through sticky events. Screens wider than 1000 pixels draw the live canvas at screen width;
     * narrower ones redraw everything with CanvasView at Constants.saveImageSize using scale.
     */
    public void saveData() {
        int lastIndex = -1;
        Bitmap b = null;
        if (width > 1000) {

            lastIndex = displayType;
            // Panels are closed and handles hidden so they are not drawn into the snapshot; the
            // previous panel is kept in lastIndex.
            setDisplayLayoutType(Constants.KEY.DISPLAY_NONE);

            float x = flRootView.getX();
            float y = flRootView.getY();

            // Lays the canvas out at its current position as a width by width square before
            // drawing it into the bitmap.
            flRootView
                    .layout((int) x, (int) y, (int) x + width, (int) y + width);
            b = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            flRootView.draw(c);
        } else {
            b = Bitmap.createBitmap(Constants.saveImageSize, Constants.saveImageSize, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);

            CanvasView mCanvasView = new CanvasView(mContext, scale, alViews, mBackgrounds, mShape, mMasks, mBorders);

            mCanvasView.draw(c);

        }

        if (b != null) {
            PutBitmap mPutBitmap = new PutBitmap();
            mPutBitmap.setmBitmap(b);
            EventBus.getDefault().postSticky(mPutBitmap);

            ViewsData mViewsData = new ViewsData();
            mViewsData.setAlViews(alViews);
            mViewsData.setmBackground(mBackgrounds);
            mViewsData.setmShape(mShape);
            mViewsData.setmMask(mMasks);
            mViewsData.setmBorder(mBorders);

            // The design data is posted as a sticky event for the next screen; onDestroy removes
            // it.
            EventBus.getDefault().postSticky(mViewsData);
            Intent nextIntent = new Intent(mContext, SaveActivity.class);
            startActivity(nextIntent);
            overridePendingTransition(0, 0);
        }

        // After a snapshot the earlier panel is reopened, and for text, emoji or image panels the
        // selected layer's handles come back if the index is still valid.
        if (width > 1000) {
            if (lastIndex == Constants.KEY.DISPLAY_MANAGE_TEXT || lastIndex == Constants.KEY.DISPLAY_MANAGE_EMOJI || lastIndex == Constants.KEY.DISPLAY_MANAGE_IMAGE) {

                if (indexView >= 0 && indexView < alViews.size()) {
                    refreshViews(indexView);
                }
            }
            setDisplayLayoutType(lastIndex);
        }
    }

    /**
     * Rebuilds rlMainView's children in the current alViews order, so later entries draw on top,
     * renumbers tags, and selects the given layer and its panel.
     */
    @Override
    public void onOrderChanged(int index) {
        indexView = index;

        rlMainView.removeAllViews();
        for (Views views : alViews) {
            rlMainView.addView(views.getRl());
        }
        setViewIds();
        refreshViews(indexView);
        setDisplayLayoutType(alViews.get(indexView).getType());
    }

    /**
     * Flips the layer's visible flag; refreshViews then shows or hides it while keeping the
     * current selection.
     */
    @Override
    public void onVisibilityChange(int index) {
        if(alViews.get(index).isVisible())
            alViews.get(index).setVisible(false);
        else
            alViews.get(index).setVisible(true);

        refreshViews(indexView);
    }

    /**
     * Saves the design into a folder off the main thread, showing a loading dialog meanwhile and a
     * toast after; when exit is true the editor closes once saving is done.
     */
    class SaveDesignAsync extends AsyncTask<Void, String, Void> {
        String designTitle = "";
        String msg = "";
        float x, y;
        boolean exit;
        Bitmap mBitmap = null;

        /**
         * The constructor runs on the thread that creates the task, so the canvas is drawn here
         * before doInBackground; both callers close the panels and handles just before creating
         * it.
         */
        SaveDesignAsync(boolean exit) {
            this.exit = exit;
            x = flRootView.getX();
            y = flRootView.getY();

            flRootView
                    .layout((int) x, (int) y, (int) x + width, (int) y + width);
            mBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(mBitmap);
            flRootView.draw(c);

            // An update reuses the folder name, while a new design is named by a yyyyMMddHHmmss
            // timestamp of the current time.
            if (!folder.equals("")) {
                msg = getResources().getString(R.string.msg_design_updated);
                designTitle = folder;
            } else {
                msg = getResources().getString(R.string.msg_design_saved);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                Date resultdate = new Date(Calendar.getInstance().getTime().getTime());
                designTitle = sdf.format(resultdate);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoading.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Packs the layers and frame settings as saveData does, then writes them with a copy
            // of the snapshot resized to half the canvas width, e.g. 360 by 360 for a 720 px
            // canvas.
            ViewsData data = new ViewsData();
            data.setAlViews(alViews);
            data.setmBackground(mBackgrounds);
            data.setmShape(mShape);
            data.setmMask(mMasks);
            data.setmBorder(mBorders);

            Functions.saveDesignData(mContext, data, designTitle, Functions.getResizedBitmap(mBitmap, width / 2, width / 2), null, msg);
            return null;
        }

        @Override
        protected void onPostExecute(Void p) {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            mLoading.dismiss();
            // exit is true only when saving from the back dialog.
            if (exit) {
                finish();
            }
        }

    }

    /**
     * Applies refresh requests left in the static fields: rebuild the background panel, reload the
     * fonts list, or switch to update mode for a folder. Each flag is cleared before its work so
     * it runs only once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (flagRefreshTemplates) {
            flagRefreshTemplates = false;

            manageBackgrounds();
        }
        if (flagRefreshFonts) {
            flagRefreshFonts = false;
            // mManageText is created in init, so it exists by the time onResume runs.
            mManageText.refreshFontsList();
        }

        if (!refreshFolder.equals("")) {
            folder = refreshFolder;
            refreshFolder = "";
            llUpdateDesign.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Removes the sticky quote and design data so a later editor does not start from them; init
     * reads Quotes as a sticky event.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().removeStickyEvent(Quotes.class);
        EventBus.getDefault().removeStickyEvent(ViewsData.class);
    }


    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * If the text editor, gradient editor or layers list is open, closes all three instead of
     * leaving; otherwise asks whether to save or update, exit without saving, or stay.
     */
    public void back() {
        if (rlEditQuote.getVisibility() != View.VISIBLE && rlGradientColorView.getVisibility() != View.VISIBLE && rlItems.getVisibility() != View.VISIBLE) {
            String description;
            String positiveBtnText;

            if (!folder.equals("")) {
                description = getResources().getString(R.string.msg_update_quote_design);
                positiveBtnText = getResources().getString(R.string.update);
            } else {
                description = getResources().getString(R.string.msg_save_quote_design);
                positiveBtnText = getResources().getString(R.string.save);
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
            alertDialogBuilder.setMessage(description);
            alertDialogBuilder.setPositiveButton(positiveBtnText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Saving closes panels first so the snapshot holds no handles; the
                            // task then finishes the activity after writing.
                            setDisplayLayoutType(Constants.KEY.DISPLAY_NONE);
                            SaveDesignAsync mSaveToLibrayAsync = new SaveDesignAsync(true);
                            mSaveToLibrayAsync.execute();
                        }
                    });
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialogBuilder.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialogBuilder.show();
        } else {
            back = 0;
            rlEditQuote.setVisibility(View.GONE);
            rlGradientColorView.setVisibility(View.GONE);
            rlItems.setVisibility(View.GONE);
        }
    }

}

/*
 * Holds app-wide static values and one dialog helper: image save settings, storage folder paths,
 * activity request codes, preference keys, tables of bundled asset file names and colour hex
 * strings, the editor menu's icons and titles, and numeric ids in the nested KEY class. Nothing
 * here is computed at run time except alMenuTitle, which reads localized strings from the Context
 * it is given. Most fields are public and not final, so an assignment anywhere changes the value
 * for every reader in the process.
 */
package com.velnovel.muslimshare.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;

import com.velnovel.muslimshare.R;

public class Constants {
    public static int saveImageSize = 1080, outfitMargin = -1500;
    public static String shareText = "";

    /**
     * Each path begins and ends with a slash, and the three saved-item folders sit one level below
     * directory_quotes, so a file name can be appended to any of them with no extra separator.
     */
    public static String directory_quotes = "/muslimshare/";
    public static String directory_saved_fonts = "/muslimshare/Fonts/";
    public static String directory_saved_quotes= "/muslimshare/SavedDesigns/";
    public static String directory_saved_backgrounds= "/muslimshare/Backgrounds/";

    /**
     * The four request codes are distinct, so one result handler can tell which launched activity
     * is replying; unlike most fields here they are final.
     */
    public static final int REQUEST_CODE_IMAGE = 1;
    public static final int REQUEST_CODE_BACKGROUND_IMAGE = 2;
    public static final int REQUEST_CODE_CROP_IMAGE = 3;
    public static final int REQUEST_CODE_CROP_BACKGROUND = 4;

    /**
     * These strings are storage keys, not values: each names an entry in a SharedPreferences
     * store, so changing the text of one makes data already saved under the old name unreachable.
     */
    public static String PREF_APP_COUNT = "appcount";
    public static String PREF_CARD_COLOR = "cardcolor";
    public static String PREF_FAVORITE_AUTHORS = "favoriteauthors";
    public static String PREF_FAVORITE_QUOTES = "favoritequotes";
    public static String KEY_BACKGROUND_DOWNLOADS_COUNT = "bgdownlodscount";
    public static String KEY_FONT_DOWNLOADS_COUNT = "fontdownlodscount";
    public static String KEY_BACKGROUND_AD_WATCHED= "backgroundadwatched";
    public static String KEY_FONT_AD_WATCHED= "fontadwatched";

    public static String apiUrl = "http://quotes-api.example/";

    /**
     * The first two entries, "default" and "defaultbold", carry no file extension, unlike the
     * rest, which end in .otf or .ttf; several names contain spaces and must be used exactly as
     * written.
     */
    public static String alFonts[] = {"default", "defaultbold", "ManilaSansReg.otf", "ManilaSansBld.otf", "Aaargh.ttf", "Aaargh_Cyrillic_Bold.ttf", "exo.extra-light.otf", "exo.demi-bold.otf", "quicksand.book-regular.otf", "quicksand.bold-regular.otf", "Martell-Light.otf", "Martell-Bold.otf", "KellySlab-Regular.ttf", "LeagueGothic-Regular.otf", "OstrichSansInline-Regular.otf", "OstrichSans-Bold.otf", "Raleway Thin.otf", "Orbitron Light.otf", "Orbitron Bold.ttf", "Junction-regular.otf", "Junction-bold.otf", "Fanwood Italic.otf", "Linden Hill.otf", "Linden Hill Italic.otf", "Prociono.ttf", "GoudyBookletter1911.otf", "PoiretOne-Regular.ttf", "Aileron-SemiBold.otf", "Arvin Regular.ttf", "DelicateSansBold.ttf", "Economica-Bold.ttf", "Geomaniac-Demo.otf", "HIVNotRetro-Regular.otf", "Homenaje-Regular.ttf", "Limelight-Regular.ttf", "lmsansquot8-bold.otf", "Play-Bold.ttf", "SNB.ttf", "Ubuntu-R.ttf", "Vegur-Bold.otf"};
    /**
     * Every entry is a six-digit "#rrggbb" string; keep new entries in the same form so they parse
     * the same way as the existing ones.
     */
    public static String[] alColors = {
            "#e7d2c1", "#5e828e", "#bc8b7d", "#6e8e83",
            "#f5c95e", "#caaa5d", "#17a7a7", "#e86365", "#4294ef",
            "#f5c858", "#4a4a4a", "#414141", "#232323", "#000000",
            "#ffffff", "#93c6c1", "#025e61", "#3b5999", "#55acee",
            "#0077b5", "#34465d", "#410093", "#3f729b", "#00aff0",
            "#21759b", "#1ab7ea", "#4c75a3", "#0077b5", "#dd4b39",
            "#bd081c", "#cd201f", "#eb4924", "#ff5700", "#b92b27",
            "#df2029", "#da552f", "#ff6600", "#25d366", "#09b83e",
            "#02b875", "#00b489", "#3aaf85", "#ea4c89", "#ff0084",
            "#f94877", "#fffc00", "#737373", "#131418"
    };
    public static String[] alEmoji = {"sticker1.png", "sticker2.png", "sticker3.png", "sticker4.png", "sticker5.png", "sticker6.png", "sticker7.png", "sticker8.png", "sticker9.png", "sticker10.png", "sticker11.png", "sticker12.png", "sticker13.png", "sticker14.png", "sticker15.png", "sticker16.png", "sticker17.png", "sticker18.png", "sticker19.png", "sticker20.png", "sticker21.png", "sticker22.png", "sticker23.png", "sticker24.png", "sticker25.png", "sticker26.png", "sticker27.png", "sticker28.png", "sticker29.png", "sticker31.png", "sticker32.png", "sticker33.png", "sticker34.png", "sticker35.png", "sticker36.png", "sticker37.png", "sticker38.png", "sticker39.png", "sticker40.png"};
    /**
     * Holds 32 background file names, the same count as alBackgroundsColors and
     * alBusinessBackgrounds, so any index in range for one is in range for all three; adding to
     * one array without the others breaks that.
     */
    public static String alBackgrounds[] = {"template1.jpg", "template2.jpg", "template3.jpg", "template4.jpg", "template5.jpg", "template6.jpg", "template7.jpg", "template8.jpg", "template9.jpg", "template10.jpg", "template11.jpg", "template12.jpg", "template13.jpg", "template14.jpg", "template15.jpg", "template16.jpg", "template17.jpg", "template18.jpg", "template19.jpg", "template20.jpg", "template21.jpg", "template22.jpg", "template23.jpg", "template24.jpg", "template25.jpg", "template26.jpg", "template27.jpg", "template28.jpg", "template29.jpg", "template30.jpg", "template31.jpg", "template32.jpg"};
    public static String alShapes[] = {"img_shapes_1.png", "img_shapes_2.png", "img_shapes_3.png", "img_shapes_4.png", "img_shapes_5.png", "img_shapes_6.png", "img_shapes_7.png", "img_shapes_8.png", "img_shapes_9.png", "img_shapes_10.png", "img_shapes_11.png", "img_shapes_12.png", "img_shapes_13.png", "img_shapes_14.png"};
    public static String alMasks[] = {"img_mask_1.png", "img_mask_2.png", "img_mask_3.png", "img_mask_4.png", "img_mask_5.png", "img_mask_6.png", "img_mask_7.png", "img_mask_8.png", "img_mask_9.png", "img_mask_10.png", "img_mask_11.png", "img_mask_12.png", "img_mask_13.png", "img_mask_14.png"};
    public static String alBorders[] = {"frame1.png", "frame2.png", "frame3.png", "frame4.png", "frame5.png", "frame6.png", "frame7.png", "frame8.png", "frame9.png", "frame10.png", "frame11.png"};
    public static String alBackgroundsColors[] =
            {"#e7d2c1", "#0077b5", "#bd081c", "#131418",
            "#e7d2c1", "#232323", "#fffc00", "#fffc00",
            "#fffc00", "#3f729b", "#ffffff", "#131418", "#ff5700",
            "#ffffff", "#ffffff", "#131418", "#ffffff",
            "#ffffff", "#ffffff", "#e86365", "#ffffff",
            "#ffffff", "#bd081c", "#ffffff", "#ffffff", "#131418",
            "#ffffff", "#131418", "#ffffff", "#ffffff",
            "#ffffff", "#131418"
    };
    public static String[] alBusinessBackgrounds = {
            "img_business_template1.jpg", "img_business_template2.jpg", "img_business_template3.jpg",
            "img_business_template4.jpg", "img_business_template5.jpg", "img_business_template6.jpg",
            "img_business_template7.jpg", "img_business_template8.jpg", "img_business_template9.jpg",
            "img_business_template10.jpg", "img_business_template11.jpg", "img_business_template12.jpg",
            "img_business_template13.jpg", "img_business_template14.jpg", "img_business_template15.jpg",
            "img_business_template16.jpg", "img_business_template17.jpg", "img_business_template18.jpg",
            "img_business_template19.jpg", "img_business_template20.jpg", "img_business_template21.jpg",
            "img_business_template22.jpg", "img_business_template23.jpg", "img_business_template24.jpg",
            "img_business_template25.jpg", "img_business_template26.jpg", "img_business_template27.jpg",
            "img_business_template28.jpg", "img_business_template29.jpg", "img_business_template30.jpg",
            "img_business_template31.jpg", "img_business_template32.jpg"
    };
    public static String[] alGradientTypes = {"TOP_BOTTOM", "BOTTOM_TOP", "LEFT_RIGHT", "RIGHT_LEFT", "TL_BR", "TR_BL", "BL_TR", "BR_TL"};
    /**
     * Seven icons, in the same order as the seven titles alMenuTitle returns: position 0 pairs
     * ic_add_text2 with R.string.text and position 6 pairs ic_stickers with R.string.sticker, so
     * the two lists must be edited together.
     */
    public static int alMenuIcon[] = {R.drawable.ic_add_text2, R.drawable.ic_add_image2, R.drawable.ic_overlay, R.drawable.ic_shape_outline, R.drawable.ic_frames, R.drawable.ic_border_style, R.drawable.ic_stickers};
    /**
     * Builds a new array on every call from the Context's resources, so the titles follow the
     * current locale; it is a method rather than a field because it needs a Context.
     */
    public static String[] alMenuTitle(Context c) {
        Resources resources = c.getResources();
        return new String[]{resources.getString(R.string.text), resources.getString(R.string.image), resources.getString(R.string.background), resources.getString(R.string.shape), resources.getString(R.string.frame), resources.getString(R.string.border), resources.getString(R.string.sticker)};
    }

    /**
     * Groups plain int ids by purpose; the fields are not final, so Java does not accept them as
     * switch case labels and callers must compare them with if statements.
     */
    public static class KEY {
        public static int
                UPDATE_TEXT = 0,
                UPDATE_IMAGE = 1,
                UPDATE_TEMPLATE = 2;

        /**
         * DISPLAY_NONE is -1 and the seven DISPLAY_MANAGE_* ids run without gaps from 0 to 6, so
         * each id in this group is distinct.
         */
        public static int
                DISPLAY_NONE = -1,
                DISPLAY_MANAGE_TEXT = 0,
                DISPLAY_MANAGE_IMAGE = 1,
                DISPLAY_MANAGE_EMOJI = 2,
                DISPLAY_MANAGE_TEMPLATE = 3,
                DISPLAY_MANAGE_SHAPE = 4,
                DISPLAY_MANAGE_MASK = 5,
                DISPLAY_MANAGE_BORDER = 6;

    }

    /**
     * Shows a dialog titled "Warning" with the given message and two buttons whose listeners do
     * nothing, so pressing either one just closes it and the caller learns nothing of the choice.
     * The title is fixed text, not a string resource, and the Context must be able to host a
     * window, such as an Activity.
     */
    public static void dialogWarning(Context context, String message, String positiveButtonText, String negativeButtonText) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Warning");
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // show() returns at once, so this method returns before the user has answered.
        alertDialog.show();
    }
}

/*
 * Static helpers for a quote-image editor: they load bitmaps, drawables and JSON text from assets,
 * content URIs and files; resize, crop, fill and blur bitmaps; and build the background bitmap and
 * the per-layer views of a design. A design goes round trip through three methods: saveDesignData
 * writes a folder holding a thumbnail, layer and background images as PNG plus quotedata.json;
 * loadSavedDesignData parses that JSON back into a ViewsData; setSavedDesignData then paints the
 * background and calls setLayerViews once per layer to rebuild the on-screen views. Favorite
 * quotes are read from default shared preferences with Gson, and three methods join remote asset
 * URLs from Constants.apiUrl.
 */
package com.velnovel.muslimshare.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velnovel.muslimshare.R;
import com.velnovel.muslimshare.classes.Backgrounds;
import com.velnovel.muslimshare.classes.CustomTextView;
import com.velnovel.muslimshare.classes.Frame;
import com.velnovel.muslimshare.classes.Quotes;
import com.velnovel.muslimshare.classes.Views;
import com.velnovel.muslimshare.classes.ViewsData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Functions {
	/**
	 * Decodes in two passes: a bounds-only pass reads the image size, then a second pass decodes
	 * with a power-of-two inSampleSize chosen so neither side drops below sampleSize. The stream
	 * is opened twice because the first decode consumes it. Throws FileNotFoundException when the
	 * content resolver cannot open the URI.
	 */
	public static Bitmap getBitmapFromUri(Context context, Uri Uri, int sampleSize) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
        // allocating pixels and returns null, so its result is ignored.
        options.inJustDecodeBounds = true;
        InputStream stream = context.getContentResolver().openInputStream(Uri);
        BitmapFactory.decodeStream(stream, null, options);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Calculate inSampleSize
        int scale = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        // Halves both sides while another halving would keep both at or above sampleSize. Example:
        // 4000x3000 with sampleSize 1080 gives 2000x1500 and scale 2, then stops because 1000 <
        // 1080, so the image decodes at about 2000x1500. An image already smaller than twice
        // sampleSize keeps scale 1.
        while (true) {
            if (width / 2 < sampleSize || height / 2 < sampleSize) {
                break;
            }
            width /= 2;
            height /= 2;
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        // A fresh stream is needed for the real decode; o2 leaves inJustDecodeBounds at its
        // default, so pixels are allocated this time.
        stream = context.getContentResolver().openInputStream(Uri);
        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, o2);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns null when the asset cannot be opened or read (the IOException is only printed) or
     * when decodeStream cannot decode it; callers such as setBackgrond pass that null on.
     */
    public static Bitmap getBitmapFromAsset(Context context, String strName) {
        AssetManager assetManager = context.getAssets();
        InputStream istr = null;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(strName);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Same flow as getBitmapFromAsset but yields a Drawable; a missing asset gives null.
     */
    public static Drawable getDrawableFromAsset(Context context, String strName) {
        AssetManager assetManager = context.getAssets();
        InputStream istr = null;
        Drawable drawable = null;
        try {
            istr = assetManager.open(strName);
            drawable = Drawable.createFromStream(istr, null);
            istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return drawable;
    }

    /**
     * Reads a UTF-8 asset line by line and joins the lines with no separator, so line breaks
     * vanish from the result. buf is built before the asset is opened, so a failed open returns an
     * empty string, not null, and a failed read returns whatever was read so far.
     */
    public static String readJson(Context context, String strName) {
        StringBuilder buf = null;
        try {
            buf = new StringBuilder();
            InputStream json = context.getAssets().open(strName);
            BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }

    /**
     * Maps the whole file read-only and decodes it with the platform default charset, the same
     * charset saveJsonFile writes with. Any exception, including a missing file, is printed and
     * the method returns null.
     */
    public static String readJsonFromSdcard(String path) {
        String jsonString = null;
        try {
            FileInputStream stream = new FileInputStream(new File(path));
            FileChannel fc = stream.getChannel();
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            jsonString = Charset.defaultCharset().decode(bb).toString();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }


    /**
     * Scales X and Y independently, so aspect ratio is not kept: 200x100 resized to 100x100 uses
     * ratioX 0.5 and ratioY 1.0. The FILTER_BITMAP_FLAG paint smooths the resampled pixels.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        float ratioX = newWidth / (float) bitmap.getWidth();
        float ratioY = newHeight / (float) bitmap.getHeight();
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, 0, 0);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }

    /**
     * Cuts a centered square whose side is the shorter dimension. Example: 1200x800 gives x offset
     * 600 - 400 = 200 and an 800x800 square; with odd sizes integer division rounds each half
     * down.
     */
    public static Bitmap centerCropBitmap(Bitmap source) {
        if (source.getWidth() >= source.getHeight())
            return Bitmap.createBitmap(source, source.getWidth() / 2 - source.getHeight() / 2, 0, source.getHeight(), source.getHeight());
        else
            return Bitmap.createBitmap(source, 0, source.getHeight() / 2 - source.getWidth() / 2, source.getWidth(), source.getWidth());
    }

    /**
     * Produces a size by size ARGB_8888 bitmap filled entirely with the given color; setBackgrond
     * uses it for solid-color backgrounds.
     */
    public static Bitmap createRectangle(int color, int size) {
        Bitmap rectangle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paintRec = new Paint();
        paintRec.setColor(color);
        Canvas canvasRec = new Canvas(rectangle);
        canvasRec.drawRect(0, 0, size, size, paintRec);
        return rectangle;
    }

    /**
     * Runs the RenderScript blur intrinsic over src and copies the result into outputBitmap. The
     * U8_4 element means four 8-bit channels per pixel, matching ARGB_8888 bitmaps. The output
     * allocation copies the input's type so both have the same size. The intrinsic accepts radii
     * above 0 and up to 25; setBackgrond passes 6.
     */
    public static Bitmap blur(Context context, Bitmap src, float radius) {
        Bitmap outputBitmap = Bitmap.createBitmap(src);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, src, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SCRIPT);
        Allocation tmpOut = Allocation.createTyped(rs, tmpIn.getType());
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        // All RenderScript objects are destroyed only after copyTo has moved the pixels out,
        // because the result lives in tmpOut until then.
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();
        return outputBitmap;
    }


    /**
     * Frame assets sit in one folder per kind under frames/, addressed by the frame's name; these
     * three helpers differ only in folder and return null as getBitmapFromAsset does.
     */
    public static Bitmap getBorderBitmap(Context context, Frame border) {
        return getBitmapFromAsset(context, "frames/borders/" + border.getName());
    }

    public static Bitmap getShapeBitmap(Context context, Frame shape) {
        return getBitmapFromAsset(context, "frames/shapes/" + shape.getName());
    }
    public static Bitmap getMaskBitmap(Context context, Frame mask) {
        return getBitmapFromAsset(context, "frames/masks/" + mask.getName());
    }

    /**
     * Builds the background bitmap by template type: 0 is a solid square of
     * Constants.saveImageSize, 1 is a bundled asset picked by index from Constants.alBackgrounds,
     * 2 is the bitmap held on the record, 3 is an image file at templatePath, and 4 is a gradient.
     * Types 1 to 3 are blurred with radius 6 when isBlur is set. Any other type returns null.
     */
    public static Bitmap setBackgrond(Context context, Backgrounds backgrond) {
        Bitmap bitmap=null;
        if (backgrond.getTemplatetype()==0){
            bitmap = createRectangle(backgrond.getTemplateColor(), Constants.saveImageSize);
        }else if (backgrond.getTemplatetype()==1){
            if (backgrond.isBlur()){
                bitmap = blur(context,getBitmapFromAsset(context, "templates/" + Constants.alBackgrounds[backgrond.getTemplateIndex()]),6);
            }else{
                bitmap = getBitmapFromAsset(context, "templates/" + Constants.alBackgrounds[backgrond.getTemplateIndex()]);
            }
        } else if (backgrond.getTemplatetype() == 2) {
            if (backgrond.isBlur()) {
                bitmap = blur(context, backgrond.getmBitmap(), 6);
            } else {
                bitmap = backgrond.getmBitmap();
            }
        }else if (backgrond.getTemplatetype()==3){
            try {
                if (backgrond.isBlur()) {
                    // The blurred file path decodes through getBitmapFromUri with saveImageSize as
                    // the minimum side, so large photos are downsampled before blurring, while the
                    // unblurred path decodes the file at full size. A missing file leaves the
                    // result null.
                    bitmap = blur(context, getBitmapFromUri(context, Uri.fromFile(new File(backgrond.getTemplatePath())), Constants.saveImageSize),6);
                } else {
                    bitmap = BitmapFactory.decodeFile(backgrond.getTemplatePath());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }else if (backgrond.getTemplatetype()==4){
            // gradientColors holds comma-separated signed decimal ARGB ints, for example
            // "-16777216,-1" for two colors; each element must parse with Integer.parseInt. An
            // empty string produces no bitmap.
            if (!backgrond.getGradientColors().equals("")){
                ArrayList<Integer> colors =  new ArrayList<>();
                String[] elements = backgrond.getGradientColors().split(",");
                for (int j = 0; j < elements.length; j++) {
                    colors.add(Integer.parseInt(elements[j]));
                }
                // Only two or more colors produce a gradient; a single color leaves the result
                // null.
                if (colors.size()>1){
                    int[] gradientColors = new int[colors.size()];
                    int i =0;
                    for (int color : colors) {
                        gradientColors[i] = color;
                        i++;
                    }

                    // Corner radius 0 keeps square edges, and setBounds on the full square is
                    // needed because a drawable draws nothing without bounds.
                    GradientDrawable gradientDrawable = new GradientDrawable(gradientOrintation(backgrond.getGradientOrientationIndex()), gradientColors);
                    gradientDrawable.setCornerRadius(0f);
                    bitmap = Bitmap.createBitmap(Constants.saveImageSize, Constants.saveImageSize, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);

                    gradientDrawable.setBounds(0, 0, Constants.saveImageSize, Constants.saveImageSize);
                    gradientDrawable.draw(canvas);

                }
            }
        }
        return bitmap;
    }

    /**
     * Maps the stored index to a gradient direction: 0 to 3 are top-bottom, bottom-top, left-right
     * and right-left, and 4 to 7 are the diagonals starting at top-left, top-right, bottom-left
     * and bottom-right. Any other index returns null.
     */
    public static GradientDrawable.Orientation gradientOrintation(int index){
        GradientDrawable.Orientation orientation=null;
        if (index==0){
            orientation= GradientDrawable.Orientation.TOP_BOTTOM;
        }else if (index==1){
            orientation= GradientDrawable.Orientation.BOTTOM_TOP;
        }else if (index==2){
            orientation= GradientDrawable.Orientation.LEFT_RIGHT;
        }else if (index==3){
            orientation= GradientDrawable.Orientation.RIGHT_LEFT;
        }else if (index==4){
            orientation= GradientDrawable.Orientation.TL_BR;
        }else if (index==5){
            orientation= GradientDrawable.Orientation.TR_BL;
        }else if (index==6){
            orientation= GradientDrawable.Orientation.BL_TR;
        }else if (index==7){
            orientation= GradientDrawable.Orientation.BR_TL;
        }
        return orientation;
    }

    public static void showToast(Context context, String str, int duration) {
        Toast.makeText(context, str, duration).show();
    }

    /**
     * True only when an active network exists and reports itself connected; getActiveNetworkInfo
     * returns null when there is none.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Replaces any existing file and writes the bitmap as PNG; PNG is lossless, so the quality
     * value 90 has no effect. Names such as "icon" carry no extension but hold PNG data. Failures
     * are printed and not reported to the caller.
     */
    public static void saveBitmap(String filepath, Bitmap bmp) {
        File file = new File(filepath);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any existing file; getBytes() encodes with the platform default charset, which
     * readJsonFromSdcard also uses to decode.
     */
    public static void saveJsonFile(String filepath, String jsondata) {
        File file = new File(filepath);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(jsondata.getBytes());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a design to the editor: the background bitmap from setBackgrond is stretched with
     * FIT_XY, the overlay gets its color and an alpha of overlayOpacity / 100 (40 gives 0.4f), and
     * every layer gets a new container from setLayerViews. Containers are added in list order, so
     * later layers draw above earlier ones. The passed list and records are then set on a new
     * ViewsData.
     */
    public static ViewsData setSavedDesignData(Context context, RelativeLayout rlMian, ImageView mainBg, RelativeLayout rlOverlay, Backgrounds mBackground, Frame mShape, Frame mMask, Frame mBorder, ArrayList<Views> alViews) {
        ViewsData viewsData = new ViewsData();
        mainBg.setScaleType(ImageView.ScaleType.FIT_XY);
        mainBg.setImageBitmap(Functions.setBackgrond(context, mBackground));
        rlOverlay.setBackgroundColor(mBackground.getOverlayColor());
        rlOverlay.setAlpha(((float) mBackground.getOverlayOpacity()) / 100);

        for (int i = 0; i < alViews.size(); i++) {
            rlMian.addView(setLayerViews(context, alViews.get(i)));
        }

        viewsData.setAlViews(alViews);
        viewsData.setmBackground(mBackground);
        viewsData.setmShape(mShape);
        viewsData.setmMask(mMask);
        viewsData.setmBorder(mBorder);
        return viewsData;
    }

    /**
     * Builds the live views of one layer: its container (id mainview) at the stored position, size
     * and rotation, the text or image inside, and the remove, edit and zoom handles; stores them on
     * the layer and returns the container.
     */
    public static RelativeLayout setLayerViews(Context context, Views views) {
        RelativeLayout rlMainView = new RelativeLayout(context);
        rlMainView.setId(R.id.mainview);
        // Size comes from the stored rlwidth and rlheight; position is applied with setX and setY,
        // not margins, so the stored rlx and rly are pixel offsets, truncated to int here.
        RelativeLayout.LayoutParams rlMainParams = new RelativeLayout.LayoutParams(views.getRlwidth(), views.getRlheight());
        rlMainParams.rightMargin = Constants.outfitMargin;
        rlMainParams.bottomMargin = Constants.outfitMargin;
        rlMainView.setX((int) views.getRlx());
        rlMainView.setY((int) views.getRly());
        rlMainView.setRotation(views.getRlrotation());
        rlMainView.setLayoutParams(rlMainParams);

        // The content is inset by _20sdp on every side, the same size as each handle, so the
        // corner handles sit in the border around the content rather than over it.
        int padding = (int) context.getResources().getDimension(R.dimen._20sdp);
        RelativeLayout rlSubview = new RelativeLayout(context);
        RelativeLayout.LayoutParams rlSubParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlSubParams.setMargins(padding, padding, padding, padding);
        rlSubview.setLayoutParams(rlSubParams);

        rlMainView.addView(rlSubview);

        ImageView ivRotate = new ImageView(context);
        ivRotate.setId(R.id.rotate);
        ivRotate.setImageResource(R.drawable.ic_edit);
        ivRotate.setBackgroundResource(R.drawable.viewbutton_bg);
        ivRotate.setPadding((int) context.getResources().getDimension(R.dimen._5sdp), (int) context.getResources().getDimension(R.dimen._5sdp), (int) context.getResources().getDimension(R.dimen._5sdp), (int) context.getResources().getDimension(R.dimen._5sdp));
        RelativeLayout.LayoutParams paramsRotate = new RelativeLayout.LayoutParams((int) context.getResources().getDimension(R.dimen._20sdp), (int) context.getResources().getDimension(R.dimen._20sdp));
        paramsRotate.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        ivRotate.setLayoutParams(paramsRotate);
        // Handles start INVISIBLE, not GONE, so they keep their layout space. Placement: remove at
        // top-right, edit (id rotate) at bottom-left, zoom at bottom-right.
        ivRotate.setVisibility(View.INVISIBLE);

        ImageView ivZoom = new ImageView(context);
        ivZoom.setId(R.id.zoom);
        ivZoom.setImageResource(R.drawable.ic_zoom_layout);
        ivZoom.setBackgroundResource(R.drawable.viewbutton_bg);
        ivZoom.setPadding((int) context.getResources().getDimension(R.dimen._5sdp), (int) context.getResources().getDimension(R.dimen._5sdp), (int) context.getResources().getDimension(R.dimen._5sdp), (int) context.getResources().getDimension(R.dimen._5sdp));
        RelativeLayout.LayoutParams paramsZoom = new RelativeLayout.LayoutParams((int) context.getResources().getDimension(R.dimen._20sdp), (int) context.getResources().getDimension(R.dimen._20sdp));
        paramsZoom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        paramsZoom.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        ivZoom.setLayoutParams(paramsZoom);
        ivZoom.setVisibility(View.INVISIBLE);

        ImageView ivRemove = new ImageView(context);
        ivRemove.setId(R.id.close);
        ivRemove.setImageResource(R.drawable.ic_close_);
        ivRemove.setBackgroundResource(R.drawable.viewbutton_bg);
        ivRemove.setPadding((int) context.getResources().getDimension(R.dimen._5sdp), (int) context.getResources().getDimension(R.dimen._5sdp), (int) context.getResources().getDimension(R.dimen._5sdp), (int) context.getResources().getDimension(R.dimen._5sdp));
        RelativeLayout.LayoutParams paramsRemove = new RelativeLayout.LayoutParams((int) context.getResources().getDimension(R.dimen._20sdp), (int) context.getResources().getDimension(R.dimen._20sdp));
        paramsRemove.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        ivRemove.setLayoutParams(paramsRemove);
        ivRemove.setVisibility(View.INVISIBLE);

        // Handles are added after rlSubview so they draw above the layer content.
        rlMainView.addView(ivRemove);
        rlMainView.addView(ivRotate);
        rlMainView.addView(ivZoom);

        // Type 0 builds a text layer and type 1 an image layer; any other type leaves the
        // container holding only the empty inset and the handles.
        if (views.getType() == 0) {
            CustomTextView tvCustom = new CustomTextView(context);
            tvCustom.setText(views.getText());
            tvCustom.setTextColor(views.getTextcolor());
            tvCustom.setTextSize(views.getTextsize());
            // textlinespace is added as extra spacing with a multiplier of 1, so 0 means normal
            // line height.
            tvCustom.setLineSpacing(views.getTextlinespace(), 1f);
            tvCustom.setGravity(views.getGravity());
            tvCustom.setTypeface(views.getTextstyle());
            // Opacity is a percentage: 75 becomes alpha 0.75f. The same conversion is used for
            // image layers.
            tvCustom.setAlpha(((float) views.getOpacity()) / 100);
            // The underline flag is set or cleared explicitly so the paint always matches the
            // record, whatever flags the view started with.
            if (views.isTextunderline()) {
                tvCustom.setPaintFlags(tvCustom.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } else {
                tvCustom.setPaintFlags(tvCustom.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
            }

            if (views.isHighlight()) {
                tvCustom.setBackgroundColor(views.getTextHighlightColor());
            }
            if (views.isAllcaps()) {
                tvCustom.setAllCaps(views.isAllcaps());
            }

            if (views.isStroke()) {
                // The stroke width is rounded and raised to at least 1, so a stored 0.4 becomes 0
                // and then 1 and an enabled stroke still shows.
                int strokeWidth = Math.round(views.getStrokeWidth());
                tvCustom.setStroke(true);
                tvCustom.setStrokeColor(views.getStrokeColor());
                tvCustom.setStrokeWidth(strokeWidth < 1 ? 1 : strokeWidth);
                tvCustom.invalidate();
            }

            if (views.isShadow()) {
                tvCustom.setShadow(true);
                // Shadow offsets are truncated to int while the size is rounded: 2.7 becomes
                // offset 2 but size 3.
                tvCustom.setShadowX((int) views.getShadowX());
                tvCustom.setShadowY((int) views.getShadowY());
                tvCustom.setShadowWidth(Math.round(views.getShadowSize()));
                tvCustom.setShadowColor(views.getShadowColor());
                tvCustom.invalidate();
            }

            tvCustom.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            rlSubview.addView(tvCustom);
            views.setTv(tvCustom);
        } else if (views.getType() == 1) {
            ImageView ivInner = new ImageView(context);
            ivInner.setImageBitmap(views.getImagebitmap());
            ivInner.setAlpha(((float) views.getOpacity()) / 100);
            // -1 marks "no color filter"; since -1 is also opaque white as a packed ARGB int, a
            // white tint is treated as no tint.
            if (views.getColorFilter() != -1) {
                ivInner.setColorFilter(views.getColorFilter());
            }
            ivInner.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            rlSubview.addView(ivInner);
            views.setIv(ivInner);
        }

        // Hidden layers use GONE, so they take no space and receive no touches.
        if (views.isVisible()){
            rlMainView.setVisibility(View.VISIBLE);
        }else{
            rlMainView.setVisibility(View.GONE);
        }

        // The built views are stored back on the record so other code can reach the container, the
        // content view and the handles from the layer data.
        views.setRl(rlMainView);
        views.setImgRemove(ivRemove);
        views.setImgRotate(ivRotate);
        views.setImgZoom(ivZoom);
        return rlMainView;
    }


    /**
     * Parses JSON in the shape saveDesignData writes. Keys read with getX are required; a missing
     * or mistyped key throws JSONException, which is printed, and the partly filled ViewsData is
     * returned, with no layer list at all if the failure happens inside the loop. Optional keys
     * are checked with has() and get defaults. px scales only the default shape padding: px 2.0
     * gives 60 * 2.0 = 120.
     */
    public static ViewsData loadSavedDesignData(Context context, String jsondata,float px) {
        ViewsData viewsData=new ViewsData();
        try {
            JSONObject main = new JSONObject(jsondata);
            JSONArray ja = main.getJSONArray("views");
            ArrayList<Views> viewses = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                Views views = new Views();
                JSONObject viewObject = ja.getJSONObject(i);
                views.setType(viewObject.getInt("type"));
                views.setRlwidth(viewObject.getInt("rlwidth"));
                views.setRlheight(viewObject.getInt("rlheight"));
                // Position, size and rotation are read with getInt, which truncates fractional
                // numbers: a stored rlx of 120.7 loads as 120.
                views.setRlx(viewObject.getInt("rlx"));
                views.setRly(viewObject.getInt("rly"));
                views.setRlrotation(viewObject.getInt("rlrotation"));
                views.setText(viewObject.getString("text"));
                views.setGravity(viewObject.getInt("gravity"));
                views.setTextsize(viewObject.getInt("textsize"));
                views.setTextcolor(viewObject.getInt("textcolor"));

                // Older files without textstyletype load as type 0, the built-in font list.
                views.setTextstyleindex(viewObject.getInt("textstyle"));
                if (viewObject.has("textstyletype")){
                    views.setTextstyletype(viewObject.getInt("textstyletype"));
                }else{
                    views.setTextstyletype(0);
                }
                if (viewObject.has("textstylepath")) {
                    views.setTextstylepath(viewObject.getString("textstylepath"));
                }
                // Font resolution: type 0 with index 0 is the default typeface, index 1 the
                // default bold, and higher indexes load fonts/ plus the name at that index in
                // Constants.alFonts; type 1 loads the font file at textstylepath; other types
                // leave the typeface null.
                Typeface mTextFont=null;
                if (views.getTextstyletype()==0){
                    if (views.getTextstyleindex()==0){
                        mTextFont=Typeface.DEFAULT;
                    }else if (views.getTextstyleindex()==1){
                        mTextFont=Typeface.DEFAULT_BOLD;
                    }else{
                            mTextFont = Typeface.createFromAsset(context.getAssets(), "fonts/" + Constants.alFonts[views.getTextstyleindex()]);
                    }
                }else if (views.getTextstyletype()==1){
                    mTextFont=Typeface.createFromFile(new File(views.getTextstylepath()));
                }
                views.setTextstyle(mTextFont);

                views.setTextunderline(viewObject.getBoolean("textunderline"));
                views.setTextoverline(viewObject.getBoolean("textoverline"));
                views.setTextlinespace(viewObject.getInt("textlinespace"));
                views.setTextHighlightColor(viewObject.getInt("textHighlightColor"));
                views.setHighlight(viewObject.getBoolean("highlight"));
                views.setStroke(viewObject.getBoolean("isStroke"));
                views.setStrokeColor(viewObject.getInt("strokeColor"));
                views.setStrokeWidth(viewObject.getInt("strokeWidth"));
                views.setShadow(viewObject.getBoolean("isShadow"));
                views.setShadowColor(viewObject.getInt("shadowColor"));
                views.setShadowSize(viewObject.getInt("shadowSize"));
                views.setShadowX(viewObject.getInt("shadowX"));
                views.setShadowY(viewObject.getInt("shadowY"));
                views.setOpacity(viewObject.getInt("opacity"));
                views.setColorFilter(viewObject.getInt("colorFilter"));
                if (viewObject.has("visibility")) {
                    views.setVisible(viewObject.getBoolean("visibility"));
                }
                if (viewObject.has("allcaps")) {
                    views.setAllcaps(viewObject.getBoolean("allcaps"));
                }
                // The key must be present; an empty value or a missing file leaves imagebitmap
                // unset, so the layer shows no image.
                if (!viewObject.getString("imagebitmap").equals("")) {
                    File fImage = new File(viewObject.getString("imagebitmap"));
                    if (fImage.exists()) {
                        views.setImagebitmap(BitmapFactory.decodeFile(fImage.getAbsolutePath()));
                    }
                }

                viewses.add(views);
            }
            viewsData.setAlViews(viewses);
            Backgrounds backgrounds = new Backgrounds();
            // The background object is stored under "templates"; its "bitmap" key is required and
            // is non-empty only for type 2 backgrounds.
            JSONObject objectBackground = main.getJSONObject("templates");
            backgrounds.setTemplateIndex(objectBackground.getInt("templateIndex"));
            backgrounds.setTemplatetype(objectBackground.getInt("templatetype"));
            backgrounds.setTemplateColor(objectBackground.getInt("templateColor"));
            backgrounds.setOverlayOpacity(objectBackground.getInt("overlayOpacity"));
            backgrounds.setOverlayColor(objectBackground.getInt("overlayColor"));
            backgrounds.setBlur(objectBackground.getBoolean("blur"));
            // Files without gradient keys load with no gradient colors and orientation 0, so a
            // type 4 background from such a file yields a null bitmap.
            backgrounds.setGradientColors(objectBackground.has("gradientColors") ? objectBackground.getString("gradientColors"):"");
            backgrounds.setGradientOrientationIndex(objectBackground.has("gradientOrientationIndex") ? objectBackground.getInt("gradientOrientationIndex"):0);
            if (objectBackground.has("templatePath")) {
                backgrounds.setTemplatePath(objectBackground.getString("templatePath"));
            }
            if (!objectBackground.getString("bitmap").equals("")) {
                File fBitmap = new File(objectBackground.getString("bitmap"));
                if (fBitmap.exists()) {
                    backgrounds.setmBitmap( BitmapFactory.decodeFile(fBitmap.getAbsolutePath()));
                }
            }
            viewsData.setmBackground(backgrounds);

            // Each frame falls back to defaults when its key is absent: disabled, gray, opacity
            // 100 and the first name in its Constants table. Shape and border carry padding; mask
            // has none.
            if (main.has("shape")) {
                Frame mShape = new Frame();
                JSONObject objectShape = main.getJSONObject("shape");
                mShape.setEnable(objectShape.getBoolean("enable"));
                mShape.setName(objectShape.getString("name"));
                mShape.setColor(objectShape.getInt("color"));
                mShape.setOpacity(objectShape.getInt("opacity"));
                mShape.setPadding(objectShape.getInt("padding"));

                viewsData.setmShape(mShape);
            }else{
                Frame mShape = new Frame();
                mShape.setEnable(false);
                mShape.setColor(Color.GRAY);
                mShape.setName(Constants.alShapes[0]);
                mShape.setOpacity(100);
                // Default shape padding is 60 scaled by the caller's px factor, truncated to int.
                mShape.setPadding((int) (60 * px));

                viewsData.setmShape(mShape);
            }


            if (main.has("mask")) {
                Frame mMask = new Frame();
                JSONObject objectMask = main.getJSONObject("mask");
                mMask.setEnable(objectMask.getBoolean("enable"));
                mMask.setName(objectMask.getString("name"));
                mMask.setColor(objectMask.getInt("color"));
                mMask.setOpacity(objectMask.getInt("opacity"));

                viewsData.setmMask(mMask);
            }else{
                Frame mMask = new Frame();
                mMask.setEnable(false);
                mMask.setColor(Color.GRAY);
                mMask.setName(Constants.alMasks[0]);
                mMask.setOpacity(100);

                viewsData.setmMask(mMask);
            }


            if (main.has("border")) {
                Frame mBorder = new Frame();
                JSONObject objectBorder = main.getJSONObject("border");
                mBorder.setEnable(objectBorder.getBoolean("enable"));
                mBorder.setName(objectBorder.getString("name"));
                mBorder.setColor(objectBorder.getInt("color"));
                mBorder.setOpacity(objectBorder.getInt("opacity"));
                mBorder.setPadding(objectBorder.getInt("padding"));

                viewsData.setmBorder(mBorder);
            }else {
                Frame mBorder = new Frame();
                mBorder.setEnable(false);
                mBorder.setColor(Color.GRAY);
                // Unlike the default shape, the default border gets no padding.
                mBorder.setName(Constants.alBorders[0]);
                mBorder.setOpacity(100);

                viewsData.setmBorder(mBorder);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return viewsData;
    }

    /**
     * Saves into external storage plus Constants.directory_saved_quotes plus strFoldername,
     * creating folders as needed. The thumbnail goes to "icon", each image layer's bitmap to
     * image_1 to image_n, a type 2 background bitmap to "template", and the JSON to
     * quotedata.json. Absolute file paths are stored in the JSON so loadSavedDesignData can open
     * them directly.
     */
    public static void saveDesignData(Context context, ViewsData viewsData, String strFoldername, Bitmap bitThumbnail, RelativeLayout rlMian, String strFolder) {

        String directory = Environment.getExternalStorageDirectory()+Constants.directory_saved_quotes+strFoldername+"/";
        File dirDesign = new File(directory);
        if (!dirDesign.exists()) {
            dirDesign.mkdirs();
        }


        File fIcon = new File(dirDesign, "icon");
        saveBitmap(fIcon.getAbsolutePath(), bitThumbnail);

        try {
            JSONObject main=new JSONObject();
            JSONArray ja = new JSONArray();
            // n counts only image layers that have a bitmap, so numbering skips other layers:
            // layers [text, image, image] give image_1 and image_2.
            int n = 0;
            for (int i = 0; i < viewsData.getAlViews().size(); i++) {
                JSONObject obj = new JSONObject();
                if (viewsData.getAlViews().get(i).getType() == 1 && viewsData.getAlViews().get(i).getImagebitmap() != null) {
                    n++;
                    File fImage = new File(dirDesign, "image_" + n);
                    saveBitmap(fImage.getAbsolutePath(), viewsData.getAlViews().get(i).getImagebitmap());
                    obj.put("imagebitmap", fImage.getAbsolutePath());
                } else {
                    // Text layers and bitmap-less image layers store an empty string because
                    // loading requires the key and skips decoding when it is empty.
                    obj.put("imagebitmap", "");
                }
                obj.put("type",viewsData.getAlViews().get(i).getType());
                obj.put("rlwidth",viewsData.getAlViews().get(i).getRlwidth());
                obj.put("rlheight",viewsData.getAlViews().get(i).getRlheight());
                obj.put("rlx",viewsData.getAlViews().get(i).getRlx());
                obj.put("rly",viewsData.getAlViews().get(i).getRly());
                obj.put("rlrotation",viewsData.getAlViews().get(i).getRlrotation());

                // Null text is stored as "" because JSONObject.put with a null value removes the
                // key, and loading reads "text" with the required getString.
                if (viewsData.getAlViews().get(i).getText() != null) {
                    obj.put("text",viewsData.getAlViews().get(i).getText());
                } else {
                    obj.put("text","");
                }
                obj.put("gravity",viewsData.getAlViews().get(i).getGravity());
                obj.put("textsize",viewsData.getAlViews().get(i).getTextsize());
                obj.put("textcolor",viewsData.getAlViews().get(i).getTextcolor());
                obj.put("textstyle",viewsData.getAlViews().get(i).getTextstyleindex());
                obj.put("textstyletype",viewsData.getAlViews().get(i).getTextstyletype());
                // A null font path leaves the key out entirely, which loading tolerates because it
                // checks has("textstylepath") first.
                obj.put("textstylepath",viewsData.getAlViews().get(i).getTextstylepath());

                obj.put("textunderline",viewsData.getAlViews().get(i).isTextunderline());
                obj.put("textoverline",viewsData.getAlViews().get(i).isTextoverline());
                obj.put("textlinespace",viewsData.getAlViews().get(i).getTextlinespace());
                obj.put("textHighlightColor",viewsData.getAlViews().get(i).getTextHighlightColor());
                obj.put("highlight",viewsData.getAlViews().get(i).isHighlight());
                obj.put("isStroke",viewsData.getAlViews().get(i).isStroke());
                obj.put("strokeColor",viewsData.getAlViews().get(i).getStrokeColor());
                obj.put("strokeWidth",viewsData.getAlViews().get(i).getStrokeWidth());
                obj.put("isShadow",viewsData.getAlViews().get(i).isShadow());
                obj.put("shadowColor",viewsData.getAlViews().get(i).getShadowColor());
                obj.put("shadowSize",viewsData.getAlViews().get(i).getShadowSize());
                obj.put("shadowX",viewsData.getAlViews().get(i).getShadowX());
                obj.put("shadowY",viewsData.getAlViews().get(i).getShadowY());
                obj.put("opacity",viewsData.getAlViews().get(i).getOpacity());
                obj.put("colorFilter",viewsData.getAlViews().get(i).getColorFilter());
                obj.put("visibility",viewsData.getAlViews().get(i).isVisible());

                obj.put("allcaps",viewsData.getAlViews().get(i).isAllcaps());
                ja.put(obj);

            }
            main.put("views",ja);


            JSONObject objBackgroud =new JSONObject();

            objBackgroud.put("templateIndex",viewsData.getmBackground().getTemplateIndex());
            objBackgroud.put("templatetype",viewsData.getmBackground().getTemplatetype());
            objBackgroud.put("templateColor",viewsData.getmBackground().getTemplateColor());
            objBackgroud.put("overlayOpacity",viewsData.getmBackground().getOverlayOpacity());
            objBackgroud.put("overlayColor",viewsData.getmBackground().getOverlayColor());
            objBackgroud.put("blur",viewsData.getmBackground().isBlur());
            // A null templatePath is likewise left out, and loading checks has("templatePath")
            // before reading it.
            objBackgroud.put("templatePath",viewsData.getmBackground().getTemplatePath());
            objBackgroud.put("gradientColors",viewsData.getmBackground().getGradientColors());
            objBackgroud.put("gradientOrientationIndex",viewsData.getmBackground().getGradientOrientationIndex());

            // Only type 2 backgrounds need their bitmap saved; type 1 is rebuilt from
            // templateIndex, type 3 from templatePath, and types 0 and 4 from their color fields.
            if (viewsData.getmBackground().getTemplatetype()==2 && viewsData.getmBackground().getmBitmap() != null) {
                File fBitmap = new File(dirDesign, "template");
                saveBitmap(fBitmap.getAbsolutePath(), viewsData.getmBackground().getmBitmap());
                objBackgroud.put("bitmap", fBitmap.getAbsolutePath());
            }else{
                objBackgroud.put("bitmap", "");
            }
            main.put("templates",objBackgroud);

            Frame mShape=viewsData.getmShape();
            JSONObject objShape=new JSONObject();
            objShape.put("enable",mShape.isEnable());
            objShape.put("name",mShape.getName());
            objShape.put("color",mShape.getColor());
            objShape.put("opacity",mShape.getOpacity());
            objShape.put("padding",mShape.getPadding());
            main.put("shape",objShape);

            // The mask is written without padding, matching loadSavedDesignData, which reads none
            // for it.
            Frame mMask=viewsData.getmMask();
            JSONObject objMask=new JSONObject();
            objMask.put("enable",mMask.isEnable());
            objMask.put("name",mMask.getName());
            objMask.put("color",mMask.getColor());
            objMask.put("opacity",mMask.getOpacity());
            main.put("mask",objMask);

            Frame mBorder=viewsData.getmBorder();
            JSONObject objBorder=new JSONObject();
            objBorder.put("enable",mBorder.isEnable());
            objBorder.put("name",mBorder.getName());
            objBorder.put("color",mBorder.getColor());
            objBorder.put("opacity",mBorder.getOpacity());
            objBorder.put("padding",mBorder.getPadding());
            main.put("border",objBorder);


            // The JSON is written last, after the thumbnail and all image files, using the
            // absolute paths collected above.
            File f = new File(dirDesign, "quotedata.json");
            saveJsonFile(f.getAbsolutePath(), main.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns a new list filled from the Gson-decoded JSON stored under
     * Constants.PREF_FAVORITE_QUOTES. With no stored value, fromJson receives null and returns
     * null, so the result is empty. Changing the returned list does not write back to preferences.
     */
    public static ArrayList<Quotes> getFavoriteQuotes(Context context){
        ArrayList<Quotes> quotes = new ArrayList<>();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = settings.getString(Constants.PREF_FAVORITE_QUOTES, null);
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds Quotes
        // objects instead of generic maps.
        Type type = new TypeToken<ArrayList<Quotes>>() {}.getType();
        ArrayList<Quotes> favoriteQuotes = gson.fromJson(json, type);
        if (favoriteQuotes != null) {
            quotes.addAll(favoriteQuotes);
        }

        return quotes;
    }


    /**
     * Joins apiUrl, app id, category and image name with slashes and appends ".jpg"; fontImageUrl
     * uses ".png", and fontUrl appends the file name unchanged, so it must already carry its
     * extension.
     */
    public static String bgImageUrl(String appid, String categoryName, String bgImageName) {
        return Constants.apiUrl+appid+"/"+categoryName+"/"+bgImageName+".jpg";
    }

    public static String fontImageUrl(String appid, String mainfontName, String fontName) {
        return Constants.apiUrl+appid+"/"+mainfontName+"/"+fontName+".png";
    }

    public static String fontUrl(String appid,String mainfonts, String strFileName) {
        return Constants.apiUrl+appid+"/"+mainfonts+"/"+strFileName;
    }
}

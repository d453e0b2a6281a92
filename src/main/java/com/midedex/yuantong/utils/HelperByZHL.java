/*
 * Draws a wrapped caption onto a copy of a bitmap, saves bitmaps as JPEGs under DCIM/YuanTong and
 * asks the media scanner to index them, and offers small conversions and lookups. addWaterMark
 * lays the caption out with StaticLayout, then draws it in three passes: two black passes with
 * gray shadows, then white text on top. For each wrapped line it uses needScale,
 * drawScaledTextLeft and isFirstLineOfParagraph to stretch that line to full width. The methods
 * share no state; saveImage reads IMAGE_PATH_CAMERA.
 */
package com.midedex.yuantong.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HelperByZHL {
    //图库/YuanTong路径
    public static String IMAGE_PATH_CAMERA = "DCIM/" + "YuanTong";

    //向图片添加水印
    public static Bitmap addWaterMark(Context context, Bitmap bp, String str) {
        if (bp == null) {
            return null;
        }
        // Returns null if bp is null or if any exception occurs while drawing; bp is drawn onto a
        // new ARGB_8888 bitmap and is not recycled.
        Bitmap bitmap = null;
        try{
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= 17) {
                wm.getDefaultDisplay().getRealMetrics(dm);
            } else {
                wm.getDefaultDisplay().getMetrics(dm);
            }
            int iWidth = bp.getWidth();
            int iHeight = bp.getHeight();
            float wRadio = dm.widthPixels / (float) iWidth;
            float hRadio = dm.heightPixels / (float) iHeight;
            float ratio =  Math.min(wRadio, hRadio);
            // The margin is 10 dp on each side, and text wraps at the bitmap width minus both
            // margins, so the layout is in image pixels.
            int radicalPixel = dip2px(context, 10);

            bitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(bp, 0, 0, null);
            TextPaint paint = new TextPaint();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);

            paint.setAlpha(200);

            paint.setTextAlign(Paint.Align.LEFT);

            Paint.FontMetrics fm = paint.getFontMetrics();
            double textHeight = fm.bottom - fm.ascent;

            StaticLayout staticLayout = new StaticLayout(str,0, str.length(), paint,
                    iWidth - radicalPixel * 2, Layout.Alignment.ALIGN_NORMAL,1, 0, true);
            int lineNumber = staticLayout.getLineCount();
            // The first baseline sits lineNumber line heights above the bottom plus half a margin:
            // a 1000 px image with 16 px lines, 2 lines and a 30 px margin gives 1000 - 32 + 15 =
            // 983, then 999.
            int mLineY = (int)(iHeight - textHeight * lineNumber + radicalPixel /2) ;
            // With spacing multiplier 1 and add 0, this row step equals textHeight.
            int mViewWidth = (int)(staticLayout.getSpacingAdd() + textHeight * staticLayout.getSpacingMultiplier());

            paint.setStrokeWidth(0.8f);
            paint.setFakeBoldText(false);
            // This pass casts the shadow down and right; the next pass casts it up and left, and
            // the white pass is drawn over both.
            paint.setShadowLayer(0.5f, 1.2f , 1.2f, Color.GRAY);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.BLACK);
            for(int i = 0; i < staticLayout.getLineCount(); i++) {
                int lineStart = staticLayout.getLineStart(i);
                int lineEnd = staticLayout.getLineEnd(i);
                final float ww = StaticLayout.getDesiredWidth(str, lineStart, lineEnd,
                        staticLayout.getPaint());
                final String linet = str.substring(lineStart, lineEnd);
                // Lines that are neither the last line nor end in a newline are stretched to the
                // full text width; other lines are drawn at their natural width from the left
                // margin.
                if (needScale(linet) && i < staticLayout.getLineCount() - 1) {
                    drawScaledTextLeft(canvas, lineStart, linet, ww, mLineY, staticLayout, iWidth - radicalPixel * 2, radicalPixel);
                } else {
                    canvas.drawText(linet, radicalPixel, mLineY, paint);
                }
                mLineY += mViewWidth;
            }

            // Each pass restarts at the same first baseline so the three layers line up.
            mLineY = (int)(iHeight - textHeight * lineNumber + radicalPixel /2) ;
            paint.setStrokeWidth(0.8f);
            paint.setFakeBoldText(false);
            paint.setShadowLayer(0.5f, -1.5f , -1.5f, Color.GRAY);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.BLACK);
            for(int i = 0; i < staticLayout.getLineCount(); i++) {
                int lineStart = staticLayout.getLineStart(i);
                int lineEnd = staticLayout.getLineEnd(i);
                final float ww = StaticLayout.getDesiredWidth(str, lineStart, lineEnd,
                        staticLayout.getPaint());
                final String linet = str.substring(lineStart, lineEnd);
                if (needScale(linet) && i < staticLayout.getLineCount() - 1) {
                    drawScaledTextLeft(canvas, lineStart, linet, ww, mLineY, staticLayout, iWidth - radicalPixel * 2, radicalPixel);
                } else {
                    canvas.drawText(linet, radicalPixel, mLineY , paint);
                }
                mLineY += mViewWidth;
            }


            mLineY = (int)(iHeight - textHeight * lineNumber + radicalPixel /2) ;
            // Stroke and shadow are cleared so the top layer is a plain white fill.
            paint.setStrokeWidth(0.f);
            paint.setShadowLayer(0.f, 0f , 0f, Color.TRANSPARENT);
            paint.setColor(Color.WHITE);
            for(int i = 0; i < staticLayout.getLineCount(); i++) {
                int lineStart = staticLayout.getLineStart(i);
                int lineEnd = staticLayout.getLineEnd(i);
                final float ww = StaticLayout.getDesiredWidth(str, lineStart, lineEnd,
                        staticLayout.getPaint());
                final String linet = str.substring(lineStart, lineEnd);
                if (needScale(linet) && i < staticLayout.getLineCount() - 1) {
                    drawScaledTextLeft(canvas, lineStart, linet, ww, mLineY, staticLayout, iWidth - radicalPixel * 2, radicalPixel);
                } else {
                    canvas.drawText(linet, radicalPixel, mLineY, paint);
                }
                mLineY += mViewWidth;
            }
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
            System.out.println("---ww");
        }
        catch (Exception ex){
            ex.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Stretches one line by drawing it one character at a time and adding an even gap after each
     * character; mViewWidth here is the target width and toleft the left margin, not the caller's
     * row step.
     */
    private static void drawScaledTextLeft(final Canvas canvas, int lineStart, String line, final float lineWidth, int mLineY,
                                           StaticLayout staticLayout, int mViewWidth, int toleft) {
        float x = toleft;
        // Two leading ASCII spaces are drawn at natural width and removed before the gap is
        // computed.
        if (isFirstLineOfParagraph(lineStart, line)) {
            final String blanks = "  ";
            canvas.drawText(blanks, x, mLineY, staticLayout.getPaint());
            final float bw = StaticLayout.getDesiredWidth(blanks, staticLayout.getPaint());
            x += bw;
            line = line.substring(blanks.length());
        }
        int length = line.length() - 1;
        int nn = 0;
        //转角*号也要缩放
        if(line.length() > 2 && line.charAt(0) == '　' && line.charAt(1) == '　'){
            String substring = line.substring(nn,nn+2);
            final float substringWidth = StaticLayout.getDesiredWidth(substring,
                    staticLayout.getPaint());
            canvas.drawText(substring, x, mLineY, staticLayout.getPaint());
            x += substringWidth;
            nn +=2;
        }
        final float gaps = mViewWidth - lineWidth;

        // With a 500 px target, a 470 px natural width and 16 characters, d = 30 / 15 = 2 px.
        float d = (gaps / length);
        for (int i=nn; i < line.length(); i++) {
            String c = String.valueOf(line.charAt(i));
            float cw = StaticLayout.getDesiredWidth(c, staticLayout.getPaint());
            canvas.drawText(c, x, mLineY, staticLayout.getPaint());
            x += cw + d;
        }
    }

    private static boolean isFirstLineOfParagraph(int lineStart, String line) {
        // The check uses only the text: more than three characters and two leading ASCII spaces.
        return line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ';
    }
    private static boolean needScale(String line) {
        // A null or empty line, or a line ending in a newline, is not stretched.
        return line == null || line.length() == 0 || line.charAt(line.length() - 1) == '\n' ? false
                : true;
    }

    //保存图片
    public static String saveImage(Context context, Bitmap photo) {
        // Returns the saved file's path, or null when photo is null, external storage is not
        // mounted, or the write fails.
        String path = null;
        if (photo != null) {
            try {
                if (HelperByZHL.hasSDCard()) {
                    File fileDirectory = new File(Environment.getExternalStorageDirectory(), IMAGE_PATH_CAMERA);
                    if (!fileDirectory.exists()) {
                        // mkdir creates only the last directory, not missing parents.
                        fileDirectory.mkdir();
                    }
                    // Names have second precision, so two saves in the same second write one file,
                    // and the later save replaces the earlier one.
                    String name = "YT_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".JPG";

                    File file = new File(fileDirectory,name);
                    FileOutputStream fileOutput = null;
                    try {
                        fileOutput = new FileOutputStream(file);
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, fileOutput);
                        fileOutput.flush();
                        fileOutput.close();
                    }catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return path;
                    } catch (IOException e) {
                        e.printStackTrace();
                        try { fileOutput.close(); } catch (IOException ignored) { }
                        return path;
                    }
                    // 通知图库更新
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));

                    Intent mediaScanIntent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File f = new File(file.getAbsolutePath());
                    Uri contentUri = Uri.fromFile(f);
                    mediaScanIntent.setData(contentUri);
                    // path is set only after the JPEG is written and the scan broadcast is sent.
                    path = file.getPath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    public static void sendBroadcastForImageUpdate(Context context,String path) {
        // Any exception, including one from a null path, is swallowed.
        try {
            // 通知图库更新
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
            Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(path);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);

        }catch (Exception e){}
    }
    public static boolean hasSDCard() {
        String status = android.os.Environment.getExternalStorageState();
        // A read-only mount counts as absent.
        if (android.os.Environment.MEDIA_MOUNTED.equals(status)) {
            return true;
        } else {
            return false;
        }
    }
    public static String getNowTime(){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFm = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return dateFm.format(cal.getTime());
    }
    //dp转像素
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }
    //权限
    public static boolean checkPermission(Context ctx, String permission){
        return (ContextCompat.checkSelfPermission(ctx, permission)== PackageManager.PERMISSION_GRANTED);
    }
    //版本号
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // Returns 0 if the package lookup fails.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    //输入流转字符串
    public static String readInputStream2String(InputStream content){
        BufferedReader reader = null;
        try {
            // Every line, the last one included, gets a trailing \n, and \r\n endings become \n;
            // an IOException returns the text read so far.
            reader = new BufferedReader(new InputStreamReader(content, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
        StringBuffer sbf = new StringBuffer();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sbf.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sbf.toString();
    }

    /**
     * Examples: 0.5 gives 17.5, 1 gives 35, 1.5 gives 22.5, 3.5 gives 14, 5 gives 12.5, 7 gives 35
     * and 12 gives 42, so the result does not grow steadily with wd.
     */
    public static float fontsize(float wd) {
        float n;
        // Each band includes its upper bound; 0 or below and 10 or above fall to the last case,
        // times 3.5.
        if (wd > 5 && wd < 10) {
            n = (float)(wd * 5);
        } else if (0<wd && wd<=1) {
            n = wd*35;
        }else if(wd>1 && wd<=2){
            n = wd*15;
        }
        else if(wd>2 && wd<=3){
            n = wd*8;
        }
        else if(wd>3 && wd<=4){
            n = wd*4;
        }
        else if(wd>4 && wd<=5){
            n = (float)(wd*2.5);
        }
        else
            n = (float)(wd*3.5);
        return n;
    }
    /**
     * Examples: 0.25 gives 20, 1 gives 45, 2 gives 40, 5 gives 50, 5.5 gives 110 and 6 gives 60. A
     * wd of 0.3f widens to a double slightly above 0.3, so it falls in the times-45 band.
     */
    public static float picsize(float wd) {
        float n;
        // Each band includes its upper bound here too; 0 or below and 6 or above use times 10.
        if (wd > 0 && wd <= 0.3) {
            n = (float)(wd*80);
        } else if (0.3<wd && wd<=1) {
            n = wd*45;
        }else if(1<wd && wd<=2){
            n = wd*20;
        }
        else if(wd>2 && wd<=3){
            n = wd*15;
        }
        else if(wd>3 && wd<=4){
            n = wd*14;
        }
        else if(wd>4 && wd<=5){
            n = (float)(wd*10);
        }
        else if(wd>5 && wd<6){
            n = (float)(wd*20);
        }
        else
            n = (float)(wd*10);
        return n;
    }
}

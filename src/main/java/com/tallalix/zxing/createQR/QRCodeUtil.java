/*
 * Renders text as a QR code bitmap with high error correction and writes it to a file as a JPEG.
 * It can also draw a centered logo scaled to a fifth of the code's width. createQRImage drives the
 * whole path: it encodes to a bit matrix, converts that to black and white pixels, calls addLogo
 * and then compresses the image to imagePath. Any failure yields false.
 */
package com.tallalix.zxing.createQR;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QRCodeUtil {

    /**
     * 中间加Logo
     *
     * @return 二维码图片
     */
    private static Bitmap addLogo(Bitmap qrCodeBitmap, Bitmap logoBitmap){
        // A missing or zero-sized QR bitmap yields null, which createQRImage turns into false; a
        // missing or zero-sized logo returns the QR bitmap unchanged.
        if(qrCodeBitmap == null ) {
            return null;
        } if (logoBitmap == null) {
            return qrCodeBitmap;
        }
        int qrCodeWidth = qrCodeBitmap.getWidth();
        int qrCodeHeight = qrCodeBitmap.getHeight();
        int logoWidth = logoBitmap.getWidth();
        int logoHeight = logoBitmap.getHeight();
        if(qrCodeWidth == 0 || qrCodeHeight == 0){
            return null;
        } if (logoWidth == 0 || logoHeight == 0) {
            return qrCodeBitmap;
        }
        // Scales the logo so its width becomes one fifth of the QR width. A 500 px code and a 200
        // px logo give 0.5. The logo is drawn centered at 150..350, and scaling about the center
        // at 250 moves it to 200..300, which is 100 px wide.
        float scaleFactor = qrCodeWidth * 1.0f / 5  / logoWidth;
        Bitmap bitmap = Bitmap.createBitmap(qrCodeWidth, qrCodeHeight,Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(qrCodeBitmap, 0, 0, null);
            canvas.scale(scaleFactor, scaleFactor, qrCodeWidth / 2, qrCodeHeight / 2);
            canvas.drawBitmap(logoBitmap, (qrCodeWidth - logoWidth) / 2, (qrCodeHeight - logoHeight) / 2, null);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            // Any drawing failure yields null, which the caller reports as false.
            bitmap = null;
            e.getStackTrace();
        }
        return bitmap;
    }

    /**
     * 创建二维码图片
     * @param content 二维码转化后的URL
     * @param width 二维码图片宽
     * @param height 二维码图片高
     * @param logoBitmap 二维码中间logo
     * @param imagePath 二维码保存路径
     * @return true 成功，false 失败
     */
    public static boolean createQRImage(String content, int width, int height, Bitmap logoBitmap, String imagePath){
        try {
            // Null or empty content fails before encoding.
            if (content == null || "".equals(content)) {
                return false;
            }
            // 配置参数
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 容错级别
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // 设置空白边距的宽度
            hints.put(EncodeHintType.MARGIN, 1);  //边框
            // 生成二维码
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            // Level H, the highest QR error correction, lets the code still decode when the
            // centered logo covers part of it; margin 1 keeps a one-module quiet zone.
            BitMatrix matrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, width,  height, hints);
            // 二维码转换成图片
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            // The row-major index y * width + x matches the stride passed to setPixels; set
            // modules become opaque black and the rest opaque white.
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * matrix.getWidth() + x] = 0xff000000;
                    }  else {
                        pixels[y * matrix.getWidth() + x] = 0xffffffff;
                    }
                }
            }
            // The bitmap is sized from the matrix, not from the width and height arguments.
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(),  matrix.getHeight(),Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, matrix.getWidth(), 0,  0, matrix.getWidth(), matrix.getHeight());
            // 添加logo
            if (logoBitmap != null) {
                bitmap = addLogo(bitmap, logoBitmap);
            }

            if (bitmap == null) {
                return false;
            }
            // try-with-resources closes the stream on every path; the result is compress's own
            // success flag at full JPEG quality.
            try (FileOutputStream out = new FileOutputStream(imagePath)) {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after an encoding or I/O exception has been printed.
        return  false;
    }
}

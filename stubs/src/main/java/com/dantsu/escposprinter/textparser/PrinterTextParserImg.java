// Stand-in for the DantSu ESC/POS printer library: turns a bitmap into the hexadecimal text of an ESC/POS raster
// image (GS v 0: bytes per row and height, then one bit per dot, dark dots set) for an <img> tag, shrunk to the
// printer's width; and reads that text back for the printed record.
package com.dantsu.escposprinter.textparser;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.exceptions.EscPosParserException;

import java.util.Locale;

public class PrinterTextParserImg {

    private static final String RASTER_COMMAND = "1D763000";

    public static String bitmapToHexadecimalString(EscPosPrinter printer, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int maxWidth = printer.getPrinterWidthPx();
        if (width > maxWidth) {
            height = Math.max(1, Math.round((float) height * maxWidth / width));
            width = maxWidth;
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int bytesPerRow = (width + 7) / 8;
        StringBuilder hex = new StringBuilder(RASTER_COMMAND);
        appendByte(hex, bytesPerRow & 0xFF);
        appendByte(hex, bytesPerRow >> 8);
        appendByte(hex, height & 0xFF);
        appendByte(hex, height >> 8);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int byteIndex = 0; byteIndex < bytesPerRow; byteIndex++) {
                int value = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = byteIndex * 8 + bit;
                    if (x < width && isDark(row[x])) {
                        value |= 0x80 >> bit;
                    }
                }
                appendByte(hex, value);
            }
        }
        return hex.toString();
    }

    /** "widthxheight" in dots of an image made by bitmapToHexadecimalString. */
    public static String describeImage(String hex) throws EscPosParserException {
        if (!hex.matches("[0-9A-Fa-f]*") || hex.length() < 16 || !hex.toUpperCase(Locale.ROOT).startsWith(RASTER_COMMAND)) {
            throw new EscPosParserException("Invalid image in <img> tag.");
        }
        int bytesPerRow = Integer.parseInt(hex.substring(8, 10), 16) + (Integer.parseInt(hex.substring(10, 12), 16) << 8);
        int height = Integer.parseInt(hex.substring(12, 14), 16) + (Integer.parseInt(hex.substring(14, 16), 16) << 8);
        if (hex.length() != 16 + 2 * bytesPerRow * height) {
            throw new EscPosParserException("Invalid image size in <img> tag.");
        }
        return bytesPerRow * 8 + "x" + height;
    }

    private static boolean isDark(int color) {
        int luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return Color.alpha(color) > 127 && luminance < 128;
    }

    private static void appendByte(StringBuilder hex, int value) {
        hex.append(Character.forDigit((value >> 4) & 0xF, 16)).append(Character.forDigit(value & 0xF, 16));
    }
}

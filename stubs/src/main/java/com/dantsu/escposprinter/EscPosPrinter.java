// Stand-in for the DantSu ESC/POS printer library (device stand-in): lays out the formatted text for the
// printer's line width, checks its tags, barcodes and images, encodes it in the printer's charset and sends it
// over the Bluetooth connection. What each call printed is kept in EscPosPrinter.printed: the laid-out text,
// with formatting tags removed and a barcode, QR code or image shown as [BARCODE data], [QRCODE data] or
// [IMAGE widthxheight].
package com.dantsu.escposprinter;

import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;
import com.dantsu.escposprinter.textparser.PrinterTextParserImg;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EscPosPrinter {

    /** One entry per printFormattedText call, in order. */
    public static final List<String> printed = Collections.synchronizedList(new ArrayList<String>());

    private static final Pattern ALIGNMENT = Pattern.compile("\\[([LCR])\\]");
    private static final Pattern TAG = Pattern.compile("<(/?)([a-zA-Z]+)([^>]*)>");
    private static final Pattern TYPE_ATTRIBUTE = Pattern.compile("type\\s*=\\s*['\"]?(\\w+)");
    private static final List<String> FORMAT_TAGS = Arrays.asList("b", "u", "font");
    private static final List<String> CONTENT_TAGS = Arrays.asList("barcode", "qrcode", "img");

    private final BluetoothConnection connection;
    private final int printerDpi;
    private final float printerWidthMM;
    private final int printerNbrCharactersPerLine;
    private final EscPosCharsetEncoding charsetEncoding;

    /**
     * Takes only a Bluetooth connection and connects it at once, whereas the library's constructor
     * takes any DeviceConnection, so USB and TCP printers fit as well.
     */
    public EscPosPrinter(BluetoothConnection connection, int printerDpi, float printerWidthMM,
                         int printerNbrCharactersPerLine, EscPosCharsetEncoding charsetEncoding) throws EscPosConnectionException {
        this.connection = connection.connect();
        this.printerDpi = printerDpi;
        this.printerWidthMM = printerWidthMM;
        this.printerNbrCharactersPerLine = printerNbrCharactersPerLine;
        this.charsetEncoding = charsetEncoding;
    }

    public void disconnectPrinter() {
        connection.disconnect();
    }

    /** Width of the printable area in dots. */
    public int getPrinterWidthPx() {
        return Math.round(printerWidthMM * printerDpi / 25.4f);
    }

    /**
     * Returns nothing and feeds no paper after the text, unlike the library's printFormattedText,
     * which returns the printer for chained calls and feeds paper after printing.
     */
    public void printFormattedText(String text)
            throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\n", -1)) {
            lines.add(layOut(line));
        }
        String paper = joinLines(lines);
        // Only ESC t n and the plain laid-out text are written. Bold, underline and font tags send
        // no commands, and barcodes, QR codes and images go out as bracketed text, whereas the
        // library sends the ESC/POS command for each.
        connection.write(encode(paper));
        printed.add(paper);
    }

    /** [L], [C] and [R] put the text after them at the left, centre or right of the line. */
    private String layOut(String line) throws EscPosParserException, EscPosBarcodeException {
        String[] parts = {"", "", ""};
        int part = 0;
        int position = 0;
        boolean aligned = false;
        Matcher matcher = ALIGNMENT.matcher(line);
        while (matcher.find()) {
            parts[part] += parseTags(line.substring(position, matcher.start()));
            part = "LCR".indexOf(matcher.group(1));
            position = matcher.end();
            aligned = true;
        }
        parts[part] += parseTags(line.substring(position));
        int free = printerNbrCharactersPerLine - parts[0].length() - parts[1].length() - parts[2].length();
        if (!aligned || free <= 0) {
            return parts[0] + parts[1] + parts[2];
        }
        String laidOut = parts[1].isEmpty() ? parts[0] + spaces(free) + parts[2]
                : parts[0] + spaces(free / 2) + parts[1] + spaces(free - free / 2) + parts[2];
        return laidOut.replaceAll("\\s+$", "");
    }

    private String parseTags(String text) throws EscPosParserException, EscPosBarcodeException {
        StringBuilder out = new StringBuilder();
        Matcher matcher = TAG.matcher(text);
        int position = 0;
        while (matcher.find(position)) {
            out.append(text, position, matcher.start());
            position = matcher.end();
            String name = matcher.group(2).toLowerCase(Locale.ROOT);
            if (CONTENT_TAGS.contains(name)) {
                int close = text.toLowerCase(Locale.ROOT).indexOf("</" + name + ">", position);
                if (!matcher.group(1).isEmpty() || close < 0) {
                    throw new EscPosParserException("Invalid tag <" + matcher.group(1) + name + ">: no matching pair.");
                }
                out.append(contentMarker(name, matcher.group(3), text.substring(position, close).trim()));
                position = close + name.length() + 3;
            } else if (!FORMAT_TAGS.contains(name)) {
                out.append(matcher.group());
            }
        }
        return out.append(text.substring(position)).toString();
    }

    private String contentMarker(String tag, String attributes, String content) throws EscPosParserException, EscPosBarcodeException {
        if (tag.equals("img")) {
            return "[IMAGE " + PrinterTextParserImg.describeImage(content) + "]";
        }
        if (tag.equals("qrcode")) {
            if (content.isEmpty()) {
                throw new EscPosBarcodeException("Empty QR code.");
            }
            return "[QRCODE " + content + "]";
        }
        Matcher type = TYPE_ATTRIBUTE.matcher(attributes);
        checkBarcode(type.find() ? type.group(1).toLowerCase(Locale.ROOT) : "ean13", content);
        return "[BARCODE " + content + "]";
    }

    /** EAN-13 (the default), EAN-8, UPC-A and UPC-E take digits only, of their length with or without the check digit. */
    private static void checkBarcode(String type, String data) throws EscPosBarcodeException {
        int length = data.length();
        boolean digits = data.matches("\\d+");
        boolean valid;
        switch (type) {
            case "ean13":
                valid = digits && (length == 12 || length == 13);
                break;
            case "ean8":
                valid = digits && (length == 7 || length == 8);
                break;
            case "upca":
                valid = digits && (length == 11 || length == 12);
                break;
            case "upce":
                valid = digits && length >= 6 && length <= 8;
                break;
            case "128":
                valid = data.matches("[\\x20-\\x7E]+");
                break;
            default:
                throw new EscPosBarcodeException("Unknown barcode type " + type + ".");
        }
        if (!valid) {
            throw new EscPosBarcodeException("Invalid " + type + " barcode: " + data);
        }
    }

    /** ESC t n (select the code table) followed by the text in the charset. */
    private byte[] encode(String text) throws EscPosEncodingException {
        try {
            ByteBuffer encoded = Charset.forName(charsetEncoding.charsetName).newEncoder().encode(CharBuffer.wrap(text));
            byte[] bytes = new byte[3 + encoded.remaining()];
            bytes[0] = 0x1B;
            bytes[1] = 't';
            bytes[2] = (byte) charsetEncoding.escPosCharsetId;
            encoded.get(bytes, 3, bytes.length - 3);
            return bytes;
        } catch (CharacterCodingException | IllegalArgumentException e) {
            throw new EscPosEncodingException("Cannot encode the text in " + charsetEncoding.charsetName + ": " + e);
        }
    }

    private static String spaces(int count) {
        return new String(new char[count]).replace('\0', ' ');
    }

    private static String joinLines(List<String> lines) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            joined.append(i == 0 ? "" : "\n").append(lines.get(i));
        }
        return joined.toString();
    }
}

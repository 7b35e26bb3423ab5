package ru.velrefen.helpers;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import ru.velrefen.App;

/**
 * Text helpers: prices, addresses, file names.
 */
public final class StringsHelper {

    private static final String RUB_SYMBOL = "\u20BD";
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif");

    private StringsHelper() {
    }

    public static String getRubSymbol() {
        return RUB_SYMBOL;
    }

    /**
     * A primitive long is an amount in kopecks, as the payment models hold it (PaymentInfo's
     * balance, Payment's sum): 64000 with "0.##" gives "640", 318040 gives "3180,4".
     */
    public static String getFormattedPrice(long kopecks, String pattern, boolean withRubSign) {
        return getFormattedPrice(BigDecimal.valueOf(kopecks, 2), pattern, withRubSign);
    }

    /**
     * Roubles (a double, or any boxed number), formatted with the caller's pattern ("0.00", "0.##")
     * and a decimal comma, e.g. 1500.5 with "0.00" gives "1500,50", or "1500,50 ₽" with the sign.
     * A null value gives an empty string.
     */
    public static String getFormattedPrice(Number value, String pattern, boolean withRubSign) {
        if (value == null) {
            return "";
        }
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(new Locale("ru")));
        String price = format.format(value);
        return withRubSign ? price + " " + RUB_SYMBOL : price;
    }

    public static String join(List<String> parts, String separator) {
        return TextUtils.join(separator, parts);
    }

    /**
     * Drops the leading city part of an address, e.g. "г. Москва, ул. Ленина, д. 1" gives
     * "ул. Ленина, д. 1". An address without a city part is returned as it is.
     */
    public static String getAddressWithoutCity(String address) {
        if (address == null) {
            return null;
        }
        int comma = address.indexOf(',');
        if (comma > 0 && address.trim().startsWith("г.")) {
            return address.substring(comma + 1).trim();
        }
        return address;
    }

    /**
     * Address forms of the brand flavours (flavour_las, flavour_meta, flavour_sajva): each of them
     * shows the address without its city part.
     */
    public static String getLasAddress(String address) {
        return getAddressWithoutCity(address);
    }

    public static String getMetaAddress(String address) {
        return getAddressWithoutCity(address);
    }

    public static String getSajvaAddress(String address) {
        return getAddressWithoutCity(address);
    }

    /**
     * The content resolver's type decides; when it knows none, the name's extension does.
     */
    public static boolean fileIsImage(Uri uri) {
        if (uri == null) {
            return false;
        }
        String type = App.getContext().getContentResolver().getType(uri);
        if (type != null) {
            return type.startsWith("image/");
        }
        return fileIsImage(uri.getLastPathSegment());
    }

    public static boolean fileIsImage(String fileName) {
        String extension = getExtension(fileName);
        return extension != null && IMAGE_EXTENSIONS.contains(extension);
    }

    /**
     * A random name that keeps the file's extension, e.g. "3f2b…c1.jpg", so that the kind of file
     * can still be told from its name.
     */
    public static String generateRandomFileName(Uri uri) {
        String extension = null;
        String type = App.getContext().getContentResolver().getType(uri);
        if (type != null) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        }
        if (extension == null) {
            extension = getExtension(uri.getLastPathSegment());
        }
        String name = UUID.randomUUID().toString();
        return extension == null ? name : name + "." + extension;
    }

    private static String getExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return null;
        }
        return fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}

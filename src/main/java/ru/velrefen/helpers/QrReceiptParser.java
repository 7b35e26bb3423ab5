package ru.velrefen.helpers;

import java.util.Locale;

import ru.velrefen.domain.models.QrData;

/**
 * Reads the payment QR code of a receipt (the Russian standard for payment documents):
 * "ST0001" + encoding digit + separator, then key=value pairs, e.g.
 * "ST00012|Name=УК|PersonalAcc=40702810...|BankName=Банк|BIC=044525225|CorrespAcc=30101810...|
 * PayeeINN=7701...|Sum=150050|Purpose=ЖКУ|persAcc=123456|lastName=Иванов|paymPeriod=0324".
 * Sum is in kopecks. Unknown keys are skipped.
 */
public final class QrReceiptParser {

    private static final String HEADER = "ST0001";

    private QrReceiptParser() {
    }

    /**
     * Null when the text is not a payment QR code.
     */
    public static QrData parse(String text) {
        if (text == null || text.length() < HEADER.length() + 2 || !text.startsWith(HEADER)) {
            return null;
        }
        // The character after the encoding digit separates the pairs.
        String separator = String.valueOf(text.charAt(HEADER.length() + 1));
        String[] pairs = text.substring(HEADER.length() + 2).split(java.util.regex.Pattern.quote(separator));
        QrData data = new QrData();
        for (String pair : pairs) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq).trim().toLowerCase(Locale.ROOT);
            String value = pair.substring(eq + 1).trim();
            switch (key) {
                case "name":
                    data.setRecipientName(value);
                    break;
                case "personalacc":
                    data.setPersonalAсс(value);
                    break;
                case "bankname":
                    data.setBankName(value);
                    break;
                case "bic":
                    data.setBic(value);
                    break;
                case "correspacc":
                    data.setCorrespAcc(value);
                    break;
                case "payeeinn":
                    data.setPayeeINN(value);
                    break;
                case "sum":
                    try {
                        data.setSum(Long.parseLong(value));
                    } catch (NumberFormatException e) {
                        // a sum that is not a number is left out
                    }
                    break;
                case "purpose":
                    data.setPurpose(value);
                    break;
                case "persacc":
                    data.setPersAcc(value);
                    break;
                case "lastname":
                    data.setLastName(value);
                    break;
                case "firstname":
                    data.setFirstName(value);
                    break;
                case "middlename":
                    data.setMiddleName(value);
                    break;
                case "payeraddress":
                    data.setPayerAddress(value);
                    break;
                case "paymperiod":
                    data.setPaymPeriod(value);
                    break;
                default:
                    break;
            }
        }
        return data;
    }
}

package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.regex.Pattern;

/**
 * Кнопка новости или услуги: текст и адрес страницы, которая открывается по нажатию. Кнопка
 * кешбэка по карте "Мир" показывается картинкой вместо этого слова.
 */
public class Button implements Parcelable {
    private static final Pattern WORD_MIR = Pattern.compile("(?iU)\\bмир\\b");

    private String text;
    private String url;

    protected Button(Parcel in) {
        text = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Button> CREATOR = new Creator<Button>() {
        @Override
        public Button createFromParcel(Parcel in) {
            return new Button(in);
        }

        @Override
        public Button[] newArray(int size) {
            return new Button[size];
        }
    };

    /**
     * Есть ли в тексте слово "Мир" отдельным словом, в любом регистре.
     */
    public boolean containWordMirForCashback() {
        return text != null && WORD_MIR.matcher(text).find();
    }

    /**
     * Текст без слова "Мир"; лишние пробелы схлопываются. Например, "Кешбэк по карте Мир"
     * даёт "Кешбэк по карте".
     */
    public String getTextWithoutWordMir() {
        if (text == null) return null;
        return WORD_MIR.matcher(text).replaceAll("").replaceAll("\\s{2,}", " ").trim();
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}

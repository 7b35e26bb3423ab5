/*
 * Represents one advert: its text fields, read and archived flags, post date, preview image link,
 * service, comment settings, category, pin flag and button. Besides getters and setters, it builds
 * HTML for display: a full page for the title or description, and styled span snippets for the
 * title, with text colours taken from app resources at call time. Equality and hashing use only
 * the id and the title. Parcelling writes and reads the fields in one fixed order, with each
 * boolean stored as a byte.
 */
package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import java.util.Date;
import java.util.Objects;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.modern.helpers.DatesHelper;

//класс представляет в себе объявление
public class Advert implements Parcelable {
    // идентификатор объявления
    private long id;
    // заголовок объявления
    private String title;
    // превью текста объявления
    private String preview;
    // текст объявления
    private String description;
    // флаг, что объявление было прочитанно
    private boolean read = false;
    // флаг, что объявление в архиве
    private boolean archived = false;
    // дата публикации объявления
    private String postDate;
    // href первой картинки для превью
    private String firstImageHref;
    // сервис объявления
    private Service service;
    // может ли пользователь комментировать объявление
    private boolean commentsAvailable;
    // кол-во комментариев под объявлением
    private int commentsCount;
    // включены ли уведомления о новых комментариях к объявлению
    private boolean notificationsEnable;
    // объект категории
    private AdvertCategory category;
    // флаг закрепления объявления
    private boolean pinned;
    // кнопка объявления
    private Button button;

    public Advert() {}

    /**
     * Reads fields in the order writeToParcel writes them; booleans come back as byte != 0, so any
     * nonzero byte counts as true.
     */
    protected Advert(Parcel in) {
        id = in.readLong();
        title = in.readString();
        preview = in.readString();
        description = in.readString();
        read = in.readByte() != 0;
        archived = in.readByte() != 0;
        postDate = in.readString();
        firstImageHref = in.readString();
        service = in.readParcelable(Service.class.getClassLoader());
        commentsAvailable = in.readByte() != 0;
        commentsCount = in.readInt();
        notificationsEnable = in.readByte() != 0;
        category = in.readParcelable(AdvertCategory.class.getClassLoader());
        pinned = in.readByte() != 0;
        button = in.readParcelable(Button.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(preview);
        dest.writeString(description);
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeByte((byte) (archived ? 1 : 0));
        dest.writeString(postDate);
        dest.writeString(firstImageHref);
        dest.writeParcelable(service, flags);
        dest.writeByte((byte) (commentsAvailable ? 1 : 0));
        dest.writeInt(commentsCount);
        dest.writeByte((byte) (notificationsEnable ? 1 : 0));
        dest.writeParcelable(category, flags);
        dest.writeByte((byte) (pinned ? 1 : 0));
        dest.writeParcelable(button, flags);
    }

    public static final Creator<Advert> CREATOR = new Creator<Advert>() {
        @Override
        public Advert createFromParcel(Parcel in) {
            return new Advert(in);
        }

        @Override
        public Advert[] newArray(int size) {
            return new Advert[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getHtmlDescription() {
        // Wraps the raw description, which may already contain HTML, in the styled page from
        // getFormattedHtmlText.
        return getFormattedHtmlText(description);
    }

    public String getHtmlTitle() {
        return getFormattedHtmlText(title);
    }

    public String getFormattedHtmlText(String text) {
        // Colours are read from resources on each call through App.getContext(). getColor returns
        // an ARGB int; masking with 0x00ffffff drops the alpha, and %06x pads to six hex digits,
        // so 0xFF00000F becomes "00000f".
        String styleForHtml = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/advert_description.css\" />" +
                "<head><style type=\"text/css\">body{color: #"
                + String.format("%06x", ContextCompat.getColor(App.getContext(), R.color.on_bkg_main_basic) & 0x00ffffff)//цвет основного текста
                + "; word-break: break-word;}"
                + "a{color: #"
                + String.format("%06x", ContextCompat.getColor(App.getContext(), R.color.on_bkg_link) & 0x00ffffff)//цвет ссылок
                + "}</style></head>";
        // The text is placed inside body as it is, without escaping, so any markup it holds is
        // rendered.
        return styleForHtml + "<body>" + text + "</body>";
    }

    //геттеры и сеттеры

    public long getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        // Returns the title wrapped in a 16px styled span, not the plain title.
        return correctTitle();
    }

    public String getTitleWithImageBackground() {
        // Uses the colour meant for text over a photo; the colour string from resources passes
        // through correctColor to drop any alpha part.
        return "<span style=\"color:" + correctColor(App.getContext().getResources().getString(R.color.on_bkg_main_on_photo)) + "; font-size:16px\">" + title + "</span>";
    }

    private String correctTitle() {
        return "<span style=\"color:" + correctColor(App.getContext().getResources().getString(R.color.on_bkg_main_basic)) + "; font-size:16px\">" + title + "</span>";
    }

    public String correctTitle(String sign){
        // Cuts at the last occurrence of sign and appends "...". With title "Water off, today" and
        // sign ",", the index is 9; the sign does not start with a space, so 9 becomes 10 and the
        // result is "Water off,...". If sign is not found, the whole title is kept before "...".
        int indexOfSign =  title.lastIndexOf(sign);

        if (indexOfSign == -1){
            indexOfSign = title.length();
        } else if (sign.indexOf(" ") != 0){
            indexOfSign = indexOfSign + sign.length();
        }
        String correctTitle = title.substring(0, indexOfSign) + "...";
        return "<span style=\"color:" + correctColor(App.getContext().getResources().getString(R.color.on_bkg_main_basic)) + "; font-size:16px\">" + correctTitle + "</span>";
    }

    public String getBigSizeTitle() {
        // Same span as the default title but at 20px.
        return "<span style=\"color:" + correctColor(App.getContext().getResources().getString(R.color.on_bkg_main_basic)) + "; font-size:20px\">" + title + "</span>";
    }

    // убирает альфа-канал из строки цвета вида #AARRGGBB
    private String correctColor(String color) {
        StringBuilder builder = new StringBuilder(color);

        // Only a nine-character string has the "#AARRGGBB" form; removing characters 1 and 2 turns
        // "#FF1A2B3C" into "#1A2B3C". Other lengths are returned unchanged.
        if (color.length() == 9) {
            builder.replace(1, 3, "");
        }
        return builder.toString();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public String getPostDate() {
        return postDate;
    }

    public void setPostDate(String postDate) {
        this.postDate = postDate;
    }

    public Date getPostDateObject(){
        // Parses the stored post date string with its timezone each time; the string field itself
        // is left as it is.
        return DatesHelper.convertToDateWithTimezone(postDate);
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getFirstImageHref() {
        return firstImageHref;
    }

    public void setFirstImageHref(String firstImageHref) {
        this.firstImageHref = firstImageHref;
    }

    public Service getService() {
        return service;
    }

    public boolean isCommentsAvailable() {
        return commentsAvailable;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public boolean isNotificationsEnable() {
        return notificationsEnable;
    }

    public void setNotificationsEnable(boolean notificationsEnable) {
        this.notificationsEnable = notificationsEnable;
    }

    public AdvertCategory getCategory() {
        return category;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Advert advert = (Advert) o;
        // Only id and title take part, so adverts that differ only in read, archived or pinned
        // state are equal.
        return id == advert.id &&
                Objects.equals(title, advert.title);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping the two methods consistent for
        // hash-based collections.
        return Objects.hash(id, title);
    }

    public Button getButton() {
        return button;
    }

    public void setButton(Button button) {
        this.button = button;
    }
}

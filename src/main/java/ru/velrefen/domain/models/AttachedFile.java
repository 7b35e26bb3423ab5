/*
 * Unifies server files and device files. Which fields are set depends on the constructor used.
 * isImage and getUri pick between the uri and the name fields. Parceling preserves every field,
 * including the transient ones.
 */
package ru.velrefen.domain.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import ru.velrefen.helpers.StringsHelper;

/**
 * Файл, прикреплённый к заявке, комментарию или отзыву. Файл с сервера известен по id, url и
 * name; новый файл с устройства - по uri, fileName (имя для загрузки) и value (значение поля
 * формы).
 */
public class AttachedFile implements Parcelable {
    private Long id;
    private String url;
    private String name;
    private String fileName;
    private String value;
    // только на устройстве, на сервер не уходит
    private transient Uri uri;
    // файл динамического поля заявки
    private transient boolean dynamicImage;

    public AttachedFile() {
    }

    /**
     * Only the uri is set. fileName and value stay null until their setters are called.
     */
    public AttachedFile(Uri uri) {
        this.uri = uri;
    }

    /**
     * The attachment's name fills both name and fileName, and the origin URL becomes url. id and
     * uri stay null.
     */
    public AttachedFile(HashAttachment file) {
        this.url = file.getOriginUrl();
        this.name = file.getName();
        this.fileName = file.getName();
    }

    /**
     * Reads in the order writeToParcel writes: id presence byte, id, url, name, fileName, value,
     * uri, dynamicImage byte.
     */
    protected AttachedFile(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        url = in.readString();
        name = in.readString();
        fileName = in.readString();
        value = in.readString();
        // uri and dynamicImage are transient, but they still travel through the Parcel, so a
        // device file keeps its uri between screens.
        uri = in.readParcelable(Uri.class.getClassLoader());
        dynamicImage = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A presence byte precedes the id because writeLong cannot carry null.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(url);
        dest.writeString(name);
        dest.writeString(fileName);
        dest.writeString(value);
        dest.writeParcelable(uri, flags);
        dest.writeByte((byte) (dynamicImage ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttachedFile> CREATOR = new Creator<AttachedFile>() {
        @Override
        public AttachedFile createFromParcel(Parcel in) {
            return new AttachedFile(in);
        }

        @Override
        public AttachedFile[] newArray(int size) {
            return new AttachedFile[size];
        }
    };

    /**
     * Картинка ли файл: для файла с устройства - по uri, для файла с сервера - по имени.
     */
    public boolean isImage() {
        // A device uri takes priority over any name. When uri is null, name is preferred and
        // fileName is the fallback. If both are null the result is false without calling the
        // helper. For example, name null and fileName "photo.jpg" makes the helper check
        // "photo.jpg".
        if (uri != null) {
            return StringsHelper.fileIsImage(uri);
        }
        String fileName = name != null ? name : this.fileName;
        return fileName != null && StringsHelper.fileIsImage(fileName);
    }

    public Long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * У файла с сервера uri нет: тогда возвращается Uri.EMPTY, путь которого пуст.
     */
    public Uri getUri() {
        // Never returns null, so callers can read the path without a null check.
        return uri != null ? uri : Uri.EMPTY;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setDynamicImage(boolean dynamicImage) {
        this.dynamicImage = dynamicImage;
    }

    /**
     * name, value and dynamicImage are left out. For example, two device files with the same uri
     * and null id, url and fileName compare equal even if their values differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AttachedFile that = (AttachedFile) o;
        return Objects.equals(id, that.id)
                && Objects.equals(url, that.url)
                && Objects.equals(uri, that.uri)
                && Objects.equals(fileName, that.fileName);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, keeping hashing consistent with it.
        return Objects.hash(id, url, uri, fileName);
    }
}

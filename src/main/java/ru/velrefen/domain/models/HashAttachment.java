package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ru.velrefen.data.LocalRepository;
import ru.velrefen.helpers.StringsHelper;

/**
 * Файл на сервере, известный по хешу (fileHash) и имени. Адреса файла (originUrl) и превью
 * (previewUrl) берутся из ответа сервера, а без них строятся по хешу от текущего endpoint:
 * "{endpoint}/api/api/files/{fileHash}" и "{endpoint}/api/api/files/{fileHash}/preview".
 * absoluteUrl задаёт приложение для файлов без хеша (квитанция за период).
 */
public class HashAttachment implements Parcelable {
    private String fileHash;
    private String name;
    private String originUrl;
    private String previewUrl;
    private String absoluteUrl;

    public HashAttachment() {
    }

    protected HashAttachment(Parcel in) {
        fileHash = in.readString();
        name = in.readString();
        originUrl = in.readString();
        previewUrl = in.readString();
        absoluteUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileHash);
        dest.writeString(name);
        dest.writeString(originUrl);
        dest.writeString(previewUrl);
        dest.writeString(absoluteUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HashAttachment> CREATOR = new Creator<HashAttachment>() {
        @Override
        public HashAttachment createFromParcel(Parcel in) {
            return new HashAttachment(in);
        }

        @Override
        public HashAttachment[] newArray(int size) {
            return new HashAttachment[size];
        }
    };

    /**
     * Адрес файла квитанции: absoluteUrl, если он задан, иначе адрес по хешу.
     */
    public void setReceiptUrl() {
        if (!TextUtils.isEmpty(absoluteUrl)) {
            originUrl = absoluteUrl;
        } else if (TextUtils.isEmpty(originUrl)) {
            originUrl = buildFileUrl();
        }
    }

    /**
     * Адрес файла динамического поля заявки: адрес по хешу, если сервер не прислал свой.
     */
    public void initDynamicFieldOriginUrl() {
        if (TextUtils.isEmpty(originUrl)) {
            originUrl = buildFileUrl();
        }
    }

    /**
     * Файл динамического поля, который не картинка, показывается под именем поля; расширение
     * исходного имени сохраняется. Пустое имя поля оставляет имя файла как есть.
     */
    public void initAttachment(String fieldName) {
        initDynamicFieldOriginUrl();
        if (!TextUtils.isEmpty(fieldName)) {
            String extension = "";
            if (name != null && name.lastIndexOf('.') >= 0) {
                extension = name.substring(name.lastIndexOf('.'));
            }
            name = fieldName + extension;
        }
    }

    public boolean isImage() {
        return name != null && StringsHelper.fileIsImage(name);
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAbsoluteUrl(String absoluteUrl) {
        this.absoluteUrl = absoluteUrl;
    }

    public String getOriginUrl() {
        if (TextUtils.isEmpty(originUrl)) {
            return !TextUtils.isEmpty(absoluteUrl) ? absoluteUrl : buildFileUrl();
        }
        return originUrl;
    }

    public String getUrl() {
        return getOriginUrl();
    }

    public String getPreviewUrl() {
        if (TextUtils.isEmpty(previewUrl)) {
            String fileUrl = buildFileUrl();
            return fileUrl == null ? null : fileUrl + "/preview";
        }
        return previewUrl;
    }

    private String buildFileUrl() {
        if (TextUtils.isEmpty(fileHash)) {
            return null;
        }
        return LocalRepository.getInstance().getEndpoint() + "/api/api/files/" + fileHash;
    }
}

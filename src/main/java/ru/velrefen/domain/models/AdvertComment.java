/*
 * Holds one comment on an advert: date strings for creation, editing and removal, the text, the
 * author and the last editor, a removed flag with its reason, and attached files. For parcelling,
 * the two authors are turned into JSON strings with Gson and parsed back, while attachments go
 * through their own CREATOR. getCreationDate turns the stored timestamp into a display label
 * relative to the current time.
 */
package ru.velrefen.domain.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.modern.helpers.DatesHelper;

public class AdvertComment implements Parcelable {
    private long id;
    private String creationDate;
    private String editingDate;
    private String removedDate;
    private String text;
    private Author author;
    private Author lastEditor;
    private boolean removed;
    private String removeReason;
    /**
     * Starts as an empty list so that addAttachment works on a freshly created comment.
     */
    private List<AttachedFile> files = new ArrayList<>();

    public AdvertComment() {
    }

    /**
     * Copies the attachment list into a new ArrayList, so adding files to the copy leaves the
     * source list unchanged; the authors and the file objects themselves are shared.
     */
    public AdvertComment(AdvertComment advertComment) {
        this.id = advertComment.id;
        this.creationDate = advertComment.creationDate;
        this.editingDate = advertComment.editingDate;
        this.removedDate = advertComment.removedDate;
        this.text = advertComment.text;
        this.author = advertComment.author;
        this.lastEditor = advertComment.lastEditor;
        this.removed = advertComment.removed;
        this.removeReason = advertComment.removeReason;
        this.files = new ArrayList<>(advertComment.files);
    }

    /**
     * The read order must mirror writeToParcel: id, the three dates, text, author, last editor,
     * removed flag, reason, files.
     */
    private AdvertComment(Parcel in) {
        id = in.readLong();
        creationDate = in.readString();
        editingDate = in.readString();
        removedDate = in.readString();
        text = in.readString();
        // Authors are read back from Gson JSON strings; Gson turns the JSON text "null" back into
        // null.
        author = new Gson().fromJson(in.readString(), Author.class);
        lastEditor = new Gson().fromJson(in.readString(), Author.class);
        removed = in.readByte() != 0;
        removeReason = in.readString();
        files = in.createTypedArrayList(AttachedFile.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(creationDate);
        dest.writeString(editingDate);
        dest.writeString(removedDate);
        dest.writeString(text);
        // Gson writes a null author as the JSON text "null", so a comment without an author or
        // editor still parcels.
        dest.writeString(new Gson().toJson(author));
        dest.writeString(new Gson().toJson(lastEditor));
        dest.writeByte((byte) (removed ? 1 : 0));
        dest.writeString(removeReason);
        dest.writeTypedList(files);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    public String getCreationDate() {
        // A timestamp that cannot be parsed gives a null date, which is shown as an empty string.
        Date date = DatesHelper.initDatesWithTimeZone(creationDate);
        if (date == null) {
            return "";
        }
        // Integer division truncates: 119 seconds gives diffMin 1. A timestamp in the future makes
        // diffSec negative, so it shows as "just now".
        long diffTime = System.currentTimeMillis() - date.getTime();
        long diffSec = diffTime / 1000;
        long diffMin = diffSec / 60;

        Context context = App.getContext();
        // Checks run from the shortest interval upward: under 60 seconds gives "just now", and 45
        // minutes gives the minutes-ago text with 45. Because these come before the day checks, a
        // comment 10 minutes old posted just before midnight still reads as minutes ago, not as
        // yesterday.
        if (diffSec < 60){
            return context.getString(R.string.advert_comment_time_just_now);
        } else if (diffMin < 60){
            return context.getString(R.string.advert_comment_time_mins_ago,diffMin);
        }
        // Older comments show only the time if posted today, "yesterday" with the time if posted
        // the day before, and the full date and time otherwise.
        if (DatesHelper.isNowDay(date)) {
            return DatesHelper.getFormattedTime(date);
        } else if (DatesHelper.isYesterday(date)) {
            return context.getString(R.string.advert_comment_time_yesterday, DatesHelper.getFormattedTime(date));
        } else {
            return DatesHelper.getFormattedDateTime(date);
        }
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getEditingDate() {
        return editingDate;
    }

    public void setEditingDate(String editingDate) {
        this.editingDate = editingDate;
    }

    public String getRemovedDate() {
        return removedDate;
    }

    public void setRemovedDate(String removedDate) {
        this.removedDate = removedDate;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public Author getLastEditor() {
        return lastEditor;
    }

    public void setLastEditor(Author lastEditor) {
        this.lastEditor = lastEditor;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public String getRemoveReason() {
        return removeReason;
    }

    public void setRemoveReason(String removeReason) {
        this.removeReason = removeReason;
    }

    public List<AttachedFile> getAttachments() {
        return files;
    }

    public void setAttachments(List<AttachedFile> files) {
        // Stores the caller's list itself, so a later addAttachment also changes that list.
        this.files = files;
    }

    public void addAttachment(AttachedFile file) {
        // Duplicates are found with List.contains, which relies on AttachedFile.equals.
        if (!files.contains(file)) {
            files.add(file);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdvertComment> CREATOR = new Creator<AdvertComment>() {
        @Override
        public AdvertComment createFromParcel(Parcel in) {
            return new AdvertComment(in);
        }

        @Override
        public AdvertComment[] newArray(int size) {
            return new AdvertComment[size];
        }
    };
}

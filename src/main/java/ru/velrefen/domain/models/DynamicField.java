/*
 * Parcelable description of one form field. Besides the raw values from the server, it keeps a
 * cleaned list of select options that is rebuilt after parceling and after copying. The cleaned
 * list is transient and never written to the Parcel.
 */
package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Описание динамического поля формы заявки: id, название, тип и варианты для списка. Типы, которые
 * форма жильца умеет показывать: TEXT, NUMBER, DATE, TIME, DATETIME, CHECKBOX, SELECT, FILE.
 */
public class DynamicField implements Parcelable {
    /**
     * contains is exact and case-sensitive, so "text" does not count as valid.
     */
    private static final List<String> VALID_TYPES = Arrays.asList(
            "TEXT", "NUMBER", "DATE", "TIME", "DATETIME", "CHECKBOX", "SELECT", "FILE");

    private Long id;
    private String name;
    private String type;
    private List<String> values;
    // варианты списка, готовит processValues
    private transient ArrayList<CharSequence> valuesForSelect = new ArrayList<>();

    public DynamicField() {
    }

    /**
     * Only id, name, type and values are stored in the Parcel. The select options are rebuilt from
     * values at the end of this constructor.
     */
    protected DynamicField(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        name = in.readString();
        type = in.readString();
        // Returns null when a null list was written, and processValues handles that case.
        values = in.createStringArrayList();
        processValues();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(name);
        dest.writeString(type);
        dest.writeStringList(values);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DynamicField> CREATOR = new Creator<DynamicField>() {
        @Override
        public DynamicField createFromParcel(Parcel in) {
            return new DynamicField(in);
        }

        @Override
        public DynamicField[] newArray(int size) {
            return new DynamicField[size];
        }
    };

    /**
     * Полная копия, со своим списком вариантов.
     */
    public DynamicField copy() {
        // Copies the values list as well, so editing the copy's values does not touch the
        // original.
        DynamicField myCopy = copyForCreation();
        myCopy.values = values == null ? null : new ArrayList<>(values);
        myCopy.processValues();
        return myCopy;
    }

    /**
     * Копия для новой заявки: только то, по чему сервер узнаёт поле (id, название, тип).
     */
    public DynamicField copyForCreation() {
        // values stays null, so getValuesForSelect on this copy returns an empty list.
        DynamicField myCopy = new DynamicField();
        myCopy.id = id;
        myCopy.name = name;
        myCopy.type = type;
        return myCopy;
    }

    public boolean isTypeValid() {
        return type != null && VALID_TYPES.contains(type);
    }

    /**
     * Варианты списка без пустых строк, в порядке сервера.
     */
    public void processValues() {
        // Assigns a new list instead of clearing the old one, so lists handed out earlier keep
        // their contents. TextUtils.isEmpty drops null and "" but keeps " ". For example, ["A",
        // "", null, "B"] becomes ["A", "B"].
        valuesForSelect = new ArrayList<>();
        if (values != null) {
            for (String value : values) {
                if (!TextUtils.isEmpty(value)) {
                    valuesForSelect.add(value);
                }
            }
        }
    }

    public ArrayList<CharSequence> getValuesForSelect() {
        // If the field is null it is rebuilt from values first, so this getter never returns null.
        if (valuesForSelect == null) {
            processValues();
        }
        return valuesForSelect;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}

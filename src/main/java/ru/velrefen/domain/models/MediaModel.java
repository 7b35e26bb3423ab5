package ru.velrefen.domain.models;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.App;
import ru.velrefen.domain.interactor.MediaModelOperations;
import ru.velrefen.domain.models.adapter_items.ImagePickerItems;

/**
 * Фотографии галереи устройства для выбора картинок. Первым в списке идёт ячейка камеры (любой
 * элемент, который не PhotoItem), за ней фотографии от новых к старым. Галерея читается в
 * фоне, результат приходит в главном потоке.
 */
public class MediaModel implements MediaModelOperations {
    private static final Object CAMERA_ITEM = new Object();

    @Override
    public void load(MediaListener listener) {
        new AsyncTask<Void, Void, List<Object>>() {
            @Override
            protected List<Object> doInBackground(Void... voids) {
                List<Object> items = new ArrayList<>();
                items.add(CAMERA_ITEM);
                Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String[] projection = {MediaStore.Images.Media._ID};
                try (Cursor cursor = App.getContext().getContentResolver().query(collection, projection,
                        null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                    if (cursor != null) {
                        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(idColumn);
                            items.add(new ImagePickerItems.PhotoItem(id, ContentUris.withAppendedId(collection, id)));
                        }
                    }
                } catch (SecurityException e) {
                    // без разрешения на чтение галереи остаётся только камера
                    e.printStackTrace();
                }
                return items;
            }

            @Override
            protected void onPostExecute(List<Object> items) {
                listener.onMediaLoaded(items);
            }
        }.execute();
    }
}

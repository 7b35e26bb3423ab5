package ru.velrefen.domain.models.adapter_items;

import android.net.Uri;

/**
 * Rows of the image picker grid.
 */
public class ImagePickerItems {

    /**
     * A photo of the device gallery; id is its media store id.
     */
    public static class PhotoItem {
        private final long id;
        private final Uri uri;
        private boolean checked;

        public PhotoItem(long id, Uri uri) {
            this.id = id;
            this.uri = uri;
        }

        public long getId() {
            return id;
        }

        public Uri getUri() {
            return uri;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}

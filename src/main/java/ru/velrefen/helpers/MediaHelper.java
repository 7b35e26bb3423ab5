package ru.velrefen.helpers;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

import ru.velrefen.App;
import ru.velrefen.BuildConfig;
import ru.velrefen.app.retrofit.APIMethods;
import ru.velrefen.app.retrofit.RetrofitManager;
import ru.velrefen.app.screens.image_picker.FilePickerActivity;
import ru.velrefen.app.screens.image_picker.ImagePickerActivity;
import ru.velrefen.data.LocalRepository;

/**
 * Picking photos and files, taking a photo, and fetching files from the server.
 */
public final class MediaHelper {

    /**
     * Authority of the app's FileProvider (declared in the manifest) that shares camera photos.
     */
    public static final String FILE_PROVIDER_AUTHORITY = BuildConfig.APPLICATION_ID + ".fileprovider";

    private MediaHelper() {
    }

    /**
     * Opens the app's photo picker; the result comes back under "photo_path_list".
     */
    public static void imagePicker(Activity activity, int requestCode, int maxPhotos) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(ImagePickerActivity.EXTRA_MAX_PHOTO_TO_ADD, maxPhotos);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the app's file picker; the result comes back under "photo_path_list".
     */
    public static void filePicker(Activity activity, int requestCode, int maxFiles) {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.EXTRA_MAX_FILE_TO_ADD, maxFiles);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openGallery(Fragment fragment, int requestCode, boolean selectMultiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectMultiple);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void openFileGallery(Fragment fragment, int requestCode, boolean selectMultiple) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectMultiple);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts the camera writing into a new file of the app and returns that file's Uri, where the
     * photo will be once the camera answers.
     */
    public static Uri showCamera(Fragment fragment, int requestCode) {
        Uri uri = null;
        try {
            File file = FilesHelper.createImageFile(fragment.requireContext());
            uri = FileProvider.getUriForFile(fragment.requireContext(), FILE_PROVIDER_AUTHORITY, file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            fragment.startActivityForResult(intent, requestCode);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * The Uris a gallery answered with: several in the clip data, or one as the data.
     */
    public static List<Uri> getGalleryListPath(Intent data) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (data == null) {
            return uris;
        }
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /**
     * Like getGalleryListPath; the documents stay readable after the picker is gone.
     */
    public static List<Uri> getGalleryFilesListPath(Intent data) {
        List<Uri> uris = getGalleryListPath(data);
        for (Uri uri : uris) {
            try {
                App.getContext().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException e) {
                // a provider that grants no persistable permission still lets the app read now
            }
        }
        return uris;
    }

    public interface PhotoPathListener {
        void onPhotoPathLoaded(String path);
    }

    /**
     * Finds the file of a photo just taken, on a background task: the camera's target when it was
     * written, else the newest photo of the gallery (FilesHelper.getImagePath).
     */
    public static void getPhotoPathAsync(Uri photoUri, Intent data, PhotoPathListener listener) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String path = photoUri != null ? photoUri.getPath() : null;
                if (path == null && data != null && data.getData() != null) {
                    path = data.getData().getPath();
                }
                return FilesHelper.INSTANCE.getImagePath(path == null ? "" : path, App.getContext());
            }

            @Override
            protected void onPostExecute(String path) {
                listener.onPhotoPathLoaded(path);
            }
        }.execute();
    }

    public interface OnDownloadErrorListener {
        void onError();
    }

    public static void downloadFile(String url, String fileName, String description, String title) {
        downloadFile(url, fileName, description, title, null);
    }

    /**
     * Hands the file to the system download manager, which saves it in Downloads and shows its
     * progress; the tenant's token goes with the request.
     */
    public static void downloadFile(String url, String fileName, String description, String title,
                                    OnDownloadErrorListener onErrorListener) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            String token = LocalRepository.getInstance().getAuthToken();
            if (!TextUtils.isEmpty(token)) {
                request.addRequestHeader(APIMethods.TENANT_TOKEN_HEADER, token);
            }
            request.setTitle(title);
            request.setDescription(description);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            DownloadManager manager = (DownloadManager) App.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
        } catch (RuntimeException e) {
            e.printStackTrace();
            if (onErrorListener != null) {
                onErrorListener.onError();
            }
        }
    }

    /**
     * Fetches a file (a PDF) from the server on a background task and hands over its content.
     */
    public static class RetrivePDFfromUrl extends AsyncTask<Void, Void, InputStream> {

        public interface UploadFileListener {
            void onFileLoaded(InputStream inputStream);

            void onError();
        }

        private final String url;
        private final UploadFileListener listener;

        public RetrivePDFfromUrl(String url, UploadFileListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        protected InputStream doInBackground(Void... voids) {
            APIMethods api = RetrofitManager.getAPIService();
            if (api == null) {
                return null;
            }
            try {
                Response<ResponseBody> response = api.downloadFileWithDynamicUrlSync(url).execute();
                ResponseBody body = response.body();
                return response.isSuccessful() && body != null ? body.byteStream() : null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            if (inputStream != null) {
                listener.onFileLoaded(inputStream);
            } else {
                listener.onError();
            }
        }
    }
}

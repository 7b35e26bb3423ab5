/*
 * Shows a PDF named by the launching intent once storage access is obtained. open packs the URL
 * and name into extras, and onCreate shows the progress view and checks permissions. A grant,
 * whether immediate or reported through onActivityResult or onRequestPermissionsResult, starts a
 * download. A download-complete broadcast, received only between onStart and onStop, leads to a
 * status query, and on success the PDF is streamed from the original URL into the PDFView. Each
 * failure reported by the download or the loader hides the progress view.
 */
package ru.velrefen.app.screens.pdf_viewer;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.InputStream;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppActivity;
import ru.velrefen.app.screens._base.ui.dialog.MessageDialog;
import ru.velrefen.helpers.MediaHelper;
import ru.velrefen.utils.ExtensionsKt;

public class PdfViewerActivity extends AppActivity
        implements MessageDialog.DialogOkListener {
    public static final String ARG_FILE_URL = "PdfViewerActivity.ARG_FILE_URL";
    public static final String ARG_FILE_NAME = "PdfViewerActivity.ARG_FILE_NAME";

    private View progress;
    private PDFView pdfView;

    /**
     * From Android Q on only read access is requested; earlier versions ask for write then read,
     * and onRequestPermissionsResult checks the first two results in that order.
     */
    private final String[] PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE} :
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * onCreate and the download steps read both extras, so the activity expects to be started
     * through this method or with the same two keys.
     */
    public static void open(Context context, String fileUrl, String fileName) {
        Intent intent = new Intent(context, PdfViewerActivity.class);
        intent.putExtra(ARG_FILE_URL, fileUrl);
        intent.putExtra(ARG_FILE_NAME, fileName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pdfView = findViewById(R.id.pdf_view);
        progress = findViewById(ru.velrefen.matreshkacity.android.R.id.progress);
        setToolbarTitle(getIntent().getExtras().getString(ARG_FILE_NAME));

        // The progress view stays visible until the PDF loads or a download or load failure hides
        // it.
        showProgress();
        checkStoragePermission();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so a download that completes while the
        // activity is stopped is never handled here and the progress view stays shown.
        registerReceiver(attachmentDownloadCompleteReceive, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(attachmentDownloadCompleteReceive);
    }

    private void checkStoragePermission() {
        // On N and earlier, a true result starts the download at once. Prompts use code 1206,
        // whose answer onRequestPermissionsResult handles like that of code 1200.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            if (ExtensionsKt.requestPermissionList(this, PERMISSIONS, 1206)) {
                onStoragePermissionGranted();
            }
        } else {
            // On later versions a granted access starts the download at once; otherwise a false
            // result goes to showNoAccess under code 1200. The outcome of code 1200 arrives in
            // onActivityResult or onRequestPermissionsResult.
            if (ExtensionsKt.haveStoragePermission(this, PERMISSIONS)) {
                onStoragePermissionGranted();
            } else if (!ExtensionsKt.requestPermissionList(this, PERMISSIONS, 1200)) {
                ExtensionsKt.showNoAccess(this, PERMISSIONS, 1200);
            }
        }
    }

    protected void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pdf_viewer;
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    public int getToolbarTextColor() {
        return R.color.on_bkg_main_forced;
    }

    @Override
    public void onOkClicked(int requestCode) {
        // Any OK click closes the viewer, whatever request code it carries.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1200:
                // Only result code 10 counts as granted here; any other result, including a plain
                // cancel, finishes the activity through onPermissionDeny.
                if (resultCode == 10) {
                    onStoragePermissionGranted();
                } else {
                    onPermissionDeny();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1206:
            case 1200: {
                // Either of the first two results being granted is enough. For example,
                // grantResults {DENIED, GRANTED} on a pre-Q device has length 2 and passes on
                // index 1, while an empty array, as when the prompt is interrupted, falls through.
                if (grantResults.length != 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                    onStoragePermissionGranted();
                }
                else if (ExtensionsKt.haveStoragePermission(this, PERMISSIONS)) {
                    // With neither result granted, a positive haveStoragePermission check shows
                    // the no-access notice under code 1200, and a negative one calls goToSettings.
                    ExtensionsKt.showNoAccess(this, PERMISSIONS, 1200);
                }
                else {
                    ExtensionsKt.goToSettings(PdfViewerActivity.this);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void openDownloadedAttachment(long downloadId) {
        // Runs before the status is read, so subclasses are told of failed downloads too.
        onReceiptLoaded();
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        // Any status other than failed, or success without a local URI, does nothing and leaves
        // the progress view shown.
        if (cursor.moveToFirst()) {
            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            if (downloadStatus == DownloadManager.STATUS_FAILED) {
                showMessage(getString(R.string.downloading_attachment_error));
                hideProgress();
            } else if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL && downloadLocalUri != null) {
                // The local file is not opened; its URI is only checked for null, and the PDF is
                // fetched again from the original URL.
                openDownloadedAttachment(getIntent().getExtras().getString(ARG_FILE_URL));
            }
        }
        cursor.close();
    }

    // Hook for subclasses, called when a download has finished.
    protected void onReceiptLoaded() {
    }

    public BroadcastReceiver attachmentDownloadCompleteReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // A missing id extra yields the default -1, which the next check treats as a
                // failure.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadId < 0) {
                    showMessage(getString(R.string.downloading_attachment_error));
                    hideProgress();
                } else {
                    openDownloadedAttachment(downloadId);
                }
            }
        }
    };

    private void openDownloadedAttachment(String fileUrl) {
        // The listener either feeds the received stream to the PDFView or, on error, hides the
        // progress view without a message.
        MediaHelper.RetrivePDFfromUrl retrivePDFfromUrl = new MediaHelper.RetrivePDFfromUrl(fileUrl, new MediaHelper.RetrivePDFfromUrl.UploadFileListener() {
            @Override
            public void onFileLoaded(InputStream inputStream) {
                // Progress is hidden once pages load, or on a render error, which also shows the
                // throwable's message.
                pdfView.fromStream(inputStream)
                        .onLoad(nbPages -> hideProgress())
                        .onError(t -> {
                            hideProgress();
                            showMessage(t.getMessage());
                        })
                        .load();
            }

            @Override
            public void onError() {
                hideProgress();
            }
        });
        retrivePDFfromUrl.execute();
    }


    private void onPermissionDeny() {
        finish();
    }

    private void onStoragePermissionGranted() {
        String fileUrl = getIntent().getExtras().getString(ARG_FILE_URL);
        String fileName = getIntent().getExtras().getString(ARG_FILE_NAME);
        // Nothing here opens the file; display starts only once a download-complete broadcast
        // reaches the receiver. The file name is passed twice, and the lambda shows the download
        // error and hides the progress view.
        MediaHelper.downloadFile(fileUrl, fileName, getString(R.string.payment_type_attachment_downloading_description), fileName, () -> {
            showMessage(getString(R.string.downloading_attachment_error));
            hideProgress();
        });
    }
}

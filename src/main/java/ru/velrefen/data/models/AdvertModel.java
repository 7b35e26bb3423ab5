/*
 * Implements the advert operations on top of the Retrofit API service. Each method enqueues one
 * asynchronous call and forwards either the body to the given success listener or the ModelError
 * to the error listener. News pages are marked as not archived before being handed on, and
 * categories are unwrapped from their response wrappers. Adding or editing a comment first turns
 * each attached Uri into a multipart part on its own AsyncTask, writing the bytes to a cache file;
 * the comment is posted only once enough parts have been collected. The parts list is local to
 * each add or edit call.
 */
package ru.velrefen.data.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.app.retrofit.RetrofitCallback;
import ru.velrefen.app.retrofit.RetrofitManager;
import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.data.ModelError;
import ru.velrefen.domain.interactor.AdvertModelOperations;
import ru.velrefen.domain.models.AddCommentData;
import ru.velrefen.domain.models.Advert;
import ru.velrefen.domain.models.AdvertCategoriesResultResponse;
import ru.velrefen.domain.models.AdvertCategory;
import ru.velrefen.domain.models.AdvertCategoryResponse;
import ru.velrefen.domain.models.AdvertComment;
import ru.velrefen.domain.models.AdvertNotificationsEnabled;
import ru.velrefen.domain.models.AttachedFile;
import ru.velrefen.domain.models.EditCommentData;
import ru.velrefen.domain.models.PageInfo;
import ru.velrefen.helpers.FilesHelper;
import ru.velrefen.helpers.StringsHelper;
import ru.velrefen.utils.ExtensionsKt;

public class AdvertModel implements AdvertModelOperations {

    @Override
    public void getNews(Long category, int skip, int take, final ActualAdvertsListener actualAdvertsListener,
                        final MVC.ModelOperations.OnErrorListener onErrorListener) {
        RetrofitManager.getAPIService().getNews(category, skip, take)
                .enqueue(new RetrofitCallback<PageInfo<Advert>>() {
                    @Override
                    public void onSuccess(Call<PageInfo<Advert>> call, Response<PageInfo<Advert>> response) {
                        // Every advert from this endpoint is flagged as not archived before
                        // reaching the listener, together with the page's hasMore flag for paging.
                        List<Advert> list = response.body().getResults();
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setArchived(false);
                        }
                        actualAdvertsListener.onActualAdvertsLoaded(list, response.body().isHasMore());
                    }

                    @Override
                    public void onError(ModelError modelError) {
                        onErrorListener.onError(modelError);
                    }
                });
    }

    @Override
    public void getAdvert(long advertId, final AdvertListener advertListener,
                          final MVC.ModelOperations.OnErrorListener onErrorListener) {
        RetrofitManager.getAPIService().advertInfo(advertId)
                .enqueue(new RetrofitCallback<Advert>() {
                    @Override
                    public void onSuccess(Call<Advert> call, Response<Advert> response) {
                        advertListener.onAdvertLoaded(response.body());
                    }

                    @Override
                    public void onError(ModelError modelError) {
                        onErrorListener.onError(modelError);
                    }
                });
    }

    @Override
    public void getCategories(final CategoriesListener categoriesListener,
                              final MVC.ModelOperations.OnErrorListener onErrorListener) {
        RetrofitManager.getAPIService().getCategories()
                .enqueue(new RetrofitCallback<AdvertCategoriesResultResponse>() {
                    @Override
                    public void onSuccess(Call<AdvertCategoriesResultResponse> call, Response<AdvertCategoriesResultResponse> response) {
                        AdvertCategoriesResultResponse advertCategoriesResultResponse = response.body();
                        List<AdvertCategory> advertCategories = new ArrayList<>();
                        // A missing body or result list yields an empty list, so the listener
                        // always receives a non-null list.
                        if (advertCategoriesResultResponse != null && advertCategoriesResultResponse.getResults() != null) {
                            for (AdvertCategoryResponse advertCategoryResponse : advertCategoriesResultResponse.getResults()) {
                                // Only the inner category of each wrapper is kept, in response
                                // order.
                                advertCategories.add(advertCategoryResponse.getCategory());
                            }
                        }

                        categoriesListener.onCategoriesLoaded(advertCategories);
                    }

                    @Override
                    public void onError(ModelError modelError) {
                        onErrorListener.onError(modelError);
                    }
                });
    }

    @Override
    public void getCategory(long id, final CategoryListener categoryListener,
                            final MVC.ModelOperations.OnErrorListener onErrorListener) {
        RetrofitManager.getAPIService().getCategory(id)
                .enqueue(new RetrofitCallback<AdvertCategory>() {
                    @Override
                    public void onSuccess(Call<AdvertCategory> call, Response<AdvertCategory> response) {
                        categoryListener.onCategoryLoaded(response.body());
                    }

                    @Override
                    public void onError(ModelError modelError) {
                        onErrorListener.onError(modelError);
                    }
                });
    }

    @Override
    public void getComments(long id, int skip, int take,
                            final CommentsListener commentsListener,
                            final MVC.ModelOperations.OnErrorListener onErrorListener) {
        // skip and take are passed straight through for paging. The listener gets the page's
        // results and whether more remain.
        RetrofitManager.getAPIService().newsComments(id, skip, take)
                .enqueue(new RetrofitCallback<PageInfo<AdvertComment>>() {
                    @Override
                    public void onSuccess(Call<PageInfo<AdvertComment>> call, Response<PageInfo<AdvertComment>> response) {
                        commentsListener.onCommentsListener(response.body().getResults(), response.body().isHasMore());
                    }

                    @Override
                    public void onError(ModelError error) {
                        onErrorListener.onError(error);
                    }
                });
    }

    /**
     * Attachments are prepared on background tasks, one per file. The comment is posted only once,
     * by whichever task's part brings parts.size() up to the number of entries that have a Uri.
     */
    @Override
    public void addComment(List<AttachedFile> files, final AddCommentData addCommentData,
                           final AddAdvertCommentListener addCommentListener,
                           final MVC.ModelOperations.OnErrorListener onErrorListener) {
        // Parts are appended from onPostExecute, which AsyncTask runs on the main thread. Appends
        // and the size check therefore happen one after another on that thread.
        final List<MultipartBody.Part> parts = new ArrayList<>();
        // Only entries with a non-null Uri ever produce a part. For example, files [a, null, b
        // with no Uri, c] give expected = 2.
        final int expected = countSendable(files);
        // With nothing to upload, the comment is posted at once with an empty parts list.
        if (expected == 0) {
            sendComment(parts, addCommentData, addCommentListener, onErrorListener);
            return;
        }
        for (int i = 0; i < files.size(); i++) {
            final AttachedFile attachedFile = files.get(i);
            // Skipped entries start no task, matching what countSendable counted.
            if (attachedFile == null || attachedFile.getUri() == null) {
                continue;
            }
            // Each task reads its file off the main thread in doInBackground, then writes the
            // bytes to a file and builds the part in onPostExecute.
            AsyncTask<Void, Void, byte[]> task = new AsyncTask<Void, Void, byte[]>() {
                @Override
                protected byte[] doInBackground(Void... voids) {
                    byte[] imageByteArray = null;
                    // Images are decoded and re-encoded; any other file type is read as raw bytes
                    // from its Uri.
                    if (StringsHelper.fileIsImage(attachedFile.getUri())) {
                        // try-with-resources closes the content stream even if decoding throws.
                        try (InputStream imageStream = App.getContext().getContentResolver()
                                .openInputStream(attachedFile.getUri())) {
                            final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                            imageByteArray = FilesHelper.getBytesFromBitmap(selectedImage);
                            if (StringsHelper.fileIsImage(attachedFile.getUri())) {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // PNG is lossless, so the quality argument 0 does not lower image
                                // quality. The uploaded bytes are the decoded bitmap re-encoded as
                                // PNG, not the original file bytes.
                                selectedImage.compress(Bitmap.CompressFormat.PNG, 0, baos);
                                imageByteArray = baos.toByteArray();
                            }
                        } catch (IOException e) {
                            // An IOException raised before any bytes are produced leaves the
                            // result null, which onPostExecute reports as an image error.
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            imageByteArray = ExtensionsKt.getBytesFromUri(App.getContext(), attachedFile.getUri());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // A null here means reading failed; it is turned into an error on the main
                    // thread.
                    return imageByteArray;
                }

                @Override
                protected void onPostExecute(byte[] imageByteArray) {
                    super.onPostExecute(imageByteArray);
                    if (imageByteArray != null) {
                        File file = null;
                        OutputStream outputStream;
                        try {
                            // The bytes go to a new, randomly named file in the app's cache
                            // directory, and the request body below is built from that file.
                            file = new File(App.getContext().getCacheDir(),
                                    StringsHelper.generateRandomFileName(attachedFile.getUri()));
                            file.createNewFile();
                            outputStream = new FileOutputStream(file);
                            try {
                                outputStream.write(imageByteArray);
                                outputStream.flush();
                            } finally {
                                // The stream is closed in finally, so the descriptor is released
                                // even if write throws; the failure still reaches the catch below.
                                outputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On a write failure the error is reported and this part is never
                            // added. parts can then not reach expected, so this call never sends
                            // the comment.
                            onErrorListener.onError(new ModelError(App.getContext().getString(R.string.image_error)));
                            return;
                        }
                        RequestBody fileRequestBody = RequestBody.create(
                                MediaType.parse(App.getContext().getContentResolver().getType(attachedFile.getUri())), file);
                        // Every part uses the form field name files with the cache file's name.
                        // Their order in parts follows task completion, not the order of the files
                        // list.
                        MultipartBody.Part part = MultipartBody.Part.createFormData("files", file.getName(),
                                fileRequestBody);
                        parts.add(part);

                        // The task that completes the count triggers the post. With expected = 3,
                        // only the third successful append calls sendComment.
                        if (parts.size() == expected) {
                            sendComment(parts, addCommentData, addCommentListener, onErrorListener);
                        }
                    } else {
                        // A null result reports an error and adds no part, so the post never
                        // happens for this call.
                        onErrorListener.onError(new ModelError(App.getContext().getString(R.string.image_error)));
                    }
                }
            };
            task.execute();
        }
    }

    /**
     * Counts entries that are non-null and have a Uri, the same test addComment uses to decide
     * which files start a task.
     */
    private static int countSendable(List<AttachedFile> files) {
        int count = 0;
        for (AttachedFile attachedFile : files) {
            if (attachedFile != null && attachedFile.getUri() != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Posts the collected parts with the comment data and hands the created comment from the
     * response to the listener.
     */
    private void sendComment(List<MultipartBody.Part> parts, AddCommentData commentList,
                             final AddAdvertCommentListener addCommentListener,
                             final MVC.ModelOperations.OnErrorListener onErrorListener) {
        RetrofitManager.getAPIService().addComment(parts, commentList)
                .enqueue(new RetrofitCallback<AdvertComment>() {
                    @Override
                    public void onSuccess(Call<AdvertComment> call, Response<AdvertComment> response) {
                        addCommentListener.onAdvertCommentAdded(response.body());
                    }

                    @Override
                    public void onError(ModelError modelError) {
                        onErrorListener.onError(modelError);
                    }
                });
    }

    @Override
    public void editComment(long commentId, List<AttachedFile> files, final EditCommentData editCommentData,
                           final AddAdvertCommentListener addCommentListener,
                           final MVC.ModelOperations.OnErrorListener onErrorListener) {
        final List<MultipartBody.Part> parts = new ArrayList<>();
        // An empty files list updates the comment at once with no parts.
        if (files.isEmpty()) {
            updateComment(commentId, parts, editCommentData, addCommentListener, onErrorListener);
            return;
        }
        for (int i = 0; i < files.size(); i++) {
            final AttachedFile attachedFile = files.get(i);
            if (attachedFile == null || attachedFile.getUri() == null) {
                continue;
            }
            AsyncTask<Void, Void, byte[]> task = new AsyncTask<Void, Void, byte[]>() {
                @Override
                protected byte[] doInBackground(Void... voids) {
                    byte[] imageByteArray = null;
                    // Non-image files are returned as raw Uri bytes, or null on failure. Images
                    // fall through to the decoding below.
                    if (!StringsHelper.fileIsImage(attachedFile.getUri())) {
                        try {
                            return ExtensionsKt.getBytesFromUri(App.getContext(), attachedFile.getUri());
                        } catch (IOException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                    // try-with-resources closes the content stream even if decoding throws. An
                    // IOException raised before any bytes exist leaves the result null.
                    try (InputStream imageStream = App.getContext().getContentResolver()
                            .openInputStream(attachedFile.getUri())) {
                        final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                        imageByteArray = FilesHelper.getBytesFromBitmap(selectedImage);
                        if (StringsHelper.fileIsImage(attachedFile.getUri())) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Same lossless PNG re-encoding as in addComment, so the uploaded
                            // bytes are the decoded bitmap, not the original file.
                            selectedImage.compress(Bitmap.CompressFormat.PNG, 0, baos);
                            imageByteArray = baos.toByteArray();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return imageByteArray;
                }
                @Override
                protected void onPostExecute(byte[] imageByteArray) {
                    super.onPostExecute(imageByteArray);
                    if (imageByteArray != null) {
                        File file = null;
                        OutputStream outputStream;
                        try {
                            file = new File(App.getContext().getCacheDir(),
                                    StringsHelper.generateRandomFileName(attachedFile.getUri()));
                            file.createNewFile();
                            outputStream = new FileOutputStream(file);
                            try {
                                outputStream.write(imageByteArray);
                                outputStream.flush();
                            } finally {
                                outputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The error is reported and no part is added for this file, so the
                            // count below stays short for this call.
                            onErrorListener.onError(new ModelError(App.getContext().getString(R.string.image_error)));
                            return;
                        }
                        RequestBody fileRequestBody = RequestBody.create(
                                MediaType.parse(App.getContext().getContentResolver().getType(attachedFile.getUri())), file);
                        MultipartBody.Part part = MultipartBody.Part.createFormData("files", file.getName(),
                                fileRequestBody);
                        parts.add(part);

                        // The count is compared against files.size(). With two files that both
                        // have Uris, the update goes out after the second part is added.
                        if (parts.size() == files.size()) {
                            updateComment(commentId, parts, editCommentData, addCommentListener, onErrorListener);
                        }
                    } else {
                        // A null result from doInBackground reports an image error and adds no
                        // part.
                        onErrorListener.onError(new ModelError(App.getContext().getString(R.string.image_error)));
                    }
                }
            };
            task.execute();
        }
    }

    /**
     * Sends the edit for comment id with the parts. AddAdvertCommentListener is reused to hand
     * back the edited comment.
     */
    private void updateComment(long id, List<MultipartBody.Part> parts, EditCommentData commentList,
                             final AddAdvertCommentListener addCommentListener,
                             final MVC.ModelOperations.OnErrorListener onErrorListener) {
        RetrofitManager.getAPIService().editAdvertComment(id, parts, commentList)
                .enqueue(new RetrofitCallback<AdvertComment>() {
                    @Override
                    public void onSuccess(Call<AdvertComment> call, Response<AdvertComment> response) {
                        addCommentListener.onAdvertCommentAdded(response.body());
                    }

                    @Override
                    public void onError(ModelError modelError) {
                        onErrorListener.onError(modelError);
                    }
                });
    }

    @Override
    public void deleteAdvertComment(long commentId, final DeleteAdvertCommentListener deleteAdvertCommentListener,
                                    final MVC.ModelOperations.OnErrorListener onErrorListener) {
        RetrofitManager.getAPIService().deleteAdvertComment(commentId)
                .enqueue(new RetrofitCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The response body is ignored; the listener is given the id that was
                        // requested for deletion.
                        deleteAdvertCommentListener.onAdvertCommentDeleted(commentId);
                    }

                    @Override
                    public void onError(ModelError error) {
                        onErrorListener.onError(error);
                    }
                });
    }

    @Override
    public void advertToggleNotifications(long advertId, boolean enabled,
                                          final MVC.ModelOperations.OnSuccessListener onSuccessListener,
                                          final MVC.ModelOperations.OnErrorListener onErrorListener) {
        // The desired state is wrapped in AdvertNotificationsEnabled. The returned advert is
        // discarded and only success is signalled.
        RetrofitManager.getAPIService().advertToggleNotifications(advertId,
                new AdvertNotificationsEnabled(enabled))
                .enqueue(new RetrofitCallback<Advert>() {
                    @Override
                    public void onSuccess(Call<Advert> call, Response<Advert> response) {
                        onSuccessListener.onSuccess();
                    }

                    @Override
                    public void onError(ModelError error) {
                        onErrorListener.onError(error);
                    }
                });
    }
}

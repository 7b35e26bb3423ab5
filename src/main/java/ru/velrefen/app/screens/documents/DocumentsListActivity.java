/*
 * Shows the user's documents in a list that loads page by page as the user scrolls. loadNextPage
 * requests one page at a time through the user model. It keeps the page counter, an in-flight flag
 * and a has-more flag, which stop duplicate or extra requests. Pages are appended to the adapter,
 * and tapping a document that has a file opens it in the PDF viewer.
 */
package ru.velrefen.app.screens.documents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppActivity;
import ru.velrefen.app.screens._base.ui.recycler.EndScrollListener;
import ru.velrefen.app.screens.pdf_viewer.PdfViewerActivity;
import ru.velrefen.data.models.UserModel;
import ru.velrefen.databinding.ActivityDocumentsListBinding;
import ru.velrefen.domain.interactor.UserModelOperations;
import ru.velrefen.domain.models.Document;
import ru.velrefen.modern.helpers.DatesHelper;

/**
 * The tenant's documents, not yet opened ones first, page by page; a document opens in the PDF
 * viewer.
 */
public class DocumentsListActivity extends AppActivity {

    /**
     * Number of documents requested per page.
     */
    private static final int PAGE_SIZE = 20;

    private ActivityDocumentsListBinding binding;
    private final UserModelOperations userModel = new UserModel();
    private final DocumentsAdapter adapter = new DocumentsAdapter();
    /**
     * Zero-based index of the page to request next.
     */
    private int nextPage = 0;
    /**
     * True while a request is in flight, so scroll events cannot start a second one.
     */
    private boolean loading;
    /**
     * Cleared once the model reports no more pages, which stops further requests.
     */
    private boolean hasMore = true;

    @Override
    public View getLayoutView() {
        // The binding is assigned here, and onCreate reads it only after super.onCreate.
        binding = ActivityDocumentsListBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.documents_title));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        binding.documentsList.setLayoutManager(layoutManager);
        binding.documentsList.setAdapter(adapter);
        // The end-of-list listener reuses loadNextPage, so its guard also covers scroll-triggered
        // loads.
        binding.documentsList.addOnScrollListener(new EndScrollListener(layoutManager, this::loadNextPage));
        loadNextPage();
    }

    private void loadNextPage() {
        // Skips the call while a page is loading or after the last page.
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        binding.progress.setVisibility(View.VISIBLE);
        // The page is captured so that success advances from the requested page. For example,
        // after pages 0 and 1, nextPage is 2.
        int page = nextPage;
        userModel.getUserFiles(page, PAGE_SIZE, (items, more) -> {
            loading = false;
            hasMore = more;
            nextPage = page + 1;
            binding.progress.setVisibility(View.GONE);
            adapter.addDocuments(items);
            // The empty message shows only when no document has loaded at all, not when a later
            // page is empty.
            binding.documentsEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }, error -> {
            // On failure nextPage and hasMore stay as they were, so the next scroll retries the
            // same page.
            loading = false;
            binding.progress.setVisibility(View.GONE);
            showIconMessage(error.getMessage());
        });
    }

    private void openDocument(Document document) {
        // A document without a file is ignored on tap.
        if (document.getFile() != null) {
            PdfViewerActivity.open(this, document.getFile().getOriginUrl(), document.getName());
        }
    }

    private class DocumentsAdapter extends RecyclerView.Adapter<DocumentViewHolder> {
        private final List<Document> documents = new ArrayList<>();

        void addDocuments(List<Document> items) {
            // An empty or null page changes nothing and sends no notification.
            if (items == null || items.isEmpty()) {
                return;
            }
            int start = documents.size();
            documents.addAll(items);
            // Only the appended range is notified, so rows already shown are not rebound.
            notifyItemRangeInserted(start, items.size());
        }

        @NonNull
        @Override
        public DocumentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DocumentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DocumentViewHolder holder, int position) {
            holder.bind(documents.get(position));
        }

        @Override
        public int getItemCount() {
            return documents.size();
        }
    }

    private class DocumentViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final TextView date;
        private final View newMark;

        DocumentViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.document_name);
            date = itemView.findViewById(R.id.document_date);
            newMark = itemView.findViewById(R.id.document_new);
        }

        void bind(Document document) {
            name.setText(document.getName());
            date.setText(DatesHelper.getFormattedDate(DatesHelper.initDates(document.getCreationDate())));
            // The mark shows only for documents the client has not viewed.
            newMark.setVisibility(document.isViewedByClient() ? View.GONE : View.VISIBLE);
            itemView.setOnClickListener(v -> openDocument(document));
        }
    }
}

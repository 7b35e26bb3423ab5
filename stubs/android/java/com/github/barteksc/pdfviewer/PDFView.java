// Stand-in for the PDF viewer library (com.github.barteksc:android-pdf-viewer is not served here): a plain View that
// takes the document, counts its pages and shows that count; no page is rendered.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount = -1;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    /**
     * Number of pages of the loaded document, or -1 before one is loaded.
     */
    public int getPageCount() {
        return pageCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount >= 0) {
            canvas.drawText("PDF: " + pageCount, getWidth() / 2f, getHeight() / 2f, paint);
        }
    }

    private void show(byte[] document, OnLoadCompleteListener onLoad, OnErrorListener onError) {
        String text = new String(document, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) {
            if (onError != null) {
                onError.onError(new IOException("Not a PDF document"));
            }
            return;
        }
        int pages = 0;
        // Pages are counted by matching page-object markers in the raw bytes, unlike the library,
        // which parses the document. The lookahead skips the "/Pages" tree node, so "/Type/Page"
        // counts and "/Type /Pages" does not.
        Matcher matcher = PAGE.matcher(text);
        while (matcher.find()) {
            pages++;
        }
        pageCount = pages;
        setContentDescription("PDF: " + pages);
        invalidate();
        if (onLoad != null) {
            onLoad.loadComplete(pages);
        }
    }

    public class Configurator {
        private final InputStream stream;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnErrorListener onErrorListener;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        /**
         * Reads the stream and calls the listeners synchronously within load(), unlike the
         * library, which decodes in the background.
         */
        public void load() {
            byte[] document;
            try (InputStream in = stream) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                document = out.toByteArray();
            } catch (IOException | NullPointerException e) {
                if (onErrorListener != null) {
                    onErrorListener.onError(e);
                }
                return;
            }
            show(document, onLoadCompleteListener, onErrorListener);
        }
    }
}
